package galmetia.com.scooterblethd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Bonds with the scooter on the caller's thread, waiting up to 30 s for the bond.
 */
class ScooterPairer {
    private volatile boolean pairing = false;
    private volatile boolean doStopPair = false;

    boolean isPairing() {
        return pairing;
    }

    void setDoStopPair(boolean stop) {
        doStopPair = stop;
    }

    /**
     * True once the scooter is bonded. False when createBond is refused, when the bond falls back
     * to none after bonding began, on stop request or on timeout; the last two cancel the bond.
     */
    boolean doScooterPair(String mac, IScooterDataCmdCallBack callback) {
        pairing = true;
        doStopPair = false;
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            if (!device.createBond()) {
                LogUtil.logError("ScooterPairer doScooterPair: createBond is false " + mac);
                return false;
            }
            boolean bonding = false;
            for (int i = 0; i < 300; i++) {
                if (BluetoothHelper.isPaired(mac)) {
                    return true;
                }
                int state = device.getBondState();
                if (state == BluetoothDevice.BOND_BONDING) {
                    bonding = true;
                } else if (bonding && state == BluetoothDevice.BOND_NONE) {
                    LogUtil.logError("ScooterPairer doScooterPair: bond failed " + mac);
                    return false;
                }
                if (doStopPair) {
                    break;
                }
                Thread.sleep(100);
            }
            LogUtil.logError("ScooterPairer doScooterPair: stopped or timeout " + mac);
            BluetoothHelper.cancelBond(mac);
        } catch (Exception x) {
            LogUtil.logError("ScooterPairer doScooterPair:" + x + "," + LogUtil.stackTraceToString(x));
        } finally {
            pairing = false;
        }
        return false;
    }
}
