/*
 * Runs the onboard-charger handshake on its own HandlerThread. Exchange packets from the scooter
 * are joined by PacketAssembler, and a 96-byte block is split into three 32-byte arrays. A posted
 * message then sends both to WebApiClient.verifyOnboardCharger from the handler thread. Results
 * are kept in fields and reported to the ScooterBleThread.SendHandler listener: 1010 after
 * verification, 1011 after a 30-second timeout, and 1012 after the acknowledgment call. Each step
 * re-arms the timeout, cancelCharging stops it, and release quits the looper. The fields are
 * shared between callers and the handler thread.
 */
package galmetia.com.scooterblethd;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.json.JSONObject;

public class ChargerHandler extends HandlerThread {
    private ChargerMessageHandler handler;

    protected String server = "";
    protected String token = null;
    protected String scooterId = null;

    protected PacketAssembler packetAssembler = new PacketAssembler();

    protected byte[] randomNumA = new byte[32];
    protected byte[] randomNumB = new byte[32];
    protected byte[] cipher = new byte[32];

    protected byte[] encryptedNumB = null;
    protected byte[] encryptedData = null;

    protected int exchangeResult = 0;
    protected UUID chargingId = null;

    /**
     * Joins a multi-packet transfer. Byte 2 holds the total packet count, byte 3 the sequence,
     * bytes 4–5 a little-endian length, and the payload starts at byte 6. Payloads are appended in
     * order to buffer, and complete becomes 1 on the last sequence.
     */
    protected class PacketAssembler {
        protected byte[] buffer;
        protected int dataLength;
        protected int totalPackets;
        protected int currentSeq;
        protected int complete;

        public boolean assemble(byte[] rawData) {
            boolean ret = false;

            try {
                if (null == rawData) {
                    LogUtil.logError("ChargerHandler obc#parseData() skip (data is null)");
                    return ret;
                }

                // At least 7 bytes are needed: the 6-byte header plus one payload byte.
                if (rawData.length <= 6) {
                    LogUtil.logError("ChargerHandler obc#parseData() skip (data is less than 6) len=" + rawData.length);
                    return ret;
                }

                int sequence = rawData[3];
                // Sequence 0 starts a new transfer and drops any earlier buffer, so a transfer
                // restarted midway begins afresh.
                if (0 == sequence) {
                    // first package
                    totalPackets = rawData[2];
                    currentSeq = rawData[3];
                    // The length is little-endian: byte 4 = 0x10 and byte 5 = 0x01 give 0x0110 =
                    // 272.
                    dataLength = ((rawData[5] &0xFF) <<8);
                    dataLength += (rawData[4] & 0xFF);
                    buffer = null;
                } else {
                    // A gap or a repeat in the sequence drops the packet and leaves buffer
                    // untouched. The transfer can then only continue with the expected next packet
                    // or restart at 0.
                    if (sequence != currentSeq + 1) {
                        LogUtil.logError("ChargerHandler obc#parseData() skip (data's sequence number is wong) next=" + sequence + ", cur=" + currentSeq);
                        return ret;
                    }

                    // update current seq
                    currentSeq = sequence;
                }

                // merge buffer
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (null != buffer) {
                    bos.write(buffer);
                }
                byte[] payload = new byte[rawData.length - 6];
                System.arraycopy(rawData, 6, payload, 0, payload.length);
                bos.write(payload);
                buffer = bos.toByteArray();

                // Example with totalPackets 3: sequences 0 and 1 leave complete at 0, and sequence
                // 2 gives 2+1 == 3, which sets complete to 1.
                if (currentSeq + 1 == totalPackets) {
                    // complete!
                    complete = 1;
                } else {
                    complete = 0;
                    if (currentSeq >= totalPackets) {
                        LogUtil.logError("ChargerHandler obc#parseData() skip (data's sequence number is wong) Cur=" + currentSeq + ", total=" + totalPackets);
                        return ret;
                    }
                }

                ret = true;
            } catch (Exception ex) {
                LogUtil.logError("ChargerHandler parseData:" + ex + "," + LogUtil.stackTraceToString(ex));
            }

            return ret;
        }
    }

    protected class ChargerMessageHandler extends Handler {

        public ChargerMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // This runs on the handler thread, so the web API calls happen here rather than on
                // the caller's thread.
                switch (msg.what) {
                    case 1002: {
                        // verify the onboard charger exchange data
                        Result<VerifyOnboardChargerOutData> output =
                                WebApiClient.getInstance().verifyOnboardCharger(server, token,
                                        UUID.fromString(scooterId),
                                        randomNumA, randomNumB, cipher, packetAssembler.buffer);
                        if (output.getError() != null) {
                            exchangeResult = output.getError().getCode();
                        }
                        // exchangeResult takes the response's error code. The stored fields change
                        // only when data is present, so on failure the previous encryptedNumB,
                        // encryptedData and chargingId stay in place.
                        boolean result = (output != null);
                        result &= (output.getData() != null);
                        if (result) {
                            exchangeResult = output.getError() != null ? output.getError().getCode() : 0;
                            encryptedNumB = output.getData().EncryptedNumB;
                            encryptedData = output.getData().EncryptedData;
                            chargingId = output.getData().ChargingId;
                        }
                        // 1010 is sent on success and failure alike; exchangeResult and the stored
                        // fields carry the outcome.
                        listener.sendEmptyMessage(1010);
                        break;
                    }
                    case 1003: {
                        // timeout
                        listener.sendEmptyMessage(1011);
                        break;
                    }
                    case 1004: {
                        // acknowledge / cancel charging
                        WebApiClient.getInstance().verifyOnboardChargerAck(server, token, chargingId);
                        listener.sendEmptyMessage(1012);
                        break;
                    }
                    case 1001: {
                        // release
                        ChargerHandler.this.quit();
                        break;
                    }
                }
            } catch (Exception ex) {
                LogUtil.logError("ChargerHandler ChargerHandler:" + ex + "," + LogUtil.stackTraceToString(ex));
            }
        }
    }

    protected ScooterBleThread.SendHandler listener = null;
    public ChargerHandler(String name, ScooterBleThread.SendHandler listener) {
        super(name);
        // start must run before getLooper, which blocks until the new thread has created its
        // looper. The handler is bound to that looper, so every message runs on this thread.
        start();
        Looper looper = getLooper();
        handler = new ChargerMessageHandler(looper);
        this.listener = listener;
    }


    private void cancelTimeout() {
        if (handler != null) {
            handler.removeMessages(1003);
        }
    }

    /**
     * Any pending timeout is removed before a new one is posted, so repeated calls leave a single
     * 1003 queued and the 30 s window restarts from the latest step.
     */
    protected void resetTimeout() {
        cancelTimeout();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1003, 30000L);
        }
    }

    /**
     * Arms the timeout, then posts 1002. The handler thread reads randomNumA, randomNumB, cipher
     * and the assembled buffer when 1002 runs, so these must be filled first.
     */
    protected boolean verifyOnboardCharger() {
        resetTimeout();
        if (handler == null)
            return false;
        handler.sendEmptyMessage(1002);
        return true;
    }

    /**
     * Cancels the timeout before posting the acknowledgment, so a 1011 does not follow the cancel.
     */
    protected boolean cancelCharging() {
        cancelTimeout();
        if (handler == null)
            return false;
        handler.sendEmptyMessage(1004);
        return true;
    }


    /**
     * Every packet restarts the timeout, including a null one rejected below. The handshake
     * command goes back through client once the assembler's complete flag is 1.
     */
    protected boolean handleExchangeData(ScooterBleThread client, byte[] value) {
        resetTimeout();

        if (null == value) {
            LogUtil.logError("ChargerHandler obc#parseExchangeData() skip (data is null)");
            return false;
        }

        packetAssembler.assemble(value);

        if (packetAssembler.complete == 1) {
            // generate handshake command
            byte[] cmd = ScooterPacketHelper.genHandshakeCmd();
            client.sendCommand(cmd);

        }

        return true;
    }

    /**
     * Expects at least 96 bytes: A from bytes 0–31, B from 32–63 and cipher from 64–95. The arrays
     * are replaced before copying, so a null or short input returns false and leaves zeroed or
     * partly filled arrays instead of the old values.
     */
    protected boolean parseRandomNumberAndEncryptedData(byte[] datas) {
        boolean ret = false;
        try {
            resetTimeout();
            randomNumA = new byte[32];
            randomNumB = new byte[32];
            cipher = new byte[32];
            System.arraycopy(datas, 0, randomNumA, 0, 32);
            System.arraycopy(datas, 32, randomNumB, 0, 32);
            System.arraycopy(datas, 64, cipher, 0, 32);
            ret = true;
        } catch (Exception ex) {
            LogUtil.logError("ChargerHandler parseRandomNumberAndEncryptedData:" + ex + "," + LogUtil.stackTraceToString(ex));
        }

        return ret;
    }

    /**
     * Builds JSON holding the four byte arrays as Base64 strings; any failure returns the empty
     * string.
     */
    protected String getChargerExchangeData() {
        String ret = "";
        try {
            JSONObject retData = new JSONObject();

            retData.put("RandomNumA", Base64.encodeToString(randomNumA, Base64.DEFAULT));
            retData.put("RandomNumB", Base64.encodeToString(randomNumB, Base64.DEFAULT));
            retData.put("Cipher", Base64.encodeToString(cipher, Base64.DEFAULT));
            retData.put("ExchangeData", Base64.encodeToString(packetAssembler.buffer, Base64.DEFAULT));

            ret = retData.toString();
        } catch (Exception ex) {
            LogUtil.logError("ChargerHandler getChargerExchangeData:" + ex);
            ex.printStackTrace();
        }

        return ret;
    }


    /**
     * Posts 1001 instead of quitting directly, so messages already queued ahead of it still run
     * before the looper stops.
     */
    protected void release() {
        if (handler != null) {
            handler.sendEmptyMessage(1001);
        } else {
            LogUtil.logError("ChargerHandler release:skip (mHandler is null)");
        }
    }

}
