/*
 * Holds a receiver's serial number, firmware version and hardware version. The final fields are
 * set once in the constructor and read through the getters. No value is checked, so any of them
 * may be null.
 */
package com.lanlanix.device.bean;

public class DeviceInfo {
    public final String serialNumber, firmwareVersion, hardwareVersion;
    public DeviceInfo(String serialNumber, String firmwareVersion, String hardwareVersion) {
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
    }
    public String getSerialNumber() {
        return serialNumber;
    }
    public String getFirmwareVersion() {
        return firmwareVersion;
    }
    public String getHardwareVersion() {
        return hardwareVersion;
    }
}
