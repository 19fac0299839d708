package galmetia.com.scooterblethd;

/**
 * Forwards SoundPatternThread callbacks to ScooterBleThread and keeps no state of its own.
 */
class BleCallbackAdapter implements SoundPatternThread.PatternListener {

    final ScooterBleThread thread;

    BleCallbackAdapter(ScooterBleThread thread) {
        this.thread = thread;
    }

    @Override
    public void sendBytes(byte[] data) {
        thread.sendCommand(data);
    }

    @Override
    public void onFinished() {
        thread.releaseSound();
    }

    @Override
    public void onTimeout() {
        thread.scheduleSoundTimeout();
    }
}
