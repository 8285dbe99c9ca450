/*
 * Passes every chunk read from the serial port unchanged to BDPJni.injectData and logs read-loop
 * errors; serialPort is the port GnssDevice writes to.
 */
package app.firmware;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.lanlanix.device.bdp.BDPJni;

public class SerialDataListener implements SerialInputOutputManager.Listener {
    public UsbSerialPort serialPort;

    @Override
    public void onNewData(byte[] data) {
        BDPJni.injectData(data);
    }

    @Override
    public void onRunError(Exception e) {
        Logger.instance.log("onRunError:" + e.getMessage());
    }
}
