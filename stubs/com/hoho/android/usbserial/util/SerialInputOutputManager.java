// Stand-in for usb-serial-for-android.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager extends Thread {
    public interface Listener {
        void onNewData(byte[] data);
        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private int readTimeout;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                int n = port.read(buffer, readTimeout);
                if (n > 0) listener.onNewData(Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            listener.onRunError(e);
        }
    }
}
