/*
 * Keeps the fields of a database's block 0 in memory and converts them to and from its 128-byte
 * layout, with ints in big-endian order through Cbytes. One constructor decodes an existing
 * document's block 0, and the other sets starting values for a new database. Callers change fields
 * through the setters and save them with putBlock. The RandomAccessFile form is for creating the
 * database file; the no-argument form is for normal use and also counts its writes. isMagic checks
 * that a block read in carries the expected marker.
 */
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Database status block (block 0).
 */
class Block0 {

    /**
     * isMagic compares the stored first word with this value.
     */
    private static final int MAGIC = 0x71829304;
    private static final byte LABELCOUNTGOOD = (byte)0x80;

    /**
     * Byte position of each field inside the 128-byte block: ints take four bytes big-endian, and
     * the flag takes one byte.
     */
    private static final int magicOffset = 0; // int
    private static final int firstblockOffset = 4; // int
    private static final int freeheadOffset = 8; // int
    private static final int firstavailOffset = 12; // int
    private static final int firsthashOffset = 16; // int
    private static final int flagOffset = 20; // byte
    private static final int nlabelsOffset = 24; // int
    private static final int putcountOffset = 28; // int
    private static final int maxtextOffset = 32; // int
    private static final int fontblkOffset = 36; // int
    private static final int nstatementsOffset = 40; // int
    private static final int resourcesOffset = 44; // int

    int magic;
    int firstblock;
    int freehead;
    int firstavail;
    int firsthash;
    int nlabels;
    int putcount;
    int nstatements;
    int resources;
    byte flag;
    Doc doc;

    public Block0( Doc document) {

        // Block 0 is read whole through the Doc into a 128-byte buffer, and each field is decoded
        // at its offset.
        byte[] buf = new byte[128];
        doc = document;
        document.getBlock( buf, 0, 0);
        magic = Cbytes.byteToInt( buf, magicOffset);
        firstblock = Cbytes.byteToInt( buf, firstblockOffset);
        freehead = Cbytes.byteToInt( buf, freeheadOffset);
        firstavail = Cbytes.byteToInt( buf, firstavailOffset);
        firsthash = Cbytes.byteToInt( buf, firsthashOffset);
        flag = buf[flagOffset];
        nlabels = Cbytes.byteToInt( buf, nlabelsOffset);
        putcount = Cbytes.byteToInt( buf, putcountOffset);
        nstatements = Cbytes.byteToInt( buf, nstatementsOffset);
        resources = Cbytes.byteToInt( buf, resourcesOffset);
    }

    // Constructor used to initialize database.
    public Block0() {

        magic = MAGIC;
        // Starting layout for a new database: firstavail is one past firstblock, the hash starts
        // at block 1 and the statement count starts at 1.
        firstblock = 5;
        freehead = 0;
        firstavail = 5 + 1;
        firsthash = 1;
        flag = 0;
        nlabels = 0;
        putcount = 0;
        nstatements = 1;
        resources = 0;
    }

    // Used to initialize database.
    public void putBlock( RandomAccessFile file) throws IOException {

        // Bytes for fields this class does not hold stay zero in the written buffer.
        byte[] buf = new byte[128];
        Cbytes.intToByte( magic, buf, magicOffset);
        Cbytes.intToByte( firstblock, buf, firstblockOffset);
        Cbytes.intToByte( freehead, buf, freeheadOffset);
        Cbytes.intToByte( firstavail, buf, firstavailOffset);
        Cbytes.intToByte( firsthash, buf, firsthashOffset);
        buf[flagOffset] = flag;
        Cbytes.intToByte( nlabels, buf, nlabelsOffset);
        Cbytes.intToByte( putcount, buf, putcountOffset);
        Cbytes.intToByte( nstatements, buf, nstatementsOffset);
        Cbytes.intToByte( resources, buf, resourcesOffset);
        // Writes at file offset 0 and leaves putcount unchanged, unlike the no-argument form.
        file.seek( 0);
        file.write( buf, 0, 128);
    }

    // Used on normal operation.
    public void putBlock() {

        byte[] buf = new byte[128];
        Cbytes.intToByte( magic, buf, magicOffset);
        Cbytes.intToByte( firstblock, buf, firstblockOffset);
        Cbytes.intToByte( freehead, buf, freeheadOffset);
        Cbytes.intToByte( firstavail, buf, firstavailOffset);
        Cbytes.intToByte( firsthash, buf, firsthashOffset);
        buf[flagOffset] = flag;
        Cbytes.intToByte( nlabels, buf, nlabelsOffset);
        // Every normal save raises putcount by one before it is encoded, so the stored count
        // tracks the writes made this way.
        putcount += 1;
        Cbytes.intToByte( putcount, buf, putcountOffset);
        Cbytes.intToByte( nstatements, buf, nstatementsOffset);
        Cbytes.intToByte( resources, buf, resourcesOffset);
        // The write goes through the Doc as block 0 rather than straight to a file.
        doc.putBlock( buf, 0, 0, false);
    }

    public boolean isMagic() {
        if( MAGIC == magic) return true;
        return false;
    }

    // Get first block.
    public int getFirstBlock() {
        return firstblock;
    }

    // Set first block.
    public void setFirstBlock( int fb) {
        firstblock = fb;
    }

    // Get first hash block.
    public int getFirstHash() {
        return firsthash;
    }

    // Set first hash block.
    public void setFirstHash( int fh) {
        firsthash = fh;
    }

    // Get statement count.
    public int getNstatements() {
        return nstatements;
    }

    // Set statement count.
    public void setNstatements( int ns) {
        nstatements = ns;
    }

    // Get free head.
    public int getFreeHead() {
        return freehead;
    }

    // Set free head.
    public void setFreeHead( int fh) {
        freehead = fh;
    }

    // Get firstavail.
    public int getFirstAvail() {
        return firstavail;
    }

    // Set firstavail.
    public void setFirstAvail( int fa) {
        firstavail = fa;
    }

    // Get resource head.
    public int getResources() {
        return resources;
    }

    // Set resource head.
    public void setResources( int re) {
        resources = re;
    }
}
