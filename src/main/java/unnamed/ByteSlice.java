package unnamed;

/**
 * The first length bytes of data.
 */
final class ByteSlice {
    byte[] data;
    int length;

    ByteSlice(byte[] data) {
        this.data = data;
    }
}
