/*
 * Feeds hand-built reply frames to ScooterPacketHelper.parseResponseData and checks the single
 * event string each frame leaves in a recording callback. frame builds a well-formed reply, and
 * parse hands it to one shared ScooterBleThread and takes the next event, so a test reads results
 * in the order it sends frames. Thread state such as pendingCmds, keyDevice and soundThread is set
 * between frames to show how it changes what a reply produces. Frames with a bad checksum, a wrong
 * start byte or a missing status byte must produce no event.
 */
package galmetia.com.scooterblethd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each scooter reply kind, parsed into its callback. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParseTest {
    /**
     * Collects one string per callback; parse takes them in arrival order.
     */
    final RecordingCallback cb = new RecordingCallback();
    /**
     * Shared across a test's frames: parsing reads and changes its pending commands, device key
     * and sound thread, so state left by one step carries into the next.
     */
    final ScooterBleThread thread = new ScooterBleThread(null, "parse");

    /** A valid frame: 0x90, cmd, LE32 length, body, checksum. */
    static byte[] frame(int cmd, int... body) {
        // Seven bytes of overhead (start, command, four length bytes, checksum), so frame(0xB6)
        // with no body is 7 bytes long.
        byte[] f = new byte[body.length + 7];
        f[0] = (byte) 0x90;
        f[1] = (byte) cmd;
        // Only the low length byte is written and bytes 3 to 5 stay zero, so bodies must stay at
        // or below 248 bytes; the 71-byte key frame is the largest here.
        f[2] = (byte) f.length;
        // The raw ints agree with the stored bytes modulo 256, so the negated total makes the
        // frame's bytes sum to zero in the low eight bits: for frame(0xB6, 0), 0x90 + 0xB6 + 8 + 0
        // = 334, and -334 as a byte is 0xB2.
        int sum = 0x90 + cmd + f.length;
        for (int i = 0; i < body.length; i++) {
            f[6 + i] = (byte) body[i];
            sum += body[i];
        }
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    String parse(byte[] f) {
        ScooterPacketHelper.parseResponseData(thread, f, cb);
        // Yields null when the parser fired no callback, which badFramesAreDropped relies on.
        return cb.events.poll();
    }

    @Test
    public void scooterData() {
        UUID id = UUID.fromString("01020304-0506-4708-890a-0b0c0d0e0f10");
        // Info type 0 body: type 0 left at its default, battery count 1, the battery's 16 UUID
        // bytes, then its raw level.
        int[] battery = new int[19];
        battery[1] = 1;
        byte[] u = ScooterPacketHelper.uuidToBytes(id);
        for (int i = 0; i < 16; i++) battery[2 + i] = u[i];
        battery[18] = 57;
        // Info replies report as 1000 plus the info type; raw level 57 shows as Level 3, and
        // Capacity is left out while no 1100 command is pending.
        assertEquals("data 1000 1 [{\"Id\":\"" + id + "\",\"Level\":3}]", parse(frame(0xA6, battery)));
        // With 1100 pending, the same frame reports under 1100 and adds the raw 57 as Capacity.
        thread.pendingCmds.add(1100);
        assertEquals("data 1100 1 [{\"Id\":\"" + id + "\",\"Level\":3,\"Capacity\":57}]", parse(frame(0xA6, battery)));

        // Mileage LE32 0x04D2 = 1234 comes back as 123, a tenth with the remainder dropped.
        assertEquals("data 1002 1 [123]", parse(frame(0xA6, 2, 0xD2, 0x04, 0, 0)));
        assertEquals("data 1005 1 [1]", parse(frame(0xA6, 5, 1)));
        assertEquals("data 1016 1 [0]", parse(frame(0xA6, 16, 0)));
        // Front status 0, pressure 0x03E8 = 1000, a zero byte, rear status 3, pressure 0x04B0 =
        // 1200, a zero byte; pressures come back as 100 and 120.
        String tpms = parse(frame(0xA6, 6, 0, 0xE8, 0x03, 0, 3, 0xB0, 0x04, 0));
        assertTrue(tpms, tpms.startsWith("data 1006 1 [100,120, {\"ErrType\":80,\"ErrCode\":101,"));
        assertTrue(tpms, tpms.contains("\"ErrCode\":103") && !tpms.contains("\"ErrCode\":100"));
        // The error log reports as 161: count 1, type 5, code 0xC8 = 200, then LE32 seconds 0x0E10
        // = 3600, one hour past the epoch in UTC.
        assertEquals("data 161 1 [{\"ErrType\":5,\"ErrCode\":200,\"ErrTime\":\"1970-01-01T01:00:00.000Z\"}]",
                parse(frame(0xA5, 1, 5, 0xC8, 0x10, 0x0E, 0, 0)));
    }

    @Test
    public void settingsGetAndSet() {
        // Settings reads report as 2000 plus the type; for type 17 the LE32 value 16 becomes 16000
        // and the last byte 30 passes as is.
        assertEquals("get 2017 1 [16000, 30]", parse(frame(0xA4, 17, 16, 0, 0, 0, 30)));
        // Type 21: a zero LE32, then LE16 0x014A = 330 and 0x0190 = 400, reported in tenths as 33
        // and 40.
        assertEquals("get 2021 1 [0, 33, 40]", parse(frame(0xA4, 21, 0, 0, 0, 0, 0x4A, 1, 0x90, 1)));
        // Set replies pass their status byte through.
        assertEquals("set 2017 0", parse(frame(0xA7, 17, 0, 0)));
        assertEquals("set 2017 1", parse(frame(0xA7, 17, 1, 0)));
    }

    @Test
    public void changeKey() {
        int[] keys = new int[64];
        for (int i = 0; i < 64; i++) keys[i] = i;
        byte[] f = frame(0xB5, keys);
        // The 64-byte key-change body reports as 181, split into frame bytes 6 to 37 and 38 to 69.
        assertEquals("data 181 1 " + Arrays.deepToString(new byte[][]{Arrays.copyOfRange(f, 6, 38), Arrays.copyOfRange(f, 38, 70)}), parse(f));
        thread.setKeyDevice(new byte[32]);
        // Status 0 leaves the pending device key in place.
        assertEquals("command 182 0", parse(frame(0xB6, 0)));
        assertArrayEquals(new byte[32], thread.keyDevice);
        // Status 1 discards it.
        assertEquals("command 182 1", parse(frame(0xB6, 1)));
        assertNull(thread.keyDevice);
    }

    @Test
    public void chargerReplies() {
        // Info type 14 goes to the charger callback as 3003, not 1014.
        String info = parse(frame(0xA6, 14, 25, 20, 1, 0, 0, 1, 2, 3, 0, 0, 0, 0));
        assertTrue(info, info.startsWith("charger 3003 1 [{\"ScooterBatteryLevel\":2,\"LowCapacity\":25,\"ChargingStatus\":1,\"ErrorCount\":1,\"LastErrType\":2,\"LastErrCode\":3"));
        assertEquals("charger 3004 1 [{\"ChargerDetect\":1,\"ChargerTrunkState\":0}]", parse(frame(0xA6, 11, 1, 1, 0)));
        // A plug notice reports only its status byte.
        assertEquals("charger 2", parse(frame(0xC8, 2)));
    }

    @Test
    public void soundPatternProgress() throws Exception {
        // With no sound thread, a type 128 reply carries no progress.
        assertEquals("set 2128 1", parse(frame(0xA7, 128, 0, 0)));
        LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<>();
        // The listener runs on the pattern thread, so events cross over a blocking queue with a
        // timed wait.
        thread.soundThread = new SoundPatternThread(new WeakReference<Context>(RuntimeEnvironment.getApplication()), "snd",
                new SoundPatternThread.PatternListener() {
                    // Byte 12 differs between the two sends of the same parameter, 0 then 1, so it
                    // shows which send went out.
                    public void sendBytes(byte[] raw) { sent.add("pattern " + raw[12]); }
                    public void onFinished() { sent.add("finished"); }
                    public void onTimeout() { sent.add("timeout"); }
                });
        SetSettingsParameter p = new SetSettingsParameter();
        p.id = UUID.randomUUID();
        p.data = new byte[4];
        p.signature = new byte[32];
        thread.soundThread.sendPattern(new SetSettingsParameter[]{p, p});
        assertEquals("pattern 0", sent.poll(5, TimeUnit.SECONDS));
        // Each type 128 reply adds done/total progress and releases the next send whatever its
        // status; the last one finishes the run.
        assertEquals("set 2128 0 0/2", parse(frame(0xA7, 128, 0, 0)));
        assertEquals("pattern 1", sent.poll(5, TimeUnit.SECONDS));
        assertEquals("set 2128 1 1/2", parse(frame(0xA7, 128, 1, 0)));
        assertEquals("finished", sent.poll(5, TimeUnit.SECONDS));
        thread.soundThread.release2();
    }

    @Test
    public void badFramesAreDropped() {
        byte[] f = frame(0xA6, 2, 0xD2, 0x04, 0, 0);
        // The bytes no longer sum to zero.
        f[f.length - 1]++;
        assertNull(parse(f));
        f = frame(0xA6, 2, 0xD2, 0x04, 0, 0);
        f[0] = 0x10;
        assertNull(parse(f));
        // A 0xB6 reply with no status byte is dropped too.
        assertNull(parse(frame(0xB6)));
    }
}
