package com.seltarix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.seltarix.bluetooth.DeviceManager;
import com.seltarix.bluetooth.protocol.CardRequest;
import com.seltarix.icm.icmlib.CardTerminal;
import com.seltarix.util.ByteUtil;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * UnionPay_Terminal over the TCP terminal (a loopback peer) and the BLE terminal
 * (Robolectric's Bluetooth shadows); the peers answer APDUs as the campus card does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionPayTerminalTest {

    private static final String SELECT = "00A404000E315041592E5359532E4444463031";
    private static final String READ_SERIAL = "00B0950A04";
    private static final String FCI = "6F10840E315041592E5359532E44444630319000";
    private static final String SERIAL = "120345679000";
    private static final String MAC = "00:11:22:33:44:55";

    /** The campus card: SELECT gives its FCI, READ BINARY gives Le bytes of the file, each with 9000. */
    private static byte[] card(byte[] apdu) {
        if (apdu[1] == (byte) 0xA4) {
            return ByteUtil.hexToBytes("6F" + ByteUtil.intToHex(apdu[4] + 2, 2) + "84"
                    + ByteUtil.toHex(Arrays.copyOfRange(apdu, 4, apdu.length)) + "9000");
        }
        if (apdu[1] == (byte) 0xB0) {
            return ByteUtil.hexToBytes(SERIAL.substring(0, apdu[4] * 2) + "9000");
        }
        return ByteUtil.hexToBytes("6D00");
    }

    /** The transports' message and wait threads outlive close(); they are stopped here, as the test's process ends. */
    @org.junit.After
    public void stopTransportThreads() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof android.os.HandlerThread && (t.getName().equals("tspWait") || t.getName().equals("tspMessage"))) {
                ((android.os.HandlerThread) t).quit();
            }
        }
    }

    private static void assertCardAnswers(UnionPay_Terminal terminal) {
        assertEquals(FCI, ByteUtil.toHex(terminal.exchangeWithData(ByteUtil.hexToBytes(SELECT), 0)));
        assertEquals(SERIAL, ByteUtil.toHex(terminal.exchangeWithData(ByteUtil.hexToBytes(READ_SERIAL), 0)));
    }

    @Test
    public void tcpTerminalOpensExchangesAndCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread peer = tcpPeer(server, 1);
            System.setProperty("hb.terminal.tcp", "127.0.0.1:" + server.getLocalPort());

            UnionPay_Terminal terminal = new UnionPay_Terminal(RuntimeEnvironment.getApplication(), 1);
            assertTrue(terminal.openWithAddress("terminal", 0));
            assertTrue(terminal.isOpened());
            Thread.sleep(100); // the transport learns of the link through its message thread
            assertCardAnswers(terminal);
            terminal.close();
            assertFalse(terminal.isOpened());
            peer.join(2000);
        }
    }

    /** The TCP terminal, answering on each of the given number of connections: it takes the APDU as hex text (written a byte
     *  at a time, so a pause ends it) and answers data + SW as bytes. */
    private static Thread tcpPeer(ServerSocket server, int connections) {
        Thread peer = new Thread(() -> {
            for (int c = 0; c < connections; c++) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(50);
                    StringBuilder apdu = new StringBuilder();
                    byte[] buf = new byte[512];
                    for (int n = 0; n >= 0; ) {
                        try {
                            n = socket.getInputStream().read(buf);
                            apdu.append(new String(buf, 0, Math.max(n, 0), StandardCharsets.US_ASCII));
                        } catch (SocketTimeoutException pause) {
                            if (apdu.length() > 0) {
                                socket.getOutputStream().write(card(ByteUtil.hexToBytes(apdu.toString())));
                                apdu.setLength(0);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        peer.start();
        return peer;
    }

    @Test
    public void tcpTerminalReopensAndStillExchanges() throws Exception {
        // The user opens the TCP terminal, then reopens it: the link must come back and the card still answer.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread peer = tcpPeer(server, 2);
            System.setProperty("hb.terminal.tcp", "127.0.0.1:" + server.getLocalPort());
            java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
            UnionPay_Terminal terminal = new UnionPay_Terminal(RuntimeEnvironment.getApplication(), 1);
            assertTrue(terminal.openWithAddress("terminal", 0));
            assertTrue(terminal.reopen());
            assertTrue(terminal.isOpened());
            // the transport learns of the new link through its message thread, behind the old link's loss toast
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().equals("tspMessage")) {
                    shadowOf(((android.os.HandlerThread) t).getLooper()).idle();
                }
            }
            assertCardAnswers(terminal);
            terminal.close();
            peer.join(2000);
        }
    }

    @Test
    public void tcpTerminalWithNoDeviceFailsToOpenAndExchange() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("hb.terminal.tcp", "127.0.0.1:" + port);
        UnionPay_Terminal terminal = new UnionPay_Terminal(RuntimeEnvironment.getApplication(), 1);
        assertFalse(terminal.openWithAddress("terminal", 0));
        assertNull(terminal.exchangeWithData(ByteUtil.hexToBytes(READ_SERIAL), 0));

        // the USB reader, with no reader plugged in, fails to open as well
        CardRequest[] slots = {new CardRequest(), new CardRequest(), new CardRequest(), new CardRequest(), new CardRequest()};
        DeviceManager.configure(slots);
        DeviceManager usb = new DeviceManager();
        assertTrue(usb.initReader(slots[1], RuntimeEnvironment.getApplication(), null));
        assertEquals(Integer.MIN_VALUE, usb.connect(slots[1]));
    }

    @Test
    public void bleTerminalScansOpensExchangesAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("terminal");

        UnionPay_Terminal terminal = new UnionPay_Terminal(app, 2);
        assertFalse(terminal.isOpened());

        // scan() blocks until the main looper runs its stop task.
        BluetoothDevice[][] found = new BluetoothDevice[1][];
        Thread scanner = new Thread(() -> found[0] = terminal.scan(2));
        scanner.start();
        while (shadowAdapter.getLeScanCallbacks().isEmpty()) {
            Thread.sleep(5);
        }
        shadowAdapter.getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        while (scanner.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            scanner.join(50);
        }
        assertArrayEquals(new BluetoothDevice[] {device}, found[0]);

        // The terminal's GATT: one service with a notify and a write characteristic; CCID-style frames both ways.
        Thread terminalDevice = CardTerminal.start(device, UnionPayTerminalTest::card);
        try {
            assertTrue(terminal.openWithAddress(MAC, 0));
            assertTrue(terminal.isOpened());
            assertCardAnswers(terminal);
            terminal.close();
            assertFalse(terminal.isOpened());
        } finally {
            terminalDevice.interrupt();
        }
    }
}
