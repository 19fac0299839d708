/*
 * Static Bluetooth helpers built on the default BluetoothAdapter. They check whether a MAC address
 * is bonded, check whether Bluetooth is off, and remove or cancel a bond. Removing and cancelling
 * call BluetoothDevice's removeBond and cancelBondProcess through reflection, because those
 * methods are not part of its public API. Every method except isBluetoothOff catches and logs its
 * own exceptions, so the caller gets a default result instead of a throw.
 */
package galmetia.com.scooterblethd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothHelper {
    /**
     * remove bond device from system
     */
    protected static void removeBondDevice(BluetoothDevice bd) {
        try {
            LogUtil.logInfo("[BTHelper] removeBond mac=" + bd.getAddress());
            // Reflection looks up a public no-argument removeBond on the runtime class. If it is
            // absent, getMethod throws NoSuchMethodException, which is logged and swallowed.
            Class btDevice = bd.getClass();
            Method m = btDevice.getMethod("removeBond");
            m.invoke(bd);
        } catch (Exception e) {
            LogUtil.logError("[BTHelper]:removeBond: bd=" + bd);
            LogUtil.logError("[BTHelper]:removeBond:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * Returns true only when the address is bonded. A null or empty address, a missing adapter and
     * any exception all give false.
     */
    protected static boolean isPaired(String mac) {
        boolean ret = false;
        try {
            if (null == mac) {
                LogUtil.logDebug("[BTHelper]:isPaired: mac is null");
                return ret;
            }

            if (0 >= mac.length()) {
                LogUtil.logDebug("[BTHelper]:isPaired: mac len is 0");
                return ret;
            }

            BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == bAdapter) {
                LogUtil.logDebug("[BTHelper]:isPaired: ba is null");
                return ret;
            }

            // First pass compares against every bonded device while ignoring case, so a lower-case
            // address still matches.
            Set<BluetoothDevice> deviceSet = bAdapter.getBondedDevices();
            if (null != deviceSet) {
                for (BluetoothDevice d : deviceSet) {
                    if (mac.equalsIgnoreCase(d.getAddress())) {
                        ret = true;
                        LogUtil.logInfo("[BTHelper]:isPaired: true:" + mac);
                        return ret;
                    }
                }
            }

            // This fallback runs when the bonded set is null or has no match: the device is
            // fetched from the adapter and its bond state is tested directly. getRemoteDevice
            // throws IllegalArgumentException on a malformed address, which the catch turns into
            // false.
            BluetoothDevice device = bAdapter.getRemoteDevice(mac);
            int state = device.getBondState();
            ret = (state == BluetoothDevice.BOND_BONDED);
            LogUtil.logDebug("[BTHelper]:isPaired: bond state:" + state + "," + ret);
            return ret;
        } catch (Exception e) {
            LogUtil.logError("[BTHelper]:isPaired:" + mac);
            LogUtil.logError("[BTHelper]:isPaired:" + e + "," + LogUtil.stackTraceToString(e));
            return ret;
        }
    }

    /**
     * remove bond device from system
     */
    protected static void removeBondByMac(String mac) {
        // Unlike removeBondDevice, this builds the device from the MAC and also catches Error. A
        // failure at any step, including a missing adapter, is only logged.
        try {
            BluetoothDevice bd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            Class btDevice = bd.getClass();
            Method m = btDevice.getMethod("removeBond");
            m.invoke(bd);
        } catch (Exception e) {
            LogUtil.logError("[BTHelper]:removeBond:" + mac);
            LogUtil.logError("[BTHelper]:removeBond:" + e + "," + LogUtil.stackTraceToString(e));
        } catch (Error e) {
            LogUtil.logError("[BTHelper]:removeBond:" + mac);
            LogUtil.logError("[BTHelper]:removeBond:" + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    protected static void cancelBond(String mac) {
        try {
            // Both this line and the failure message go through logInfo and logDebug, whose bodies
            // are empty, so a failed cancel leaves nothing in the log.
            LogUtil.logInfo("[BTHelper] cancelBond mac=" + mac);
            BluetoothDevice bd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            Class btDevice = bd.getClass();
            Method m = btDevice.getMethod("cancelBondProcess");
            m.invoke(bd);
        } catch (Exception e) {
            LogUtil.logDebug("[BTHelper] cancelBond fail. " + e + "," + LogUtil.stackTraceToString(e));
        }
    }

    /**
     * check bluetooth status is not on.
     *
     * @return true if bluetooth is OFF
     */
    public static boolean isBluetoothOff() {
        // A device with no Bluetooth adapter is treated the same as one with Bluetooth disabled.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        // no Bluetooth adapter
        if (btAdapter == null) {
            return true;
        }

        if (!btAdapter.isEnabled()) {
            return true;
        }

        return false;
    }
}
