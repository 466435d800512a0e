/**
 * Holds a document's left and right header and footer strings, which are stored across two
 * 128-byte blocks of the Doc. The first block keeps the second's number in bytes 0 to 3, the left
 * header at offset 4 and the left footer at offset 66; the second keeps the right pair at the same
 * offsets. One constructor loads existing blocks, the other allocates two new ones with empty
 * strings. putBlock writes the strings back, and freeBlocks releases both blocks.
 */
class HeadFootBlock
{
    int block1;
    int block2;
    Doc doc;
    String lefthead;
    String righthead;
    String leftfoot;
    String rightfoot;

    /**
     * b is the first block's number; each string's length comes from Cbytes.strlen at its offset.
     */
    public HeadFootBlock(Doc d, int b)
    {
	byte[] buf = new byte[128];
	doc = d;
	block1 = b;
	d.getBlock(buf, 0, block1);
	block2 = Cbytes.byteToInt(buf, 0);
	lefthead = new String(buf, 4, Cbytes.strlen(buf, 4));
	leftfoot = new String(buf, 66, Cbytes.strlen(buf, 66));
	d.getBlock(buf,0,block2);
	righthead = new String(buf, 4, Cbytes.strlen(buf, 4));
	rightfoot = new String(buf, 66, Cbytes.strlen(buf, 66));
    }

    /**
     * Nothing is stored in the new blocks until putBlock runs.
     */
    public HeadFootBlock(Doc d)
    {
	doc = d;
	block1 = doc.allocateBlock();
	block2 = doc.allocateBlock();
	righthead = "";
	lefthead = "";
	rightfoot = "";
	leftfoot = "";
    }

    public String getRightHead()
    {
	return righthead;
    }

    public String getLeftHead()
    {
	return lefthead;
    }

    public String getRightFoot()
    {
	return rightfoot;
    }

    public String getLeftFoot()
    {
	return leftfoot;
    }

    public int getBlockNumber()
    {
	return block1;
    }

    public void putRightHead(String rh)
    {
	righthead = rh;
    }

    public void putLeftHead(String lh)
    {
	lefthead = lh;
    }

    public void putRightFoot(String rf)
    {
	rightfoot = rf;
    }

    public void putLeftFoot(String lf)
    {
	leftfoot = lf;
    }

    // The first block holds the number of the second one in its first four bytes.
    public void putBlock()
    {
	// The new buffer starts zeroed. The 61-character cap keeps a header within bytes 4 to 64 and a
	// footer within bytes 66 to 126, so byte 65 and byte 127 stay zero.
	byte[] buf = new byte[128];
	Cbytes.intToByte(block2, buf, 0);
	int len;
	int ii;
	byte[] tbytes = lefthead.getBytes();
	len = lefthead.length();
	if(len > 61)
	    len = 61;
	for(ii=0; ii<len; ii++)
	    buf[ii+4] = tbytes[ii];
	tbytes = leftfoot.getBytes();
	len = leftfoot.length();
	if(len > 61)
	    len = 61;
	for(ii=0; ii<len; ii++)
	    buf[ii+66] = tbytes[ii];
	doc.putBlock(buf, 0, block1, false);
	// Clears the left strings before the right ones are built, so nothing carries over and bytes 0
	// to 3 of the second block stay zero.
	for(ii=0; ii<128; ii++)
	    buf[ii] = 0;
	tbytes = righthead.getBytes();
	len = righthead.length();
	if(len > 61)
	    len = 61;
	for(ii=0; ii<len; ii++)
	    buf[ii+4] = tbytes[ii];
	tbytes = rightfoot.getBytes();
	len = rightfoot.length();
	if(len > 61)
	    len = 61;
	for(ii=0; ii<len; ii++)
	    buf[ii+66] = tbytes[ii];
	doc.putBlock(buf, 0, block2, false);
    }

    public void freeBlocks()
    {
	doc.freeBlock(block1);
	doc.freeBlock(block2);
    }

}
