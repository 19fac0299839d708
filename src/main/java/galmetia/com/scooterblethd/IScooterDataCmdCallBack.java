/*
 * Receives events and results from the scooter link: connect and disconnect, the pairing result,
 * command and settings results, data replies, notifications and charger events. Several methods
 * are overloaded by value type, so one reply id may arrive as strings, longs, bytes or byte
 * arrays. Each method returns a boolean.
 */
package galmetia.com.scooterblethd;

public interface IScooterDataCmdCallBack {
    boolean onConnect();
    boolean onDisConnect();
    boolean onSetSettingsRes(int dataID, int res);
    boolean onSetSettingsRes(int dataID, int res, SetSettingsResult result);
    boolean onGetSettingsRes(int dataID, int res, String[] mVals);
    boolean onGetSettingsRes(int dataID, int res, long[] mVals);
    boolean onPairRes(int res_code);
    boolean onScooterCommandRes(int dataCmdID, int ret);
    boolean onScooterDataRes(int id, int ret, byte[][] mVals);
    boolean onScooterDataRes(int id, int ret, String[] strVals);
    boolean onScooterDataRes(int id, int ret, long[] longVals);
    boolean onScooterDataRes(int id, int ret, byte[] byteVals);
    boolean onNotification(int id, byte[] data);
    boolean onChargerNotify(int key);
    boolean onChargerCommandRes(int dataCmdID, int ret, String[] mErrs);
}
