/*
 * Implements IScooterDataCmdCallBack by turning each callback into one line of text on a
 * thread-safe queue and returning true. The callbacks run on the BLE thread while the test thread
 * reads the lines in order through next. The overloads share prefixes such as "data id ret" and
 * "get id res", so tests tell them apart by how the values are printed.
 */
package galmetia.com.scooterblethd;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Records each callback as one line of text. */
class RecordingCallback implements IScooterDataCmdCallBack {
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    private boolean add(String s) {
        events.add(s);
        return true;
    }

    String next() throws InterruptedException {
        // Waits up to five seconds and returns null on timeout, so a missing event fails an
        // assertion instead of hanging the test.
        return events.poll(5, TimeUnit.SECONDS);
    }

    public boolean onConnect() { return add("connect"); }
    public boolean onDisConnect() { return add("disconnect"); }
    public boolean onSetSettingsRes(int id, int res) { return add("set " + id + " " + res); }
    public boolean onSetSettingsRes(int id, int res, SetSettingsResult r) {
        // A null result leaves out the index/count suffix, so the line then matches the
        // two-argument overload.
        return add("set " + id + " " + res + (r == null ? "" : " " + r.index + "/" + r.count));
    }
    public boolean onGetSettingsRes(int id, int res, String[] v) { return add("get " + id + " " + res + " " + Arrays.toString(v)); }
    public boolean onGetSettingsRes(int id, int res, long[] v) { return add("get " + id + " " + res + " " + Arrays.toString(v)); }
    public boolean onPairRes(int res) { return add("pair " + res); }
    public boolean onScooterCommandRes(int id, int ret) { return add("command " + id + " " + ret); }
    /**
     * deepToString prints each inner byte array, whereas the single byte[] overload prints one
     * flat list.
     */
    public boolean onScooterDataRes(int id, int ret, byte[][] v) { return add("data " + id + " " + ret + " " + Arrays.deepToString(v)); }
    public boolean onScooterDataRes(int id, int ret, String[] v) { return add("data " + id + " " + ret + " " + Arrays.toString(v)); }
    public boolean onScooterDataRes(int id, int ret, long[] v) { return add("data " + id + " " + ret + " " + Arrays.toString(v)); }
    public boolean onScooterDataRes(int id, int ret, byte[] v) { return add("data " + id + " " + ret + " " + Arrays.toString(v)); }
    public boolean onNotification(int id, byte[] d) { return add("notify " + id + " " + Arrays.toString(d)); }
    /**
     * Both charger callbacks start with "charger"; a notification has only the key after it, while
     * a command result has id, ret and values.
     */
    public boolean onChargerNotify(int key) { return add("charger " + key); }
    public boolean onChargerCommandRes(int id, int ret, String[] v) { return add("charger " + id + " " + ret + " " + Arrays.toString(v)); }
}
