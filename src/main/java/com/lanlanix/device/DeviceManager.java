/*
 * Manages one process-wide GNSS device over USB serial. It lists matching serial drivers, obtains
 * USB permission, opens the first port, and wires the port reader, a GnssDevice and the native BDP
 * layer together. The singleton holds the application context and the current device:
 * connectDevice replaces the device and disconnect clears it. Incoming serial bytes go to a
 * SerialDataListener, while native callbacks reach the device through a DataReceiveAdapter. update
 * posts the connected device's info to the update endpoint and gives FirmwareDownloadCallback a
 * target file under the app's external download directory.
 */
package com.lanlanix.device;

import app.firmware.FirmwareDownloadCallback;
import app.firmware.GnssDevice;
import app.firmware.DataReceiveAdapter;
import app.firmware.SerialDataListener;
import app.firmware.SerialSession;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.lanlanix.device.bdp.BDPJni;
import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.listener.OnUSBPermissionListener;
import com.lanlanix.device.listener.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DeviceManager {

    public Context context;
    public Device device;
    public LogCallback logCallback;
    /**
     * Endpoint that update posts to. It is static and non-final, so it can be reassigned before
     * update is called.
     */
    public static String updateUrl = "https://updates.example/api/version/get";

    static {
        // Loads the native library once, when this class is first initialised.
        System.loadLibrary("BeiDouProbe");
    }

    /**
     * The holder class is initialised by the JVM only on first access, so the single instance is
     * created lazily.
     */
    public static DeviceManager getInstance() {
        return InstanceHolder.instance;
    }
    public void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
    }
    public Context getContext() {
        return context;
    }
    public Device getDevice() {
        return device;
    }

    public static class InstanceHolder {
        public static final DeviceManager instance = new DeviceManager();
    }

    public LogCallback getLogCallback() {
        return logCallback;
    }

    public void setLogCallback(LogCallback logCallback) {
        this.logCallback = logCallback;
    }

    /**
     * Connects at once if permission is already held, otherwise only after the user grants it; a
     * denial does nothing. The returned device is dropped here, and callers read it through
     * getDevice.
     */
    public static void requestPermissionAndConnect(final Context context, final UsbSerialDriver usbSerialDriver) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        boolean hasPermission = usbManager.hasPermission(usbSerialDriver.getDevice());
        if (hasPermission) {
            connectDevice(context, usbSerialDriver);
        } else {
            requestPermission(context, usbSerialDriver, (granted) -> {
                if (granted) {
                    connectDevice(context, usbSerialDriver);
                }
            });
        }
    }

    /**
     * Tears down any previous device first, so at most one connection is live. If opening fails at
     * any step, null is stored and returned.
     */
    public static Device connectDevice(Context context, UsbSerialDriver usbSerialDriver) {
        disconnect();
        // Fills in the context only on the first connection; a context that is already set is
        // kept.
        if (getInstance().getContext() == null) {
            getInstance().setContext(context.getApplicationContext());
        }
        GnssDevice device = null;
        SerialSession session = null;
        SerialDataListener sioListener = new SerialDataListener();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        try {
            UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbSerialDriver.getDevice());
            // Only the driver's first port is used. An empty port list throws here and is caught
            // below, leaving session null.
            UsbSerialPort usbSerialPort = usbSerialDriver.getPorts().get(0);
            usbSerialPort.open(usbDeviceConnection);
            // 明确告诉设备：我已经准备好接收数据
            usbSerialPort.setDTR(true);
            session = new SerialSession();
            sioListener.serialPort = usbSerialPort;
            SerialInputOutputManager ioManager = new SerialInputOutputManager(usbSerialPort, sioListener);
            // The reader thread waits at most 500 ms per read before looping again.
            ioManager.setReadTimeout(500);
            ioManager.start();
            session.listener = sioListener;
        } catch (Exception exception) {
            exception.printStackTrace();
            session = null;
        }
        if (session != null) {
            device = new GnssDevice(session);
            device.serialListener = sioListener;
            device.startWriteThread();
            // The listener is registered before getDeviceInfo is issued, so the native layer
            // already has a receiver tied to this device.
            BDPJni.setDataReceiverListener(new DataReceiveAdapter(device));
            BDPJni.getDeviceInfo();
        }
        // Assigned even when null, so a failed connect also clears the stored device.
        getInstance().device = device;
        return device;
    }

    public static void disconnect() {
        Device device = getInstance().getDevice();
        if (device != null) {
            // The location listener is cleared before disconnecting, so the old listener gets no
            // callbacks during teardown.
            device.setLocationListener(null);
            device.disconnect();
            getInstance().device = null;
        }
    }

    /**
     * USB权限申请
     */
    public static void requestPermission(final Context context, final UsbSerialDriver usbSerialDriver, final OnUSBPermissionListener listener) {
        // An app-specific action; the PendingIntent below broadcasts it, and the system adds the
        // permission result as an extra.
        final String ACTION_GRANT_USB = "com.lanlanix.device.GRANT_USB";
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GRANT_USB);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first delivery, so each receiver handles exactly one result.
                context.unregisterReceiver(this);
                // A missing extra is treated as a denial.
                if (ACTION_GRANT_USB.equals(intent.getAction()) && listener != null) {
                    listener.onPermissionReceiver(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                }
            }
        }, filter);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_GRANT_USB), 0);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        usbManager.requestPermission(usbSerialDriver.getDevice(), pendingIntent);
    }

    public static List<UsbSerialDriver> getSerialDeviceList(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        ProbeTable customTable = new ProbeTable();
        // The prober uses only this custom table, so only devices with this vendor/product ID pair
        // are returned, each bound to the CDC-ACM driver.
        customTable.addProduct(0x0483, 0x5740, CdcAcmSerialDriver.class);
        UsbSerialProber prober = new UsbSerialProber(customTable);
        return prober.findAllDrivers(usbManager);
    }

    public static void update() {
        // Requires a connected device, and returns without sending any request if it has no device
        // info.
        DeviceInfo deviceInfo = getInstance().getDevice().getDeviceInfo();
        if (deviceInfo == null) {
            return;
        }
        Context context = getInstance().getContext();
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(Exception exp) {

            }
        };
        // The target file is pre-created empty when absent, together with any missing parent
        // directories.
        File ota = new File(context.getExternalFilesDir("download"), "firmware.bin");
        if (!ota.exists()) {
            File ota_dir = ota.getParentFile();
            // Proceeds only if the parent already is a directory or mkdirs succeeds; a parent that
            // exists as a plain file stops creation.
            if (ota_dir != null && (ota_dir.exists() ? ota_dir.isDirectory() : ota_dir.mkdirs())) {
                try {
                    ota.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient httpClient = builder.build();
        // Posts the device's serial number and its firmware and hardware versions as form fields.
        Request request = new Request.Builder().url(updateUrl)
                .post(new FormBody.Builder().add("device_sn", deviceInfo.getSerialNumber())
                        .add("firmware_version", deviceInfo.getFirmwareVersion()).add("hardware_version", deviceInfo.getHardwareVersion()).build()).build();
        Call call = httpClient.newCall(request);
        // The call is asynchronous, so update returns before the request completes.
        call.enqueue(new FirmwareDownloadCallback(progressListener, ota));
    }

    public interface LogCallback {
        void onLog(String message);
    }
}
