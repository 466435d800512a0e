/**
 * Utility class for chained assembly of various types of blocks.
 */
class ChainBlock {

    /**
     * 128-byte block: a 4-byte next-block number followed by 124 data bytes.
     */
    public static final int CHAINMAX = 124;

    private static final int nextOffset = 0;
    private static final int dataOffset = 4;

    Doc doc;
    int chain;
    byte[] data;
    int block;

    /**
     * Read Chain data from the given block.
     */
    public ChainBlock( Doc document, int blocknumber) {

        doc = document;
        block = blocknumber;
        byte[] buf = new byte[128];
        document.getBlock( buf, 0, blocknumber);
        chain = Cbytes.byteToInt( buf, nextOffset);
        data = new byte[CHAINMAX];
        for( int i = 0; i < CHAINMAX; i++) data[i] = buf[dataOffset + i];
    }

    /**
     * Create new Chain block.
     */
    public ChainBlock( Doc document) {

        // The block number is allocated now, but nothing is written until putBlock.
        doc = document;
        block = doc.allocateBlock();
        data = new byte[CHAINMAX];
        // 0 terminates the chain.
        chain = 0; // No chain.
    }

    /**
     * Get this chain block's number.
     */
    public int getBlockNumber() {
        return block;
    }

    /**
     * Get length of this chain block's data.
     */
    public int getLength() {
        // Always the full 124 bytes, whatever was stored.
        return CHAINMAX;
    }

    /**
     * Get this chain's next block number.
     */
    public int getChain() {
        return chain;
    }

    /**
     * Set this chain's next block number.
     */
    public void setChain( int newchain) {
        chain = newchain;
    }

    /**
     * Copy this block's data into the given buffer.
     */
    public void getData( byte[] buf, int offset, int length) {

        // Copies at most 124 bytes; the rest of buf is left untouched.
        int len = length;
        if( length > CHAINMAX) len = CHAINMAX;
        for( int i = 0; i < len; i++) buf[offset + i] = data[i];
    }

    /**
     * Returns the count copied so callers can advance. For example, 300 bytes take three blocks
     * holding 124, 124 and 52.
     */
    public int setData( byte[] buf, int offset, int length) {

        int len = length;
        if( len > CHAINMAX) len = CHAINMAX;
        for( int i = 0; i < len; i++)
            data[i] = buf[offset + i];
        return len;
    }

    /**
     * Write Chain block back to database.
     */
    public void putBlock() {

        byte[] buf = new byte[128];
        Cbytes.intToByte( chain, buf, nextOffset);
        for( int i = 0; i < CHAINMAX; i++) buf[dataOffset + i] = data[i];
        doc.putBlock( buf, 0, block, false);
    }
}
