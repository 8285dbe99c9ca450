/*
 * Feeds a GnssDevice from data-receive callbacks: outgoing bytes join its write queue for the
 * write thread, device info is stored on it, and each location goes to its listener when one is
 * set.
 */
package app.firmware;

import android.location.*;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.listener.OnDataReceiveListener;

public class DataReceiveAdapter implements OnDataReceiveListener {
    public final GnssDevice device;
    public DataReceiveAdapter(GnssDevice device) {
        this.device = device;
    }

    @Override
    public void onSendData(byte[] data) {
        device.writeQueue.add(data);
    }

    @Override
    public void onDeviceInfo(DeviceInfo deviceInfo) {
        device.deviceInfo = deviceInfo;
    }

    @Override
    public void onLocation(Location location) {
        // The volatile field is read once into a local, so a listener cleared on another thread
        // between the null check and the call cannot cause a NullPointerException.
        LocationListener listener = device.locationListener;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
