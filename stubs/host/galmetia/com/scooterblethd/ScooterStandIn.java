// Stands in for the scooter, a BLE device these machines lack: under Robolectric it connects as the
// central to the app's GATT server, writes its frames to RX in 20-byte chunks, hears the phone's TX
// notifications through the Gatt shadow below (register it with @Config(shadows = ...)), and answers
// each command from its own state on its own thread.
package galmetia.com.scooterblethd;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import standin.BackendServer;

/**
 * Keeps one scooter's state and drives it from the app's BLE traffic: the Gatt shadow hands each
 * TX notification to the live instance in current, fromPhone joins chunks into frames by their
 * length field, drops any frame whose bytes do not sum to zero, and handle answers by sending
 * frames as write requests to RX. Every reply is built and sent on the single executor, so state
 * changes happen in order. The constructor clears servers and sets current, so it must run before
 * the app adds its GATT service, or connect finds no server. After connect, challenge must be
 * called, since every command except B1, B5 and B6 is ignored until B1 matches.
 */
public class ScooterStandIn {
    static final UUID RX = UUID.fromString("4C6ADB3F-D59E-4205-B691-C915B8274B46");
    static final byte[] ACK = {(byte) 0x90, (byte) 0xA9, 8, 0, 0, 0, 3, (byte) 0xBC};
    static final Map<UUID, BluetoothGattServer> servers = new ConcurrentHashMap<>();
    static volatile ScooterStandIn current;

    /** The phone's GATT server: remembers each server by its service and hands TX notifications to the scooter. */
    @Implements(BluetoothGattServer.class)
    public static class Gatt extends ShadowBluetoothGattServer {
        @RealObject
        BluetoothGattServer real;

        @Implementation
        protected boolean addService(BluetoothGattService service) {
            servers.put(service.getUuid(), real);
            return super.addService(service);
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic c, boolean confirm) {
            ScooterStandIn s = current;
            byte[] v = c.getValue().clone();
            if (s != null && s.device.equals(device)) {
                s.run(() -> s.fromPhone(v));
            }
            // Always returns true, even when no instance is current or the device differs, unlike
            // Android, whose BluetoothGattServer returns false when the notification could not be
            // sent.
            return true;
        }
    }

    public final BluetoothDevice device;
    public final String id;
    final UUID service;
    final ExecutorService thread = Executors.newSingleThreadExecutor();
    final SecureRandom random = new SecureRandom();
    BluetoothGattServer server;
    BluetoothGattCharacteristic rx;
    byte[] in = new byte[0];
    int requestId;

    // The scooter's state.
    public volatile boolean authenticated, locked = true, handlebarLocked, trunkOpen, finding, charger, chargerNotifyAcked;
    public volatile byte[] key;
    public volatile byte[] chargerToken = new byte[32];
    public final UUID[] batteries = {UUID.fromString("b1000000-0000-4000-8000-000000000001"),
            UUID.fromString("b1000000-0000-4000-8000-000000000002")};
    public final int[] levels = {57, 84};
    public int mileage = 15204;
    public int proximity = 1;
    /** front status, front pressure, rear status, rear pressure; pressures in 0.1 psi, status bit 0 low, bit 1 high. */
    public final int[] tpms = {0, 330, 1, 345};
    /** type, code, UTC seconds. */
    public final List<int[]> errors = new ArrayList<>(Arrays.asList(new int[]{5, 200, 1750420800}, new int[]{80, 101, 1750424400}));
    /** setting type -> the bytes after the type of the last accepted set frame. */
    public final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
    public byte[] byPass;
    public final List<UUID> patterns = new CopyOnWriteArrayList<>();
    byte[] challenge, keyRand, chargeA, chargeB, exchange;

    public ScooterStandIn(String mac, String id) {
        this.id = id;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        service = UUID.fromString("351AAF0F-0300-0000-0000-" + mac.replace(":", ""));
        key = BackendServer.scooterKey(id);
        servers.clear();
        current = this;
    }

    /** Lets the phone bond with the scooter. */
    public void pairingMode() {
        shadowOf(device).setCreatedBond(true);
    }

    /** Connects to the phone's open GATT server that offers this scooter's service. */
    public boolean connect() {
        BluetoothGattServer s = servers.get(service);
        if (s == null || shadowOf(s).isClosed()) {
            return false;
        }
        server = s;
        rx = s.getService(service).getCharacteristic(RX);
        authenticated = false;
        run(() -> {
            in = new byte[0];
            shadowOf(server).notifyConnection(device);
        });
        return true;
    }

    /**
     * Sends a fresh challenge (once the phone has the link up); commands other than the key
     * change are answered only after the phone's answer matched SHA-256(key | challenge | template).
     */
    public void challenge() {
        authenticated = false;
        run(() -> {
            challenge = bytes(16);
            send(0xB0, challenge);
        });
    }

    /** Plugs the charger in or out and tells the phone. */
    public void plugCharger(boolean plugged) {
        run(() -> {
            charger = plugged;
            send(0xC8, plugged ? 1 : 0);
        });
    }

    public void close() {
        current = null;
        thread.shutdownNow();
    }

    public void run(Runnable r) {
        thread.execute(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /** One TX chunk: acknowledged at once, joined into frames by their length field. */
    void fromPhone(byte[] chunk) {
        write(ACK);
        byte[] b = Arrays.copyOf(in, in.length + chunk.length);
        System.arraycopy(chunk, 0, b, in.length, chunk.length);
        while (b.length >= 6) {
            int len = ByteBuffer.wrap(b, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (b[0] != (byte) 0x90 || len < 7) {
                b = new byte[0];
            } else if (b.length >= len) {
                int sum = 0;
                for (int i = 0; i < len; i++) {
                    sum += b[i];
                }
                if ((sum & 255) == 0) {
                    handle(b[1] & 255, Arrays.copyOfRange(b, 6, len - 1));
                }
                b = Arrays.copyOfRange(b, len, b.length);
                continue;
            }
            break;
        }
        in = b;
    }

    void handle(int cmd, byte[] b) {
        if (cmd == 0xB1) {
            authenticated = Arrays.equals(b, sha256(key, challenge, DefaultPacket.template));
            if (!authenticated) {
                shadowOf(server).notifyDisconnection(device);
            }
        } else if (cmd == 0xB5) {
            keyRand = bytes(64);
            send(0xB5, keyRand);
        } else if (cmd == 0xB6) {
            boolean ok = keyRand != null && BackendServer.changeKey(id, keyRand, b);
            if (ok) {
                key = BackendServer.scooterKey(id);
                challenge();
            }
            send(0xB6, ok ? 0 : 1);
        } else if (!authenticated) {
            return;
        } else if (cmd == 0xB4) {
            command(b[0]);
        } else if (cmd == 0xA2) {
            info(b[0]);
        } else if (cmd == 0xA1) {
            Out o = new Out().b(errors.size());
            for (int[] e : errors) {
                o.b(e[0]).b(e[1]).le(e[2]);
            }
            send(0xA5, o.get());
        } else if (cmd == 0xA0) {
            send(0xA4, new Out().b(b[0]).add(settings.getOrDefault(b[0] & 255, new byte[4 + size(b[0] & 255)])).get());
        } else if (cmd == 0xA3) {
            set(b[0] & 255, Arrays.copyOfRange(b, 1, b.length));
        } else if (cmd == 0xCB) {
            exchange = bytes(40);
            for (int seq = 0; seq < 2; seq++) {
                send(0xCB, new Out().b(0).b(0).b(2).b(seq).b(40).b(0).add(Arrays.copyOfRange(exchange, seq * 20, seq * 20 + 20)).get());
            }
        } else if (cmd == 0xC7) {
            chargeA = bytes(32);
            chargeB = bytes(32);
            send(0xC7, new Out().add(chargeA).add(chargeB).add(BackendServer.hmac(key, chargeA, chargeB, exchange)).get());
        } else if (cmd == 0xC9) {
            send(0xC9, Arrays.equals(b, BackendServer.hmac(key, chargeB)) ? 0 : 1);
        } else if (cmd == 0xC8) {
            chargerNotifyAcked = true;
        } else if (cmd == 0xCA) {
            byte[] mask = BackendServer.hmac(key, chargeA);
            byte[] token = new byte[32];
            for (int i = 0; i < 32; i++) {
                token[i] = (byte) (b[i] ^ mask[i]);
            }
            chargerToken = token;
            send(0xCA, 0);
        }
    }

    void command(int type) {
        if (type == 0) {
            locked = true;
        } else if (type == 1) {
            locked = false;
            handlebarLocked = false;
        } else if (type == 14) {
            locked = true;
            handlebarLocked = true;
        } else if (type == 2) {
            trunkOpen = true;
        } else if (type == 6) {
            proximity = 0;
        } else if (type == 7) {
            finding = true;
        }
    }

    /** Status bits: 1 unlocked, 2 handlebar locked, 4 trunk open, 8 finding (beeping). */
    public int status() {
        return (locked ? 0 : 1) | (handlebarLocked ? 2 : 0) | (trunkOpen ? 4 : 0) | (finding ? 8 : 0);
    }

    void info(int type) {
        Out o = new Out().b(type);
        if (type == 0) {
            o.b(batteries.length);
            for (int i = 0; i < batteries.length; i++) {
                o.add(ScooterPacketHelper.uuidToBytes(batteries[i])).b(levels[i]);
            }
        } else if (type == 2) {
            o.le(mileage);
        } else if (type == 5) {
            o.b(status());
        } else if (type == 6) {
            o.b(tpms[0]).le2(tpms[1]).b(0).b(tpms[2]).le2(tpms[3]).b(0);
        } else if (type == 16) {
            o.b(proximity);
        } else if (type == 11) {
            o.b(charger ? 1 : 0).b(charger ? 1 : 0).b(trunkOpen ? 1 : 0);
        } else if (type == 14) {
            int level = (levels[0] + levels[1]) / 2;
            int[] last = errors.isEmpty() ? new int[3] : errors.get(errors.size() - 1);
            o.b(level).b(level).b(charger && level < 100 ? 1 : 0).le2(0).b(errors.size()).b(last[0]).b(last[1]).le(last[2]);
        } else {
            return;
        }
        send(0xA6, o.get());
    }

    /** Accepts a setting, or a sound pattern (type 128), only while locked; answers status 0 or 1. */
    void set(int type, byte[] v) {
        boolean ok = locked;
        if (ok && type == 128) {
            ByteBuffer p = ByteBuffer.wrap(v, 7, 16);
            patterns.add(new UUID(p.getLong(), p.getLong()));
        } else if (ok && type == 31) {
            byPass = Arrays.copyOfRange(v, 4, v.length);
        } else if (ok) {
            settings.put(type, v);
        }
        send(0xA7, type, ok ? 0 : 1, 0);
    }

    static int size(int type) {
        return type == 6 ? 12 : type == 27 ? 5 : type == 21 ? 4 : type == 130 ? 3 : 1;
    }

    void send(int cmd, int... body) {
        byte[] b = new byte[body.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) body[i];
        }
        send(cmd, b);
    }

    /** One frame 90 | cmd | LE32 length | body | checksum, written to RX in 20-byte chunks. */
    void send(int cmd, byte[] body) {
        byte[] f = new Out().b(0x90).b(cmd).le(body.length + 7).add(body).b(0).get();
        int sum = 0;
        for (byte x : f) {
            sum += x;
        }
        f[f.length - 1] = (byte) -sum;
        for (int o = 0; o < f.length; o += 20) {
            write(Arrays.copyOfRange(f, o, Math.min(f.length, o + 20)));
        }
    }

    void write(byte[] chunk) {
        shadowOf(server).notifyOnCharacteristicWriteRequest(device, requestId++, rx, false, false, 0, chunk);
    }

    byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) {
                md.update(p);
            }
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static class Out extends ByteArrayOutputStream {
        Out b(int v) {
            write(v);
            return this;
        }

        Out le2(int v) {
            return b(v).b(v >> 8);
        }

        Out le(int v) {
            return le2(v).le2(v >> 16);
        }

        Out add(byte[] v) {
            write(v, 0, v.length);
            return this;
        }

        byte[] get() {
            return toByteArray();
        }
    }
}
