/*
 * Sends messages to the DeviceManager's log callback through one shared instance, and drops them
 * when no callback is set.
 */
package app.firmware;

import com.lanlanix.device.DeviceManager;

public class Logger {
    public static final Logger instance = new Logger();

    public void log(String message) {
        DeviceManager.LogCallback logCallback = DeviceManager.getInstance().getLogCallback();
        if (logCallback != null) {
            logCallback.onLog(message);
        }
    }
}
