/*
 * Presents a connected receiver as a Device whose serial port comes from the SerialSession's
 * listener. Outgoing data is put on writeQueue and sent by one background thread, started by
 * startWriteThread, which blocks on the queue and writes each array with a one-second timeout.
 * deviceInfo and locationListener are volatile, so a value set on one thread is seen by another.
 */
package app.firmware;

import android.location.LocationListener;

import com.lanlanix.device.Device;
import com.lanlanix.device.bdp.BDPJni;
import com.lanlanix.device.bean.DeviceInfo;

import java.util.concurrent.LinkedBlockingQueue;

public class GnssDevice implements Device {
    public SerialDataListener serialListener;
    public final LinkedBlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();
    public Thread writeThread;
    public volatile DeviceInfo deviceInfo;
    public volatile LocationListener locationListener;
    public GnssDevice(SerialSession session) {
        // The port itself is read from the listener at every write, so it only has to be set
        // before the first queued array is taken.
        serialListener = session.listener;
    }

    public void startWriteThread() {
        writeThread = new Thread(() -> {
            // Any write error, or the interrupt sent by disconnect while take() waits, leaves the
            // loop through the catch; the exception is logged and the thread ends for good.
            try {
                while (true) serialListener.serialPort.write(writeQueue.take(), 1000);
            } catch (Exception e) {
                Logger.instance.log("writeThread:" + e);
            }
        });
        writeThread.start();
    }

    @Override
    public void setLocationListener(LocationListener listener) {
        locationListener = listener;
    }

    @Override
    public void disconnect() {
        // Assumes startWriteThread has run; otherwise writeThread is null and this line throws
        // before the listener is removed or the port closed.
        writeThread.interrupt();
        BDPJni.removeListener();
        try {
            serialListener.serialPort.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
