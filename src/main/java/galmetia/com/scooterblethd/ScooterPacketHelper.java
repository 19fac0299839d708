/*
 * Encodes requests for the scooter and decodes its replies as byte packets: the tag byte -112, a
 * command byte, a four-byte little-endian length, the body, then a checksum byte from
 * computeChecksum. Incoming packets enter at parseResponseData, which checks and strips the frame;
 * dispatchResponseByPcmd then routes the body by command code to a parser. Each parser decodes
 * little-endian fields and either reports to IScooterDataCmdCallBack or drives the next charger or
 * key step on the ScooterBleThread. The gen methods build outgoing packets, most through
 * makeSettingsCmd, getScooterTypeCmd or genGetSettingPacketData. Apart from the static jsonHelper,
 * any shared state lives in the ScooterBleThread passed in.
 */
package galmetia.com.scooterblethd;

import android.util.Base64;
import android.util.Log;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Holds no instance state; every method is static and works only on its arguments, the
 * ScooterBleThread and callback passed in, and the shared jsonHelper.
 */
public class ScooterPacketHelper {
    /**
     * Shared JsonHelper whose builder is configured once in its constructor. Each toJson or
     * fromJson call builds a fresh Gson from that builder, so the expose-only rule and the byte[]
     * and DateTime adapters apply to every call.
     */
    protected static JsonHelper jsonHelper = new JsonHelper();


    /**
     * Checks one received packet and hands its body to dispatchResponseByPcmd. The checks run in a
     * fixed order: null, then length under 8, then tag, then checksum. Any failure only logs and
     * returns, so the callback hears nothing about a rejected packet. Bytes 2 to 5 are not read
     * here; the array length alone fixes how big the body is.
     */
    protected static void parseResponseData(ScooterBleThread scooterBleThread, byte[] packet, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            if (packet == null) {
                LogUtil.logError("parseResponseData is null");
            } else if (packet.length < 8) {
                // Eight bytes is the smallest frame accepted: tag, command, four length bytes, one
                // more byte and the checksum.
                LogUtil.logError("parseResponseData less than 8");
            } else {
                int type = 0;
                // Compared as a signed byte, so the tag must equal -112 exactly, the same value
                // every gen method writes first.
                if (packet[0] != -112) {
                    LogUtil.logError("parseResponseData TAG is wrong " + packet[0]);
                    return;
                }
                // A packet passes only when its last byte equals the negated sum of all earlier
                // bytes, which means all its bytes, checksum included, add up to 0 modulo 256. If
                // the earlier bytes sum to 300, the checksum must be -300 wrapped to a byte, which
                // is -44.
                byte checksum = computeChecksum(packet, 0, packet.length - 1);
                int length = packet.length;
                int lastIndex = length - 1;
                if (packet[lastIndex] != checksum) {
                    LogUtil.logError("parseResponseData checksum fail " + packet[lastIndex] + "," + checksum);
                    return;
                }
                // Masked with 255 so that command codes above 127 compare as the positive numbers
                // used below; a raw byte of -90 becomes 166.
                int pcmd = packet[1] & 255;
                // Commands 164, 166 and 167 carry a type byte at index 6 ahead of the body, so the
                // body runs from index 7 to the byte before the checksum, length minus 8 bytes. A
                // 12-byte packet with command 166 gives type packet[6] and a 4-byte body from
                // index 7 to 10.
                if (pcmd == 164 || pcmd == 166 || pcmd == 167) {
                    type = packet[6] & 255;
                    int payloadLength = length - 8;
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(packet, 7, payload, 0, payloadLength);
                    dispatchResponseByPcmd(scooterBleThread, pcmd, type, payload, iScooterDataCmdCallBack);
                    return;
                }
                // Every other command has no type byte, so type stays 0 and the body starts at
                // index 6, length minus 7 bytes; a 9-byte packet yields a 2-byte body from indexes
                // 6 and 7.
                length -= 7;
                byte[] payload = new byte[length];
                System.arraycopy(packet, 6, payload, 0, length);
                dispatchResponseByPcmd(scooterBleThread, pcmd, type, payload, iScooterDataCmdCallBack);
            }
        } catch (Exception e) {
            // Exceptions from the slicing above end here as a log line, and the packet is dropped
            // without any callback.
            LogUtil.logError("parseResponseData:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Passes a command-203 body to the thread's parseExchangeData. The byte[] result is always
     * null and the dispatcher ignores it; failures are only logged.
     */
    private static byte[] parseChargerExchangeData(ScooterBleThread scooterBleThread, int pcmd, int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            scooterBleThread.parseExchangeData(data);
        } catch (Exception e) {
            LogUtil.logError("parseChargerExchangeData:" + e + "," + LogUtil.stackTraceToString(e));
        }
        return null;
    }

    /**
     * Handles command 199. The body is used only while the thread's isGetExchangeData is true;
     * otherwise it is logged with its bytes and dropped. A false result from
     * parseRandomNumberAndEncryptedData is also logged, and nothing further is sent. Always
     * returns null.
     */
    private static byte[] parseRandomNumberForCharger(ScooterBleThread scooterBleThread, int pcmd, int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            if (!scooterBleThread.isGetExchangeData()) {
                LogUtil.logError("parseRandomNumberForCharger: skip(isStartCharging is false) pcmd=" + pcmd + ",type=" + type + "," + LogUtil.bytesToHex(data));
            } else if (scooterBleThread.parseRandomNumberAndEncryptedData(data)) {
                // Verification runs before getChargerExchangeData is called; both run only after
                // parseRandomNumberAndEncryptedData has returned true.
                scooterBleThread.verifyOnboardChargerData();
                scooterBleThread.getChargerExchangeData();
            } else {
                LogUtil.logError("parseRandomNumberForCharger: skip(parseRandomNumberAndEncryptedData is false) pcmd=" + pcmd + ",type=" + type + "," + LogUtil.bytesToHex(data));
            }
        } catch (Exception e) {
            LogUtil.logError("parseRandomNumberForCharger: " + e + "," + LogUtil.stackTraceToString(e));
        }
        return null;
    }

    /**
     * Routes a body by its unsigned command code to the matching parser. Several parsers index
     * data[0] directly, so an empty body throws inside them; the catch here logs such failures so
     * that none escapes to parseResponseData. Unknown codes are logged and otherwise ignored.
     */
    private static void dispatchResponseByPcmd(ScooterBleThread scooterBleThread, int pcmd, int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            // Error and info notifications are forwarded raw, with the body untouched and the
            // command code as the first argument.
            if (pcmd == ScooterData.NOTIFY_ERROR) {
                iScooterDataCmdCallBack.onNotification(pcmd, data);
            } else if (pcmd == ScooterData.NOTIFY_INFO) {
                iScooterDataCmdCallBack.onNotification(pcmd, data);
            } else if (pcmd == 166) {
                parseGetInfo(scooterBleThread, type, data, iScooterDataCmdCallBack);
            } else if (pcmd == 165) {
                parseScooterErrors(data, iScooterDataCmdCallBack);
            } else if (pcmd == 164) {
                parseGetSettingsRes(type, data, iScooterDataCmdCallBack);
            } else if (pcmd == 167) {
                parseSetSettingsRes(type, data, iScooterDataCmdCallBack, scooterBleThread);
            } else if (pcmd == 181) {
                parseKeyPairData(data, iScooterDataCmdCallBack);
            } else if (pcmd == 182) {
                parseSetChangeKeyRes(scooterBleThread, data, iScooterDataCmdCallBack);
            } else if (pcmd == 200) {
                parseObcChargerNotify(data, iScooterDataCmdCallBack);
                // The notify is acknowledged through the thread (message 10007).
                scooterBleThread.mHandler.sendEmptyMessage(10007);
            } else if (pcmd == 201) {
                parseChargerRandomNumberVerify(scooterBleThread, data, iScooterDataCmdCallBack);
            } else if (pcmd == 202) {
                parseChargerSetTokenRes(scooterBleThread, data, iScooterDataCmdCallBack);
            } else if (pcmd == 176) {
                // Command 176 is answered at once: parseChallengeRequest hashes the body with the
                // thread's keyDevice and frames the answer, and the result goes straight to
                // sendCommand. When hashing or framing fails, the value passed to sendCommand is
                // null.
                scooterBleThread.sendCommand(parseChallengeRequest(scooterBleThread, pcmd, type, data, iScooterDataCmdCallBack));
            } else if (pcmd == 203) {
                parseChargerExchangeData(scooterBleThread, pcmd, type, data, iScooterDataCmdCallBack);
            } else if (pcmd == 199) {
                parseRandomNumberForCharger(scooterBleThread, pcmd, type, data, iScooterDataCmdCallBack);
            } else {
                LogUtil.logError("parseResponseData2: skip(pcmd is unknown) pcmd=" + pcmd + ",type=" + type);
            }
        } catch (Exception e) {
            LogUtil.logError("parseResponseData2:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Decodes two 4-byte tyre records, front then rear. Each has a status byte at index 0, a
     * little-endian 16-bit pressure in indexes 1 and 2, and an unused index 3. The callback gets
     * one string holding both pressures divided by 10, followed by one error string per fault bit
     * set, as added by addTpmsFaultStatus.
     */
    private static void parseTPMSData(ScooterBleThread scooterBleThread, int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            LittleEndianDataInputStream littleEndianDataInputStream = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
            byte[] front = new byte[4];
            front[0] = 0;
            front[1] = 0;
            front[2] = 0;
            front[3] = 0;
            // read, unlike readFully, may fill fewer than four bytes. With a short body the unread
            // bytes keep the zeros set above, so a missing record reads as pressure 0 and status
            // 0.
            littleEndianDataInputStream.read(front);
            // Pressure is the low byte plus the high byte times 256: bytes 0x20 and 0x03 give 32 +
            // 768 = 800.
            int frontPressure = (front[1] & 255) + ((front[2] & 255) * 256);
            // Status keeps the byte's sign, but addTpmsFaultStatus tests only bits 0 and 1, which
            // the sign does not change.
            int frontStatus = front[0];
            byte[] rear = new byte[4];
            rear[0] = 0;
            rear[1] = 0;
            rear[2] = 0;
            rear[3] = 0;
            littleEndianDataInputStream.read(rear);
            int rearPressure = (rear[1] & 255) + ((rear[2] & 255) * 256);
            int rearStatus = rear[0];
            LogUtil.logInfo("parseTPMSData: " + LogUtil.bytesToHex(front) + "," + frontStatus + "," + frontPressure + "," + LogUtil.bytesToHex(rear) + "," + rearStatus + "," + rearPressure);
            ArrayList arrayList = new ArrayList();
            // Integer division drops the remainder: pressures 800 and 2345 are reported as
            // "80,234".
            arrayList.add((frontPressure / 10) + "," + (rearPressure / 10));
            addTpmsFaultStatus(arrayList, frontStatus, rearStatus);
            String[] values = new String[arrayList.size()];
            arrayList.toArray(values);
            // Reported with result 1 even when a short body left one or both records at zero.
            iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_TPMS_DATA, 1, values);
        } catch (Exception e) {
            LogUtil.logDebug(" parseTPMSData:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * True only for one exact 8-byte packet, compared byte by byte; null, a shorter or longer
     * array, or any differing byte gives false. Its last byte is the computeChecksum value of the
     * first seven, so it is a well-formed frame with command byte -87.
     */
    protected static boolean isAckPacket(byte[] value) {
        boolean isAck = false;
        if (value == null) {
            return false;
        }
        if (value.length == 8 && value[0] == -112 && value[1] == -87 && value[2] == 8 && value[3] == 0 && value[4] == 0 && value[5] == 0 && value[6] == 3 && value[7] == -68) {
            isAck = true;
        }
        return isAck;
    }

    /**
     * Reads the first 16 bytes as two big-endian longs (DataInputStream order), most significant
     * half first, which is the layout uuidToBytes writes, so the two round-trip. Fewer than 16
     * bytes throws EOFException, which is logged and gives null.
     */
    private static UUID bytesToUUID(byte[] data) {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            return new UUID(dataInputStream.readLong(), dataInputStream.readLong());
        } catch (Exception e) {
            LogUtil.logDebug(" byteArrayToUID:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Reads the sound theme list of a type-128 settings body: it skips the leading 4-byte value,
     * reads an entry count, then for each entry skips one byte and reads 16 UUID bytes. Each entry
     * overwrites uuid, so the result is the UUID of the last entry read. The result is null when
     * the count is zero or negative or when a read fails.
     */
    private static UUID parseSoundThemeUUID(byte[] data) {
        LittleEndianDataInputStream dataInputStream = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
        UUID uuid = null;
        try {
            dataInputStream.readInt();
            byte count = dataInputStream.readByte();
            byte[] uuidBytes = new byte[16];
            int index = 0;
            // At most nine entries are read (index 0 to 8), whatever the count byte says; a count
            // of 12 still stops after the ninth UUID.
            while (index < count && index <= 8) {
                dataInputStream.readByte();
                dataInputStream.readFully(uuidBytes, 0, 16);
                uuid = bytesToUUID(uuidBytes);
                index++;
            }
        } catch (Exception e) {
            LogUtil.logError("[BTCmdSet] updateSoundTheme fail. " + e + "," + LogUtil.stackTraceToString(e));
            uuid = null;
        }
        return uuid;
    }

    /**
     * Frames a challenge answer as command -79: tag, command, a little-endian length of answer +
     * 7, the answer, and the checksum. For the 32-byte SHA-256 answer from computeSha256Challenge,
     * that is a 39-byte packet whose length field is 39. A null answer throws inside and yields
     * null.
     */
    protected static byte[] genChallengeCmd(byte[] answerBytes) {
        try {
            ByteArrayOutputStream cmdByte = new ByteArrayOutputStream();
            LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(cmdByte);
            los.writeByte(-112);
            los.writeByte(-79);
            los.writeInt(answerBytes.length + 7);
            los.write(answerBytes);
            // Placeholder so the array has its final size; it is overwritten with the checksum of
            // every byte before it.
            los.writeByte(0);
            byte[] cmd = cmdByte.toByteArray();
            cmd[cmd.length - 1] = computeChecksum(cmd, 0, cmd.length - 1);
            return cmd;
        } catch (Exception e) {
            LogUtil.logError("genChallengeDataCmd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Seven-byte packet with command -57, length field 7 and no body; index 6 receives the
     * checksum of indexes 0 to 5. Read unsigned, -57 is 199, the code that dispatchResponseByPcmd
     * hands to parseRandomNumberForCharger.
     */
    protected static byte[] genHandshakeCmd() {
        byte[] cmd = {-112, -57, 7, 0, 0, 0, 0};
        cmd[6] = computeChecksum(cmd, 0, 6);
        return cmd;
    }

    /**
     * Handles command 202. Status byte 0 reports CHARGER_RENEW_TOKEN with result 103 and then
     * calls verifyOnBoardChargerAck on the thread; any other status logs the body and reports 104.
     * An empty body throws at data[0], which dispatchResponseByPcmd catches. The boolean is always
     * true, and the dispatcher ignores it.
     */
    private static boolean parseChargerSetTokenRes(ScooterBleThread scooterBleThread, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        if (data[0] == 0) {
            iScooterDataCmdCallBack.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 103, null);
            scooterBleThread.verifyOnBoardChargerAck();
        } else {
            LogUtil.logError("parseChargerSetTokenRes:fail" + LogUtil.bytesToHex(data));
            iScooterDataCmdCallBack.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 104, null);
        }
        return true;
    }

    /**
     * Handles command 201. On status 0 it sends genChargerKeyCmd built from the first 32 bytes of
     * chargerThread.encryptedData, so that array must hold at least 32 bytes or the copy throws
     * and the dispatcher only logs it. Any other status stops the token renewal on the thread and
     * reports CHARGER_RENEW_TOKEN with result 104.
     */
    private static boolean parseChargerRandomNumberVerify(ScooterBleThread scooterBleThread, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        if (data[0] == 0) {
            scooterBleThread.sendCommand(genChargerKeyCmd(scooterBleThread.chargerThread.encryptedData));
        } else {
            LogUtil.logError("parseChargerRandomNumberVerify:fail" + LogUtil.bytesToHex(data));
            // stopRenewChargerToken runs before the callback, so the renewal has already ended
            // when result 104 is delivered.
            scooterBleThread.stopRenewChargerToken();
            iScooterDataCmdCallBack.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 104, null);
        }
        return true;
    }

    /**
     * Accepts only a body of exactly 64 bytes and splits it into two 32-byte halves, the first as
     * devicePublicKey and the second as scooterPublicKey, passed together as a byte[][] with
     * result 1. A null body or any other length returns false, and no callback fires.
     */
    private static boolean parseKeyPairData(byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        if (data == null || data.length != 64) {
            return false;
        }
        byte[] devicePublicKey = new byte[32];
        byte[] scooterPublicKey = new byte[32];
        System.arraycopy(data, 0, devicePublicKey, 0, 32);
        System.arraycopy(data, 32, scooterPublicKey, 0, 32);
        iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_CHANGE_KEY_RANDOM_NUMBER_FROM_SCOOTER, 1, new byte[][]{devicePublicKey, scooterPublicKey});
        return true;
    }

    /**
     * Builds the reply to a command-176 body: computeSha256Challenge hashes it with the thread's
     * keyDevice, then genChallengeCmd frames the digest. Returns null when either step fails, and
     * the dispatcher sends the result as it is.
     */
    private static byte[] parseChallengeRequest(ScooterBleThread scooterBleThread, int pcmd, int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        byte[] challengeData = null;
        try {
            challengeData = genChallengeCmd(computeSha256Challenge(data, scooterBleThread.keyDevice));
        } catch (Exception e) {
            LogUtil.logError("parseChallengeRequest:" + e + "," + LogUtil.stackTraceToString(e));
        }
        return challengeData;
    }

    /**
     * Handles command 182. Status 0 reports SET_CHANGE_KEY_TO_SCOOTER with result 0. Any other
     * status calls setKeyDevice(null) on the thread before reporting result 1, so the clearing
     * happens before the callback runs. Always returns false.
     */
    private static boolean parseSetChangeKeyRes(ScooterBleThread scooterBleThread, byte[] data, IScooterDataCmdCallBack callBack) {
        try {
            if (data[0] == 0) {
                callBack.onScooterCommandRes(ScooterData.SET_CHANGE_KEY_TO_SCOOTER, 0);
            } else {
                LogUtil.logDebug("parseSetChangeKeyRes: scooter verify fail");
                scooterBleThread.setKeyDevice(null);
                callBack.onScooterCommandRes(ScooterData.SET_CHANGE_KEY_TO_SCOOTER, 1);
            }
        } catch (Exception e) {
            LogUtil.logError("parseSetChangeKeyRes:" + e + "," + LogUtil.stackTraceToString(e));
        }
        return false;
    }

    /**
     * SHA-256 over key, then data, then DefaultPacket.template, concatenated in that order into
     * one buffer; the 32-byte digest is the result. Changing the order or the template changes
     * every answer. A null key or data throws before any buffer exists, which is logged and
     * returns null.
     */
    private static byte[] computeSha256Challenge(byte[] data, byte[] key) {
        byte[] challenge = null;
        try {
            challenge = new byte[(key.length + data.length + DefaultPacket.template.length)];
            System.arraycopy(key, 0, challenge, 0, key.length);
            System.arraycopy(data, 0, challenge, key.length, data.length);
            System.arraycopy(DefaultPacket.template, 0, challenge, (key.length + data.length), DefaultPacket.template.length);
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            // digest returns a new 32-byte array that replaces challenge, so on success only the
            // hash is returned.
            challenge = instance.digest(challenge);
            instance.reset();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logError("getChallengeData:" + e + "," + LogUtil.stackTraceToString(e));
        } catch (Exception e) {
            LogUtil.logError("getChallengeData2:" + e + "," + LogUtil.stackTraceToString(e));
        }
        return challenge;
    }

    /**
     * Turns a firmware version body into pairs of strings: a count byte, then per entry a module
     * id and three version bytes. Entry i fills versions[2i] with the id and versions[2i+1] with
     * "a.b.c", with every byte read unsigned. A count of zero or less, which includes any count
     * byte above 127, sends no callback.
     */
    private static void parseFWVersion(byte[] fwVerBytes, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            byte count = fwVerBytes[0];
            if (count > 0) {
                String[] versions = new String[(count * 2)];
                // each entry: module id followed by three version bytes
                for (int i = 0; i < count; i++) {
                    // Entry i starts at 1 + 4i; the body {1, 7, 2, 0, 15} gives "7" and "2.0.15"
                    // for entry 0.
                    int index = i * 4 + 1;
                    int lastIndex = index + 3;
                    // A body shorter than the count promises stops the loop early; the slots for
                    // missing entries stay null, but the array is still reported.
                    if (lastIndex >= fwVerBytes.length) {
                        LogUtil.logError("setFWVersionData index error:" + i + "," + LogUtil.bytesToHex(fwVerBytes));
                        break;
                    }
                    versions[i * 2] = "" + (fwVerBytes[index] & 255);
                    versions[(i * 2) + 1] = String.format("%d.%d.%d", fwVerBytes[index + 1] & 255, fwVerBytes[index + 2] & 255, fwVerBytes[lastIndex] & 255);
                }
                iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_FW_VERSION, 1, versions);
            }
        } catch (Exception e) {
            LogUtil.logError("parseFWVersion::" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Wraps exactly 64 command bytes into a 71-byte packet: tag, command -74, length 71 at index 2
     * with indexes 3 to 5 zero, the 64 bytes at indexes 6 to 69, and the checksum at 70. Fewer
     * than 64 input bytes makes the copy throw; bytes beyond the 64th are ignored.
     */
    protected static byte[] genChargerPayloadCmd(byte[] cmds) {
        byte[] payload = {-112, -74, 71, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(cmds, 0, payload, 6, 64);
        payload[70] = computeChecksum(payload, 0, 70);
        return payload;
    }

    /**
     * Reports the first two body bytes, signed and unchanged, as a byte[] under
     * GET_GGR_FEATURE_PACKAGE_STATUS. A body shorter than two bytes throws EOFException, which is
     * logged, and nothing is sent.
     */
    private static void parseGGRFeaturePackageStatus(ScooterBleThread scooterBleThread, int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            LittleEndianDataInputStream littleEndianDataInputStream = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
            byte[] result = {0, 0};
            result[0] = littleEndianDataInputStream.readByte();
            result[1] = littleEndianDataInputStream.readByte();
            iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_GGR_FEATURE_PACKAGE_STATUS, 1, result);
        } catch (Exception e) {
            LogUtil.logDebug(" parseGGRFeaturePackageStatus:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Reads a count byte followed by 6-byte entries, each holding two code bytes and then a
     * little-endian 32-bit value, which ScooterErrorCode.toErrorString turns into one string. The
     * whole array goes out in one callback. A body shorter than count entries throws, so nothing
     * is reported; a count byte above 127 is negative and makes the array allocation throw.
     */
    private static void parseScooterErrors(byte[] errorBytes, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            byte count = errorBytes[0];
            String[] scooterErrors = new String[count];
            for (byte i = 0; i < count; i++) {
                int index = (i * 6) + 1;
                // Entry i starts at 1 + 6i; the bytes 10, 20, 1, 0, 0, 0 there give
                // toErrorString(10, 20, 1).
                scooterErrors[i] = ScooterErrorCode.toErrorString(errorBytes[index], errorBytes[index + 1], (errorBytes[index + 2] & 255) + ((errorBytes[index + 3] & 255) * 256) + ((errorBytes[index + 4] & 255) * 65536) + ((errorBytes[index + 5] & 255) * 16777216));
            }
            iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_SCOOTER_ERRORS, 1, scooterErrors);
        } catch (Exception e) {
            LogUtil.logError("parseScooterErr:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Builds a 7-byte request made of the tag, the given command byte, the length 7, and a last
     * byte set to a checksum; genCmdByPcmd calls it with 161 for GET_SCOOTER_ERRORS.
     */
    private static byte[] getScooterErrorCmd(byte type) {
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(6);
            LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(localByteArrayOutputStream);
            los.writeByte(-112);
            los.writeByte(type);
            los.writeInt(7);
            los.writeByte(0);
            byte[] cmd = localByteArrayOutputStream.toByteArray();
            cmd[6] = computeChecksum(cmd, 0, 5);
            return cmd;
        } catch (Exception e) {
            LogUtil.logDebug(" getScooterErrosCmd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Decodes a type-11 info body into a ChargerInfo and serializes it to JSON before branching.
     * While the thread has a token renewal pending, the status decides the next step: a ready
     * charger gets genChargerRenewCmd sent, otherwise the renewal is stopped and
     * CHARGER_RENEW_TOKEN is reported with 100. Without a pending renewal, the JSON goes to the
     * callback under CHARGER_STATUS.
     */
    private static void parseChargerStatus(ScooterBleThread scooterBleThread, int type, byte[] data, IScooterDataCmdCallBack deviceDataCallBack) {
        try {
            ChargerInfo chargerInfo = new ChargerInfo();
            chargerInfo.parseChargerStatus(data);
            String status = chargerInfo.toChargerStatusJson();
            // isRequestRenewTocken turns this reply from a status report into one step of the
            // token renewal; in that mode no CHARGER_STATUS callback is made.
            if (scooterBleThread.isRequestRenewTocken()) {
                if (chargerInfo.isChargerReady()) {
                    scooterBleThread.sendCommand(genChargerRenewCmd());
                } else {
                    scooterBleThread.stopRenewChargerToken();
                    deviceDataCallBack.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 100, null);
                }
            } else {
                // The JSON is wrapped in a one-element String array.
                deviceDataCallBack.onChargerCommandRes(ScooterData.CHARGER_STATUS, 1, new String[]{status});
            }
        } catch (Exception e) {
            LogUtil.logDebug(" parseChargerStatus:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Forwards a command-200 status byte of 0, 1 or 2 to onChargerNotify; any other value is
     * dropped without a log. An empty body throws here and is logged. The dispatcher still sends
     * its follow-up message in every case, since this result is always true and is not checked.
     */
    private static boolean parseObcChargerNotify(byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            if (data[0] == 0) {
                iScooterDataCmdCallBack.onChargerNotify(0);
            } else if (data[0] == 1) {
                iScooterDataCmdCallBack.onChargerNotify(1);
            } else if (data[0] == 2) {
                iScooterDataCmdCallBack.onChargerNotify(2);
            }
        } catch (Exception e) {
            LogUtil.logError("parseObcChargerNotify:" + e + "," + LogUtil.stackTraceToString(e));
        }
        return true;
    }

    /**
     * Picks a decoder for a command-166 body by its type byte. Each type matches the byte that the
     * request packets from getScooterTypeCmd, genGetInfoCmd and genChargingInfoCmd write at index
     * 6. Unknown types are logged and dropped.
     */
    private static void parseGetInfo(ScooterBleThread scooterBleThread, int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        LittleEndianDataInputStream littleEndianDataInputStream;
        int cmd;
        try {
            if (type == 0) {
                // Both battery requests send type 0, so the reply alone cannot tell them apart.
                // One entry is taken from the thread's pendingCmds for each type-0 reply, and only
                // GET_BATTERY_DETIAL_CAPACITY at its head selects that code. An empty queue or any
                // other code gives GET_BATTERY_CAPACITY.
                Integer pendingCmd = scooterBleThread.pendingCmds.poll();
                if (pendingCmd == null || pendingCmd != ScooterData.GET_BATTERY_DETIAL_CAPACITY) {
                    cmd = ScooterData.GET_BATTERY_CAPACITY;
                } else {
                    cmd = ScooterData.GET_BATTERY_DETIAL_CAPACITY;
                }
                // type is always 0 here; cmd decides only which code the reply is reported under
                // and which JSON form is built.
                parseBatteryCapacity(scooterBleThread, type, data, iScooterDataCmdCallBack, cmd);
            } else if (type == 2) {
                littleEndianDataInputStream = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
                // A little-endian 32-bit value divided by 10 with integer division: 12345 is
                // reported as 1234.
                long[] values = {littleEndianDataInputStream.readInt() / 10};
                iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_TOTAL_MILEAGE, 1, values);
            } else if (type == 3) {
                parseFWVersion(data, iScooterDataCmdCallBack);
            } else if (type == 5) {
                // The first byte is reported as is, sign included, so a raw 200 arrives as -56.
                long[] values = {data[0]};
                iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_SCOOTER_STATUS, 1, values);
            } else if (type == 11) {
                parseChargerStatus(scooterBleThread, type, data, iScooterDataCmdCallBack);
            } else if (type == 14) {
                parseChargerChargingInfo(scooterBleThread, type, data, iScooterDataCmdCallBack);
            } else if (type == 16) {
                long[] values = {data[0]};
                iScooterDataCmdCallBack.onScooterDataRes(ScooterData.GET_PROXIMITY_STATUS, 1, values);
            } else if (type == 6) {
                parseTPMSData(scooterBleThread, type, data, iScooterDataCmdCallBack);
            } else if (type == 21) {
                parseGGRFeaturePackageStatus(scooterBleThread, type, data, iScooterDataCmdCallBack);
            } else {
                LogUtil.logError("parseGetInfo: skip(type is unknow)" + type + "," + LogUtil.bytesToHex(data));
            }
        } catch (Exception e) {
            LogUtil.logError("parseGetInfo:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Reads exactly two bytes into data[0] as the low byte plus the high byte times 256; null or
     * any other length returns false and leaves data[0] unchanged. Both bytes keep their sign, so
     * {1, 0} gives 1, {0, 1} gives 256 and {-1, 0} gives -1.
     */
    protected static boolean parseLittleEndianShort(byte[] value, long[] data) {
        if (value == null || value.length != 2) {
            return false;
        }
        data[0] = (value[1] * 256) + value[0];
        return true;
    }

    /**
     * Packs five values, each cut to its low 8 bits, into a type-27 settings packet;
     * parseSetSettingsRes reports a type-27 reply under SETTING_TIMEBASE_SILENT_MODE. Fewer than
     * five values throws, which is logged and returns null.
     */
    protected static byte[] genSetColorCmd(long[] values) {
        try {
            int value0 = (int) values[0];
            int value1 = (int) values[1];
            int value2 = (int) values[2];
            int value3 = (int) values[3];
            int value4 = (int) values[4];
            ByteArrayOutputStream cmdByte = new ByteArrayOutputStream(5);
            LittleEndianDataOutputStream cmdStream = new LittleEndianDataOutputStream(cmdByte);
            cmdStream.writeByte(value0);
            cmdStream.writeByte(value1);
            cmdStream.writeByte(value2);
            cmdStream.writeByte(value3);
            cmdStream.writeByte(value4);
            // makeSettingsCmd adds the frame, type and checksum, so the body here is just the five
            // bytes.
            return makeSettingsCmd(27, cmdByte.toByteArray());
        } catch (Exception e) {
            LogUtil.logError("genSetColorSettingCmnd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Reports the outcome of a settings write (command 167) by type. For each known type, a
     * two-byte status of 0 gives result 0 and any other value gives result 1, under the matching
     * setting code. Type 128 goes to the thread's SoundPatternThread instead. Unknown types are
     * logged and dropped.
     */
    private static void parseSetSettingsRes(int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack, ScooterBleThread scooterBleThread) {
        try {
            // Starts at 0, and parseLittleEndianShort leaves it there when the body is not exactly
            // two bytes, so such a body is reported as result 0.
            long[] status = {0};

            if (type == 2) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SPEED_LIMIT, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SPEED_LIMIT, 1);
                }
            } else if (type == 10) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_LOW_SPEED_ALERT, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_LOW_SPEED_ALERT, 1);
                }
            } else if (type == 12) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_REGEN_LEVEL, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_REGEN_LEVEL, 1);
                }
            } else if (type == 17) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_AUTO_LOCK, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_AUTO_LOCK, 1);
                }
            } else if (type == 20) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK, 1);
                }
            } else if (type == 25) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_PROXIMITY, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_PROXIMITY, 1);
                }
            } else if (type == 26) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_PROXIMITY_THRESHOLD, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_PROXIMITY_THRESHOLD, 1);
                }
            } else if (type == 27) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_TIMEBASE_SILENT_MODE, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_TIMEBASE_SILENT_MODE, 1);
                }
            } else if (type == 28) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SAFETY_ENHANCE_MODE, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SAFETY_ENHANCE_MODE, 1);
                }
            } else if (type == 6) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_COLOR, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_COLOR, 1);
                }
            } else if (type == 7) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_COLOR_MODE, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_COLOR_MODE, 1);
                }
            } else if (type == 8) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_BREATHING_LIGHT, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_BREATHING_LIGHT, 1);
                }
            } else if (type == 9) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_ASSISTANT_LIGHT, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_ASSISTANT_LIGHT, 1);
                }
            } else if (type == 21) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_TIRE_PRESSURE_THRESHOLD, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_TIRE_PRESSURE_THRESHOLD, 1);
                }
            } else if (type == 0) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_LIGHT_DELAY, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_LIGHT_DELAY, 1);
                }
            } else if (type == 31) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_BY_PASS_MESSAGE, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_BY_PASS_MESSAGE, 1);
                }
            } else if (type == 39) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_MOTO_QUICK_START, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_MOTO_QUICK_START, 1);
                }
            } else if (type == 34) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_WALKING_MODE, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_WALKING_MODE, 1);
                }
            } else if (type == 49) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_ESCORT_MODE, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_ESCORT_MODE, 1);
                }
            } else if (type == 130) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_HAPPY_BIRTHDAY, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_HAPPY_BIRTHDAY, 1);
                }
            } else if (type == 133) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SMART_WET_MODE, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SMART_WET_MODE, 1);
                }
            } else if (type == 134) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SPECIFIC_HANDLEBAR_LOCK, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SPECIFIC_HANDLEBAR_LOCK, 1);
                }
            } else if (type == 135) {
                parseLittleEndianShort(data, status);
                if (status[0] == 0) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_TURN_SIGNAL_AUTO_OFF, 0);
                } else {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_TURN_SIGNAL_AUTO_OFF, 1);
                }
            } else if (type == 128) {
                // Type 128 is the type genSoundPatternCmd writes; the SoundPatternThread parses
                // that reply itself with access to the thread. When there is no such thread, the
                // write is reported with result 1 and a null payload.
                SoundPatternThread soundPattern = scooterBleThread.getSoundThread();
                if (soundPattern == null) {
                    iScooterDataCmdCallBack.onSetSettingsRes(ScooterData.SETTING_SOUND_PATTERN, 1, null);
                } else {
                    soundPattern.parseResponse(data, iScooterDataCmdCallBack, scooterBleThread);
                }
            } else {
                LogUtil.logDebug("parseScooterSetSettingsRes: skip (type not match) type=" + type + "," + LogUtil.bytesToHex(data));
            }
        } catch (Exception e) {
            LogUtil.logError("parseScooterSetSettingsRes:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Seven-byte packet with command -53, length 7 and no body; parseChargerStatus sends it when a
     * renewal is pending and the charger is ready.
     */
    protected static byte[] genChargerRenewCmd() {
        byte[] cmd = {-112, -53, 7, 0, 0, 0, 0};
        cmd[6] = computeChecksum(cmd, 0, 6);
        return cmd;
    }

    /**
     * Acknowledges the scooter's charger notify (C8) with the same command and status 0.
     */
    protected static byte[] genChargerAckCmd() {
        return genSimpleCmd((byte) -56);
    }

    /**
     * Maps a request code to its packet. GET_SCOOTER_ERRORS uses getScooterErrorCmd, and
     * GET_CHANGE_KEY_RANDOM_NUMBER_FROM_SCOOTER uses genSimpleCmd(-75); read unsigned, -75 is 181,
     * the code parseKeyPairData handles. Info reads use getScooterTypeCmd with the type
     * parseGetInfo decodes, and a subset of settings uses genGetSettingPacketData. Codes not
     * listed return null, so callers must handle null.
     */
    protected static byte[] genCmdByPcmd(int pcmd) {
        switch (pcmd) {
            case ScooterData.GET_SCOOTER_ERRORS:
                return getScooterErrorCmd((byte) 161);
            case ScooterData.GET_CHANGE_KEY_RANDOM_NUMBER_FROM_SCOOTER:
                return genSimpleCmd((byte) -75);
            case ScooterData.GET_BATTERY_CAPACITY:
                return getScooterTypeCmd((byte) 0);
            case ScooterData.GET_TOTAL_MILEAGE:
                return getScooterTypeCmd((byte) 2);
            case ScooterData.GET_FW_VERSION:
                return getScooterTypeCmd((byte) 3);
            case ScooterData.GET_SCOOTER_STATUS:
                return getScooterTypeCmd((byte) 5);
            case ScooterData.GET_TPMS_DATA:
                return getScooterTypeCmd((byte) 6);
            case ScooterData.GET_PROXIMITY_STATUS:
                return getScooterTypeCmd((byte) 16);
            case ScooterData.GET_GGR_FEATURE_PACKAGE_STATUS:
                return getScooterTypeCmd((byte) 21);
            // The same packet as GET_BATTERY_CAPACITY; parseGetInfo tells the two replies apart
            // only through pendingCmds.
            case ScooterData.GET_BATTERY_DETIAL_CAPACITY:
                return getScooterTypeCmd((byte) 0);
            case ScooterData.SETTING_SPEED_LIMIT:
                return genGetSettingPacketData(2);
            case ScooterData.SETTING_LOW_SPEED_ALERT:
                return genGetSettingPacketData(10);
            case ScooterData.SETTING_REGEN_LEVEL:
                return genGetSettingPacketData(12);
            case ScooterData.SETTING_AUTO_LOCK:
                return genGetSettingPacketData(17);
            case ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK:
                return genGetSettingPacketData(20);
            case ScooterData.SETTING_PROXIMITY:
                return genGetSettingPacketData(25);
            case ScooterData.SETTING_PROXIMITY_THRESHOLD:
                return genGetSettingPacketData(26);
            case ScooterData.SETTING_TIMEBASE_SILENT_MODE:
                return genGetSettingPacketData(27);
            default:
                return null;
        }
    }

    /**
     * Eight-byte info request of type 14, the type parseGetInfo passes to
     * parseChargerChargingInfo; its bytes equal those of getScooterTypeCmd((byte) 14).
     */
    protected static byte[] genChargingInfoCmd() {
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(localByteArrayOutputStream);
            los.writeByte(-112);
            los.writeByte(-94);
            los.writeInt(8);
            los.writeByte(14);
            los.writeByte(0);
            byte[] cmd = localByteArrayOutputStream.toByteArray();
            cmd[cmd.length - 1] = computeChecksum(cmd, 0, cmd.length - 1);
            return cmd;
        } catch (Exception e) {
            LogUtil.logError("getChargingInfoCmd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Four-byte little-endian form of an int: 39 becomes {39, 0, 0, 0}, and 300 becomes {44, 1, 0,
     * 0}.
     */
    protected static byte[] intToLEBytes(int value) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(value);
        ((Buffer) buf).flip();
        // array() returns the whole backing array whatever the position, so the flip above does
        // not change the result.
        return buf.array();
    }

    /**
     * Builds a 39-byte packet: tag, command -54, length 39 written through intToLEBytes, 32 bytes
     * copied from b, and the checksum of the first 38 bytes at index 38. b must hold at least 32
     * bytes; extra bytes are ignored. It differs from genScooterKeyCmd only in the command byte.
     */
    protected static byte[] genChargerKeyCmd(byte[] b) {
        byte[] cmds = {-112, -54, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(intToLEBytes(39), 0, cmds, 2, 4);
        System.arraycopy(b, 0, cmds, 6, 32);
        cmds[38] = computeChecksum(cmds, 0, 38);
        return cmds;
    }

    /**
     * Eight-byte info request: tag, command -94, length 8, the type byte, and the checksum.
     * parseGetInfo decodes replies by the same type numbers.
     */
    private static byte[] getScooterTypeCmd(byte parm) {
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            LittleEndianDataOutputStream littleOutputStream = new LittleEndianDataOutputStream(byteOutputStream);
            littleOutputStream.writeByte(-112);
            littleOutputStream.writeByte(-94);
            littleOutputStream.writeInt(8);
            littleOutputStream.writeByte(parm);
            littleOutputStream.writeByte(0);
            byte[] result = byteOutputStream.toByteArray();
            result[result.length - 1] = computeChecksum(result, 0, result.length - 1);
            return result;
        } catch (Exception e) {
            LogUtil.logDebug(" getScooterTypeCmd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Eight-byte packet for commands with no body: the given command, length 8, a zero byte at
     * index 6, and the checksum of indexes 0 to 6 at index 7.
     */
    protected static byte[] genSimpleCmd(byte pcmd) {
        byte[] cmd = {-112, pcmd, 8, 0, 0, 0, 0, 0};
        cmd[7] = computeChecksum(cmd, 0, 7);
        return cmd;
    }

    /**
     * Writes six values as little-endian 16-bit shorts, a 12-byte body, into a type-6 settings
     * packet; parseGetSettingsRes reads type 6 back as six shorts after a 4-byte value. Each value
     * keeps only its low 16 bits. Fewer than six values throws and returns null.
     */
    protected static byte[] genSetColorShortCmd(long[] color) {
        try {
            int[] Colors = new int[6];
            Colors[0] = (int) color[0];
            Colors[1] = (int) color[1];
            Colors[2] = (int) color[2];
            Colors[3] = (int) color[3];
            Colors[4] = (int) color[4];
            Colors[5] = (int) color[5];
            int color4 = (int) color[4];
            int color5 = (int) color[5];
            // Values 4 and 5 are checked for exactly 360, which becomes 0 (360 % 360); any other
            // value, 720 included, is written unchanged. If values 4 and 5 are 360 and 90, the
            // shorts written are 0 and 90, and the log records the original array.
            if ((color4 == 360) || (color5 == 360)) {
                if (color4 == 360) {
                    Colors[4] = color4 % 360;
                }
                if (color5 == 360) {
                    Colors[5] = color5 % 360;
                }
                LogUtil.logInfo("genSetColorSettingCmnd:" + color4 + "," + color5 + "," + Arrays.toString(color));
            }
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(12);
            LittleEndianDataOutputStream littleOutputStream = new LittleEndianDataOutputStream(byteOutputStream);
            for (int i = 0; i < 6; i++) {
                littleOutputStream.writeShort(Colors[i]);
            }
            return makeSettingsCmd(6, byteOutputStream.toByteArray());
        } catch (Exception e) {
            LogUtil.logError("genSetColorSettingCmnd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Eight-byte read-setting request: tag, command 160, length 8, the setting type, and the
     * checksum; parseGetSettingsRes decodes the reply by the same type.
     */
    private static byte[] genGetSettingPacketData(int type) {
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(localByteArrayOutputStream);
            los.writeByte(-112);
            los.writeByte(160);
            los.writeInt(8);
            los.writeByte(type);
            los.writeByte(0);
            byte[] cmd = localByteArrayOutputStream.toByteArray();
            cmd[cmd.length - 1] = computeChecksum(cmd, 0, cmd.length - 1);
            return cmd;
        } catch (Exception e) {
            LogUtil.logDebug(" genGetSettingPacketData:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Scales two values by 10 and writes each as a little-endian 16-bit pair into a type-21
     * settings packet. A value of 32 becomes 320, written as 64 and 1; parseGetSettingsRes type 21
     * reads 320 back and divides it by 10, giving 32 again. A value whose tenfold does not fit in
     * 16 bits loses its high part in the byte casts.
     */
    protected static byte[] genSetTpmsCmd(long[] value) {
        try {
            int first = (int) value[0];
            int second = (int) value[1];
            int firstTenths = first * 10;
            byte firstLow = (byte) (firstTenths % 256);
            byte firstHigh = (byte) (firstTenths / 256);
            int secondTenths = second * 10;
            return makeSettingsCmd(21, new byte[]{firstLow, firstHigh, (byte) (secondTenths % 256), (byte) (secondTenths / 256)});
        } catch (Exception e) {
            LogUtil.logError("genSetColorSettingCmnd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * The same layout as genChargerKeyCmd, with command -55: a 39-byte packet carrying 32 bytes of
     * b and a checksum at index 38.
     */
    protected static byte[] genScooterKeyCmd(byte[] b) {
        byte[] cmds = {-112, -55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(intToLEBytes(39), 0, cmds, 2, 4);
        System.arraycopy(b, 0, cmds, 6, 32);
        cmds[38] = computeChecksum(cmds, 0, 38);
        return cmds;
    }

    /**
     * Decodes a read-setting reply (command 164) by type. Each branch except 128 starts from
     * indexes 0 to 3 read as a little-endian 32-bit value and multiplied by 1000, and passes it
     * together with setting bytes from index 4 on. A body too short for its branch throws, which
     * the catch logs, so no callback is made.
     */
    private static void parseGetSettingsRes(int type, byte[] data, IScooterDataCmdCallBack iScooterDataCmdCallBack) {
        try {
            if (type == 2) {
                // Little-endian assembly: the bytes 5, 1, 0, 0 give 5 + 256 = 261, reported as
                // 261000. The byte at index 4 is passed signed.
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_SPEED_LIMIT, 1, new long[]{value[0], data[4]});
            } else if (type == 10) {
                long value = (data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216);
                value *= 1000;
                // Any positive byte is reported as 1; zero and negative bytes are reported as 0.
                if (data[4] > 0) {
                    iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_LOW_SPEED_ALERT, 1, new long[]{value, 1});
                } else {
                    iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_LOW_SPEED_ALERT, 1, new long[]{value, 0});
                }
            } else if (type == 12) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_REGEN_LEVEL, 1, new long[]{value[0], data[4]});
            } else if (type == 20) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK, 1, new long[]{value[0], data[4]});
            } else if (type == 17) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                // The setting byte is read unsigned here, so a raw 200 stays 200.
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_AUTO_LOCK, 1, new long[]{value[0], data[4] & 255});
            } else if (type == 25) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_PROXIMITY, 1, new long[]{value[0], data[4]});
            } else if (type == 26) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_PROXIMITY_THRESHOLD, 1, new long[]{value[0], data[4]});
            } else if (type == 27) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                // Five setting bytes, at indexes 4 to 8, follow the value, so the body must be at
                // least nine bytes long.
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_TIMEBASE_SILENT_MODE, 1, new long[]{value[0], data[4], data[5], data[6], data[7], data[8]});
            } else if (type == 28) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_SAFETY_ENHANCE_MODE, 1, new long[]{value[0], data[4]});
            } else if (type == 7) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_COLOR_MODE, 1, new long[]{value[0], data[4]});
            } else if (type == 6) {
                LittleEndianDataInputStream littleIs = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
                // Type 6 is read through a stream: four bytes form the same 32-bit value, then six
                // little-endian shorts fill color[1] to color[6]. Only color[0], color[5] and
                // color[6] are reported; the last two are the shorts that genSetColorShortCmd
                // writes from its values 4 and 5.
                long value = (littleIs.readByte() & 255) + ((littleIs.readByte() & 255) * 256) + ((littleIs.readByte() & 255) * 65536) + ((littleIs.readByte() & 255) * 16777216);
                value *= 1000;

                long[] color = {value, 0, 0, 0, 0, 0, 0};
                for (int i = 0; i < 6; i ++) {
                    color[i + 1] = littleIs.readShort();
                }

                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_COLOR, 1, new long[]{color[0], color[5], color[6]});
            } else if (type == 21) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                // Two little-endian 16-bit thresholds at indexes 4-5 and 6-7, each divided by 10:
                // the bytes 64, 1 give 320 and then 32, which reverses genSetTpmsCmd.
                int fl = ((data[5] & 255) << 8) + (data[4] & 255);
                int fh = ((data[7] & 255) << 8) + (data[6] & 255);
                LogUtil.logDebug("parseScooterSetting: tpms:" + fl + "," + fh);
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_TIRE_PRESSURE_THRESHOLD, 1, new long[]{value[0], fl / 10, fh / 10});
            } else if (type == 0) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_LIGHT_DELAY, 1, new long[]{value[0], data[4]});
            } else if (type == 8) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_BREATHING_LIGHT, 1, new long[]{value[0], data[4]});
            } else if (type == 9) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_ASSISTANT_LIGHT, 1, new long[]{value[0], data[4]});
            } else if (type == 39) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_MOTO_QUICK_START, 1, new long[]{value[0], data[4]});
            } else if (type == 34) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_WALKING_MODE, 1, new long[]{value[0], data[4]});
            } else if (type == 49) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_ESCORT_MODE, 1, new long[]{value[0], data[4]});
            } else if (type == 130) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                // The three setting bytes at indexes 4 to 6 are read unsigned, matching the three
                // bytes genHappyBirthdayCmd writes.
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_HAPPY_BIRTHDAY, 1, new long[]{value[0], data[4] & 255, data[5] & 255, data[6] & 255});
            } else if (type == 134) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_SPECIFIC_HANDLEBAR_LOCK, 1, new long[]{value[0], data[4]});
            } else if (type == 128) {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                // parseSoundThemeUUID reads the same body again from the start, so the 4-byte
                // value it skips is the one just decoded here. A null UUID gives result 0 with an
                // empty array instead of the value.
                UUID uuid = parseSoundThemeUUID(data);
                LogUtil.logInfo("parseScooterSetting: SETTING_SOUND_PATTERNS=" + value[0] + "," + uuid);
                if (uuid != null) {
                    // The value goes out as a decimal string next to the UUID string.
                    iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_SOUND_PATTERN, 1, new String[]{Long.toString(value[0]), uuid.toString()});
                } else {
                    iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_SOUND_PATTERN, 0, new String[0]);
                }
            } else if (type != 135) {
                LogUtil.logDebug("parseScooterSetting: skip (type not match) type=" + type + "," + LogUtil.bytesToHex(data));
            } else {
                long[] value = new long[]{(data[0] & 255) + ((data[1] & 255) * 256) + ((data[2] & 255) * 65536) + ((data[3] & 255) * 16777216)};
                value[0] = value[0] * 1000;
                iScooterDataCmdCallBack.onGetSettingsRes(ScooterData.SETTING_TURN_SIGNAL_AUTO_OFF, 1, new long[]{value[0], data[4]});
            }
        } catch (Exception e) {
            LogUtil.logError("parseScooterSetting:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Adds one error string per fault bit, each with first byte 80 and the current time in seconds
     * since the epoch. Bit 0 of front and then of rear gives codes 100 and 101; bit 1 of front and
     * then of rear gives 102 and 103, appended in that order. A front status of 3 with a rear of 0
     * adds codes 100 and 102.
     */
    private static void addTpmsFaultStatus(ArrayList<String> list, int frontStatus, int rearStatus) {
        try {
            long timeUTC = DateTime.now().getMillis() / 1000;

            if ((frontStatus & 0x01) == 0x01) {
                list.add(ScooterErrorCode.toErrorString((byte) 80, (byte) 100, timeUTC));
            }
            if ((rearStatus & 0x01) == 0x01) {
                list.add(ScooterErrorCode.toErrorString((byte) 80, (byte) 101, timeUTC));
            }
            if ((frontStatus & 0x02) == 0x02) {
                list.add(ScooterErrorCode.toErrorString((byte) 80, (byte) 102, timeUTC));
            }
            if ((rearStatus & 0x02) == 0x02) {
                list.add(ScooterErrorCode.toErrorString((byte) 80, (byte) 103, timeUTC));
            }
        } catch (Exception e) {
            LogUtil.logError("setTpmsFaultStatus:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Decodes a count byte followed by 17-byte records, each a 16-byte big-endian UUID and a level
     * byte, into BatteryStatus objects. It then reports one JSON string per battery under cmd,
     * using the flag passed to toJsonString. A body shorter than the count needs throws
     * EOFException, so nothing is reported.
     */
    private static void parseBatteryCapacity(ScooterBleThread scooterBleThread, int type, byte[] data, IScooterDataCmdCallBack deviceDataCallBack, int cmd) {
        try {
            LittleEndianDataInputStream littleEndianDataInputStream = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
            byte cap_size = littleEndianDataInputStream.readByte();
            byte[] uuidBytes = new byte[16];
            int minBatteryLevel = 100;
            int maxBatteryLevel = 0;
            // A count of zero reports an empty array; a count byte above 127 is negative, which
            // makes this allocation throw, and only a log line results.
            BatteryStatus[] batteryStatus = new BatteryStatus[cap_size];
            for (int i = 0; i < cap_size; i++) {
                if (batteryStatus[i] == null) {
                    batteryStatus[i] = new BatteryStatus();
                    batteryStatus[i].capacity = -1;
                    batteryStatus[i].batteryLevel = -1;
                }
                // uuidBytes is reused for every record; bytesToUUID has built a new UUID from it
                // before the next record overwrites it.
                littleEndianDataInputStream.readFully(uuidBytes, 0, 16);
                batteryStatus[i].uuid = bytesToUUID(uuidBytes);
                // The level byte is signed, so raw levels above 127 arrive negative.
                batteryStatus[i].batteryLevel = littleEndianDataInputStream.readByte();
                if (maxBatteryLevel < batteryStatus[i].batteryLevel) {
                    maxBatteryLevel = batteryStatus[i].batteryLevel;
                }
                LogUtil.logDebug("[BTCmdGetInfo] CAP " + i + ", ID: " + batteryStatus[i].uuid + ", " + batteryStatus[i].batteryLevel);
                if (batteryStatus[i].batteryLevel < minBatteryLevel) {
                    minBatteryLevel = batteryStatus[i].batteryLevel;
                }
            }

            String jsonStrings[];
            // Both branches build one string per battery; only the flag given to toJsonString
            // differs, true for GET_BATTERY_DETIAL_CAPACITY.
            if (cmd == ScooterData.GET_BATTERY_DETIAL_CAPACITY) {
                jsonStrings = new String[cap_size];
                for (int i = 0; i < cap_size; i++) {
                    jsonStrings[i] = batteryStatus[i].toJsonString(true);
                }
            } else {
                jsonStrings = new String[cap_size];
                for (int i = 0; i < cap_size; i++) {
                    jsonStrings[i] = batteryStatus[i].toJsonString(false);
                }
            }

            deviceDataCallBack.onScooterDataRes(cmd, 1, jsonStrings);
        } catch (Exception e) {
            LogUtil.logDebug(" parseBatteryCapacity:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Decodes a type-14 body through ChargerInfo and reports its JSON under CHARGER_CHARGING_INFO
     * with result 1; decoding failures are logged, and nothing is sent.
     */
    private static void parseChargerChargingInfo(ScooterBleThread scooterBleThread, int type, byte[] data, IScooterDataCmdCallBack deviceDataCallBack) {
        try {
            ChargerInfo chargerInfo = new ChargerInfo();
            chargerInfo.parseChargingInfo(data);
            deviceDataCallBack.onChargerCommandRes(ScooterData.CHARGER_CHARGING_INFO, 1, new String[]{chargerInfo.toChargingInfoJson()});
        } catch (Exception e) {
            LogUtil.logDebug(" parseChargerChargingInfo:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Eight-byte packet with command -76, length 8, the given type at index 6 and the checksum at
     * index 7.
     */
    protected static byte[] genChargerInfoCmd(byte type) {
        byte[] cmd = {-112, -76, 8, 0, 0, 0, type, 0};
        cmd[7] = computeChecksum(cmd, 0, 7);
        return cmd;
    }

    /**
     * Writes the most significant long and then the least significant one, each big-endian, giving
     * 16 bytes that bytesToUUID reads back into an equal UUID. A null uuid throws before the try,
     * so the exception reaches the caller.
     */
    public static byte[] uuidToBytes(final UUID uuid) {
        final long MostSigBits = uuid.getMostSignificantBits();
        final long LeastSigBits = uuid.getLeastSignificantBits();
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
            dataOutputStream.writeLong(MostSigBits);
            dataOutputStream.writeLong(LeastSigBits);
            return byteOutputStream.toByteArray();
        } catch (Exception e) {
            LogUtil.logError("[Utils] convert uuid to LE byte[] fail. " + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Builds a sound pattern upload as a command-163 packet of type 128: a zero 4-byte value, the
     * bytes 1, index and 0, the 16 UUID bytes, the data length as a little-endian short,
     * desc_bytes, data_bytes, and the checksum. The fixed parts add up to 33 bytes, so the length
     * field data_bytes.length + 65 equals the packet size only when desc_bytes is exactly 32
     * bytes.
     */
    protected static byte[] genSoundPatternCmd(int index, UUID uuid, byte[] data_bytes, byte[] desc_bytes) {
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            LittleEndianDataOutputStream littleDataOutputStream = new LittleEndianDataOutputStream(byteOutputStream);
            byte[] uuidBytes = uuidToBytes(uuid);
            littleDataOutputStream.writeByte(-112);
            littleDataOutputStream.writeByte(163);
            littleDataOutputStream.writeInt(data_bytes.length + 65);
            littleDataOutputStream.writeByte(128);
            littleDataOutputStream.writeInt(0);
            littleDataOutputStream.writeByte(1);
            littleDataOutputStream.writeByte(index & 0xff);
            littleDataOutputStream.writeByte(0);
            littleDataOutputStream.write(uuidBytes);
            littleDataOutputStream.writeShort(data_bytes.length);
            littleDataOutputStream.write(desc_bytes);
            littleDataOutputStream.write(data_bytes);
            littleDataOutputStream.writeByte(0);
            byte[] cmd = byteOutputStream.toByteArray();
            cmd[(cmd.length - 1)] = computeChecksum(cmd, 0, (cmd.length - 1));
            return cmd;
        } catch (Exception e) {
            LogUtil.logError("[BTCmdSet] genSoundPatternCommand packet fail." + e + ",," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Type-11 info request; parseGetInfo decodes a type-11 reply through parseChargerStatus.
     */
    protected static byte[] genGetInfoCmd() {
        return getScooterTypeCmd((byte) 11);
    }

    /**
     * Maps each setting code to the type byte of its read request; the same numbers select the
     * branches of parseGetSettingsRes and parseSetSettingsRes. Codes not listed return null.
     */
    protected static byte[] genGetSettingCmd(int pcmd) {
        switch (pcmd) {
            case ScooterData.SETTING_LIGHT_DELAY:
                return genGetSettingPacketData(0);
            case ScooterData.SETTING_SPEED_LIMIT:
                return genGetSettingPacketData(2);
            case ScooterData.SETTING_COLOR:
                return genGetSettingPacketData(6);
            case ScooterData.SETTING_COLOR_MODE:
                return genGetSettingPacketData(7);
            case ScooterData.SETTING_BREATHING_LIGHT:
                return genGetSettingPacketData(8);
            case ScooterData.SETTING_ASSISTANT_LIGHT:
                return genGetSettingPacketData(9);
            case ScooterData.SETTING_LOW_SPEED_ALERT:
                return genGetSettingPacketData(10);
            case ScooterData.SETTING_REGEN_LEVEL:
                return genGetSettingPacketData(12);
            case ScooterData.SETTING_AUTO_LOCK:
                return genGetSettingPacketData(17);
            case ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK:
                return genGetSettingPacketData(20);
            case ScooterData.SETTING_TIRE_PRESSURE_THRESHOLD:
                return genGetSettingPacketData(21);
            case ScooterData.SETTING_PROXIMITY:
                return genGetSettingPacketData(25);
            case ScooterData.SETTING_PROXIMITY_THRESHOLD:
                return genGetSettingPacketData(26);
            case ScooterData.SETTING_TIMEBASE_SILENT_MODE:
                return genGetSettingPacketData(27);
            case ScooterData.SETTING_SAFETY_ENHANCE_MODE:
                return genGetSettingPacketData(28);
            case ScooterData.SETTING_WALKING_MODE:
                return genGetSettingPacketData(34);
            case ScooterData.SETTING_MOTO_QUICK_START:
                return genGetSettingPacketData(39);
            case ScooterData.SETTING_ESCORT_MODE:
                return genGetSettingPacketData(49);
            case ScooterData.SETTING_HAPPY_BIRTHDAY:
                return genGetSettingPacketData(130);
            case ScooterData.SETTING_SPECIFIC_HANDLEBAR_LOCK:
                return genGetSettingPacketData(134);
            case ScooterData.SETTING_TURN_SIGNAL_AUTO_OFF:
                return genGetSettingPacketData(135);
            default:
                return null;
        }
    }

    // Checksum is the negated sum of `length` bytes starting at `offset`.
    protected static byte computeChecksum(byte[] data, int offset, int length) {
        byte checksum = 0;
        // Walks the whole array but skips the first offset bytes, then subtracts each byte from a
        // running byte total and returns once length bytes have been taken. {5, 3, 1} with offset
        // 0 and length 2 gives -8. If fewer than length bytes follow offset, only the bytes that
        // exist are used. A packet whose last byte is this value over all earlier bytes sums to 0
        // modulo 256, which parseResponseData checks.
        for (byte b : data) {
            if (offset > 0) {
                offset--;
            } else {
                checksum -= b;
                if (--length <= 0) {
                    return checksum;
                }
            }
        }
        return checksum;
    }

    /**
     * Builds a write packet for one setting from a code and a value, choosing the type byte and
     * payload per code and checking allowed values for some codes. Invalid values and unknown
     * codes are logged and return null. Payloads are one byte, the value's low 8 bits, except for
     * SETTING_AUTO_LOCK, which takes two.
     */
    protected static byte[] genSetSettingCmd(int pcmd, long value) {
        // Type 2 is the default, used unchanged by SETTING_SPEED_LIMIT.
        int type = 2;
        try {
            byte[] payload;
            if (pcmd == ScooterData.SETTING_REGEN_LEVEL) {
                type = 12;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_SPEED_LIMIT) {
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_LOW_SPEED_ALERT) {
                type = 10;
                // Only 0 is sent as given; any nonzero value, 15 for example, is replaced by 30.
                payload = value == 0L ? new byte[]{(byte) value} : new byte[]{30};
            } else if (pcmd == ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK) {
                type = 20;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_AUTO_LOCK) {
                // Low byte first: 300 becomes 44 and 1.
                payload = new byte[]{(byte) (value % 256L), (byte) (value / 256L)};
                type = 17;
            } else if (pcmd == ScooterData.SETTING_PROXIMITY) {
                type = 25;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_PROXIMITY_THRESHOLD) {
                type = 26;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_COLOR_MODE) {
                type = 7;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_LIGHT_DELAY) {
                payload = new byte[]{(byte) value};
                type = 0;
            } else if (pcmd == ScooterData.SETTING_BREATHING_LIGHT) {
                // Accepts 0 to 4 only; 5 and above or negative values return null.
                if (value >= 5L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (value is over max)" + value);
                    return null;
                }
                if (value < 0L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (value is < 0)" + value);
                    return null;
                }
                type = 8;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_ASSISTANT_LIGHT) {
                // Only 0, 1, 2 and 4 pass; 3 returns null.
                if (value != 0L && value != 1L && value != 2L && value != 4L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (value is wrong)" + value);
                    return null;
                }
                type = 9;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_SAFETY_ENHANCE_MODE) {
                type = 28;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_SMART_WET_MODE) {
                // Only the value 1 can be sent.
                if (value != 1L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (param is wrong)" + value);
                    return null;
                }
                type = 133;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_SPECIFIC_HANDLEBAR_LOCK) {
                if (value != 0L && value != 1L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (param is wrong)" + value);
                    return null;
                }
                type = 134;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_TURN_SIGNAL_AUTO_OFF) {
                if (value != 1L && value != 2L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (param is wrong)" + value);
                    return null;
                }
                type = 135;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_MOTO_QUICK_START) {
                if (value != 1L && value != 0L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (param is wrong)" + value);
                    return null;
                }
                type = 39;
                payload = new byte[]{(byte) value};
            } else if (pcmd == ScooterData.SETTING_WALKING_MODE) {
                if (value != 1L && value != 0L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (param is wrong)" + value);
                    return null;
                }
                type = 34;
                payload = new byte[]{(byte) value};
            } else {
                // SETTING_ESCORT_MODE is checked last; every other unmatched code ends here with
                // null.
                if (pcmd != ScooterData.SETTING_ESCORT_MODE) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (unknow cmd)" + pcmd + "," + value);
                    return null;
                }
                if (value != 1L && value != 0L) {
                    LogUtil.logDebug("genSetSettingCmnd: skip (param is wrong)" + value);
                    return null;
                }
                type = 49;
                payload = new byte[]{(byte) value};
            }
            return makeSettingsCmd(type, payload);
        } catch (Exception e) {
            LogUtil.logDebug(" genSetSettingCmnd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Frames a settings write: tag, command 163, a little-endian length of payload + 12, the type
     * byte, a 4-byte zero, the payload, and the checksum. payload + 12 is the whole packet size,
     * so a 1-byte payload gives a 13-byte packet whose length field is 13. A null payload throws
     * and returns null.
     */
    private static byte[] makeSettingsCmd(int type, byte[] payload) {
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(byteOutputStream);
            los.writeByte(-112);
            los.writeByte(163);
            los.writeInt(payload.length + 8 + 4);
            los.writeByte(type);
            // Four zero bytes ahead of the payload, in the same position where parseGetSettingsRes
            // reads the 4-byte value of a reply body.
            los.writeInt(0);
            los.write(payload);
            los.writeByte(0);
            byte[] cmd = byteOutputStream.toByteArray();
            cmd[cmd.length - 1] = computeChecksum(cmd, 0, cmd.length - 1);
            return cmd;
        } catch (Exception e) {
            LogUtil.logError("makeSettingsCmd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Requires exactly 8 message bytes, copied unchanged into a type-31 settings packet; any other
     * length logs and returns null, and a null array throws and returns null.
     */
    protected static byte[] genByPassMsgCmd(byte[] msg) {
        try {
            if (msg.length != 8) {
                LogUtil.logError(" genByPassMsgCmnd:skip(len is not 8)" + msg.length);
                return null;
            }
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(8);
            LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(byteOutputStream);
            for (byte b : msg) {
                los.writeByte(b);
            }
            return makeSettingsCmd(31, byteOutputStream.toByteArray());
        } catch (Exception e) {
            LogUtil.logError("genByPassMsgCmnd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * Writes the low 8 bits of the first three values into a type-130 settings packet; the values
     * 300, 5 and 1 become 44, 5 and 1. Fewer than three values throws and returns null.
     */
    protected static byte[] genHappyBirthdayCmd(long[] values) {
        try {
            byte value0 = (byte) (values[0] & 0xffL);
            byte value1 = (byte) (values[1] & 0xffL);
            byte value2 = (byte) (values[2] & 0xffL);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(5);
            LittleEndianDataOutputStream los = new LittleEndianDataOutputStream(byteOutputStream);
            los.writeByte(value0);
            los.writeByte(value1);
            los.writeByte(value2);
            return makeSettingsCmd(130, byteOutputStream.toByteArray());
        } catch (Exception e) {
            LogUtil.logError("genHappyBirthdayCmnd:" + e + "," + LogUtil.stackTraceToString(e));
            return null;
        }
    }

    protected static class JsonHelper {
        private GsonBuilder gsonBuilder = new GsonBuilder();

        JsonHelper() {
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            // Adapters are registered on the builder itself, so every later create() in toJson and
            // fromJson includes them; the Gson returned here is not kept.
            gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
            ByteArrayAdapter byteArrayAdapter = new ByteArrayAdapter();
            gsonBuilder.registerTypeAdapter(byte[].class, byteArrayAdapter).create();
        }

        public String encodeBase64(byte[] bytes) {
            // Flag 0 is Base64.DEFAULT, applied to the whole array; a null array throws
            // NullPointerException.
            return Base64.encodeToString(bytes, 0, bytes.length, 0);
        }

        public byte[] decodeBase64(String s) {
            byte[] bytes;
            try {
                // Malformed input makes Base64.decode throw IllegalArgumentException, which is
                // logged; null is returned instead.
                bytes = Base64.decode(s, 0);
            } catch (Exception e) {
                Log.e("JsonUtils", "Failed to decode Base64 string to byte[]\n" + e.toString());
                bytes = null;
            }
            return bytes;
        }

        /**
         * A new Gson is built from the builder on every call, so each call picks up the builder's
         * current settings.
         */
        protected String toJson(Object object) {
            return gsonBuilder.create().toJson(object);
        }

        protected <T> T fromJson(String json, Class<T> cls) {
            return gsonBuilder.create().fromJson(json, cls);
        }

        /**
         * Serializes byte[] as a Base64 string through encodeBase64 and reads it back through
         * decodeBase64. An undecodable string gives null rather than an error.
         */
        protected class ByteArrayAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
            @Override
            public JsonElement serialize(byte[] bytes, Type type, JsonSerializationContext context) {
                return new JsonPrimitive(JsonHelper.this.encodeBase64(bytes));
            }

            @Override
            public byte[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
                // Only JSON primitives are accepted; arrays and objects fail with
                // JsonParseException.
                if (!(element instanceof JsonPrimitive)) {
                    throw new JsonParseException("The byte[] should be a string value");
                }
                return JsonHelper.this.decodeBase64(element.getAsString());
            }
        }

        protected class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
            /**
             * ISO date-time with milliseconds, printed in UTC; the same formatter is used for
             * writing and for reading.
             */
            private final DateTimeFormatter formatter = ISODateTimeFormat.dateTime().withZoneUTC();

            @Override
            public JsonElement serialize(DateTime time, Type type, JsonSerializationContext context) {
                StringBuffer buffer = new StringBuffer();
                formatter.printTo(buffer, time);
                // replaces the trailing 'Z' with extra fraction digits and a new 'Z'
                int lastIndex = buffer.length() - 1;
                // A value printed as ...:30.123Z is written as ...:30.1230000Z, with seven
                // fraction digits.
                return new JsonPrimitive(buffer.deleteCharAt(lastIndex).append("0000Z").toString());
            }

            @Override
            public DateTime deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
                if (!(element instanceof JsonPrimitive)) {
                    throw new JsonParseException("The date time should be a string value");
                }
                String asString = element.getAsString();
                // A value without a fraction gets .000 in front of its Z, so one ending in :30Z is
                // read as :30.000Z; a value without a fraction that also has no Z is left
                // unchanged by replace.
                if (!asString.contains(".")) {
                    asString = asString.replace("Z", ".000Z");
                } else if (!asString.contains("+") && !asString.contains("Z")) {
                    asString = asString + "Z";
                }
                DateTime time = null;
                try {
                    // Parsed with the same UTC formatter that serialize uses.
                    time = DateTime.parse(asString, formatter);
                } catch (Exception e) {
                    // unparsable values yield null
                }
                return time;
            }
        }
    }
}
