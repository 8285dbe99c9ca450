/*
 * Static JNI entry points into the native device layer. They register or remove a data listener,
 * send or inject raw bytes, set MXT and UBX output rates, query device info, run a firmware update
 * from a file with verification info, parse NMEA frames and supply ephemeris.
 */
package com.lanlanix.device.bdp;

import com.lanlanix.device.listener.OnDataReceiveListener;

public class BDPJni {
    public native static void setDataReceiverListener(OnDataReceiveListener listener);
    public native static void removeListener();
    public native static void sendDataToDevice(byte[] data);
    public native static void setMXTRate(int rate);
    public native static void setUBXRate(int rate);
    public native static void getDeviceInfo();
    public native static int update(String filename, String verifyInfo);
    public native static void parseNMEA(String frame);
    /**
     * @param ephemeris  = 星历数据（二进制）
     * @param captureTime = 星历捕获时间
     * @param x
     * @param y
     * @param z = 设备 X/Y/Z 坐标
     */
    public native static void setMXTEphemeris(byte[] ephemeris, long captureTime, double x, double y, double z);
    public native static void injectData(byte[] data);
}
