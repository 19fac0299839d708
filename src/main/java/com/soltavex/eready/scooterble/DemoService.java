/*
 * Bound Android service that owns one ScooterBleThread, passes the app's scooter and charger
 * requests to it, and relays every result back to one registered IMainActCallBack listener.
 * onCreate builds the thread and registers a receiver for adapter and bond state broadcasts.
 * onDestroy releases the thread and unregisters the receiver. A client binds, sets its listener
 * with setCallBk, then calls initBLEThdData to hand the relay callback to the thread. A key change
 * runs across two callbacks: changeKey asks for random data, onScooterDataRes fetches a new key
 * from the web API and sends it, and onScooterCommandRes stores it once the scooter accepts it.
 */
package com.soltavex.eready.scooterble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import galmetia.com.scooterblethd.IScooterDataCmdCallBack;
import galmetia.com.scooterblethd.ScooterBleThread;
import galmetia.com.scooterblethd.ScooterData;
import galmetia.com.scooterblethd.SetSettingsParameter;
import galmetia.com.scooterblethd.SetSettingsResult;

import java.util.Arrays;
import java.util.UUID;

public class DemoService extends Service {
    protected static final String TAG = "DemoService";

    /**
     * Created in onCreate and set to null in onDestroy. Most wrapper methods below dereference it
     * without a check, so they only work between those two calls.
     */
    protected ScooterBleThread mBLEThd = null;
    /**
     * The one listener for all relayed events; each setCallBk call replaces it. Every relay method
     * except onReceive, onNotification and onChargerCommandRes calls it with no null check, so it
     * must be set before the thread reports anything.
     */
    protected IMainActCallBack mBleCallBk;

    /**
     * Registered in onCreate for adapter state and bond state actions, and unregistered in
     * onDestroy.
     */
    protected BtStateReceiver mBtStateReceiver = new BtStateReceiver();
    /**
     * Every broadcast goes to the listener first, if one was set, whatever its action, and only
     * then does this service react to it.
     */
    protected IStateBtCallBack mIStateBtCallBack = new IStateBtCallBack() {
        @Override
        public void onReceive(Intent intent) {
            if (mBleCallBk != null)
                mBleCallBk.onReceive(intent);

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A missing extra gives -1, which is only logged; bond changes cause no other
                // action here.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                Log.e(TAG, "[Bt] Service receiver action - ACTION_BOND_STATE_CHANGED, bondState=" + bondState);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Log.e(TAG, "[Bt] Service receiver action - ACTION_STATE_CHANGED, state=" + state);
                // Stopping at TURNING_OFF rather than OFF halts the BLE thread while the adapter
                // is still usable.
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (mBLEThd != null) {
                        Log.e(TAG, "[Bt] stopBle - STATE_TURNING_OFF, state=" + state);
                        mBLEThd.stopBle();
                    }

                } else if (state == BluetoothAdapter.STATE_ON) {
                    // When the adapter comes back on, BLE restarts only if the thread reports a
                    // pairing. An unpaired device stays stopped until doPair or startBle is
                    // called.
                    if (mBLEThd != null && mBLEThd.isPaired()) {
                        Log.e(TAG, "[Bt] startBLE - STATE_ON, state=" + state);
                        mBLEThd.startBle();
                    }
                }
            }
        }
    };

    /**
     * Relay passed to the thread by initBLEThdData. Each method forwards to mBleCallBk and returns
     * either true or false. Only the change-key responses do extra work first.
     */
    protected IScooterDataCmdCallBack mScooterBleCallBack = new IScooterDataCmdCallBack() {

        // Holds the web API result from the random-number step until the change-key command result
        // arrives. It is overwritten on each random-number response, including with null.
        protected GetKeyExtOutData keyExtData = null;

        public boolean onConnect() {
            Log.d("DemoService", " onConnect:");
            mBleCallBk.onConnect();
            return true;
        }

        public boolean onDisConnect() {
            Log.d("DemoService", " onDisConnect:");
            mBleCallBk.onDisConnect();
            return true;
        }

        //////onSetSettingsRes
        public boolean onSetSettingsRes(int dataID, int res) {
            mBleCallBk.onSetSettingsRes(dataID, res);
            return false;
        }

        public boolean onSetSettingsRes(int dataID, int res, SetSettingsResult result) {
            mBleCallBk.onSetSettingsRes(dataID, res, result);
            return false;
        }

        //////onGetSettingsRes
        public boolean onGetSettingsRes(int dataID, int res, String[] mVals) {
            mBleCallBk.onGetSettingsRes(dataID, res, mVals);
            return false;
        }

        public boolean onGetSettingsRes(int dataID, int res, long[] mVals) {
            mBleCallBk.onGetSettingsRes(dataID, res, mVals);
            return false;
        }

        //////onPairRes
        public boolean onPairRes(int res_code) {
            Log.d(TAG, "onPairRes:" + res_code);
            mBleCallBk.onPairRes(res_code);
            return true;
        }

        // On success the new key is written to Config first, then read back from Config.mKeyDevice
        // and installed in the thread, so both hold the same key. Any other command ID, or a
        // non-zero ret, is only forwarded.
        public boolean onScooterCommandRes(int dataCmdID, int ret) {

            // 182: change-key command finished
            if (ScooterData.SET_CHANGE_KEY_TO_SCOOTER == dataCmdID && ret == 0) {
                Config.Inst().setKeyDevice(keyExtData.TmpKey);
                setKeyDevice(Config.Inst().mKeyDevice);
            }
            mBleCallBk.onScooterCommandRes(dataCmdID, ret);
            return false;
        }

        // For the change-key random response, mVals[0] is the encrypted key data and mVals[1] the
        // random bytes. Both go with the server, token and scooter UUID to WebApi.getKey, called
        // synchronously on this callback. If the result is non-null, its encrypted data and
        // temporary key are sent back as the change-key command. In every case the listener also
        // gets the raw arrays.
        public boolean onScooterDataRes(int id, int ret, byte[][] mVals) {
            // 181: random data for the change-key request
            if (id == ScooterData.GET_CHANGE_KEY_RANDOM_NUMBER_FROM_SCOOTER) {
                Log.d(TAG, "change_key_get_random_number=" + Arrays.toString(mVals));
                byte[] encKeyData = mVals[0];
                byte[] randData = mVals[1];
                // UUID.fromString throws IllegalArgumentException if Config's scooter ID is not a
                // valid UUID string.
                keyExtData = WebApi.Inst().getKey(Config.Inst().OemSever(),
                        Config.Inst().AuthorizationToken(),
                        UUID.fromString(Config.Inst().ScooterId()), encKeyData, randData);
                if (null != keyExtData) {
                    Log.d(TAG, "setScooterChangeKey:" + mBLEThd.setScooterChangeKey(ScooterData.SET_CHANGE_KEY_TO_SCOOTER, keyExtData.EncryptedKeyData, keyExtData.TmpKey));
                }
            } else {
                Log.d(TAG, "onDataByteArrs:" + id + "," + Arrays.toString(mVals));
            }
            mBleCallBk.onScooterDataRes(id, ret, mVals);
            return true;
        }

        @Override
        public boolean onScooterDataRes(int id, int ret, String[] strVals) {
            Log.d(TAG, "onScooterDataRes:" + id + "," + Arrays.toString(strVals));
            mBleCallBk.onScooterDataRes(id, ret, strVals);
            return true;
        }

        @Override
        public boolean onScooterDataRes(int id, int ret, long[] longVals) {
            Log.d(TAG, "onScooterDataRes:" + id + "," + Arrays.toString(longVals));
            mBleCallBk.onScooterDataRes(id, ret, longVals);
            return true;
        }

        @Override
        public boolean onScooterDataRes(int id, int ret, byte[] byteVals) {
            Log.d(TAG, "onScooterDataRes:" + id + "," + Arrays.toString(byteVals));
            mBleCallBk.onScooterDataRes(id, ret, byteVals);
            return true;
        }

        //////Notification
        public boolean onNotification(int id, byte[] data) {
            // Exceptions thrown by the listener are caught and printed here, so they do not reach
            // the BLE thread.
            try {
                mBleCallBk.onNotification(id, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onChargerNotify(int key) {
            mBleCallBk.onChargerNotify(key);
            return true;
        }

        @Override
        public boolean onChargerCommandRes(int dataCmdID, int ret,
                                           String[] mErrs) {
            // mErrs may be null; the log prints "null" rather than calling Arrays.toString on it.
            // Listener exceptions are caught as in onNotification.
            try {
                Log.d(TAG, "onChargerCommandRes:" + dataCmdID + "," + ret + "," + (mErrs != null ? Arrays.toString(mErrs) : null));
                mBleCallBk.onChargerCommandRes(dataCmdID, ret, mErrs);
            } catch (Exception ex) {
                Log.d(TAG, "onChargerData:" + ex);
                ex.printStackTrace();
            }
            return true;
        }

    };

    public void setCallBk(IMainActCallBack _callBk) {
        mBleCallBk = _callBk;
    }

    /**
     * Installs a key in the thread. Any exception, including one from a null thread, is caught and
     * only printed, so a failed install gives no signal to the caller.
     */
    public void setKeyDevice(byte[] data) {
        Log.e("ER_LOG", "setKeyDevice");

        try {
            mBLEThd.setupKeyDevice(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DemoService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built with the application context, so the thread does not hold the service as its
        // context.
        mBLEThd = new ScooterBleThread(getApplicationContext(), "ScoterBLEThd");

        // The listener must be set before registration, so the first broadcast already has
        // somewhere to go.
        mBtStateReceiver.setStateBtCallBack(mIStateBtCallBack);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        iFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mBtStateReceiver, iFilter);
    }

    @Override
    public void onDestroy() {
        if (mBLEThd != null) {
            // Releasing, then clearing, the field makes initBLEThdData and the Bluetooth state
            // handler skip the thread after destruction.
            mBLEThd.releaseAll();
            mBLEThd = null;
        }
        unregisterReceiver(mBtStateReceiver);
    }

    public void startBle() {
        mBLEThd.startBle();
    }

    public void stopBle() {
        mBLEThd.stopBle();
    }

    public boolean isBleStart() {
        return mBLEThd.isBleStart();
    }

    public boolean isScooterConnected() {
        return mBLEThd.isScooterConnected();
    }

    /**
     * Any running token renewal is stopped before the new renew command is issued. The command
     * gets three strings in this order: the token, the scooter ID, then the server from Config.
     */
    public void doRenewChargerToken(String token) {
        Log.e("ER_LOG", "doRenewChargerToken");
        mBLEThd.stopRenewChargerToken();
        String[] sVals = {token, Config.Inst().ScooterId(), Config.Inst().GalmetiaServer()};
        mBLEThd.doChargerCommand(ScooterData.CHARGER_RENEW_TOKEN, sVals);
    }

    /**
     * The mac argument is only logged; the thread unpairs whatever device it was set up with.
     */
    public void unPair(String mac) {
        Log.e(TAG, "unPair:" + mac);
        mBLEThd.unPair();
    }

    public void opentrunk() {
        mBLEThd.openTrunk();
    }

    public void findMyScooter() {
        mBLEThd.findMyScooter();
    }

    /**
     * Each getter below only sends a request. The value arrives later through one of the
     * onScooterDataRes overloads.
     */
    public void getBatCap() {
        mBLEThd.getScooterData(ScooterData.GET_BATTERY_CAPACITY);
    }

    public void getBatDetailCap() {
        mBLEThd.getScooterData(ScooterData.GET_BATTERY_DETIAL_CAPACITY);
    }

    public void getTpmsData() {
        mBLEThd.getScooterData(ScooterData.GET_TPMS_DATA);
    }

    public void getTotalMileage() {
        mBLEThd.getScooterData(ScooterData.GET_TOTAL_MILEAGE);
    }

    public void getProximityStatus() {
        mBLEThd.getScooterData(ScooterData.GET_PROXIMITY_STATUS);
    }

    public void resetProximity() {
        mBLEThd.resetProximity();
    }

    public void lockWithHandlebarLock() {
        mBLEThd.lockWithHandlebarLock();
    }

    public void lock() {
        mBLEThd.lock();
    }

    public void unlock() {
        mBLEThd.unlock();
    }

    public void doPair() {
        Log.e("ER_LOG", "doPair");
        mBLEThd.doPair();
    }

    /**
     * The mac argument is ignored; the answer is the thread's pairing state for its configured
     * device.
     */
    public boolean isPair(String mac) {
        return mBLEThd.isPaired();
    }

    public void getScooterStatus() {
        mBLEThd.getScooterData(ScooterData.GET_SCOOTER_STATUS);
    }

    public void getChargerStatus() {
        Log.d("ER_LOG", " getChargerStatus");
        mBLEThd.doChargerCommand(ScooterData.CHARGER_STATUS, null);
    }

    public void getChargingInfo() {
        mBLEThd.doChargerCommand(ScooterData.CHARGER_CHARGING_INFO, null);
    }

    /**
     * Setters and getters below send a setting ID with its value. Results come back through
     * onSetSettingsRes or onGetSettingsRes.
     */
    public void setAutoUnLockByTrunk(long val) {
        mBLEThd.setSettings(ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK, val);
    }

    public void getAutoUnLockByTrunk() {
        mBLEThd.getSettings(ScooterData.SETTING_AUTO_UNLOCK_BY_TRUNK);
    }

    public void setAutoLockTimer(long val) {
        mBLEThd.setSettings(ScooterData.SETTING_AUTO_LOCK, val);
    }

    public void getAutoLockTimer() {
        mBLEThd.getSettings(ScooterData.SETTING_AUTO_LOCK);
    }

    public void setByPassMessage(byte[] byPass) {
        mBLEThd.setSettings(ScooterData.SETTING_BY_PASS_MESSAGE, byPass);
    }

    public void setReginLevel(long val) {
        mBLEThd.setSettings(ScooterData.SETTING_REGEN_LEVEL, val);
    }

    public void getReginLevel() {
        mBLEThd.getSettings(ScooterData.SETTING_REGEN_LEVEL);
    }

    public void setLowSpeedAlert(long val) {
        mBLEThd.setSettings(ScooterData.SETTING_LOW_SPEED_ALERT, val);
    }

    /**
     * Does nothing before onCreate or after onDestroy, when the thread is null. Otherwise it
     * points the thread at the scooter MAC from the given Config and registers the relay callback.
     */
    public void initBLEThdData(Config config) {
        if (mBLEThd == null) {
            Log.e(TAG, " initBLEThdData: skip (mBLEThd is null)");
            return;
        }
        mBLEThd.setup(config.ScooterMac(), mScooterBleCallBack, "partener-name");

        Log.e(TAG, " initBLEThdData: GDK_ver=" + mBLEThd.getVersionName()  + ", mac=" + config.ScooterMac());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myIBinder;
    }

    /**
     * Clients bind, call getService and cast the result to DemoService to reach the public
     * methods.
     */
    public class DemoBinder extends Binder {
        public Service getService() {
            return DemoService.this;
        }
    }

    private final DemoBinder myIBinder = new DemoBinder();

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent and
     * flags are not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void setColorMode(int data) {
        mBLEThd.setSettings(ScooterData.SETTING_COLOR_MODE, data);
    }

    public void setLightDelay(int val) {
        mBLEThd.setSettings(ScooterData.SETTING_LIGHT_DELAY, val);
    }

    public void setSafetyEnhanceMode(int val) {
        mBLEThd.setSettings(ScooterData.SETTING_SAFETY_ENHANCE_MODE, val);
    }

    public void getSafetyEnhanceMode() {
        mBLEThd.getSettings(ScooterData.SETTING_SAFETY_ENHANCE_MODE);
    }

    public void setHappyBirthday(long[] val) {
        mBLEThd.setSettings(ScooterData.SETTING_HAPPY_BIRTHDAY, val);
    }

    public void getHappyBirthday() {
        mBLEThd.getSettings(ScooterData.SETTING_HAPPY_BIRTHDAY);
    }

    /**
     * Sends six values: four fixed 100s, then the two arguments. For example, setColor(3, 7) sends
     * {100, 100, 100, 100, 3, 7}.
     */
    public void setColor(int data1, int data2) {
        long[] vals = {100, 100, 100, 100, data1, data2};
        mBLEThd.setSettings(ScooterData.SETTING_COLOR, vals);
    }

    public void getLowSpeedAlert() {
        mBLEThd.getSettings(ScooterData.SETTING_LOW_SPEED_ALERT);
    }

    public void setProximity(long data) {
        mBLEThd.setSettings(ScooterData.SETTING_PROXIMITY, data);
    }

    public void getProximity() {
        mBLEThd.getSettings(ScooterData.SETTING_PROXIMITY);
    }

    public void setTimebaseSilentMode(long[] val) {
        mBLEThd.setSettings(ScooterData.SETTING_TIMEBASE_SILENT_MODE, val);
    }

    public void getTimebaseSilentMode() {
        mBLEThd.getSettings(ScooterData.SETTING_TIMEBASE_SILENT_MODE);
    }

    public void setOverSpeed(long data) {
        mBLEThd.setSettings(ScooterData.SETTING_SPEED_LIMIT, data);
    }

    public void setBreathingLight(long val) {
        mBLEThd.setSettings(ScooterData.SETTING_BREATHING_LIGHT, val);
    }

    public void getBreathingLight() {
        mBLEThd.getSettings(ScooterData.SETTING_BREATHING_LIGHT);
    }

    public void setTurnSignalAutoOff(long val) {
        mBLEThd.setSettings(ScooterData.SETTING_TURN_SIGNAL_AUTO_OFF, val);
    }

    public void getTurnSignalAutoOff() {
        mBLEThd.getSettings(ScooterData.SETTING_TURN_SIGNAL_AUTO_OFF);
    }

    public void getOverSpeed() {
        mBLEThd.getSettings(ScooterData.SETTING_SPEED_LIMIT);
    }


    public void getColorMode() {
        mBLEThd.getSettings(ScooterData.SETTING_COLOR_MODE);
    }

    public void getLightDelay() {
        mBLEThd.getSettings(ScooterData.SETTING_LIGHT_DELAY);
    }

    public void getSettingColor() {
        mBLEThd.getSettings(ScooterData.SETTING_COLOR);
    }

    public void setHandleLock(int val) {
        mBLEThd.setSettings(ScooterData.SETTING_SPECIFIC_HANDLEBAR_LOCK, val);
    }

    public void getHandleLock() {
        mBLEThd.getSettings(ScooterData.SETTING_SPECIFIC_HANDLEBAR_LOCK);
    }

    public void setMotoQuickStart(int val) {
        mBLEThd.setSettings(ScooterData.SETTING_MOTO_QUICK_START, val);
    }

    public void getMotoQuickStart() {
        mBLEThd.getSettings(ScooterData.SETTING_MOTO_QUICK_START);
    }

    public void setWalkingMode(int val) {
        mBLEThd.setSettings(ScooterData.SETTING_WALKING_MODE, val);
    }

    public void getWalkingMode() {
        mBLEThd.getSettings(ScooterData.SETTING_WALKING_MODE);
    }

    public void setEscortMode(int val) {
        mBLEThd.setSettings(ScooterData.SETTING_ESCORT_MODE, val);
    }

    public void getEscortMode() {
        mBLEThd.getSettings(ScooterData.SETTING_ESCORT_MODE);
    }

    /**
     * The only setter that returns the thread's boolean result to the caller.
     */
    public boolean setSoundPattern(SetSettingsParameter[] data) {
        return mBLEThd.setSettings(ScooterData.SETTING_SOUND_PATTERN, data);
    }

    public void setSmartWetMode(int val) {
        mBLEThd.setSettings(ScooterData.SETTING_SMART_WET_MODE, val);
    }

    /**
     * First step of the key change. The random number it requests is handled in onScooterDataRes,
     * which then sends the new key.
     */
    public void changeKey() {
        Log.e("ER_LOG", "changeKey");
        mBLEThd.getScooterData(ScooterData.GET_CHANGE_KEY_RANDOM_NUMBER_FROM_SCOOTER);
    }

    public void getErrors() {
        mBLEThd.getScooterData(ScooterData.GET_SCOOTER_ERRORS);
    }

    /**
     * Packs the two thresholds into a two-element array in argument order, for example (30, 40)
     * becomes {30, 40}.
     */
    public void setTPMSThreshold(int val, int val2) {
        long[] vals = {val, val2};
        mBLEThd.setSettings(ScooterData.SETTING_TIRE_PRESSURE_THRESHOLD, vals);
    }

    public void getTPMSThreshold() {
        mBLEThd.getSettings(ScooterData.SETTING_TIRE_PRESSURE_THRESHOLD);
    }
}
