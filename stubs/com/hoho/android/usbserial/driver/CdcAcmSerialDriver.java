// Stand-in for usb-serial-for-android.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.*;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.*;

public class CdcAcmSerialDriver implements UsbSerialDriver, UsbSerialPort {
    public final LinkedBlockingDeque<byte[]> written = new LinkedBlockingDeque<>();
    public final LinkedBlockingDeque<byte[]> sent = new LinkedBlockingDeque<>();
    private final UsbDevice device;
    private volatile boolean opened;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return List.of(this);
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        opened = connection != null;
        setDTR(true);
    }

    public void close() throws IOException {
        opened = false;
    }

    public int read(byte[] dest, int timeout) throws IOException {
        byte[] data;
        try {
            data = sent.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        setDTR(true);
        if (data == null) return 0;
        System.arraycopy(data, 0, dest, 0, data.length);
        return data.length;
    }

    public void write(byte[] src, int timeout) throws IOException {
        setDTR(true);
        written.add(src);
    }

    /**
     * This stub only checks that the port is open, while the library's setDTR sets the DTR line on
     * the device.
     */
    public void setDTR(boolean value) throws IOException {
        if (!opened) throw new IOException("Port not open");
    }
}
