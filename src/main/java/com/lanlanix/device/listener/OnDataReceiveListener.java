/*
 * Callbacks for bytes to send to the device, for received device information and for decoded
 * locations.
 */
package com.lanlanix.device.listener;

import android.location.Location;

import com.lanlanix.device.bean.DeviceInfo;

public interface OnDataReceiveListener {
    void onSendData(byte[] data);
    void onDeviceInfo(DeviceInfo deviceInfo);
    void onLocation(Location location);
}
