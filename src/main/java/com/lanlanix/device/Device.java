/*
 * Lets callers of a connected receiver set a location listener, disconnect, and read its device
 * information.
 */
package com.lanlanix.device;

import android.location.LocationListener;

import com.lanlanix.device.bean.DeviceInfo;

public interface Device {
    void setLocationListener(LocationListener listener);
    void disconnect();
    DeviceInfo getDeviceInfo();
}
