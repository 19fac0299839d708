/*
 * Runs GattServerHandler callbacks by hand against a live ScooterBleThread and checks what reaches
 * the RecordingCallback. A connect and a disconnect each give one event and flip
 * isScooterConnected. Incoming writes are buffered until whole frames are found, and each frame is
 * then delivered as a data event in order. A write carrying an ack frame sets writeAcked. Events
 * are posted through the thread, so the test reads them with a timed wait and calls quit at the
 * end.
 */
package galmetia.com.scooterblethd;

import static galmetia.com.scooterblethd.ReplyParseTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Connection state, RX frame reassembly and write acks, through the real looper thread. */
@RunWith(RobolectricTestRunner.class)
public class GattServerHandlerTest {
    @Test
    public void connectReassembleAckDisconnect() throws Exception {
        RecordingCallback cb = new RecordingCallback();
        ScooterBleThread thread = new ScooterBleThread(RuntimeEnvironment.getApplication(), "gatt");
        thread.setup("AA:BB:CC:DD:EE:FF", cb, "");
        GattServerHandler handler = new GattServerHandler(thread);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");

        handler.onConnectionStateChange(device, 0, BluetoothProfile.STATE_CONNECTED);
        assertEquals("connect", cb.next());
        assertTrue(thread.isScooterConnected());

        byte[] a = frame(0xA6, 2, 0xD2, 0x04, 0, 0);
        byte[] b = frame(0xA5, 1, 5, 0xC8, 0x10, 0x0E, 0, 0);
        // Joins the two frames into one buffer so that they can be cut at arbitrary points.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        // Stray bytes outside a frame are dropped; a frame split anywhere is joined again, and two
        // frames in one chunk are both handed on.
        handler.onCharacteristicWriteRequest(device, 1, null, false, false, 0, new byte[]{1, 2});
        // Three chunks split at bytes 4 and 20 exercise both a frame cut in pieces and two frames'
        // bytes arriving in one chunk.
        for (int[] cut : new int[][]{{0, 4}, {4, 20}, {20, both.length}}) {
            handler.onCharacteristicWriteRequest(device, 1, null, false, false, 0, Arrays.copyOfRange(both, cut[0], cut[1]));
        }
        // Events come out in frame order, and next waits up to five seconds because delivery
        // happens on the thread's looper.
        assertEquals("data 1002 1 [123]", cb.next());
        assertTrue(cb.next().startsWith("data 161 1 "));
        // Once both frames are handed on, nothing is left in the receive buffer.
        assertEquals(0, thread.receiveBuffer.length);

        // Clearing the flag first proves that this write is what sets it.
        thread.writeAcked = false;
        handler.onCharacteristicWriteRequest(device, 2, null, false, false, 0, FrameTest.hex("90 A9 08 00 00 00 03 BC"));
        assertTrue(thread.writeAcked);

        handler.onConnectionStateChange(device, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("disconnect", cb.next());
        assertFalse(thread.isScooterConnected());
        // poll without a timeout returns at once, and null shows no extra event was queued.
        assertEquals(null, cb.events.poll());
        thread.quit();
    }
}
