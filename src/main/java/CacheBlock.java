/**
 * Block cache management.
 */
class CacheBlock {

    byte[] data; // data in this block
    int block; // block number
    Doc doc;

    /**
     * Takes a private copy of 128 bytes starting at offset, so buf needs at least offset + 128
     * bytes. Later changes to buf do not alter the cached data.
     */
    CacheBlock( Doc document, int blockNumber, byte[] buf, int offset) {

        doc = document;
        block = blockNumber;
        data = new byte[128];
        // Copy the block to a byte array which doesn't change.
        for( int i = 0; i < 128; i++) data[i] = buf[i + offset];
    }

    // Get the block number.
    protected int getBlock() {
        return block;
    }

    protected Doc getDoc() {
        return doc;
    }

    // Get the data and return its length.
    protected int getData( byte[] buf, int offset) {
        // Copies out a full 128 bytes every time.
        for( int i = 0; i < 128; i++) buf[i + offset] = data[i];
        return 128;
    }
}
