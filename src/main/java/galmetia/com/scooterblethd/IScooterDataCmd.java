/*
 * Commands the app sends to the scooter: setup with a MAC address and a callback, starting and
 * stopping Bluetooth, pairing, lock and unlock, settings reads and writes, data requests and
 * charger commands. Each one returns a boolean. The IScooterDataCmdCallBack given to setup has a
 * result method for most of these.
 */
package galmetia.com.scooterblethd;

public interface IScooterDataCmd {
    boolean setup(String mac, IScooterDataCmdCallBack cb, String prev_mac);
    boolean startBle();
    boolean stopBle();
    boolean releaseAll();
    boolean isBleStart();
    String getVersionName();
    boolean isPaired();
    boolean isScooterConnected();
    boolean unPair();
    boolean doPair();
    boolean stopRenewChargerToken();
    boolean setupKeyDevice(byte[] keyDevice);
    boolean getScooterData(int cmdId);
    boolean setScooterChangeKey(int param, byte[] data, byte[] keyDevice);
    boolean setSettings(int param, long data);
    boolean setSettings(int param, byte[] data);
    boolean setSettings(int param, long[] data);
    boolean setSettings(int param, SetSettingsParameter[] data);
    boolean lock();
    boolean unlock();
    boolean lockWithHandlebarLock();
    boolean openTrunk();
    boolean resetProximity();
    boolean findMyScooter();
    boolean getSettings(int param);
    boolean doChargerCommand(int cmdid, String[] dat);
}
