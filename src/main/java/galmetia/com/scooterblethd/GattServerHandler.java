package galmetia.com.scooterblethd;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;

/**
 * GATT server callback of ScooterBleThread. Runs on a binder thread and hands work to the thread's
 * looper: 10003 on connect, 10004 on disconnect, 10006 for each whole frame written to RX.
 */
class GattServerHandler extends BluetoothGattServerCallback {
    private final ScooterBleThread thread;

    GattServerHandler(ScooterBleThread thread) {
        this.thread = thread;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        LogUtil.logInfo("BleThd onConnectionStateChange: status=" + status + ", newState=" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (thread.addBluetoothDevice(device)) {
                thread.deviceConnected = true;
                thread.mHandler.sendEmptyMessage(10003);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Only a device still in the set reports; endServer clears the set before its
            // cancelled connections call back.
            if (thread.removeBluetoothDevice(device)) {
                thread.deviceConnected = !thread.connectedDevices.isEmpty();
                thread.mHandler.sendEmptyMessage(10004);
            }
        }
    }

    /**
     * The scooter's ack frame releases sendBle's wait for the chunk just notified. Other bytes are
     * joined until the frame's length field is reached, then each whole frame goes to the looper.
     */
    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (responseNeeded) {
            thread.gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
        if (ScooterPacketHelper.isAckPacket(value)) {
            synchronized (thread.ackLock) {
                thread.writeAcked = true;
                thread.ackLock.notifyAll();
            }
            return;
        }
        if (thread.receiveBuffer.length == 0 && (value.length == 0 || value[0] != -112)) {
            LogUtil.logError("BleThd onCharacteristicWriteRequest: skip (no frame tag) " + LogUtil.bytesToHex(value));
            return;
        }
        byte[] rb = Arrays.copyOf(thread.receiveBuffer, thread.receiveBuffer.length + value.length);
        System.arraycopy(value, 0, rb, thread.receiveBuffer.length, value.length);
        thread.bufferLength = 0;
        while (rb.length >= 6) {
            thread.bufferLength = (rb[2] & 0xFF) | ((rb[3] & 0xFF) << 8) | ((rb[4] & 0xFF) << 16) | ((rb[5] & 0xFF) << 24);
            if (thread.bufferLength <= 0 || rb.length < thread.bufferLength) {
                break;
            }
            byte[] frame = Arrays.copyOf(rb, thread.bufferLength);
            rb = Arrays.copyOfRange(rb, thread.bufferLength, rb.length);
            thread.bufferLength = 0;
            thread.pendingWrites.add(thread.new PendingWrite(device, requestId, characteristic, preparedWrite, responseNeeded, offset, frame));
            thread.mHandler.sendEmptyMessage(10006);
        }
        thread.receiveBuffer = rb;
    }
}
