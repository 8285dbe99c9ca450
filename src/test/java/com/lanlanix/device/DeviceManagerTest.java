/*
 * Robolectric tests of DeviceManager's USB receiver flow, where the queues of CdcAcmSerialDriver
 * act as the wire: written holds what the code sends and sent holds what the receiver answers. The
 * helpers attach USB devices through Robolectric's shadow UsbManager and answer the permission
 * broadcast. They also complete the info handshake by replying to the written request. connect
 * chains them into a receiver whose locations land in the locations queue. setUp routes log
 * messages into logs, and tearDown disconnects after each test.
 */
package com.lanlanix.device;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.*;
import android.location.Location;
import android.os.Looper;

import com.hoho.android.usbserial.driver.*;

import java.util.List;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * One position sentence ending in CRLF; the update test also uses these bytes as the firmware
     * image.
     */
    static final byte[] GGA = "$GNGGA,021530,3954.6,N,11623.4,W\r\n".getBytes();
    final BlockingQueue<String> logs = new LinkedBlockingQueue<>();
    final BlockingQueue<Location> locations = new LinkedBlockingQueue<>();

    /**
     * Registers a device with vendor 0x0483 and the given product id, with or without permission.
     * It returns the drivers DeviceManager lists for all devices attached so far, not just this
     * one.
     */
    static List<UsbSerialDriver> attach(int productId, boolean permission) {
        UsbDevice device = new UsbDevice.Builder("usb" + productId, 0x0483, productId, 2, 0, 0, null, null, "1",
                new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permission);
        return DeviceManager.getSerialDeviceList(getApplication());
    }

    /**
     * Sends the permission result as the broadcast DeviceManager is expected to receive, then
     * idles the main looper so the receiver runs before the test goes on.
     */
    static void answerPermission(boolean granted) {
        getApplication().sendBroadcast(new Intent("com.lanlanix.device.GRANT_USB").putExtra("permission", granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the info request to be written within five seconds; on timeout poll gives null and
     * new String throws. It answers with an INFO line, then checks up to 100 times at 50 ms, about
     * five seconds, for the info to arrive. The device is returned even if the info never comes.
     */
    static Device answerInfo(CdcAcmSerialDriver receiver) throws Exception {
        assertEquals("$GETINFO\r\n", new String(receiver.written.poll(5, SECONDS)));
        receiver.sent.add("$INFO,BD0001,1.0,HW2\r\n".getBytes());
        Device device = DeviceManager.getInstance().getDevice();
        for (int i = 0; i < 100 && device.getDeviceInfo() == null; i++) Thread.sleep(50);
        return device;
    }

    /**
     * The device is attached with permission already granted, so no permission answer is sent
     * before the handshake.
     */
    CdcAcmSerialDriver connect() throws Exception {
        CdcAcmSerialDriver receiver = (CdcAcmSerialDriver) attach(0x5740, true).get(0);
        DeviceManager.requestPermissionAndConnect(getApplication(), receiver);
        answerInfo(receiver).setLocationListener(locations::add);
        return receiver;
    }

    /**
     * Takes log messages until one equals the text; each wait lasts up to ten seconds, so false
     * means ten quiet seconds, and messages taken before a match are gone for later calls.
     */
    boolean logged(String message) throws Exception {
        for (String m; (m = logs.poll(10, SECONDS)) != null; ) if (m.equals(message)) return true;
        return false;
    }

    @Before
    public void setUp() {
        DeviceManager.getInstance().setContext(getApplication());
        DeviceManager.getInstance().setLogCallback(logs::add);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so a connected device does not carry over
        // into the next test.
        DeviceManager.disconnect();
    }

    @Test
    public void listsReceiversAndConnectsOnceGranted() throws Exception {
        // Only one of the two ids is expected to be matched; connect relies on 0x5740, so the
        // single listed driver is that one.
        attach(0x5740, false);
        List<UsbSerialDriver> drivers = attach(0x6001, false);
        assertEquals(1, drivers.size());
        DeviceManager.requestPermissionAndConnect(getApplication(), drivers.get(0));
        // A refused permission must leave no device; the request is then repeated and granted.
        answerPermission(false);
        assertNull(DeviceManager.getInstance().getDevice());
        DeviceManager.requestPermissionAndConnect(getApplication(), drivers.get(0));
        answerPermission(true);
        assertEquals("HW2", answerInfo((CdcAcmSerialDriver) drivers.get(0)).getDeviceInfo().getHardwareVersion());
    }

    @Test
    public void positionsReachListenerUntilDisconnect() throws Exception {
        CdcAcmSerialDriver receiver = connect();
        // These bytes come back from the port's read as incoming data, and one location is
        // expected from them.
        receiver.sent.add(GGA);
        Location location = locations.poll(5, SECONDS);
        // 3954.6 is degrees and minutes, 39 + 54.6 / 60 = 39.91; the longitude 11623.4 with W
        // gives -(116 + 23.4 / 60) = -116.39.
        assertEquals(39.91, location.getLatitude(), 1e-9);
        assertEquals(-116.39, location.getLongitude(), 1e-9);
        DeviceManager.disconnect();
        assertNull(DeviceManager.getInstance().getDevice());
        // After disconnect the port is closed, so a direct write on it is expected to throw.
        assertThrows(Exception.class, () -> receiver.write(GGA, 0));
        // Data that arrives after disconnect must yield no location within one second.
        receiver.sent.add(GGA);
        assertNull(locations.poll(1, SECONDS));
    }

    @Test
    public void updateWritesOnlyNewerFirmwareAndLogs() throws Exception {
        CdcAcmSerialDriver receiver = connect();
        // The server's current version equals the 1.0 from the INFO reply, so it offers no url.
        // The up-to-date message is expected, and nothing is written.
        DeviceManager.updateUrl = new UpdateServer("1.0", GGA).url;
        DeviceManager.update();
        assertTrue(logged("固件已是最新"));
        assertNull(receiver.written.poll(1, SECONDS));
        // With 1.1 the server offers the GGA bytes as the image, with their MD5. Those bytes must
        // reach the port, and the download-success message must be logged.
        DeviceManager.updateUrl = new UpdateServer("1.1", GGA).url;
        DeviceManager.update();
        assertArrayEquals(GGA, receiver.written.poll(10, SECONDS));
        assertTrue(logged("下载成功"));
    }
}
