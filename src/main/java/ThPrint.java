/*
 * Prints the whole document or one chosen branch through the Java print service. cmdStart reads
 * margins, header and footer settings after a page-setup dialog, then either prints at once or
 * waits for a click that picks the branch. doThePrint sets startblock and lastblock and starts the
 * job, which calls print for each page index. print keeps a page cursor across calls, so a page
 * can be drawn again and the next page resumes where the last one stopped. printpage draws
 * statements until the page is full.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

class ThPrint implements ThCommand
{
	ThWindow frame;
	Doc doc;
	Component printComponent;
	PrinterJob printerJob;								
	/**
	 * Margins in points, converted from options given in hundredths of an inch.
	 */
	int topmargin,bottommargin,leftmargin,rightmargin;
	int Ltopmargin,Lleftmargin;
	boolean header,footer,headerlines;
	String leftheadstr,rightheadstr,leftfootstr,rightfootstr;
	Vector<Object> imagestatements;
	Hashtable places;
	boolean firstpass;
	ExportProgress exp;

	/**
	 * Page cursor shared across print calls: the start block and text offset of the current page,
	 * the same for the next page, the index last drawn, and the block that ends the print (0 for
	 * the whole file).
	 */
	int startblock;
	int nextblock;
	int startoffset;
	int nextoffset;
	int startpage;
	int lastblock;

	public static final int BRANCH = 1;
	public static final int FILE = 0;

	public ThPrint(ThWindow fr,Doc d,Component pp) 
	{
		frame = fr;
		doc = d;
		printComponent = pp;
		imagestatements = new Vector<>();

	}
	public boolean cmdStart(int code)
	{
		int type = FILE;
		Options options = frame.getOptions();
		startblock = 0;
		startoffset = 0;
		nextblock = 0;
		nextoffset = 0;
		startpage = 0;
		firstpass = true;

		places = new Hashtable<>();

		options.cancelPrint(false);
		PageSetup ps = new PageSetup(frame,frame.getOptions());
		ps.setVisible(true);

		if (options.isCancelPrint())
			return false;

		// Converts hundredths of an inch to points: a setting of 100 gives 72 and 75 gives 54, and
		// integer division drops any fraction.
		topmargin = (options.getPTM() * 72) / 100;
		bottommargin = (options.getPBM() * 72) / 100;
		leftmargin = (options.getPLM() * 72) / 100;
		rightmargin = (options.getPRM() * 72) / 100;

		header = options.getPDoHeaders();
		footer = options.getPDoFooters();
		headerlines = options.getPDoLines();

		leftheadstr = options.getPLefthead();
		rightheadstr = doc.getFilename();
		// A non-empty right header from the options replaces the default, the document's file
		// name.
		if ((options.getPRighthead() != null) && (0 != options.getPRighthead().compareTo("")))
			rightheadstr = options.getPRighthead();
		leftfootstr = options.getPLeftfoot();
		rightfootstr = options.getPRightfoot();
		
		// When the file option is off, returning true keeps the command active, so the next click
		// on a statement picks the branch to print.
		type = BRANCH;
		if (options.getPDoFile())
			type = FILE;
		if (type != FILE) {
			frame.disableControls();
			return true;
		}
	
		frame.disableControls();
		doThePrint(null);
		frame.enableControls();
		return false;
	}

	public boolean cmdContinue(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		Statement s = frame.getDocView().findstatement(x,y);
		if (s == null) return true;

		frame.disableControls();
		doThePrint(s);
		frame.enableControls();

		return false;
	}

	public void cmdCancel()
	{
		frame.enableControls();
	}

	public void cmdEnd()	
	{
	}

	private void doThePrint(Statement s)
	{
		exp = new ExportProgress(frame,"Printing..");
		printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintable((Printable) printComponent);
		((DocView) printComponent).setPrintObject(this);
  
		PageFormat dpf = new PageFormat();	// default page format
		PageFormat pf = printerJob.pageDialog(dpf); // display page specs
	
		if (pf == dpf) { 			// page dialog cancelled
			printerJob.cancel();
			exp.setVisible(false);
			exp.dispose();
			return;
		}

		printerJob.validatePage(pf);
	
				   					// now we want to print with the actual page format
	
		if (printerJob.printDialog() == false) {	// print dialog cancelled
			printerJob.cancel();
			exp.setVisible(false);
			exp.dispose();
			return;
		}


		frame.getWindowManager().flushAllWindows(frame.getDoc());
	
		if (s != null) {
			startblock = s.getBlockNumber();
			// A branch prints up to the statement that follows its subtree. The whole document
			// prints until block 0.
			lastblock = s.getSuccessor(s.getLevel() + 1);
		} else  {
			startblock = doc.getFirstBlock();
			lastblock = 0;
		}
		
		startoffset = 0;
	
		try {
			printerJob.print();
		} catch (Exception pe) {
			String errormsg = pe.getMessage();
			frame.errormsg("Print: "+ errormsg);
			printerJob.cancel();
		}
		// The image list and the progress window are released whether the print succeeded or
		// failed.
		imagestatements.clear();
		exp.setVisible(false);
		exp.dispose();
		frame.getWindowManager().repaintAllWindows(frame.getDoc());
	
	}


		

	/**
	 * The print job may ask for the same index more than once. A repeated index redraws from
	 * startblock, and a new index starts where the last page ended. Returns NO_SUCH_PAGE once the
	 * content is used up.
	 */
	public int print(Graphics g, PageFormat pf, int index) 
	{
		int width,height,headlineY,footlineY,headlineL,headlineR,place;
		Rectangle clip;
		int blk, offset;
		Dimension area;

		width = (( int )pf.getWidth()) - leftmargin - rightmargin;
		height = ((int) pf.getHeight()) - topmargin - bottommargin;

		clip = g.getClipBounds();
		CharFormat defaultcf = frame.getDocView().getDisplayCharFormat();
		Graphics2D g2d = (Graphics2D) g;

		g2d.translate(pf.getImageableX(),pf.getImageableY());
		Ltopmargin = topmargin - clip.y; 
		Lleftmargin = leftmargin - clip.x;  
		headlineY = Ltopmargin - 5;
		footlineY = height + Ltopmargin  + 5;
		headlineL = Lleftmargin;
		headlineR = width + Lleftmargin;
		place = Ltopmargin;

		blk = startblock;
		offset = startoffset;
				
		area = new Dimension(width + Lleftmargin,height + Ltopmargin);
		g2d.setFont(defaultcf.getFont());

		// skip forward through the pages preceding the requested one
		if ((startpage == 0) && (index != startpage) && (nextblock == 0)){
			Dimension temparea = new Dimension(width + Lleftmargin,height + Ltopmargin + 1000); 
			while (startpage < index){
				blk = printpage(blk,place + 1000,temparea,g2d,offset,defaultcf,startpage);
				if (blk == 0)
					return Printable.NO_SUCH_PAGE;
				offset = nextoffset;
				startpage ++;
			} 
			startblock = blk;
			startoffset = nextoffset;
			nextblock = blk;
			offset = startoffset;
		}

		g2d.setFont(defaultcf.getFont());
		// A new index advances the cursor: the last page drawn ended at nextblock, so that becomes
		// the start.
		if (index != startpage) {
			startblock = nextblock;
			startoffset = nextoffset;
			startpage = index;
			blk = startblock;
			offset = startoffset;
		}
		
		// For a branch, lastblock is the statement after its subtree; for the file it is block 0.
		if (startblock == lastblock)
			return Printable.NO_SUCH_PAGE;
		blk = printpage(blk,place,area,g2d,offset,defaultcf,index);
		nextblock = blk;
		if (header){
			if (headerlines)
				g2d.drawLine(headlineL,headlineY,headlineR,headlineY);

			FontMetrics fm = g2d.getFontMetrics();
			int rheaderlen = 0;
			if (rightheadstr != null){
				// A header or footer text of date: in any case is replaced by today's long date
				// and stays replaced for later pages.
				if (rightheadstr.compareToIgnoreCase("date:") == 0)
					rightheadstr = DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
				rheaderlen = fm.stringWidth(rightheadstr);
				if (rightheadstr.length() != 0)
					g2d.drawString(rightheadstr,headlineR - rheaderlen,headlineY - 4);
			}
			if (leftheadstr != null){
				if (leftheadstr.compareToIgnoreCase("date:") == 0)
					leftheadstr = DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
				if (leftheadstr.length() != 0)
					g2d.drawString(leftheadstr,headlineL,headlineY -4);
			}
		}
		if (footer){
			if (headerlines)
				g2d.drawLine(headlineL,footlineY,headlineR,footlineY);
				
			// Page numbers count from 1: index 2 prints -3-, centred in the body width.
			String pagenumber = "-" + (index +1) + "-";
			FontMetrics fm = g2d.getFontMetrics();
			int pagenumlen = fm.stringWidth(pagenumber);
			g2d.drawString(pagenumber,(width - pagenumlen) / 2 + Lleftmargin,footlineY + fm.getHeight() + 2);

			if (rightfootstr != null){
				if (rightfootstr.compareToIgnoreCase("date:") == 0)
					rightfootstr = DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
				int rfooterlen = fm.stringWidth(rightfootstr);
				if (rightfootstr.length() != 0)
					g2d.drawString(rightfootstr,headlineR - rfooterlen,footlineY + fm.getHeight() + 2);
			}

			if (leftfootstr != null) {
				if (leftfootstr.compareToIgnoreCase("date:") == 0)
					leftfootstr = DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
				if (leftfootstr.length() != 0)
					g2d.drawString(leftfootstr,headlineL,footlineY + fm.getHeight() + 2);
			}
		}
	

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Returns the block where drawing stopped and leaves in nextoffset how far into a split text
	 * statement the next page must resume.
	 */
	int printpage (int blk, int place, Dimension area, Graphics g,int offset, CharFormat defaultcf,int pnum)
	{
		int newplace;
		int images,afterimages;
		Statement s;
		ImageIcon iiI;
		String hfstr;

		int topplace = place;

		int clipping = frame.getDocView().getClipping();
		images = 0;
		afterimages = 0;
		while (true) {
			s = doc.getStatement(blk, frame.getOptions());
			if (s == null) break;
			// The first statement on a page is always drawn, so one taller than the page still
			// makes progress.
			if (place != topplace) {
				g.setFont((defaultcf.getFont()));
				FontMetrics fm = g.getFontMetrics();
				int stheight = fm.getHeight();
				// pnum counts from 0, so the printed page number is odd when pnum is even.
				if (s.isOdd() && (pnum % 2 == 1))
					break;
				if (s.isEven() && (pnum % 2 == 0))
					break;
				// Example: with a line height of 12, a need of 5 and place 700, the total is 760;
				// against an area height of 750 the statement moves to the next page.
				if (((stheight * s.getNeed()) + place) > area.height)
					break;
			}
			newplace = place;

			if (s.isImage()) {
				iiI = ((ImageStatement) s).getImageIcon();
				imagestatements.add(iiI); 
			}
			Rectangle margins = new Rectangle(Lleftmargin,0,area.width,area.height);
			byte stbytes [] = s.getBytes();
			int len = Cbytes.strlen(stbytes,0);
			if (len > 40)
				len = 40;
			String ststr = new String(stbytes,0,len);
			exp.updmessage(ststr);
			newplace = s.draw(g,margins,place,offset,null,true,defaultcf,printComponent);

			place = newplace;
			offset = 0;
			// A text statement that stopped partway ends the page, and the next page resumes it
			// from its offset.
			if (s.isText() && ( ((TextStatement) s).getNextOffset() != 0))
				break;
			// A statement that was not drawn ends the page without advancing blk, so the next page
			// starts with it.
			if (s.isDrawn() == false)
				break;
			if (s.isImage())
				images++;
			// Header and footer texts set by statements replace the current strings. They apply to
			// this page, whose header and footer are drawn after printpage returns.
			hfstr = s.getRhead();
			if ((hfstr != null) && (hfstr.length() != 0))
				rightheadstr = new String(hfstr);
			hfstr = s.getLhead();
			if ((hfstr != null) && (hfstr.length() != 0))
				leftheadstr = new String(hfstr);
			hfstr = s.getRfoot();
			if ((hfstr != null) && (hfstr.length() != 0))
				rightfootstr = new String(hfstr);
			hfstr = s.getLfoot();
			if ((hfstr != null) &&(hfstr.length() != 0))
				leftfootstr = new String(hfstr);
			// The successor is taken at the greater of the view's clipping level and one more than
			// this statement's level.
			int clip = clipping;
			int tclip = s.getLevel() + 1;
			if (tclip > clip)  clip = tclip;
			blk = s.getSuccessor(clip);
			if (blk == lastblock)
				break;
		} 
		nextoffset = 0;
		if (s != null && s.isText()) 
			nextoffset = ((TextStatement) s).getNextOffset();
		return blk;
	}


}
