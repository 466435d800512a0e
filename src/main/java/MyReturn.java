/*
 * Keeps the last ten document links in a fixed ring. addReturn writes at index and advances it,
 * count tracks how many slots are live (up to ten), and getCurrent reads the slot just before
 * index. getReturn and selectReturn move index and count back to an older entry, skipping slots
 * that remove has nulled. All methods synchronize on the instance.
 */
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Maintain a circular "stack" of return links.
 */
class MyReturn
{
	protected DocLink[]	stack;
	protected int[]	counts;
	protected int	maxElements = 10;
	protected int	count = 0;
	protected int	index = 0;
	Vector<Integer>	indexes;
	Vector<String>	labels;
	/**
	 * Create a return structure
	 */
	public MyReturn()
	{
		stack = new DocLink[maxElements];
		counts = new int[maxElements];
	}
	/**
	 * Add to the stack
	 */
	public synchronized void addReturn(DocLink dl)
	{
		stack[index] = dl;
		index++;
		// Wraps to slot 0, so after twelve adds index is 2 and count stays 10, and the first two
		// links have been overwritten.
		if (index == maxElements)
		{
			index = 0;
		}
		if (count < maxElements)
		{
			count++;
		}
	}
	/**
	 * Clear the stack
	 */
	public synchronized void clear()
	{
		count = 0;
		index = 0;
	}
	/**
	 * Delete Entry 
	 */
	public synchronized void remove(DocLink dl)
	{
		// The matching slot is nulled but count is unchanged, so getReturn and selectReturn later
		// skip the hole.
		for (int i=0; i<maxElements; i++)
		{
			if(dl.compare(stack[i]))
			{
				stack[i]=null;
				return;
			}
		}
	}
	/**
	 * Get the CurrentLink
	 */
	public synchronized DocLink getCurrent() throws NoSuchElementException
	{
		if (count < 1)
		{
			throw(new NoSuchElementException("No Current Point"));
		}
		if (index == 0)
		{
			return stack[maxElements-1];
		}
		return stack[index-1];
	}
	/**
	 * Get the next return link, if any
	 */
	public synchronized DocLink getReturn() throws NoSuchElementException
	{
		if (count < 2)
		{
			throw(new 
				NoSuchElementException("EmptyReturnStack"));
		}
		// The first step back discards the current entry. With links in slots 0 to 2 and index 3,
		// slot 1 is returned, leaving index 1 and count 1, so the next addReturn writes into that
		// slot.
		index--;
		if (index < 0)
		{
			index = maxElements - 1;
		}
		count--;
		while(count>0)
		{
			index--;
			if (index < 0)
			{
				index = maxElements - 1;
			}
			count--;
			if(stack[index] != null)
			{
				return stack[index];
			}
		}
		throw(new 
				NoSuchElementException("EmptyReturnStack"));
	}
	/** 
	 * Show a dialog listing the earlier return entries.
	 * Choose one (or not), and strip off all ahead of that.
	 */
	public synchronized DocLink selectReturn(ThWindow frame, int x, int y)
	{
		if (count < 2)
		{
			throw(new 
				NoSuchElementException("EmptyReturnStack"));
		}
		indexes = new Vector<Integer>();
		labels = new Vector<String>();
		int i = count;
		int ndx = index;
		--ndx;
		--i;
		if (ndx < 0)
		{
			ndx = maxElements - 1;
		}
		while(i>0)
		{
			if (--ndx < 0)
			{
				ndx = maxElements - 1;
			}
			i--;
			DocLink dl = stack[ndx];
			// Records the count that would remain if this slot were chosen, which the code below
			// restores. With four entries, slot 1 gets 1, matching what getReturn would leave.
			counts[ndx] = i;
			if(dl != null)
			{
				int blk = dl.getBlock();
				Doc d = dl.getDocument(frame);
				Statement s = d.getStatement(blk, null);
				int length = s.length;
				if (length > 50)
				{
					length = 50;
				}
				String fname = d.getFilename();
				String str = new String(s.text,0,length); 
				indexes.addElement(ndx);
				labels.addElement(fname + ":  " + str);
			}
		}
		SimpleResponse r = new SimpleResponse();
		RLDialog dialog = new RLDialog( frame, indexes, labels, r, x, y, "Choose a Statement");
		dialog.setVisible(true);
		i = r.getResponse();
		if( i == -1 ) 
		{
			throw(new NoSuchElementException("NoReturnSelection"));
		}
		index = i;
		count = counts[i];
		return stack[i];
	}
}
