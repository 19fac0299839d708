/*
 * Runs a dedicated handler thread that hosts a Bluetooth LE GATT server for one scooter,
 * advertises it so the scooter can connect, and exchanges command packets with it. The service
 * UUID is derived from the scooter MAC given to setup, so setup must run before startBle; the
 * constructor already starts the thread and creates SendHandler. Public command methods check
 * deviceConnected, serverStarted and mHandler, build a packet with ScooterPacketHelper and post
 * it. SendHandler then carries out the server, advertising, chunked-send, charger-token and sound
 * steps on this one thread, in posting order. The flags deviceConnected, serverStarted and
 * bleAdvertising, connectedDevices and the pending queues are shared between that thread and
 * callers, and releaseAll tears everything down and quits the looper.
 */
package galmetia.com.scooterblethd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The class is both the worker thread and the command interface. Interface calls run on the
 * caller's thread and only post messages, while the radio work runs inside SendHandler on this
 * thread's looper.
 */
public final class ScooterBleThread extends HandlerThread implements IScooterDataCmd {
    /**
     * Every message id is handled on the looper created in the constructor, so startServer,
     * endServer, startAdvertising, endAdvertising and sendBle never run at the same time. A long
     * sendBle or pairing call delays every message queued behind it.
     */
    protected class SendHandler extends Handler{
        public SendHandler(Context ctx, Looper handlerlooper){
            super(handlerlooper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Any exception thrown by a case is caught and logged at debug level below, so one
            // failing message is dropped but the looper keeps processing the queue.
            try {
               LogUtil.logInfo("BleThd handleMessage: id=" + msg.what + ", device_count=" + connectedDevices.size() +
                       ", deviceConnected=" + deviceConnected + ", bleAdvertising=" + bleAdvertising + ", callbk=" +
                       (callback == null ? null : callback.hashCode()));

                switch (msg.what) {
                    // Start request: the server is opened once and then kept. serverStarted stays
                    // false on failure, so a later start message retries it. Advertising starts
                    // only when not already active, which lets doPair post this message without
                    // disturbing a running session.
                    case 10000:
                        if (false == serverStarted) {
                            serverStarted = startServer();
                        }
                        if (!bleAdvertising) {
                            bleAdvertising = startAdvertising();
                        }
                        break;
                    // Teardown order: report the disconnect while callback is still set, stop
                    // advertising, then close the server, which cancels every connection and
                    // empties connectedDevices. bleAdvertising is cleared even when no advertiser
                    // existed.
                    case 10001:
                        if (deviceConnected) {
                            deviceConnected = false;
                            if (callback != null) {
                                callback.onDisConnect();
                            }
                        }
                        endAdvertising();
                        bleAdvertising = false;
                        if (serverStarted) {
                            endServer();
                            serverStarted = false;
                        }
                        break;
                    // Connected: the receive buffer is reset so bytes from an earlier link are not
                    // joined to new packets, and advertising stops while a central is attached.
                    // deviceConnected is not changed here.
                    case 10003:
                        LogUtil.logInfo("BleThd onConnect:" + (callback == null ? null : callback.hashCode()));
                        clearBuffer();
                        if (callback != null) {
                            callback.onConnect();
                        }
                        endAdvertising();
                        bleAdvertising = false;
                        break;
                    // Disconnected: after the buffer is cleared and the callback notified,
                    // advertising restarts so the scooter can reconnect without a new start
                    // request.
                    case 10004:

                        LogUtil.logInfo("BleThd CMD_BLE_DEVICE_DISCONNECTED:" + (callback == null ? null : callback.hashCode()));
                        clearBuffer();
                        if (callback != null) {
                            callback.onDisConnect();
                        }
                        if (!bleAdvertising) {
                            bleAdvertising = startAdvertising();
                        }
                        break;
                    // Pairing runs synchronously on this thread, so no other message is handled
                    // until doScooterPair returns. The result is reported as 0 for success and 1
                    // for failure.
                    case 10002: {
                        boolean isSuccess = pairer.doScooterPair(scooterMac, callback);
                        if (callback != null) {
                            if (isSuccess) {
                                callback.onPairRes(0);
                            } else {
                                callback.onPairRes(1);
                            }
                        }
                        break;
                    }
                    case 10005: {
                        // The payload travels in the message Bundle under DATA_KEY, where
                        // sendDataToHandler put it. A delayed copy reads the same array when it
                        // fires.
                        byte[] data = msg.getData().getByteArray(DATA_KEY);
                        sendBle(data);
                        break;
                    }
                    case 1012:
                        releaseCharger();
                        break;
                    // Final shutdown: the charger and sound helpers are released, then quit ends
                    // the looper, so any message queued after this one is discarded. releaseAll
                    // posts the stop message first, so teardown has already run when this arrives.
                    case 1013:
                        releaseCharger();
                        releaseSound();
                        quit();
                        break;
                    // Advertising is restarted only when bleAdvertising is false, so repeated
                    // requests do not restart a live advertiser.
                    case 1014:
                        LogUtil.logInfo("BleThd reAdvertise: isAdvertising:" + bleAdvertising);
                        if (!bleAdvertising) {
                            bleAdvertising = startAdvertising();
                        }
                        break;
                    // First step of the token renew flow posted by startChargerRenewToken: send
                    // the info query packet to the scooter.
                    case 1009: {
                        byte[] data = ScooterPacketHelper.genGetInfoCmd();
                        sendBle(data);
                        break;
                    }
                    case 1008: {
                        // The key packet needs a charger session holding encryptedNumB,
                        // encryptedData and chargingId. If any of them is missing, the session is
                        // stopped and released and the callback receives code 104 instead.
                        if ((null == chargerThread) || (null == chargerThread.encryptedNumB) || (null == chargerThread.encryptedData) || (null == chargerThread.chargingId)) {
                            LogUtil.logError("BleThd CMD_VERIFY_CHARGING:skip(mChargerHandlerThread is null)" + chargerThread);
                            stopRenewChargerToken();
                            releaseCharger();
                            callback.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 104, null);
                        } else {
                            byte[] data = ScooterPacketHelper.genScooterKeyCmd(chargerThread.encryptedNumB);
                            sendBle(data);

                        }

                        break;
                    }

                    case 10007:
                        byte[] confirm = ScooterPacketHelper.genChargerAckCmd();
                        sendBle(confirm);
                        break;
                    // Outcome of the exchange step: exchangeResult 0 continues by posting the
                    // key-send message. Any other value releases the session and is reported as
                    // 105, 106 or 107 for 11, 12 or 15, and as 102 for every other nonzero value.
                    // For example, exchangeResult 12 yields
                    // onChargerCommandRes(CHARGER_RENEW_TOKEN, 106, null).
                    case 1010: {
                        int errCode = chargerThread.exchangeResult;
                        LogUtil.logInfo("BleThd  verifyfinish: code=" + errCode);
                        if (errCode != 0) {
                            releaseCharger();
                            if (11 == errCode) {
                                callback.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 105, null);

                            } else if (12 == errCode) {
                                callback.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 106, null);

                            } else if(15 == errCode){
                                callback.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 107, null);
                            }else {

                                callback.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 102, null);
                            }
                        } else {
                            mHandler.sendEmptyMessage(1008);
                        }
                        break;
                    }
                    // Ends the charger session and reports code 101 for the renew command.
                    case 1011:
                        releaseCharger();
                        callback.onChargerCommandRes(ScooterData.CHARGER_RENEW_TOKEN, 101, null);
                        break;
                    case 10006: {
                        // Each parse message consumes exactly one queued PendingWrite, oldest
                        // first, so writes are parsed in arrival order as long as one message is
                        // posted per queued write.
                        PendingWrite pw = pendingWrites.poll();
                        ScooterPacketHelper.parseResponseData(ScooterBleThread.this, pw.data, callback);
                        break;
                    }
                    case 10016:
                        releaseSound();
                        break;
                    // Sound timeout, posted by scheduleSoundTimeout. The progress gathered so far
                    // is read and reported with result 1 before releaseSound runs, because
                    // releaseSound sets soundThread to null.
                    case 10017: {
                        LogUtil.logInfo("BleThd  CMD_WAIT_SOUND_RES_TIMEOUT");
                        SetSettingsResult soundRet = soundThread.getProgress();
                        callback.onSetSettingsRes(ScooterData.SETTING_SOUND_PATTERN, 1, soundRet);
                        releaseSound();
                        break;
                    }
                    default:
                        // Unknown ids are logged and passed on to the base Handler.
                        LogUtil.logDebug("BleThd SendHandler:skip(no id match)");
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception x) {
                LogUtil.logDebug("BleThd  SendHandler" + x + "," + LogUtil.stackTraceToString(x));
            }
        }
    } // end of new Hanlder;

    /**
     * If either argument is null, the constructor returns before starting the thread and leaves
     * mHandler null. setup then returns false and the command methods refuse to send.
     */
    public ScooterBleThread(Context srvc, String name) {
        super(name);
        if (srvc == null || name == null) {
            LogUtil.logError(" ScooterBleThread:skip (null param)" + srvc + "," + name);
            return;
        }
        LogUtil.logInfo("BleThd scooterthd name=" + name + ", ctx=" + srvc.hashCode() + ", ver=1.11.0.28");
        if (( null != name) && (0<name.length())) {
            if (( null != name) && (0<name.length())) {
                mThreadName = name;
            }
            // start must come before getLooper. getLooper blocks until the new thread has prepared
            // its looper and returns null only if the thread is no longer alive; in that case no
            // handler is created.
            start();
            Looper looper = getLooper();
            if (looper == null) {
                return;
            } else {
                mHandler = new SendHandler(srvc, looper);
                // Held weakly. Once the context is collected, startServer fails instead of
                // keeping it alive.
                mServiceRef = new WeakReference<Context>(srvc);
            }
        }

    }

    /**
     * Scooter address set by setup. startServer builds the service UUID from it, and the pairing
     * calls use it.
     */
    protected String scooterMac = "";

    protected SendHandler mHandler = null;
    protected String mThreadName = null;


    /**
     * Receiver of all results, set by setup and called from the handler thread.
     */
    protected IScooterDataCmdCallBack callback = null;

    /**
     * Both flags are written on the handler thread and read by callers. serverStarted also gates
     * every command method and is what isBleStart reports.
     */
    protected boolean serverStarted = false;
    protected boolean bleAdvertising = false;
    protected SoundPatternThread soundThread = null;
    protected ScooterPairer pairer = new ScooterPairer();
    /**
     * Non-null exactly while a renew-token session exists: startChargerRenewToken creates it and
     * releaseCharger sets it back to null. isRequestRenewTocken reports this, and a second session
     * is refused while it is set.
     */
    protected ChargerHandler chargerThread = null;
    /**
     * Battery query ids recorded by getScooterData in the order requested; stopBle clears it.
     */
    protected ConcurrentLinkedQueue<Integer> pendingCmds = new ConcurrentLinkedQueue<Integer>();

    /**
     * Stored by setupKeyDevice, and by setScooterChangeKey just before its packet is posted.
     */
    protected byte[] keyDevice = null;
    private static final String DATA_KEY = "SendData";
    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic rxCharacteristic = null;
    private BluetoothGattCharacteristic txCharacteristic = null;
    private WeakReference<Context> mServiceRef;

    /**
     * Posts with no delay, so the packet goes out after any messages already queued.
     */
    protected void sendCommand(byte data[]) {
        sendDataToHandler(data, 0);
    }

    protected void setKeyDevice(byte[] device) {
        keyDevice = device;
    }

    /**
     * One listener shared by every SoundPatternThread this class creates.
     */
    protected SoundPatternThread.PatternListener soundCallback = new BleCallbackAdapter(this);

    /**
     * These charger helpers only delegate to chargerThread and return false, or null, when no
     * session exists, so callers can invoke them at any time.
     */
    protected boolean verifyOnBoardChargerAck(){
        if (null == chargerThread) {
                LogUtil.logError("BleThd verifyOnBoardChargerAck:skip (ChargerHandlerThread is null)");
                return false;
        }else {
                return chargerThread.cancelCharging();
        }
    }

    protected boolean verifyOnboardChargerData(){
        if (null == chargerThread ) {
                LogUtil.logError("BleThd verifyOnboardChargerData:skip (ChargerHandlerThread is null)");
                return false;
        } else{
        return  (chargerThread.verifyOnboardCharger());
       }
    }

    protected SoundPatternThread getSoundThread (){
        return soundThread;
    }
    /**
     * True only when a session exists, its packetAssembler is present and the assembler's complete
     * field equals 1.
     */
    protected boolean isGetExchangeData (){
        if (null == chargerThread) {
                LogUtil.logError("BleThd isGetExchangeData:skip (ChargerHandlerThread is null)");
                return false;
        }else {
                if (null == chargerThread.packetAssembler) {
                LogUtil.logError("BleThd isGetExchangeData:skip (mExchangeData is null)");
                    return false;
                } else {
                    return (1==chargerThread.packetAssembler.complete);
                }
        }
    }

    static {
        // Logging is initialised when the class loads, before the constructor logs anything.
        LogUtil.init();
    }

    /**
     * The two characteristic UUIDs are fixed, unlike the service UUID, which genServiceUuid
     * derives per scooter.
     */
    private static final UUID CHAR_TX_UUID = UUID.fromString("08590F7E-DB05-467E-8757-72F6FAEB13D4");
    private static final UUID CHAR_RX_UUID = UUID.fromString("4C6ADB3F-D59E-4205-B691-C915B8274B46");

    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback advertiseCallback;
    private AdvertiseSettings advertiseSettings;
    private AdvertiseData advertiseData;
    private String serviceUuid;
    private AdvertiseData responseData;
    private BluetoothAdapter bluetoothAdapter;

    private BluetoothManager bluetoothManager;
    /**
     * Non-null only between a successful openGattServer in startServer and the next endServer.
     */
    BluetoothGattServer gattServer;
    /**
     * sendBle notifies every device in this set; addBluetoothDevice refuses duplicates and
     * endServer empties it.
     */
    HashSet<BluetoothDevice> connectedDevices = new HashSet<BluetoothDevice>();
    boolean deviceConnected = false;

    /**
     * Acknowledgement handshake for sendBle: it clears writeAcked and waits on ackLock. The wait
     * ends early only if writeAcked is set while ackLock is held and ackLock is notified.
     */
    Object ackLock = new Object();
    boolean writeAcked = false;
    /**
     * Holds the arguments of one incoming characteristic write so it can be parsed later on the
     * handler thread.
     */
    class PendingWrite{
        public PendingWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            this.device = device;
            this.requestId = requestId;
            this.characteristic = characteristic;
            this.preparedWrite = preparedWrite;
            this.responseNeeded = responseNeeded;
            this.offset = offset;
            this.data = value;
        }
        BluetoothDevice device;
        int requestId;
        BluetoothGattCharacteristic characteristic;
        boolean preparedWrite;
        boolean responseNeeded;
        int offset;
        byte[] data;
    };
    /**
     * Thread-safe FIFO of received writes, drained one entry per parse message.
     */
    Queue<PendingWrite> pendingWrites = new ConcurrentLinkedQueue<PendingWrite>();
    /**
     * Reassembly state for incoming data; clearBuffer resets both fields on connect and
     * disconnect.
     */
    byte[] receiveBuffer = new byte[0];
    int bufferLength = 0;
    public void clearBuffer(){
        receiveBuffer =new byte[0];
        bufferLength =0;
    }

    /**
     * Splits arr into chunks, writes each into txCharacteristic and notifies every connected
     * device, waiting for an acknowledgement after each notification. A chunk whose wait times out
     * is not resent: the loop moves on and counts the miss in continue_fail, which a successful
     * ack resets to 0. A 45-byte array goes out as chunks of 20, 20 and 5 bytes.
     */
    private void sendBle(byte[] arr){
       try {
            // An empty device set or a cleared deviceConnected ends the send before anything is
            // written.
            if (connectedDevices.size() <= 0) {
                LogUtil.logError("BleThd sendBle: fail (BluetoothDevices <= 0)");
                return;
            }

            if (false == deviceConnected) {
                LogUtil.logError("BleThd sendBle: skip (mDeviceConnected is false)");
                return;
            }

            int offset = 0;
            int index_count = 0;
            int continue_fail = 0;
            // deviceConnected is read again for every chunk and every device, so a disconnect
            // reported mid-send stops the loop at the next check.
            while (offset < arr.length){
                if (false == deviceConnected ) {
                    LogUtil.logDebug("BleThd sendBle: skip while_loop (mDeviceConnected is false)" + LogUtil.bytesToHex(arr));
                    break;
                }
                // packets are sent in chunks of at most 20 bytes
                int pktLength = 20;
                // Trims the final chunk: at offset 40 of a 45-byte array, 40+20 is at least 45, so
                // pktLength becomes 5. When exactly 20 bytes remain, the length stays 20.
                if ((offset+pktLength)>= arr.length){
                    pktLength = arr.length-offset;
                }
                byte[] data = new byte[pktLength];
                System.arraycopy(arr, offset, data, 0, data.length);
                offset += pktLength;

                txCharacteristic.setValue(data);
                index_count += 1;

                // This value is replaced inside the device loop. It stays 500 only if that loop
                // ends before its first wait, and 500 does not meet the 10000 check below.
                int warnWaitTime = 500;
                for (BluetoothDevice device : connectedDevices) {
                    if (false == deviceConnected ) {
                        LogUtil.logDebug("BleThd sendBle: skip2 while_loop (mDisConnecting is true)");
                        break;
                    }
                    long timeCheck = System.currentTimeMillis();
                    // writeAcked is cleared and the notification sent while ackLock is held, and
                    // wait releases the lock. An ack arriving between the notify call and the wait
                    // therefore cannot be missed, because it cannot take ackLock until the wait
                    // has begun.
                    synchronized (ackLock){
                        writeAcked = false;
                        boolean retVal = gattServer.notifyCharacteristicChanged(device, txCharacteristic, false);
                        if(false == retVal){
                            LogUtil.logDebug("BleThd sendBle:notifyCharacteristicChanged is false" );
                        }
                        // Payloads of exactly 75 bytes, or longer than 300 bytes, wait up to 10 s
                        // per chunk; all others wait up to 1 s.
                        if (arr.length == 75 || arr.length > 300) {
                            warnWaitTime = 10000;
                            ackLock.wait(warnWaitTime);
                        } else {
                            warnWaitTime = 1000;
                            ackLock.wait(warnWaitTime);
                        }
                    }
                    // A timeout is detected only by writeAcked still being false, since wait
                    // returns the same way on timeout and on notify.
                    if (!writeAcked) {
                        LogUtil.logError("BleThd sendBle: continue: fail, continue_fail=" + continue_fail + ", size=" + arr.length + ", ms=" +(System.currentTimeMillis()-timeCheck)+", index_count="+index_count);
                        continue_fail ++;
                        continue;
                    }
                    continue_fail = 0;
                }//for connectedDevices


                // With the 10 s wait, a single missed ack aborts the send. For a 75-byte payload
                // whose first chunk times out, the loop breaks with 20 of 75 bytes sent.
                if (warnWaitTime >= 10000) {
                    if (continue_fail > 0) {
                        LogUtil.logError("BleThd sendBle: skip (wait over 10 secs)" + offset + "/" + arr.length);
                        break;
                    }
                }
                // With the 1 s wait, the send gives up after 10 consecutive missed acks, roughly
                // 10 s with one device. Any ack in between restarts the count.
                if (continue_fail >= 10) {
                    LogUtil.logError("BleThd sendBle: skip (continue_fail is over 10)" + offset + "/" + arr.length);
                    break;
                }
            }
        }catch(Exception x){
           // Any exception, including an interrupted wait, ends the send and is logged; the caller
           // is not told.
           LogUtil.logError("BleThd sendPacket:" + x + "," + LogUtil.stackTraceToString(x));
       }
    }
    protected boolean parseRandomNumberAndEncryptedData(byte[] pkt){
        if (null == chargerThread) {
                LogUtil.logError("BleThd parseRandomNumberAndEncryptedData:skip (ChargerHandlerThread is null)");
                return false;
        }else {
                return chargerThread.parseRandomNumberAndEncryptedData(pkt);
        }
    }

    /**
     * Returns true whenever a session exists; the outcome of handleExchangeData itself is not
     * reported here.
     */
    protected boolean parseExchangeData(byte[] pkt){
        if (null == chargerThread) {
                LogUtil.logError("BleThd parseExchangeData:skip (ChargerHandlerThread is null)");
                return false;
        }else {
                chargerThread.handleExchangeData(this, pkt);
                return true;
        }
    }
    protected String getChargerExchangeData(){
        if (null == chargerThread) {
                LogUtil.logError("BleThd getChargerExchangeData:skip (ChargerHandlerThread is null)");
                return null;
        }else {
                return chargerThread.getChargerExchangeData();
        }
    }

    /**
     * Needs bluetoothAdapter and serviceUuid from a successful startServer. Without them it
     * throws inside the try and returns false. True means the start was requested; the actual
     * result arrives in advertiseCallback.
     */
    private boolean startAdvertising(){
        try {
            LogUtil.logInfo("BleThd startAdvertising+ mAdvertiser=" + advertiser);
            // An existing advertiser is stopped first, so at most one advertisement and callback
            // are live.
            if (null != advertiser) {
                LogUtil.logDebug("BleThd startAdvertising() (mAdvertiser is not null, do endAdvertising() first)");
                endAdvertising();
            }
            // Connectable advertising in low-latency mode at high transmit power, so centrals can
            // find the phone and open a connection to the GATT server.
            advertiseSettings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(true)
                    .build();
            // The advertisement itself carries only a one-byte manufacturer-data entry under id
            // 150. The derived 128-bit service UUID is carried in the scan response built below.
            byte[] manufactureData = new byte[1];
            manufactureData[0] = 0x00;
            advertiseData = new AdvertiseData.Builder()
                    .addManufacturerData(150, manufactureData)
                    .build();
            // A new callback is made for every start. endAdvertising must pass this same instance
            // to stopAdvertising, so it is kept in a field.
            advertiseCallback= new AdvertiseHandler(this);

            responseData = new AdvertiseData.Builder()
                    .addServiceUuid(ParcelUuid.fromString(serviceUuid))
                    .build();

            // getBluetoothLeAdvertiser returns null when Bluetooth is off or the device cannot
            // advertise; that case is reported as false.
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            if (null == advertiser) {
                LogUtil.logError("BleThd mAdvertiser is null");
                return false;
            }
            advertiser.startAdvertising(advertiseSettings, advertiseData,  responseData,advertiseCallback);
        }catch(Exception x){
            LogUtil.logError("BleThd startAdvertising:" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }finally {
            // The finally block logs on every exit path, including the false returns.
            LogUtil.logInfo("BleThd startAdvertising- svrid="+ serviceUuid + ", scooter=" + scooterMac + ", phone=03:00:00:00:00:00, response=" + responseData);
        }
        return true;
    }

    /**
     * Sets advertiser to null after stopping, so a second call does nothing. Callers clear
     * bleAdvertising themselves.
     */
    private void endAdvertising(){
        try {
            LogUtil.logInfo("BleThd endAdvertising: mAdvertiser=" + advertiser + ", callbk=" + advertiseCallback);
            if (null != advertiser) {
                advertiser.stopAdvertising(advertiseCallback);
                advertiser = null;
            }
        }catch(Exception x){
            LogUtil.logError("BleThd endAdvertising:" + x + "," + LogUtil.stackTraceToString(x));
        }
    }



    /**
     * Created once; every startServer passes this same callback to openGattServer.
     */
    private final BluetoothGattServerCallback gattServerCallback = new GattServerHandler(this);

    /**
     * Builds a UUID string from three colon-separated strings. It returns null when mac1 or mac2
     * does not have exactly 6 parts or macMiddle does not have exactly 4. With mac1
     * A1:A2:A3:A4:A5:A6, mac2 B1:B2:B3:B4:B5:B6 and macMiddle M1:M2:M3:M4, the result is
     * M4M3M2M1-B1B2-B3B4-B5B6-A1A2A3A4A5A6. With two-digit hex parts, that is the 8-4-4-4-12 UUID
     * form.
     */
    private String genServiceUuid(String mac1, String mac2, String macMiddle){
        String[] mac1Parts = mac1.split(":");
        if (mac1Parts.length != 6) {
            LogUtil.logError("BleThd genServiceUUIDstr scooter mac is not 6 " + mac1Parts.length);
            return null;
        }
        String[] mac2Parts = mac2.split(":");
        if (mac2Parts.length != 6) {
            LogUtil.logError("BleThd genServiceUUIDstr scooter mac2 is not 6 " + mac2Parts.length);
            return null;
        }
        String[] middleParts = macMiddle.split(":");
        if (middleParts.length != 4) {
            LogUtil.logError("BleThd genServiceUUIDstr scooter mac3 is not 4 " + middleParts.length);
            return null;
        }


        // The content of each part is not checked. A malformed result makes UUID.fromString in
        // startServer throw, which that method catches.
        return String.format("%s%s%s%s-%s%s-%s%s-%s%s-%s%s%s%s%s%s",
                    middleParts[3],middleParts[2],middleParts[1],middleParts[0],
                    mac2Parts[0],mac2Parts[1],mac2Parts[2],mac2Parts[3],mac2Parts[4], mac2Parts[5],
                    mac1Parts[0],mac1Parts[1],mac1Parts[2],mac1Parts[3],mac1Parts[4],mac1Parts[5]);
    }
    /**
     * Refuses null and any device the set already holds by BluetoothDevice equality. Another entry
     * with the same address is only logged, not refused.
     */
    boolean addBluetoothDevice(BluetoothDevice device){
        if (device == null) {
            LogUtil.logError("BleThd addBluetoothDevice:skip (device is null)");
            return false;
        }
        String mac = device.getAddress();
        if (true == connectedDevices.contains(device)) {
            LogUtil.logError("BleThd processConnect BluetoothDevice has contained ");
            return false;
        }
        for (BluetoothDevice bDevice : connectedDevices) {
            if (bDevice != null) {
                if (mac.equals(bDevice.getAddress())) {
                    LogUtil.logDebug("BleThd processConnect mac has contained at other device");
                }
            }
        }
        connectedDevices.add(device);
        return true;
    }
    /**
     * Returns false when the device was not in the set.
     */
    boolean removeBluetoothDevice(BluetoothDevice device){
        return connectedDevices.remove(device);
    }

    /**
     * Returns false at the first missing piece: context, manager, adapter, service UUID, GATT
     * server or service registration. A failed registration, and any exception, call endServer so
     * no half-built server stays open.
     */
    private boolean startServer(){
        try {
            boolean ret;
            LogUtil.logInfo("BleThd startServer()+");
            if (null == mServiceRef) {
                LogUtil.logError("BleThd mServiceRef is null");
                return false;
            }
            // The context is held weakly, so it may already be gone here; that counts as a failed
            // start.
            Context srvc = mServiceRef.get();
            if (null == srvc) {
                LogUtil.logError("BleThd serviceref.get() is null");
                return false;
            }
            bluetoothManager = (BluetoothManager) srvc.getSystemService(srvc.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LogUtil.logError("BleThd mBluetoothManager is null");
                return false;
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                LogUtil.logError("BleThd mBluetoothAdapter is null");
                return false;
            }

            // Uses scooterMac from setup, so setup must be called before the start message is
            // handled. A mac without 6 parts yields null and the start fails.
            serviceUuid = genServiceUuid(scooterMac, "03:00:00:00:00:00", "0F:AF:1A:35");
            if (null == serviceUuid) {
                LogUtil.logError("BleThd servid is null");
                return false;
            }
            gattService = new BluetoothGattService(UUID.fromString(serviceUuid),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            if (gattService == null) {
                LogUtil.logError("BleThd onCreate mBleGattService is null");
                return false;
            }

            // TX characteristic: read and notify only. sendBle pushes every outgoing chunk through
            // notifications on it.
            int prop = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            txCharacteristic = new BluetoothGattCharacteristic(CHAR_TX_UUID,
                   prop,
                   BluetoothGattCharacteristic.PERMISSION_READ);
            ret = gattService.addCharacteristic(txCharacteristic);
            // A failed addCharacteristic is logged but does not stop the start.
            if (!ret) {
                LogUtil.logError("BleThd addCharacteristic(mBleTxChar) is 0") ;
            }
            // RX characteristic: writable without response, so the connected scooter can write
            // data to the phone; it is also readable and notifiable.
            prop = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            rxCharacteristic = new BluetoothGattCharacteristic(CHAR_RX_UUID,
                    prop,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ret = gattService.addCharacteristic(rxCharacteristic);
            if (!ret) {
                LogUtil.logError("BleThd startServer(mBleRxChar) is 0") ;
            }

            // Opening the server registers gattServerCallback, which receives connection and write
            // events from this point on.
            gattServer = bluetoothManager.openGattServer(srvc, gattServerCallback);
            if (gattServer == null) {
                LogUtil.logError("BleThd mGattServer is null");
                return false;
            }
            // The service is registered only after both characteristics were added, so both are
            // published with it.
            ret = gattServer.addService(gattService);
            if (false == ret) {
                LogUtil.logError("BleThd addService(mBleGattService) is 0");
                endServer();
                return false;
            }
        }catch(Exception x){
            LogUtil.logError("BleThd startServer:" + x + "," + LogUtil.stackTraceToString(x));
            endServer();
            return false;
        }
        LogUtil.logInfo("BleThd startServer()-true");
        return true;
    }

    /**
     * Cancels every connection, removes the service and closes the server. connectedDevices is
     * emptied even when no server was open. deviceConnected is not changed here, so the stop
     * message clears it before calling this.
     */
    private void endServer(){
        try {
            if (null != gattServer) {
                for (BluetoothDevice device : connectedDevices) {
                    gattServer.cancelConnection(device);
                }
                boolean ret = gattServer.removeService(gattService);
                LogUtil.logInfo("BleThd endServer:" + ret);
               gattServer.close();
               gattServer =null;
            }
            connectedDevices.clear();
        }catch(Exception x){
            LogUtil.logError("BleThd endServer:" + x + "," + LogUtil.stackTraceToString(x));
        }
    }


    /**
     * Only stores the address and callback, and returns false when the constructor did not create
     * a handler. A running server keeps its current service UUID until the next startServer.
     */
    @Override
    public boolean setup(String mac, IScooterDataCmdCallBack cb, String prev_mac) {
        try {
            if (null == mHandler) {
                return false;
            }
            scooterMac = mac;
            callback = cb;
            return true;
        }catch(Exception x){
            LogUtil.logError("BleThd setup:" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
    }

    /**
     * Always returns true. A missing sound thread is only logged, and an exception during release
     * is caught and logged.
     */
    final boolean releaseSound() {
        try {
            if (null != soundThread) {
                soundThread.release2();
                soundThread = null;
            } else {
                LogUtil.logInfo("BleThd releaseSound: skip (mSound is null)");
            }
        }catch(Exception x){
            LogUtil.logError("BleThd releaseVerify:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

    /**
     * Ends the charger session and clears chargerThread. Always returns true, and a missing
     * session is only logged.
     */
    private boolean releaseCharger() {
        try {
            if (null != chargerThread) {
                chargerThread.release();
                chargerThread =null;
            }else {
                LogUtil.logDebug("BleThd releaseVerify: skip (charger handler thread is null)");
            }
        }catch(Exception x){
            LogUtil.logError("BleThd releaseVerify:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

   /**
    * Only posts the start message and returns true, so success must be read later through
    * isBleStart. If mHandler is null, the exception is logged and true is still returned.
    */
   @Override
   public boolean startBle(){
        try {
            mHandler.sendEmptyMessage(10000);
        }catch(Exception x){
            LogUtil.logError("BleThd startBle:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

   /**
    * pendingCmds is cleared on the calling thread at once, while the server teardown happens later
    * on the handler thread.
    */
   @Override
   public boolean stopBle(){
        try {
            pendingCmds.clear();
            mHandler.sendEmptyMessage(10001);
        }catch(Exception x){
            LogUtil.logError("BleThd stopBle:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

    /**
     * Both messages go to the same queue, so the teardown posted by stopBle runs before the quit
     * message ends the looper.
     */
    @Override
    public boolean releaseAll() {
        try {
            stopBle();
            mHandler.sendEmptyMessage(1013);
        }catch(Exception x){
            LogUtil.logError("BleThd releaseAll:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

    /**
     * Reflects startServer only; advertising and connection state are not part of it.
     */
    @Override
    public boolean isBleStart(){
        return serverStarted;
    }

    /**
     * Same version string the constructor logs.
     */
    @Override
    public String getVersionName() {
        return "1.11.0.28";
    }

    /**
     * Reports false when the check throws.
     */
    @Override
    public boolean isPaired() {
        boolean isPaired = false;
        try {
            isPaired = BluetoothHelper.isPaired(scooterMac);
        }
        catch (Exception x) {
            LogUtil.logError("BleThd isPaired:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return isPaired;
    }

    @Override
    public boolean isScooterConnected() {
        return deviceConnected;
    }

    /**
     * Returns false only when the adapter is off; otherwise it returns true, even when bond
     * removal threw.
     */
    @Override
    public boolean unPair() {
        try {
            if (true == BluetoothHelper.isBluetoothOff()) {
                LogUtil.logDebug("unPair:skip: (bt adapter is off)");
                return false;
            }
            BluetoothHelper.removeBondByMac(scooterMac);
        }
        catch (Exception x) {
            LogUtil.logError("BleThd unPair:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

    /**
     * Returns true at once if already paired. Otherwise it posts start and then pair, so the
     * server and advertising are up before doScooterPair runs; the result arrives through
     * onPairRes.
     */
    @Override
    public boolean doPair() {
        try {
            if (true == BluetoothHelper.isBluetoothOff()) {
                LogUtil.logDebug("doPair:skip: (bt adapter is off)");
                return false;
            }
            if (true == BluetoothHelper.isPaired(scooterMac)) {
                LogUtil.logDebug("doPair:skip: (scooter is already pair)");
                return true;
            }
            mHandler.sendEmptyMessage(10000);
            mHandler.sendEmptyMessage(10002);
        }catch(Exception x){
            LogUtil.logError("BleThd doPair:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }
    /**
     * Only sets a flag on pairer, and returns true only while a pairing is in progress.
     */
    public boolean stopPairing() {
        try {
            if (pairer.isPairing()) {
                pairer.setDoStopPair(true);
                return true;
            }
            LogUtil.logError("BleThd stopPairing:skip (isDoingPair is false)");
        }catch(Exception x){
            LogUtil.logError("BleThd stopPairing:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return false;

    }

    /**
     * releaseCharger runs directly on the calling thread here, not through the handler.
     */
    @Override
    public boolean stopRenewChargerToken() {
        try {
            releaseCharger();
            return true;
        }catch(Exception x){
            LogUtil.logError("BleThd stopRenewChargerToken:" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
    }

    /**
     * A null key is refused and leaves the stored one unchanged.
     */
    @Override
    public boolean setupKeyDevice(byte[] keyDevice ){
        if (null == keyDevice) {
            LogUtil.logDebug("BleThd setupKeyDevice:skip(keyDevice is null)");
            return false;
        }
        setKeyDevice(keyDevice);
        return true;
    }

  public boolean isRequestRenewTocken(){
        return  chargerThread != null;
    }
    ////// Send Function by command

    @Override
    public boolean getScooterData(int cmdId) {
        // The same three guards open every command method below: not connected, server not
        // started, or no handler means nothing is sent and false is returned.
        if (false == deviceConnected) {
            LogUtil.logDebug("BleThd getScooterData: skip (DeviceConnected is false) cmd=" + cmdId);
            return false;
        }
        if (false == serverStarted) {
            LogUtil.logDebug("BleThd getScooterData: skip (StartBLEServer is false) cmd=" + cmdId);
            return false;
        }
        if (null == mHandler) {
            LogUtil.logDebug("BleThd getScooterData: skip (mHandler is false) cmd=" + cmdId);
            return false;
        }
        byte[] arr = ScooterPacketHelper.genCmdByPcmd(cmdId);

        // Battery capacity queries are recorded in pendingCmds in the order they are requested.
        if ((ScooterData.GET_BATTERY_CAPACITY == cmdId) || (ScooterData.GET_BATTERY_DETIAL_CAPACITY == cmdId)) {
            pendingCmds.add(cmdId);
        }

        if (null == arr) {
            LogUtil.logDebug("BleThd getScooterData: skip (arr is null) cmd=" + cmdId);
            return false;
        }
        sendCommand(arr);
        return true;
    }

    @Override
    public boolean setScooterChangeKey(int param, byte[] data, byte[] keyDevice) {
        if (false == deviceConnected) {
            LogUtil.logDebug("BleThd setScooterChangeKey: skip (DeviceConnected is false) cmd=" + param);
            return false;
        }
        if (false == serverStarted) {
            LogUtil.logDebug("BleThd setScooterChangeKey: skip (StartBLEServer is false) cmd=" + param);
            return false;
        }
        if (null == mHandler) {
            LogUtil.logDebug("BleThd setScooterChangeKey: skip (mHandler is false) cmd=" + param);
            return false;
        }

        byte[] arr = ScooterPacketHelper.genChargerPayloadCmd(data);
        if (null == arr) {
            LogUtil.logDebug("BleThd setScooterChangeKey: skip (arr is null) cmd=" + param);
            return false;
        }
        // The key is stored only after a packet was built, and before that packet is posted.
        setKeyDevice(keyDevice);
        sendCommand(arr);
        return true;
    }


    @Override
    public boolean setSettings(int param, long data){
        if (false == deviceConnected) {
            LogUtil.logDebug("BleThd setSettings: skip (DeviceConnected is false) cmd=" + param);
            return false;
        }
        if (false == serverStarted) {
            LogUtil.logDebug("BleThd setSettings: skip (StartBLEServer is false) cmd=" + param);
            return false;
        }
        if (null == mHandler) {
            LogUtil.logDebug("BleThd setSettings: skip (mHandler is false) cmd=" + param);
            return false;
        }

        byte[] arr = ScooterPacketHelper.genSetSettingCmd(param, data);
        if (null == arr) {
            LogUtil.logDebug("BleThd setSettings: skip (arr is null) cmd=" + param);
            return false;
        }
        sendCommand(arr);
        return true;
    }
    /**
     * Only SETTING_BY_PASS_MESSAGE builds a packet; every other param returns false.
     */
    @Override
    public boolean setSettings(int param, byte[] data) {
        if (false == deviceConnected) {
            LogUtil.logDebug("BleThd setSettings: skip (DeviceConnected is false) cmd=" + param);
            return false;
        }
        if (false == serverStarted) {
            LogUtil.logDebug("BleThd setSettings: skip (StartBLEServer is false) cmd=" + param);
            return false;
        }
        if (null == mHandler) {
            LogUtil.logDebug("BleThd setSettings: skip (mHandler is false) cmd=" + param);
            return false;
        }

        byte[] arr = null;
        if (ScooterData.SETTING_BY_PASS_MESSAGE == param) {
            arr = ScooterPacketHelper.genByPassMsgCmd(data);
        }

        if (null == arr) {
            LogUtil.logDebug("BleThd setSettings: skip (arr is null) cmd=" + param);
            return false;
        }
        sendCommand(arr);
        return true;
    }
    /**
     * Four params map to packet builders, and SETTING_TIMEBASE_SILENT_MODE goes through
     * genSetColorCmd. Any other param returns false.
     */
    @Override
    public boolean setSettings(int param, long[] data) {
        if (false == deviceConnected) {
            LogUtil.logDebug("BleThd setSettings: skip (DeviceConnected is false) cmd=" + param);
            return false;
        }
        if (false == serverStarted) {
            LogUtil.logDebug("BleThd setSettings: skip (StartBLEServer is false) cmd=" + param);
            return false;
        }
        if (null == mHandler) {
            LogUtil.logDebug("BleThd setSettings: skip (mHandler is false) cmd=" + param);
            return false;
        }

        byte[] arr = null;
        if (ScooterData.SETTING_COLOR == param) {
            arr = ScooterPacketHelper.genSetColorShortCmd(data);
        } else if (ScooterData.SETTING_TIRE_PRESSURE_THRESHOLD == param){
            arr = ScooterPacketHelper.genSetTpmsCmd(data);
        } else if (ScooterData.SETTING_TIMEBASE_SILENT_MODE == param){
            arr = ScooterPacketHelper.genSetColorCmd(data);
        } else if (ScooterData.SETTING_HAPPY_BIRTHDAY == param){
            arr = ScooterPacketHelper.genHappyBirthdayCmd(data);
        }

        if (null == arr) {
            LogUtil.logDebug("BleThd setSettings: skip (arr is null) cmd=" + param);
            return false;
        }
        sendCommand(arr);
        return true;
    }
    /**
     * The lock-style methods differ only in the byte given to genChargerInfoCmd: 0 here, 1 for
     * unlock, 14 for lockWithHandlebarLock, 2 for openTrunk, 6 for resetProximity and 7 for
     * findMyScooter. An exception returns false.
     */
    @Override
    public boolean lock() {
        try {
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd lock: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd lock: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd lock: skip (mHandler is false)");
                return false;
            }
            byte[] arr = ScooterPacketHelper.genChargerInfoCmd((byte) 0);
            sendCommand(arr);
        }catch(Exception x){
            LogUtil.logDebug("BleThd lock:" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
        return true;
    }

    @Override
    public boolean unlock() {
        try {
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd unlock: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd unlock: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd unlock: skip (mHandler is false)");
                return false;
            }
            byte[] arr = ScooterPacketHelper.genChargerInfoCmd((byte) 1);

            sendCommand(arr);
            // The same packet is queued twice, once at once and once 150 ms later. The delayed
            // copy is posted only if still connected now, and sendBle checks the connection again
            // when it runs.
            sendDataToHandler(arr, 150);
        }catch(Exception x){
            LogUtil.logDebug("BleThd unlock:" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
        return true;
    }

    @Override
    public boolean  lockWithHandlebarLock() {
        try {
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd handleLock: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd handleLock: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd handleLock: skip (mHandler is false)");
                return false;
            }
            byte[] arr = ScooterPacketHelper.genChargerInfoCmd((byte) 14);
            sendCommand(arr);
        }catch(Exception x){
            LogUtil.logDebug("BleThd lock:" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
        return true;
    }

    @Override
    public boolean openTrunk() {
        try {
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd openTrunk: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd openTrunk: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd openTrunk: skip (mHandler is false)");
                return false;
            }
            byte[] arr = ScooterPacketHelper.genChargerInfoCmd((byte) 2);
            sendCommand(arr);
            // As in unlock, the packet is queued again after 150 ms.
            sendDataToHandler(arr, 150);
        }catch(Exception x){
            LogUtil.logDebug("BleThd openTrunk" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
        return true;
    }

    @Override
    public boolean resetProximity() {
        try {
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd resetProximity: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd resetProximity: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd resetProximity: skip (mHandler is false)");
                return false;
            }
            byte[] arr = ScooterPacketHelper.genChargerInfoCmd((byte) 6);
            sendCommand(arr);
        }catch(Exception x){
            LogUtil.logDebug("BleThd resetProximity" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
        return true;
    }

    @Override
    public boolean findMyScooter() {
        try {
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd findMyScooter: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd findMyScooter: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd findMyScooter: skip (mHandler is false)");
                return false;
            }
            byte[] arr = ScooterPacketHelper.genChargerInfoCmd((byte) 7);
            sendCommand(arr);
            // Sent twice as well, immediately and after 150 ms.
            sendDataToHandler(arr, 150);
        }catch(Exception x){
            LogUtil.logDebug("BleThd openTrunk" + x + "," + LogUtil.stackTraceToString(x));
            return false;
        }
        return true;
    }

    @Override
    public boolean getSettings(int param) {
        if (false == deviceConnected) {
            LogUtil.logDebug("BleThd getSettings: skip (DeviceConnected is false) cmd=" + param);
            return false;
        }
        if (false == serverStarted) {
            LogUtil.logDebug("BleThd getSettings: skip (StartBLEServer is false) cmd=" + param);
            return false;
        }
        if (null == mHandler) {
            LogUtil.logDebug("BleThd getSettings: skip (mHandler is false) cmd=" + param);
            return false;
        }

        // An unknown param makes the builder return null, which is reported as false.
        byte[] arr = ScooterPacketHelper.genGetSettingCmd(param);
        if (null == arr) {
            LogUtil.logDebug("BleThd getSettings: skip (arr is null) cmd=" + param);
            return false;
        }
        sendCommand(arr);
        return true;
    }

    /**
     * Returns true even when an exception was caught, so only the guard failures yield false.
     */
    private boolean getChargingInfo(){
        try {
              if (false == deviceConnected) {
                LogUtil.logDebug("BleThd getChargingInfo: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd getChargingInfo: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd getChargingInfo: skip (mHandler is false)");
                return false;
            }
            byte[] arr = ScooterPacketHelper.genChargingInfoCmd();
            sendCommand(arr);
        }catch(Exception x){
            LogUtil.logError("BleThd startCharging:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

    private boolean getChargerStatus(){
        try {
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd getChargerStatus: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd getChargerStatus: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd getChargerStatus: skip (mHandler is false)");
                return false;
            }
            // The same info query packet that the renew flow sends as its first step.
            byte[] arr = ScooterPacketHelper.genGetInfoCmd();
            sendCommand(arr);
        }catch(Exception x){
            LogUtil.logError("BleThd getChargerStatus:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return true;
    }

    /**
     * params must be exactly token, scooter id and server address, in that order. Only one charger
     * session may exist at a time, so a second request while one is active is refused.
     */
    private boolean startChargerRenewToken(String[] params){
        try {
            if (null == params) {
                LogUtil.logDebug("BleThd startChargerRenewToken: skip (params is null)");
                return false;
            }
            if (false == deviceConnected) {
                LogUtil.logDebug("BleThd startChargerRenewToken: skip (DeviceConnected is false)");
                return false;
            }
            if (false == serverStarted) {
                LogUtil.logDebug("BleThd startChargerRenewToken: skip (StartBLEServer is false)");
                return false;
            }
            if (null == mHandler) {
                LogUtil.logDebug("BleThd startChargerRenewToken: skip (mHandler is false)");
                return false;
            }
            if (null != chargerThread) {
                LogUtil.logDebug("BleThd startChargerRenewToken: skip (ChargerHandlerThread is running)");
                return false;
            }
            if (params.length != 3) {
                LogUtil.logDebug("BleThd startChargerRenewToken: skip (params count is different)" + params.length);
                return false;
            }
            // The session is given mHandler. Its token, scooter id and server are filled in, and
            // its timeout is reset, before the first step is posted.
            this.chargerThread = new ChargerHandler("ChargerRenewTokenThd", mHandler);
            chargerThread.token =  params[0];
            chargerThread.scooterId= params[1];
            chargerThread.server = params[2];
            chargerThread.resetTimeout();
            // The flow continues on the handler. The info query goes out first; the
            // exchange-result message then either posts the key send or ends the session with a
            // code, and the key-send step reports 104 if session data is missing.
            mHandler.sendEmptyMessage(1009);
        }catch(Exception x){
            LogUtil.logError("BleThd startChargerRenewToken:" + x + "," + LogUtil.stackTraceToString(x));
        }
        // True is returned even after an exception, so only the explicit checks above yield false.
        return true;
    }
    /**
     * Dispatches on cmdid; unknown commands and exceptions return false.
     */
    @Override
    public boolean doChargerCommand(int cmdid, String[] dat) {
        boolean retVal = false;
        try {
            if (cmdid == ScooterData.CHARGER_RENEW_TOKEN) {
                retVal = startChargerRenewToken(dat);
            } else if (cmdid == ScooterData.CHARGER_CHARGING_INFO) {
                retVal = getChargingInfo();
            } else if (cmdid == ScooterData.CHARGER_STATUS) {
                retVal = getChargerStatus();
            } else {
                LogUtil.logDebug("BleThd startCharging: skip(cmd not match ) cmd:" +cmdid );
            }
        } catch (Exception x) {
            LogUtil.logError("BleThd startCharging:" + x + "," + LogUtil.stackTraceToString(x));
        }
        return retVal;
    }

    /**
     * Any earlier sound thread is released first, so only one pattern is sent at a time. The new
     * thread gets the weak context reference and the shared soundCallback.
     */
    private boolean startSoundSettings(SetSettingsParameter[] data){
        releaseSound();
        soundThread = new SoundPatternThread(mServiceRef, "soundThd", soundCallback);
        soundThread.sendPattern(data);
        return true;
    }
    /**
     * Posts the timeout message with no delay, so it is handled after messages already queued.
     */
    final void scheduleSoundTimeout(){
        mHandler.sendEmptyMessage(10017);
    }
    /**
     * Only SETTING_SOUND_PATTERN is accepted; other params return false.
     */
    @Override
    public boolean setSettings(int param, SetSettingsParameter[] data){
        if (false == deviceConnected) {
            LogUtil.logDebug("BleThd setSettings: skip (DeviceConnected is false) cmd=" + param);
            return false;
        }
        if (false == serverStarted) {
            LogUtil.logDebug("BleThd setSettings: skip (StartBLEServer is false) cmd=" + param);
            return false;
        }
        if (null == mHandler) {
            LogUtil.logDebug("BleThd setSettings: skip (mHandler is false) cmd=" + param);
            return false;
        }

        if (ScooterData.SETTING_SOUND_PATTERN == param){
            return startSoundSettings(data);
        }
        return false;
    }

    /**
     * Posts the packet for sendBle, and drops it without notice when not connected or when no
     * handler exists. A delay of 0 sends at once; any other value is in milliseconds.
     */
    private void sendDataToHandler(byte[] data, int delay){
        if (false == deviceConnected) {
            LogUtil.logError("BleThd sendDataToHandler:skip (DeviceConnected is false)");
            return;
        }
        if (null == mHandler) {
            LogUtil.logError("BleThd sendDataToHandler:skip (Hanlder is null)");
            return;
        }
        // Obtaining the message with a null target works because sendMessage sets mHandler as its
        // target.
        Message msg = Message.obtain(null, 10005);
        Bundle bData = new Bundle();
        bData.putByteArray(DATA_KEY, data);
        msg.setData(bData);
        if (0 == delay) {
            mHandler.sendMessage(msg);
        }else{
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

}
