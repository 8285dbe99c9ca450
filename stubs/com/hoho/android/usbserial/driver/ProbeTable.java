// Stand-in for usb-serial-for-android, the members this project calls.
package com.hoho.android.usbserial.driver;

import java.util.HashMap;

public class ProbeTable extends HashMap<Integer, Class<? extends UsbSerialDriver>> {
  public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
    put(vendorId << 16 | productId, driverClass);
    return this;
  }
}
