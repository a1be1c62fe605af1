package annej.mrscatman;

/**
 * A 256-bit AES key both parties derive alike (AnneCrypto.getSharedSuperSecret / upgrade32to256).
 */
public class sskey {

    private final byte[] superSecret;

    public sskey(byte[] superSecret) {
        this.superSecret = superSecret;
    }

    public byte[] getSuperSecret() {
        return superSecret;
    }
}
