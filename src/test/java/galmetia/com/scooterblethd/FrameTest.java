/*
 * Plain JVM tests for the frames ScooterPacketHelper builds, BatteryStatus capacity levels, the
 * ScooterErrorCode JSON text, and the JSON bodies exchanged with the key server. Some builders are
 * pinned byte for byte against hex strings. Others are only checked against the frame invariants
 * in assertFrame, because their content is random or too long to spell out. Builders return null
 * for ids they do not support, and those cases are asserted too.
 */
package galmetia.com.scooterblethd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltavex.eready.scooterble.GetKeyExtInData;
import com.soltavex.eready.scooterble.GetKeyExtOutData;
import com.soltavex.eready.scooterble.GetScooterDlcListOutData;

import org.junit.Test;

import java.util.Base64;
import java.util.UUID;

/** Frame building, checksum, and the key-server JSON bodies; plain JVM. */
public class FrameTest {
    /**
     * Parses space-separated hex pairs; the cast to byte wraps values above 7F to negatives, so
     * "90" gives 144 and then -112, matching how the builders' bytes compare.
     */
    static byte[] hex(String s) {
        String[] p = s.split(" ");
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
        return b;
    }

    /** 0x90 tag, LE32 length equal to the frame size, all bytes summing to 0 mod 256. */
    static void assertFrame(byte[] f) {
        assertEquals((byte) 0x90, f[0]);
        // Masking each byte with 255 undoes sign extension before shifting, giving the
        // little-endian length from bytes 2 to 5; for "90 A1 07 00 00 00 C8" that is 7, the
        // frame's own size.
        assertEquals(f.length, (f[2] & 255) | (f[3] & 255) << 8 | (f[4] & 255) << 16 | (f[5] & 255) << 24);
        int sum = 0;
        // Summing signed bytes still works because only the low eight bits are checked; for the
        // same frame -112 - 95 + 7 + 0 + 0 + 0 - 56 = -256, and -256 & 255 = 0.
        for (byte b : f) sum += b;
        assertEquals(0, sum & 255);
    }

    @Test
    public void commandFrames() {
        assertArrayEquals(hex("90 B4 08 00 00 00 01 B3"), ScooterPacketHelper.genChargerInfoCmd((byte) 1));
        assertArrayEquals(hex("90 A1 07 00 00 00 C8"), ScooterPacketHelper.genCmdByPcmd(161));
        assertArrayEquals(hex("90 A2 08 00 00 00 02 C4"), ScooterPacketHelper.genCmdByPcmd(1002));
        assertArrayEquals(hex("90 A0 08 00 00 00 11 B7"), ScooterPacketHelper.genGetSettingCmd(2017));
        assertArrayEquals(hex("90 C8 08 00 00 00 00 A0"), ScooterPacketHelper.genChargerAckCmd());
        // Ids the builders do not handle return null instead of a frame.
        assertNull(ScooterPacketHelper.genCmdByPcmd(999));
        assertNull(ScooterPacketHelper.genGetSettingCmd(2001));
    }

    @Test
    public void settingFrames() {
        byte[] f = ScooterPacketHelper.genSetSettingCmd(2017, 300);
        // The value 300 appears at bytes 11 and 12 as 2C 01, low byte first, since 300 = 0x012C.
        assertArrayEquals(hex("90 A3 0E 00 00 00 11 00 00 00 00 2C 01 81"), f);
        assertEquals(30, ScooterPacketHelper.genSetSettingCmd(2010, 7)[11]);
        assertNull(ScooterPacketHelper.genSetSettingCmd(2008, 5));
        assertNull(ScooterPacketHelper.genSetSettingCmd(2009, 3));
        assertNull(ScooterPacketHelper.genSetSettingCmd(2135, 0));
        // These builders are checked only for the tag, length and checksum rules, not for exact
        // bytes.
        assertFrame(ScooterPacketHelper.genSetTpmsCmd(new long[]{33, 40}));
        assertFrame(ScooterPacketHelper.genSetColorShortCmd(new long[]{100, 100, 100, 100, 360, 7}));
        assertFrame(ScooterPacketHelper.genByPassMsgCmd(new byte[8]));
        assertFrame(ScooterPacketHelper.genChargerPayloadCmd(new byte[64]));
        byte[] sound = ScooterPacketHelper.genSoundPatternCmd(1, UUID.randomUUID(), new byte[300], new byte[32]);
        assertFrame(sound);
        // A 300-byte payload with a 32-byte signature gives a frame of 365 bytes.
        assertEquals(365, sound.length);
    }

    @Test
    public void capacityLevelsAndErrorText() {
        assertEquals(0, BatteryStatus.getCapacityLevel(0));
        // 20 maps to level 1 and 21 to level 2, so 20 is the top of the first band.
        assertEquals(1, BatteryStatus.getCapacityLevel(20));
        assertEquals(2, BatteryStatus.getCapacityLevel(21));
        assertEquals(5, BatteryStatus.getCapacityLevel(100));
        // 3600 seconds after the epoch is written as a UTC ISO-8601 time with milliseconds, next
        // to the raw type and code numbers.
        assertEquals("{\"ErrType\":5,\"ErrCode\":200,\"ErrTime\":\"1970-01-01T01:00:00.000Z\"}",
                ScooterErrorCode.toErrorString((byte) 5, (byte) 200, 3600));
    }

    @Test
    public void keyServerBodies() {
        UUID id = UUID.fromString("6f1c2a3b-0000-4000-8000-00000000a1b2");
        GetKeyExtInData in = new GetKeyExtInData();
        in.ScooterId = id;
        in.RandBytes = new byte[64];
        // A nonzero last byte makes the Base64 round trip check real content and the full array
        // length.
        in.RandBytes[63] = 7;
        JsonObject o = JsonParser.parseString(in.toJson()).getAsJsonObject();
        assertEquals(id.toString(), o.get("ScooterId").getAsString());
        // The MIME decoder accepts line breaks inside the encoded string, so the check does not
        // depend on how the body wraps Base64.
        assertArrayEquals(in.RandBytes, Base64.getMimeDecoder().decode(o.get("RandBytes").getAsString()));

        // fromJson turns Base64 strings into byte arrays: "AQID" gives {1, 2, 3} and "BAU=" gives
        // {4, 5}.
        GetKeyExtOutData out = GetKeyExtOutData.fromJson("{\"EncryptedKeyData\":\"AQID\",\"TmpKey\":\"BAU=\"}");
        assertArrayEquals(new byte[]{1, 2, 3}, out.EncryptedKeyData);
        assertArrayEquals(new byte[]{4, 5}, out.TmpKey);

        GetScooterDlcListOutData dlc = GetScooterDlcListOutData.fromJson("{\"Files\":[{\"Id\":\"" + id
                + "\",\"Name\":\"sound\",\"FileItems\":[{\"Name\":\"On.bin\",\"Signature\":\"AQ==\"}]}]}");
        assertEquals(id, dlc.Files[0].Id);
        // findFileItem("On") matches the item named "On.bin", so the lookup is by name without the
        // extension.
        assertArrayEquals(new byte[]{1}, dlc.Files[0].findFileItem("On").Signature);
    }
}
