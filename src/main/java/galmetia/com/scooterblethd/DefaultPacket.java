package galmetia.com.scooterblethd;

/**
 * Salt that both sides append to key and challenge before the SHA-256 answer.
 */
final class DefaultPacket {
    static final byte[] template = {
            0x5A, 0x13, (byte) 0xC4, 0x7E, 0x21, (byte) 0x98, 0x0B, 0x66,
            (byte) 0xE2, 0x35, 0x4F, (byte) 0xA1, 0x70, 0x1C, (byte) 0xD9, 0x42};

    private DefaultPacket() {}
}
