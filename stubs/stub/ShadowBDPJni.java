// Stand-in for libBeiDouProbe: a Robolectric shadow of BDPJni.
package stub;

import android.location.Location;

import com.lanlanix.device.bdp.BDPJni;
import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.listener.OnDataReceiveListener;

import org.robolectric.annotation.*;

import java.math.BigInteger;
import java.nio.file.*;
import java.security.MessageDigest;

@Implements(BDPJni.class)
public class ShadowBDPJni {
    private static volatile OnDataReceiveListener listener;
    private static String line = "";

    @Implementation
    protected static void setDataReceiverListener(OnDataReceiveListener l) {
        listener = l;
    }

    @Implementation
    protected static void removeListener() {
        listener = null;
    }

    @Implementation
    protected static void getDeviceInfo() {
        listener.onSendData("$GETINFO\r\n".getBytes());
    }

    @Implementation
    protected static void injectData(byte[] data) {
        String[] lines = (line + new String(data)).split("\r?\n", -1);
        line = lines[lines.length - 1];
        for (int i = 0; i < lines.length - 1; i++) {
            String[] f = lines[i].split(",");
            OnDataReceiveListener l = listener;
            if (l != null && f[0].equals("$INFO")) {
                l.onDeviceInfo(new DeviceInfo(f[1], f[2], f[3]));
            } else if (l != null && f[0].endsWith("GGA") && !f[2].isEmpty()) {
                Location location = new Location("gps");
                location.setLatitude(degrees(f[2], f[3].equals("S")));
                location.setLongitude(degrees(f[4], f[5].equals("W")));
                l.onLocation(location);
            }
        }
    }

    private static double degrees(String value, boolean negative) {
        double v = Double.parseDouble(value);
        return (negative ? -1 : 1) * ((int) (v / 100) + v % 100 / 60);
    }

    @Implementation
    protected static int update(String filename, String verifyInfo) throws Exception {
        byte[] firmware = Files.readAllBytes(Paths.get(filename));
        if (!md5(firmware).equals(verifyInfo)) return -1;
        listener.onSendData(firmware);
        return 0;
    }

    public static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
