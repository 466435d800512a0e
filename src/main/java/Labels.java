import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The document's label index, kept in the document file. Four blocks from Block0's first hash
 * block hold a table of 128 slots; a label goes to the slot of its hash (Cbytes.hashlabel,
 * ignoring case), and each slot heads a chain of ChainBlocks holding its entries. An entry is a
 * length byte, the label's bytes and the 4-byte block that carries it; a zero length byte ends a
 * block's entries.
 */
class Labels {
	public static final int TABLEBLOCKS = 4;
	public static final int SLOTS = TABLEBLOCKS * 128 / 4;
	private static final int MAXLABEL = ChainBlock.CHAINMAX - 5;

	Doc doc;

	/**
	 * Writes the empty table into a new document file.
	 */
	public Labels(int firsthash, RandomAccessFile raf) throws IOException {
		raf.seek(firsthash * 128);
		raf.write(new byte[TABLEBLOCKS * 128]);
	}

	public Labels(Doc d) {
		doc = d;
	}

	private int slot(String label) {
		return Cbytes.hashlabel(label.toUpperCase()) % SLOTS;
	}

	// the block and byte offset of a slot in the table
	private int slotBlock(int slot) {
		return doc.getFirstHash() + slot / 32;
	}

	private int readSlot(int slot) {
		byte[] buf = new byte[128];
		doc.getBlock(buf, 0, slotBlock(slot));
		return Cbytes.byteToInt(buf, (slot % 32) * 4);
	}

	private void writeSlot(int slot, int chain) {
		byte[] buf = new byte[128];
		doc.getBlock(buf, 0, slotBlock(slot));
		Cbytes.intToByte(chain, buf, (slot % 32) * 4);
		doc.putBlock(buf, 0, slotBlock(slot), false);
	}

	// the entries of a slot
	private Vector<IndexItem> readEntries(int slot) {
		Vector<IndexItem> v = new Vector<IndexItem>();
		byte[] data = new byte[ChainBlock.CHAINMAX];
		for (int chain = readSlot(slot); chain != 0;) {
			ChainBlock cb = doc.getChainBlock(chain);
			cb.getData(data, 0, ChainBlock.CHAINMAX);
			int i = 0;
			while (i < ChainBlock.CHAINMAX - 5 && data[i] != 0) {
				int len = data[i] & 0xff;
				String label = new String(data, i + 1, len);
				v.addElement(new IndexItem(label, Cbytes.byteToInt(data, i + 1 + len)));
				i += len + 5;
			}
			chain = cb.getChain();
		}
		return v;
	}

	// rewrites a slot's chain, reusing its blocks, adding or freeing blocks as needed
	private void writeEntries(int slot, Vector<IndexItem> v) {
		Vector<Integer> old = new Vector<Integer>();
		for (int chain = readSlot(slot); chain != 0; chain = doc.getChainBlock(chain).getChain()) {
			old.addElement(chain);
		}
		Vector<byte[]> blocks = new Vector<byte[]>();
		byte[] data = null;
		int i = 0;
		for (int e = 0; e < v.size(); e++) {
			byte[] label = v.elementAt(e).getLabel().getBytes();
			if (data == null || i + label.length + 5 > ChainBlock.CHAINMAX) {
				data = new byte[ChainBlock.CHAINMAX];
				blocks.addElement(data);
				i = 0;
			}
			data[i] = (byte) label.length;
			System.arraycopy(label, 0, data, i + 1, label.length);
			Cbytes.intToByte(v.elementAt(e).getBlockNumber(), data, i + 1 + label.length);
			i += label.length + 5;
		}
		ChainBlock previous = null;
		for (int b = 0; b < blocks.size(); b++) {
			ChainBlock cb = (b < old.size()) ? doc.getChainBlock(old.elementAt(b).intValue())
					: doc.getChainBlock();
			cb.setData(blocks.elementAt(b), 0, ChainBlock.CHAINMAX);
			cb.setChain(0);
			if (previous == null) {
				writeSlot(slot, cb.getBlockNumber());
			} else {
				previous.setChain(cb.getBlockNumber());
				previous.putBlock();
			}
			cb.putBlock();
			previous = cb;
		}
		if (blocks.size() == 0) {
			writeSlot(slot, 0);
		}
		for (int b = blocks.size(); b < old.size(); b++) {
			doc.freeBlock(old.elementAt(b).intValue());
		}
	}

	// labels longer than an entry can hold are kept by their first part
	private String stored(String label) {
		byte[] b = label.getBytes();
		if (b.length <= MAXLABEL) {
			return label;
		}
		return new String(b, 0, MAXLABEL);
	}

	/**
	 * Adds one (label, block) pair.
	 */
	public void addLabel(String label, int block) {
		label = stored(label);
		int slot = slot(label);
		Vector<IndexItem> v = readEntries(slot);
		if (indexOf(v, label, block) >= 0) {
			return;
		}
		v.addElement(new IndexItem(label, block));
		writeEntries(slot, v);
		doc.getBlock0().nlabels++;
		doc.getBlock0().putBlock();
	}

	/**
	 * Removes one (label, block) pair.
	 */
	public void delLabel(String label, int block) {
		label = stored(label);
		int slot = slot(label);
		Vector<IndexItem> v = readEntries(slot);
		int i = indexOf(v, label, block);
		if (i >= 0) {
			v.removeElementAt(i);
			writeEntries(slot, v);
			doc.getBlock0().nlabels--;
			doc.getBlock0().putBlock();
		}
	}

	// where the pair stands in a slot's entries, -1 when it is not there
	private int indexOf(Vector<IndexItem> v, String label, int block) {
		for (int i = 0; i < v.size(); i++) {
			IndexItem ii = v.elementAt(i);
			if (ii.getBlockNumber() == block && ii.getLabel().equalsIgnoreCase(label)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A link to the blocks carrying the label, the first of them as its block; no label is the
	 * document's first statement. An unknown label throws NoSuchElementException naming it.
	 */
	public DocLink lookupLabel(String label) throws NoSuchElementException {
		if (label == null || label.length() == 0) {
			return new DocLink(doc, doc.getFirstBlock());
		}
		String s = stored(label);
		Vector<IndexItem> v = readEntries(slot(s));
		DocLink dl = null;
		for (int i = 0; i < v.size(); i++) {
			IndexItem ii = v.elementAt(i);
			if (ii.getLabel().equalsIgnoreCase(s)) {
				if (dl == null) {
					dl = new DocLink(doc, ii.getBlockNumber());
				} else {
					dl.addBlock(ii.getBlockNumber());
				}
			}
		}
		if (dl == null) {
			throw new NoSuchElementException(label);
		}
		return dl;
	}

	/**
	 * Every (label, block) pair of the index.
	 */
	public Vector<IndexItem> getLabels() {
		Vector<IndexItem> v = new Vector<IndexItem>();
		for (int slot = 0; slot < SLOTS; slot++) {
			v.addAll(readEntries(slot));
		}
		return v;
	}
}
