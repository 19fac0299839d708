package galmetia.com.scooterblethd;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

/**
 * Advertising result of ScooterBleThread. A failed start clears bleAdvertising and asks the looper
 * to advertise again (1014) a second later.
 */
class AdvertiseHandler extends AdvertiseCallback {
    private final ScooterBleThread thread;

    AdvertiseHandler(ScooterBleThread thread) {
        this.thread = thread;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        LogUtil.logInfo("BleThd onStartSuccess: " + settingsInEffect);
    }

    @Override
    public void onStartFailure(int errorCode) {
        LogUtil.logError("BleThd onStartFailure: errorCode=" + errorCode);
        thread.bleAdvertising = false;
        thread.mHandler.sendEmptyMessageDelayed(1014, 1000);
    }
}
