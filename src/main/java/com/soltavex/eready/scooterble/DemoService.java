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
import galmetia.com.scooterblethd.SetSettingsParameter;
import galmetia.com.scooterblethd.SetSettingsResult;

import java.util.Arrays;
import java.util.UUID;

/**
 * Bound service that owns the ScooterBleThread, relays its callbacks to the listener given in
 * setCallBk, and follows Bluetooth adapter broadcasts. Most methods use mBLEThd without a null
 * check, so call them only between onCreate and onDestroy.
 */
public class DemoService extends Service {
    protected static final String TAG = "DemoService";

    protected ScooterBleThread mBLEThd = null;
    protected IMainActCallBack mBleCallBk;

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
                // The -1 default covers a missing extra; the value is only logged.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                Log.e(TAG, "[Bt] Service receiver action - ACTION_BOND_STATE_CHANGED, bondState=" + bondState);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Log.e(TAG, "[Bt] Service receiver action - ACTION_STATE_CHANGED, state=" + state);
                // Stops the thread while the adapter is still turning off, before the radio is
                // gone.
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (mBLEThd != null) {
                        Log.e(TAG, "[Bt] stopBle - STATE_TURNING_OFF, state=" + state);
                        mBLEThd.stopBle();
                    }

                } else if (state == BluetoothAdapter.STATE_ON) {
                    // On adapter on, only a thread that reports a paired scooter is restarted; an
                    // unpaired one stays stopped until startBle is called.
                    if (mBLEThd != null && mBLEThd.isPaired()) {
                        Log.e(TAG, "[Bt] startBLE - STATE_ON, state=" + state);
                        mBLEThd.startBle();
                    }
                }
            }
        }
    };

    /**
     * Relays each thread event to mBleCallBk. Connection, pair and data events return true;
     * settings and command results return false.
     */
    protected IScooterDataCmdCallBack mScooterBleCallBack = new IScooterDataCmdCallBack() {

        // Holds the server reply from the 181 step so the 182 result can store its TmpKey. It is
        // kept across calls, so a later 182 success uses the last reply fetched.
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

        public boolean onScooterCommandRes(int dataCmdID, int ret) {

            // 182: change-key command finished
            if (182 == dataCmdID && ret == 0) {
                Config.Inst().setKeyDevice(keyExtData.TmpKey);
                setKeyDevice(Config.Inst().mKeyDevice);
            }
            mBleCallBk.onScooterCommandRes(dataCmdID, ret);
            return false;
        }

        public boolean onScooterDataRes(int id, int ret, byte[][] mVals) {
            // 181: random data for the change-key request
            if (id == 181) {
                Log.d(TAG, "change_key_get_random_number=" + Arrays.toString(mVals));
                // The thread delivers the encrypted key data at index 0 and the random bytes at
                // index 1.
                byte[] encKeyData = mVals[0];
                byte[] randData = mVals[1];
                // The web call runs inside this callback. UUID.fromString throws
                // IllegalArgumentException if the stored ScooterId is not a valid UUID string.
                keyExtData = WebApi.Inst().getKey(Config.Inst().OemSever(),
                        Config.Inst().AuthorizationToken(),
                        UUID.fromString(Config.Inst().ScooterId()), encKeyData, randData);
                // With no reply, no change-key command is sent, but the data is still forwarded
                // below.
                if (null != keyExtData) {
                    Log.d(TAG, "setScooterChangeKey:" + mBLEThd.setScooterChangeKey(182, keyExtData.EncryptedKeyData, keyExtData.TmpKey));
                }
            } else {
                Log.d(TAG, "onDataByteArrs:" + id + "," + Arrays.toString(mVals));
            }
            // Forwarded for every id, including 181.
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
            // Exceptions from the listener are caught here so they do not reach the thread that
            // delivered the notification.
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
            // As in onNotification, listener exceptions are logged and kept from the caller.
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
     * Errors from setupKeyDevice are only printed and never rethrown, so a failed key setup is
     * silent to callers.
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
        // The thread is created here, not in the constructor, because getApplicationContext is
        // only usable once the service is created.
        mBLEThd = new ScooterBleThread(getApplicationContext(), "ScoterBLEThd");

        // The callback is attached before registering so the first broadcast already has a target.
        mBtStateReceiver.setStateBtCallBack(mIStateBtCallBack);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        iFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mBtStateReceiver, iFilter);
    }

    /**
     * Nulling mBLEThd makes the receiver's null checks skip any broadcast that arrives before
     * unregisterReceiver.
     */
    @Override
    public void onDestroy() {
        if (mBLEThd != null) {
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
     * Any running token renewal is stopped before command 3005 is sent with the token, scooter id
     * and server.
     */
    public void doRenewChargerToken(String token) {
        Log.e("ER_LOG", "doRenewChargerToken");
        mBLEThd.stopRenewChargerToken();
        String[] sVals = {token, Config.Inst().ScooterId(), Config.Inst().GalmetiaServer()};
        mBLEThd.doChargerCommand(3005, sVals);
    }

    /**
     * The mac is only logged; the thread unpairs the scooter it was set up with.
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

    public void getBatCap() {
        mBLEThd.getScooterData(1000);
    }

    public void getBatDetailCap() {
        mBLEThd.getScooterData(1100);
    }

    public void getTpmsData() {
        mBLEThd.getScooterData(1006);
    }

    public void getTotalMileage() {
        mBLEThd.getScooterData(1002);
    }

    public void getProximityStatus() {
        mBLEThd.getScooterData(1016);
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
     * The mac is ignored; the answer is for the thread's configured scooter.
     */
    public boolean isPair(String mac) {
        return mBLEThd.isPaired();
    }

    public void getScooterStatus() {
        mBLEThd.getScooterData(1005);
    }

    public void getChargerStatus() {
        Log.d("ER_LOG", " getChargerStatus");
        mBLEThd.doChargerCommand(3004, null);
    }

    public void getChargingInfo() {
        mBLEThd.doChargerCommand(3003, null);
    }

    public void setAutoUnLockByTrunk(long val) {
        mBLEThd.setSettings(2020, val);
    }

    public void getAutoUnLockByTrunk() {
        mBLEThd.getSettings(2020);
    }

    public void setAutoLockTimer(long val) {
        mBLEThd.setSettings(2017, val);
    }

    public void getAutoLockTimer() {
        mBLEThd.getSettings(2017);
    }

    public void setByPassMessage(byte[] byPass) {
        mBLEThd.setSettings(2031, byPass);
    }

    public void setReginLevel(long val) {
        mBLEThd.setSettings(2012, val);
    }

    public void getReginLevel() {
        mBLEThd.getSettings(2012);
    }

    public void setLowSpeedAlert(long val) {
        mBLEThd.setSettings(2010, val);
    }

    /**
     * Does nothing before onCreate or after onDestroy. Otherwise it binds the thread to the
     * configured scooter MAC and to this service's callback.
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
     * getService returns the Service type, so callers cast it to DemoService.
     */
    public class DemoBinder extends Binder {
        public Service getService() {
            return DemoService.this;
        }
    }

    private final DemoBinder myIBinder = new DemoBinder();

    /**
     * START_STICKY has the system recreate the service after it is killed; the intent is not used.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void setColorMode(int data) {
        mBLEThd.setSettings(2007, data);
    }

    public void setLightDelay(int val) {
        mBLEThd.setSettings(2000, val);
    }

    public void setSafetyEnhanceMode(int val) {
        mBLEThd.setSettings(2028, val);
    }

    public void getSafetyEnhanceMode() {
        mBLEThd.getSettings(2028);
    }

    public void setHappyBirthday(long[] val) {
        mBLEThd.setSettings(2130, val);
    }

    public void getHappyBirthday() {
        mBLEThd.getSettings(2130);
    }

    public void setColor(int data1, int data2) {
        // The first four values are fixed at 100 and the caller's two follow, e.g. setColor(3, 7)
        // sends {100, 100, 100, 100, 3, 7}.
        long[] vals = {100, 100, 100, 100, data1, data2};
        mBLEThd.setSettings(2006, vals);
    }

    public void getLowSpeedAlert() {
        mBLEThd.getSettings(2010);
    }

    public void setProximity(long data) {
        mBLEThd.setSettings(2025, data);
    }

    public void getProximity() {
        mBLEThd.getSettings(2025);
    }

    public void setTimebaseSilentMode(long[] val) {
        mBLEThd.setSettings(2027, val);
    }

    public void getTimebaseSilentMode() {
        mBLEThd.getSettings(2027);
    }

    public void setOverSpeed(long data) {
        mBLEThd.setSettings(2002, data);
    }

    public void setBreathingLight(long val) {
        mBLEThd.setSettings(2008, val);
    }

    public void getBreathingLight() {
        mBLEThd.getSettings(2008);
    }

    public void setTurnSignalAutoOff(long val) {
        mBLEThd.setSettings(2135, val);
    }

    public void getTurnSignalAutoOff() {
        mBLEThd.getSettings(2135);
    }

    public void getOverSpeed() {
        mBLEThd.getSettings(2002);
    }


    public void getColorMode() {
        mBLEThd.getSettings(2007);
    }

    public void getLightDelay() {
        mBLEThd.getSettings(2000);
    }

    public void getSettingColor() {
        mBLEThd.getSettings(2006);
    }

    public void setHandleLock(int val) {
        mBLEThd.setSettings(2134, val);
    }

    public void getHandleLock() {
        mBLEThd.getSettings(2134);
    }

    public void setMotoQuickStart(int val) {
        mBLEThd.setSettings(2039, val);
    }

    public void getMotoQuickStart() {
        mBLEThd.getSettings(2039);
    }

    public void setWalkingMode(int val) {
        mBLEThd.setSettings(2034, val);
    }

    public void getWalkingMode() {
        mBLEThd.getSettings(2034);
    }

    public void setEscortMode(int val) {
        mBLEThd.setSettings(2049, val);
    }

    public void getEscortMode() {
        mBLEThd.getSettings(2049);
    }

    /**
     * The only setter here that returns the result of setSettings.
     */
    public boolean setSoundPattern(SetSettingsParameter[] data) {
        return mBLEThd.setSettings(2128, data);
    }

    public void setSmartWetMode(int val) {
        mBLEThd.setSettings(2133, val);
    }

    public void changeKey() {
        Log.e("ER_LOG", "changeKey");
        mBLEThd.getScooterData(181);
    }

    public void getErrors() {
        mBLEThd.getScooterData(161);
    }

    public void setTPMSThreshold(int val, int val2) {
        // Both ints are widened to long, in the order threshold val, then val2.
        long[] vals = {val, val2};
        mBLEThd.setSettings(2021, vals);
    }

    public void getTPMSThreshold() {
        mBLEThd.getSettings(2021);
    }
}
