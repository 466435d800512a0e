/*
 * Holds a document's editor options, window placement and print settings, and converts them to and
 * from the document's chain of resource statements. The two-argument constructor walks that chain
 * from the document's resources block through buildOptions, which starts from setDefaults and lets
 * each tagged statement overwrite its group. With no chain, or with the no-argument constructor,
 * only the defaults apply. saveOptions frees the old chain and writes three linked statements in
 * order: general options, window description, then print options. Between the two, callers read
 * and change values through getter and setter pairs, most of which just read or write one field.
 */
import java.awt.Rectangle;

class Options
{
  Doc doc;        // the document the options are for; may be null
  public final static boolean DoJava2=true;

  /**
   * Byte offsets in the general options statement (tag "TH1O", resource 128). Bytes 0-3 hold the
   * tag and 4-7 the resource number, so fields start at 8. Each offset adds the width of the field
   * before it, 2 for a short and 1 for a byte, giving SPACING 8, CLIP 10 and so on up to DISABLET
   * 30.
   */
  final private static int SPACING     = 8;
  final private static int CLIP        = SPACING + 2;
  final private static int NLINES      = CLIP + 2;
  final private static int NJC         = NLINES + 2;
  final private static int AUTO        = NJC + 2;
  final private static int FLAGF       = AUTO + 2;
  final private static int HIDEL       = FLAGF + 2;
  final private static int CTHRU       = HIDEL + 2;
  final private static int LCOPY       = CTHRU + 2;
  final private static int SCJ         = LCOPY + 2;
  final private static int ALLOWP      = SCJ + 2;
  final private static int DISABLET    = ALLOWP + 2;
  final private static int V2RINDENT   = DISABLET + 2;
  /**
   * PARAINDENT and GASGIF are the same byte, 33. paraindent uses its high nibble (0xf0) and
   * graphicsasgif its low nibble (0x0f), so saving ORs each flag in rather than assigning the
   * byte.
   */
  final private static int PARAINDENT  = V2RINDENT + 1;
  final private static int GASGIF      = PARAINDENT;
  /**
   * OLDSCROLL lands two past V2RINDENT, at 34, and shares that byte with SHOWL in the same way;
   * PAGEMODE and REPLACE likewise share byte 35.
   */
  final private static int OLDSCROLL   = V2RINDENT + 2;
  final private static int SHOWL       = OLDSCROLL;
  final private static int PAGEMODE    = OLDSCROLL + 1;
  final private static int REPLACE     = PAGEMODE;
  final private static int COVERLINKS  = PAGEMODE + 1;
  final private static int STYLEDELIMIT = COVERLINKS + 1;
  final private static int FONT        = STYLEDELIMIT + 1;
  final private static int FSIZE       = FONT + 2;
  final private static int HIDEINVIS   = FSIZE + 2;
  final private static int CREQINS     = HIDEINVIS + 1;
  final private static int FASTSCROLL  = CREQINS + 1;
  final private static int SHOWDATE    = FASTSCROLL + 1;
  final private static int HIDECR      = SHOWDATE + 1;
  final private static int CLOSE       = HIDECR + 1;
  final private static int SHOWFMT     = CLOSE + 1;
  final private static int SHIFTCLICK  = SHOWFMT + 1;

  final private static int FLAGNEW      = SHIFTCLICK + 1;
  final private static int HIDEMARKUP   = FLAGNEW + 1;

  /**
   * CHGBAR is a four-byte int (52 to 55), which is why V2FMT sits four bytes later, at 56.
   */
  final private static int CHGBAR      = HIDEMARKUP + 1;

  final private static int V2FMT       = CHGBAR + 4;
  final private static int V2NEED      = V2FMT + 1;
  final private static int V2INDENT    = V2NEED + 1;
  final private static int V2UNUSED    = V2INDENT + 1;
  final private static int X7          = V2UNUSED + 1;
  /**
   * OPTIONSSIZE, 62, is the length saveOptions gives the general options statement.
   */
  final private static int OPTIONSSIZE = X7 + 2;

  /**
   * Offsets in the window description statement (tag "TH1O", resource 130), which also starts
   * fields at 8 after the same header. The corners are shorts at 8, 10, 12 and 14. The filename
   * starts at 47 with 255 bytes before LABEL at 302, and the 32-byte label ends at WINDOWDESSIZE,
   * 334.
   */
  final private static int TOP         = SPACING;
  final private static int LEFT        = TOP + 2;
  final private static int BOTTOM      = LEFT + 2;
  final private static int RIGHT       = BOTTOM + 2;
  final private static int FILENAME    = RIGHT + 33;
  final private static int LABEL       = FILENAME + 255;
  final private static int WINDOWDESSIZE  = LABEL + 32;

  /**
   * Offsets in the print options statement (tag "TH1P"), again after the 8-byte header. Flags are
   * single bytes and the page measurements are shorts.
   */
  final private static int PDOFILE      = SPACING;
  final private static int PDOLEVELS    = PDOFILE + 1;
  final private static int PDOHEADERS   = PDOLEVELS + 1;
  final private static int PDOFOOTERS   = PDOHEADERS + 1;
  final private static int PDOLINES     = PDOFOOTERS + 1;
  final private static int PDOJUST      = PDOLINES + 2;
  final private static int PLEADING     = PDOJUST + 1;
  final private static int PWIDTH       = PLEADING + 1;
  final private static int PHEIGHT      = PWIDTH + 2;
  final private static int PLM          = PHEIGHT + 2;
  final private static int PRM          = PLM + 2;
  final private static int PTM          = PRM + 2;
  final private static int PBM          = PTM + 2;
  final private static int PDOTWOSIDE   = PBM + 2;
  final private static int PDOTWOCOL    = PDOTWOSIDE + 1;
  final private static int PPAGEN       = PDOTWOCOL + 1;
  final private static int PMAXPAGE     = PPAGEN + 2;
  /**
   * Each of the four header and footer fields is 64 bytes: PLH 36, PRH 100, PLF 164, PRF 228. The
   * statement ends at POPTIONSIZE, 292.
   */
  final private static int PLH          = PMAXPAGE + 4;
  final private static int PRH          = PLH + 64;
  final private static int PLF          = PRH + 64;
  final private static int PRF          = PLF + 64;
  final private static int POPTIONSIZE  = PRF + 64;


  private short spacing;
  private short clip;
  private short nlines;
  private boolean nojumpconfirm;
  private boolean autoinsert;
  private boolean flagforced;
  private boolean hidelabels;
  private boolean enablecthru;
  private boolean localcopy;
  private boolean singleclickjump;
  private boolean allowp;
  private boolean disabletype;
  private boolean paraindent;
  private boolean graphicsasgif;
  private boolean oldscroll;
  private boolean showlevels;
  private boolean pagemode;
  private boolean replaceastyped;
  private boolean coverlinks;
  private boolean styledelimit;
  /**
   * Saved in a single signed byte, so only -128 to 127 come back unchanged after a save and
   * reload.
   */
  private int rightindent;
  private String font;
  /**
   * fontnumber, not font, is what gets saved; font is rebuilt from the number through FontTable
   * when loading.
   */
  private short fontsize;
  private short fontnumber;
  private boolean hideinvisible;
  private boolean crequalsins;
  private boolean fastscroll;
  private boolean showdate;
  private boolean hidecr;
  private boolean closeunneeded;
  private boolean showformat;
  private boolean shiftclick;
  private boolean flagnew;
  private boolean hidemarkup;
  /**
   * Written and read as a four-byte int at CHGBAR.
   */
  private int chgbar;

  /**
   * Like rightindent, each of these is kept in one signed byte in the saved options.
   */
  private int v2need;
  private int v2indent;
  private int v2fmt;

  private boolean pdofile;
  private boolean pdolevels;
  private boolean pdoheaders;
  private boolean pdofooters;
  private boolean pdojust;
  private boolean pdotwoside;
  private boolean pdotwocol;
  private boolean pdolines;
  private short pleading;
  private short pwidth;
  private short pheight;
  private short plm;
  private short prm;
  private short ptm;
  private short pbm;
  private short ppagen;
  private short pmaxpage;
  /**
   * Header and footer texts. For a null text, nothing is written to that field on save.
   */
  private String plefthead;
  private String prighthead;
  private String pleftfoot;
  private String prightfoot;

  /**
   * Window corners in absolute coordinates, not width and height; each is saved as a short.
   */
  private int top;
  private int left;
  private int bottom;
  private int right;
  /**
   * Set from the document's full name on construction and on each save with a document, but
   * replaced by the stored name when a window description is loaded.
   */
  private String filename;
  private String label;
  /**
   * Held only in memory, through cancelPrint and isCancelPrint; no save writes it.
   */
  private boolean cancelprint;

  ThWindow frame = null;


  /**
   * Builds a set of options with no document: defaults only, an empty filename and a null label.
   * saveOptions then returns at once because doc is null.
   */
  public Options()
  {
    setDefaults();
    filename = "";
    label = null;
    cancelprint = false;
  }


  /**
   * doc must be assigned before building, because setDefaults reads it for the right-hand header
   * and buildOptions(int) reads the statements through it. A zero resources block means the
   * document has no saved options, so only the defaults apply.
   */
  public Options(Doc d,ThWindow f)
  {
    int resblock;

    doc = d;
    frame = f;
    filename = doc.getFullname();
    label = "";
    resblock = doc.getResourcesBlock();
    if (resblock != 0)
      buildOptions(resblock);
    else
      buildOptions();
  }


  public void cancelPrint(boolean tf)
    {
      cancelprint = tf;
    }


  public boolean isCancelPrint()
    {
      return cancelprint;
    }


  public ThWindow getFrame()
    {
      return frame;
    }


  /**
   * Turns the stored corners into x, y, width and height. With the defaults left 80, top 80, right
   * 600 and bottom 400, this gives (80, 80, 520, 320).
   */
  public Rectangle getWindowRect()
    {
      return new Rectangle(left,top,right-left,bottom-top);
    }


  public String getLabel()
    {
      return label;
    }


  public String getFilename()
    {
      return filename;
    }


  /**
   * Inverse of getWindowRect. A rectangle at (10, 20) sized 300 by 200 stores top 20, left 10,
   * bottom 220 and right 310.
   */
  public void setWindowRect(Rectangle bounds)
    {
      top = bounds.y;
      left = bounds.x;
      bottom = top + bounds.height;
      right = left + bounds.width;
    }


  public void setLabel(String la)
    {
      label = la;
    }


  public void setFilename(String fi)
    {
      filename = fi;
    }


  public boolean getSCJ()
    {
      return singleclickjump;
    }


  public void setSCJ(boolean b)
    {
      singleclickjump = b;
    }


  public short getClipping()
    {
      return clip;
    }


  /**
   * The int is narrowed to a short, so values outside -32768 to 32767 wrap: 70000 becomes 4464.
   * setNlines, setSpacing and setFontSize narrow in the same way.
   */
  public void setClipping(int c)
    {
      clip = (short)c;
    }


  public short getNlines()
    {
      return nlines;
    }


  public void setNlines(int n)
    {
      nlines = (short)n;
    }


  public short getSpacing()
    {
      return spacing;
    }


  public void setSpacing(int s)
    {
      spacing = (short)s;
    }


  public short getFontSize()
    {
      return fontsize;
    }


  public void setFontSize(int fs)
    {
      fontsize = (short)fs;
    }


  public String getFont()
    {
      return font;
    }


  /**
   * Only fontnumber changes here, looked up through FontTable. The name returned by getFont keeps
   * its old value until buildOpts next derives it from the number.
   */
  public void setFont(String fn)
    {
      fontnumber = (short)(new FontTable()).whatNum(fn);
    }


  public boolean getSeeThrough()
    {
      return enablecthru;
    }


  public void setSeeThrough(boolean ct)
    {
      enablecthru = ct;
    }


  public boolean getShowDate()
    {
      return showdate;
    }


  public void setShowDate(boolean sd)
    {
      showdate = sd;
    }


  public boolean getShowLevel()
    {
      return showlevels;
    }


  public void setShowLevel(boolean sl)
    {
      showlevels = sl;
    }


  public boolean getNoJumpConfirm()
    {
      return nojumpconfirm;
    }


  public void setNoJumpConfirm(boolean njc)
    {
      nojumpconfirm = njc;
    }


  public boolean getPageMode()
    {
      return pagemode;
    }


  public void setPageMode(boolean pm)
    {
      pagemode = pm;
    }


  public boolean getHideLabels()
    {
      return hidelabels;
    }


  public void setHideLabels(boolean hl)
    {
      hidelabels = hl;
    }


  public int getRIndent()
    {
      return rightindent;
    }


  public void setRIndent(int ri)
    {
      rightindent = ri;
    }


  public int getIndent()
    {
      return v2indent;
    }


  public void setIndent(int ii)
    {
      v2indent = ii;
    }


  public int getNeed()
    {
      return v2need;
    }


  public void setNeed(int ne)
    {
      v2need = ne;
    }


  public int getV2FMT()
    {
      return v2fmt;
    }


  public void setV2FMT(int fmt)
    {
      v2fmt = fmt;
    }


  public boolean getSDL()
    {
      return styledelimit;
    }


  public void setSDL(boolean b)
    {
      styledelimit = b;
    }


  public boolean getPDoFile()
    {
      return pdofile;
    }


  public void setPDoFile(boolean b)
    {
      pdofile = b;
    }


  public boolean getPDoLevels()
    {
      return pdolevels;
    }


  public void setPDoLevels(boolean b)
    {
      pdolevels = b;
    }


  public boolean getPDoHeaders()
    {
      return pdoheaders;
    }


  public void setPDoHeaders(boolean b)
    {
      pdoheaders = b;
    }


  public boolean getPDoLines()
    {
      return pdolines;
    }


  public void setPDoLines(boolean b)
    {
      pdolines = b;
    }


  public boolean getPDoFooters()
    {
      return pdofooters;
    }


  public void setPDoFooters(boolean b)
    {
      pdofooters = b;
    }


  public boolean getPDoJust()
    {
      return pdojust;
    }


  public void setPDoJust(boolean b)
    {
      pdojust = b;
    }


  public boolean getPDoTwoside()
    {
      return pdotwoside;
    }


  public void setPDoTwoside(boolean b)
    {
      pdotwoside = b;
    }


  public boolean getPDoTwocol()
    {
      return pdotwocol;
    }


  public void setPDoTwocol(boolean b)
    {
      pdotwocol = b;
    }


  public short getPLeading()
    {
      return pleading;
    }


  /**
   * The value is held whole here, but saveOptions stores only one byte of it.
   */
  public void setPLeading(short s)
    {
      pleading = s;
    }


  public short getPWidth()
    {
      return pwidth;
    }


  public void setPWidth(short s)
    {
      pwidth = s;
    }


  public short getPHeight()
    {
      return pheight;
    }


  public void setPHeight(short s)
    {
      pheight = s;
    }


  public short getPTM()
    {
      return ptm;
    }


  public void setPTM(short s)
    {
      ptm = s;
    }


  public short getPBM()
    {
      return pbm;
    }


  public void setPBM(short s)
    {
      pbm = s;
    }


  public short getPLM()
    {
      return plm;
    }


  public void setPLM(short s)
    {
      plm = s;
    }


  public short getPRM()
    {
      return prm;
    }


  public void setPRM(short s)
    {
      prm = s;
    }


  public String getPLefthead()
    {
      return plefthead;
    }


  public void setPLefthead(String s)
    {
      plefthead = s;
    }


  public String getPRighthead()
    {
      return prighthead;
    }


  public void setPRighthead(String s)
    {
      prighthead = s;
    }


  public String getPLeftfoot()
    {
      return pleftfoot;
    }


  public void setPLeftfoot(String s)
    {
      pleftfoot = s;
    }


  public String getPRightfoot()
    {
      return prightfoot;
    }


  public void setPRightfoot(String s)
    {
      prightfoot = s;
    }


  public void setShowFormat(boolean b)
    {
      showformat = b;
    }


  public boolean getShowFormat()
    {
      return showformat;
    }


  /**
   * Rewrites the document's whole resource chain as three linked statements: general options,
   * window description and print options. Returns at once without a document. Each statement is
   * filled and written with putStatement before the next is allocated. The previous statement's
   * block is then pointed at the new one with putNext and rewritten with putBlock.
   */
  public void saveOptions()
    {
      TextStatement st;
      byte text[];
      StatementBlock sb;
      byte[] t;
      int i,block,len,resblock;

      if (doc == null)
	return;

      // release the old resource statements
      resblock = doc.getResourcesBlock();
      // The next link is read before freeStatement so the walk can go on after the current
      // statement is released.
      while(resblock != 0)
	{
	  st = doc.getStatement(resblock);
	  resblock = st.getNext();
	  st.freeStatement();
	}

      // The head is cleared before the new statements are allocated. It is then set to the first
      // new statement's block, so the chain starts at the general options.
      doc.setResourcesBlock(0);
      st = doc.getStatement();
      text = st.getBytes();
      st.setLength(OPTIONSSIZE);
      st.setDirty();
      doc.setResourcesBlock(st.getBlockNumber());
      // Each statement starts with a four-byte tag and a four-byte resource number; the loader
      // uses both to route it.
      t = "TH1O".getBytes();
      for(i=0;i<4;i++)
	text[i] = t[i];
      Cbytes.intToByte(128,text,4);
      Cbytes.shortToByte(spacing,text,SPACING);
      Cbytes.shortToByte(clip,text,CLIP);
      Cbytes.shortToByte(nlines,text,NLINES);
      // Only true flags are written, as a short 1. A false flag leaves its bytes as the new
      // statement holds them.
      if (nojumpconfirm)
	Cbytes.shortToByte((short)1,text,NJC);
      if (autoinsert)
	Cbytes.shortToByte((short)1,text,AUTO);
      if (flagforced)
	Cbytes.shortToByte((short)1,text,FLAGF);
      if (hidelabels)
	Cbytes.shortToByte((short)1,text,HIDEL);
      if (enablecthru)
	Cbytes.shortToByte((short)1,text,CTHRU);
      if (localcopy)
	Cbytes.shortToByte((short)1,text,LCOPY);
      if (singleclickjump)
	Cbytes.shortToByte((short)1,text,SCJ);
      if (allowp)
	Cbytes.shortToByte((short)1,text,ALLOWP);
      if (disabletype)
	Cbytes.shortToByte((short)1,text,DISABLET);
      // Single-byte fields are narrowed with a cast, so 200 is stored as the byte 0xC8 and reads
      // back as -56.
      text[V2RINDENT] = (byte) rightindent;
      // The paired flags share bytes 33 to 35, so each is ORed into its own nibble and neither
      // clears the other.
      if (paraindent)
	text[PARAINDENT] |= 0xf0;
      if (graphicsasgif)
	text[GASGIF] |= 0x0f;
      if (oldscroll)
	text[OLDSCROLL] |= 0xf0;
      if (showlevels)
	text[SHOWL] |= 0x0f;
      if (pagemode)
	text[PAGEMODE] |= 0xf0;
      if (replaceastyped)
	text[REPLACE] |= 0x0f;
      if (coverlinks)
	text[COVERLINKS] = 1;
      if (styledelimit)
	text[STYLEDELIMIT] = 1;
      Cbytes.shortToByte(fontnumber,text,FONT);
      Cbytes.shortToByte(fontsize,text,FSIZE);
      if (hideinvisible)
	text[HIDEINVIS] = 1;
      if (crequalsins)
	text[CREQINS] = 1;
      if (fastscroll)
	text[FASTSCROLL] = 1;
      if (showdate)
	text[SHOWDATE] = 1;
      if (hidecr)
	text[HIDECR] = 1;
      if (closeunneeded)
	text[CLOSE] = 1;
      if (showformat)
	text[SHOWFMT] = 1;
      if (shiftclick)
	text[SHIFTCLICK] = 1;
      if (flagnew)
	text[FLAGNEW] = 1;
      if (hidemarkup)
	text[HIDEMARKUP] = 1;
      Cbytes.intToByte(chgbar,text,CHGBAR);
      text[V2FMT] = (byte) v2fmt;
      text[V2NEED] = (byte) v2need;
      text[V2INDENT] = (byte) v2indent;

      st.putStatement(null);

      // The block of the statement just written is kept so that it can be linked to the next
      // statement once that statement's block number is known.
      sb = st.getStatementBlock();
      st = doc.getStatement();
      text = st.getBytes();
      st.setLength(WINDOWDESSIZE);
      st.setDirty();
      block = st.getBlockNumber();
      sb.putNext(block);
      sb.putBlock();
      t = "TH1O".getBytes();
      for(i=0;i<4;i++)
	text[i] = t[i];
      // Resource number 130 marks the window description; buildWindowDes ignores any other number
      // above 128.
      Cbytes.intToByte(130,text,4);
      Cbytes.shortToByte((short)top,text,TOP);
      Cbytes.shortToByte((short)left,text,LEFT);
      Cbytes.shortToByte((short)bottom,text,BOTTOM);
      Cbytes.shortToByte((short)right,text,RIGHT);
      // The saved filename always comes from the document at save time, so a value given to
      // setFilename is replaced here.
      filename = doc.getFullname();
      len = filename.length();
      // At most 254 of the 255 filename bytes are copied, leaving room for a zero byte before
      // LABEL at which the loader's strlen can stop.
      if (len > 254)
	len = 254;
      t = filename.getBytes();
      for(i=0;i<len;i++)
	text[FILENAME+i] = t[i];
      len = label.length();
      // The label field holds 32 bytes.
      if (len > 32)
	len = 32;
      t = label.getBytes();
      for(i=0;i<len;i++)
	text[LABEL+i] = t[i];
	  
      st.putStatement(null);

      sb = st.getStatementBlock();
      st = doc.getStatement();
      text = st.getBytes();
      st.setLength(POPTIONSIZE);
      st.setDirty();
      block = st.getBlockNumber();
      sb.putNext(block);
      sb.putBlock();
      // The print statement gets its own tag and resource number 128. The loader sends any "TH1P"
      // statement to buildPrintOpts whatever its number.
      t = "TH1P".getBytes();
      for(i=0;i<4;i++)
	text[i] = t[i];
      Cbytes.intToByte(128,text,4);
      if (pdofile)
	text[PDOFILE] = 1;
      if (pdolevels)
	text[PDOLEVELS] = 1;
      if (pdoheaders)
	text[PDOHEADERS] = 1;
      if (pdofooters)
	text[PDOFOOTERS] = 1;
      if (pdojust)
	text[PDOJUST] = 1;
      if (pdotwoside)
	text[PDOTWOSIDE] = 1;
      if (pdotwocol)
	text[PDOTWOCOL] = 1;
      if (pdolines)
	text[PDOLINES] = 1;
      text[PLEADING] = (byte) pleading;
      Cbytes.shortToByte(pwidth,text,PWIDTH);
      Cbytes.shortToByte(pheight,text,PHEIGHT);
      Cbytes.shortToByte(plm,text,PLM);
      Cbytes.shortToByte(prm,text,PRM);
      Cbytes.shortToByte(ptm,text,PTM);
      Cbytes.shortToByte(pbm,text,PBM);
      Cbytes.shortToByte(ppagen,text,PPAGEN);
      Cbytes.shortToByte(pmaxpage,text,PMAXPAGE);

      // headers and footers are stored with a leading length byte
      if (plefthead != null)
	{
	  len = plefthead.length();
	  // The text is capped at 63 bytes so that, with the length byte, it fits the 64-byte field.
	  if (len > 63)
	    len = 63;
	  t = plefthead.getBytes();
	  for(i=0;i<len;i++)
	    text[PLH+i+1] = t[i];
	  // The length byte goes in front of the text, so a 7-character header puts 7 at PLH and its
	  // text in the next seven bytes.
	  text[PLH] = (byte) len;
	}

      if (prighthead != null)
	{
	  len = prighthead.length();
	  if (len > 63)
	    len = 63;
	  t = prighthead.getBytes();
	  for(i=0;i<len;i++)
	    text[PRH+i+1] = t[i];
	  text[PRH] = (byte) len;
	}

      if (pleftfoot != null)
	{
	  len = pleftfoot.length();
	  if (len > 63)
	    len = 63;
	  t = pleftfoot.getBytes();
	  for(i=0;i<len;i++)
	    text[PLF+i+1] = t[i];
	  text[PLF] = (byte) len;
	}

      if (prightfoot != null)
	{
	  len = prightfoot.length();
	  if (len > 63)
	    len = 63;
	  t = prightfoot.getBytes();
	  for(i=0;i<len;i++)
	    text[PRF+i+1] = t[i];
	  text[PRF] = (byte) len;
	}

      st.putStatement(null);
    }


  /**
   * Gives starting values that loaded statements may then overwrite, so it runs before any
   * statement is read. The right-hand header defaults to the document's filename only when doc is
   * already set, which is why the two-argument constructor assigns doc first.
   */
  private void setDefaults()
    {
      spacing = 3;
      clip = 5;
      nlines = 99;
      autoinsert = true;
      graphicsasgif = true;
      font = "Times";
      fontsize = 12;
      fontnumber = (short)(new FontTable()).whatNum(font);
      crequalsins = true;
      showformat = false;
      styledelimit = false;
      top = 80;
      left = 80;
      right = 600;
      bottom = 400;
      pdofile = true;
      pdolevels = false;
      pdoheaders = false;
      pdofooters = false;
      pdojust = false;
      pdotwoside = false;
      pdotwocol = false;
      pdolines = false;
      pleading = 0;
      ppagen = 0;
      pmaxpage = 0;
      plefthead = "Thinker";
      prighthead = null;
      if (doc != null)
	prighthead = doc.getFilename();
      pleftfoot = null;
      prightfoot = "date:";
      pwidth = 850;		// actually 8.5
      pheight = 1100;
      plm = 100;
      prm = 100;
      ptm = 100;
      pbm = 100;
    }


  /**
   * Walks the resource chain from block, starting from defaults so that values missing from the
   * stored statements keep them. Each statement is routed by tag and resource number: "TH1P" to
   * print options, "TH1O" 128 to general options, "TH1O" above 128 to the window description. A
   * statement that matches none of these is skipped, and the loop ends at a next link of 0.
   */
  private void buildOptions(int block)
    {
      TextStatement st;
      byte[] text;
      int resnumber;
      String s;

      setDefaults();
      while(block != 0)
	{
	  st = doc.getStatement(block);
	  text = st.getBytes();
	  // The first four bytes are read as the tag, using the platform default charset.
	  s = new String(text,0,4);
	  resnumber = Cbytes.byteToInt(text,4);
	  if (s.compareTo("TH1P")==0)
	    buildPrintOpts(st);
	  if (s.compareTo("TH1O")==0 && resnumber == 128)
	    buildOpts(st);
	  if (s.compareTo("TH1O")==0 && resnumber > 128)
	    buildWindowDes(st,resnumber);
	  block = st.getNext();
	}
    }


  private void buildOptions()
    {
      setDefaults();
    }


  /**
   * Unlike buildOpts, this sets each print flag both ways from its byte, so a stored zero turns
   * the flag off.
   */
  private void buildPrintOpts(TextStatement st)
    {
      byte[] text = st.getBytes();
      int len,tlen;

      if (text[PDOFILE] != 0)
	pdofile = true;
      else
	pdofile = false;
      if (text[PDOLEVELS] != 0)
	pdolevels = true;
      else
	pdolevels = false;
      if (text[PDOHEADERS] != 0)
	pdoheaders = true;
      else
	pdoheaders = false;
      if (text[PDOFOOTERS] != 0)
	pdofooters = true;
      else
	pdofooters = false;
      if (text[PDOLINES] != 0)
	pdolines = true;
      else
	pdolines = false;
      if (text[PDOJUST] != 0)
	pdojust = true;
      else
	pdojust = false;
      // pleading comes from a single signed byte, and the measurements come from two-byte fields.
      pleading = (short) text[PLEADING];
      pwidth = (short) Cbytes.byteToShort(text,PWIDTH);
      pheight = (short) Cbytes.byteToShort(text,PHEIGHT);
      plm = (short) Cbytes.byteToShort(text,PLM);
      prm = (short) Cbytes.byteToShort(text,PRM);
      ptm = (short) Cbytes.byteToShort(text,PTM);
      pbm = (short) Cbytes.byteToShort(text,PBM);
      if (text[PDOTWOSIDE] != 0)
	pdotwoside = true;
      else
	pdotwoside = false;
      if (text[PDOTWOCOL] != 0)
	pdotwocol = true;
      else
	pdotwocol = false;
      ppagen = (short) Cbytes.byteToShort(text,PPAGEN);
      pmaxpage = (short) Cbytes.byteToShort(text,PMAXPAGE);
      // a field is either length-prefixed or a plain zero-terminated string; the scan stops at
      // the field's 64 bytes, which a 63-byte text and its length byte fill
      len = Cbytes.strlen(text,PLH);
      if (len > 64)
	len = 64;
      // The first byte is taken as a length. If the zero-terminated run is exactly one longer, the
      // field is length-prefixed: a saved 7-character header followed by a zero gives strlen 8 and
      // tlen 7, so the text is read from PLH+1. A saved empty header gives strlen 0 and tlen 0, so
      // the second branch reads zero bytes.
      tlen = text[PLH];
      if (len == tlen+1)
	plefthead = new String(text,PLH+1,tlen);
      else
	plefthead = new String(text,PLH,len);
      len = Cbytes.strlen(text,PRH);
      if (len > 64)
	len = 64;
      tlen = text[PRH];
      if (len == tlen+1)
	prighthead = new String(text,PRH+1,tlen);
      else
	prighthead = new String(text,PRH,len);
      len = Cbytes.strlen(text,PLF);
      if (len > 64)
	len = 64;
      tlen = text[PLF];
      if (len == tlen+1)
	pleftfoot = new String(text,PLF+1,tlen);
      else
	pleftfoot = new String(text,PLF,len);
      len = Cbytes.strlen(text,PRF);
      if (len > 64)
	len = 64;
      tlen = text[PRF];
      if (len == tlen+1)
	prightfoot = new String(text,PRF+1,tlen);
      else
	prightfoot = new String(text,PRF,len);
    }


  /**
   * Fills the general options from a "TH1O" 128 statement. Flags are only ever raised here, so a
   * zero byte leaves the value setDefaults gave.
   */
  private void buildOpts(TextStatement st)
    {
      byte[] text = st.getBytes();

      spacing = (short) Cbytes.byteToShort(text,SPACING);
      clip = (short) Cbytes.byteToShort(text,CLIP);
      nlines = (short) Cbytes.byteToShort(text,NLINES);
      if (Cbytes.byteToShort(text,NJC) != 0)
	nojumpconfirm = true;
      if (Cbytes.byteToShort(text,AUTO) != 0)
	autoinsert = true;
      if (Cbytes.byteToShort(text,FLAGF) != 0)
	flagforced = true;
      if (Cbytes.byteToShort(text,HIDEL) != 0)
	hidelabels = true;
      if (Cbytes.byteToShort(text,CTHRU) != 0)
	enablecthru = true;
      if (Cbytes.byteToShort(text,LCOPY) != 0)
	localcopy = true;
      if (Cbytes.byteToShort(text,SCJ) != 0)
	singleclickjump = true;
      if (Cbytes.byteToShort(text,ALLOWP) != 0)
	allowp = true;
      if (Cbytes.byteToShort(text,DISABLET) != 0)
	disabletype = true;
      rightindent = text[V2RINDENT];
      // Each shared byte is masked so that the high-nibble and low-nibble flags are read
      // independently.
      if ((text[PARAINDENT] & 0xf0) != 0)
	paraindent = true;
      if ((text[GASGIF] & 0x0f) != 0)
	graphicsasgif = true;
      if ((text[OLDSCROLL] & 0xf0) != 0)
	oldscroll = true;
      if ((text[SHOWL] & 0x0f) != 0)
	showlevels = true;
      if ((text[PAGEMODE] & 0xf0) != 0)
	pagemode = true;
      if ((text[REPLACE] & 0x0f) != 0)
	replaceastyped = true;
      if (text[COVERLINKS] != 0)
	coverlinks = true;
      if (text[STYLEDELIMIT] != 0)
	styledelimit = true;
      fontnumber = (short) Cbytes.byteToShort(text,FONT);
      // The name is derived from the stored number, the reverse of the lookup that setFont and
      // setDefaults do.
      font = (new FontTable()).whatFace(fontnumber);
      fontsize = (short) Cbytes.byteToShort(text,FSIZE);
      if (text[HIDEINVIS] != 0)
	hideinvisible = true;
      if (text[CREQINS] != 0)
	crequalsins = true;
      if (text[FASTSCROLL] != 0)
	fastscroll = true;
      if (text[SHOWDATE] != 0)
	showdate = true;
      if (text[HIDECR] != 0)
	hidecr = true;
      if (text[CLOSE] != 0)
	closeunneeded = true;
      if (text[SHOWFMT] != 0)
	showformat = true;
      if (text[SHIFTCLICK] != 0)
	shiftclick = true;
      if (text[FLAGNEW] != 0)
	flagnew = true;
      if (text[HIDEMARKUP] != 0)
	hidemarkup = true;
      chgbar = Cbytes.byteToInt(text,CHGBAR);
      // These one-byte fields sign-extend, so a stored 0xFF reads as -1.
      v2fmt = text[V2FMT];
      v2need = text[V2NEED];
      v2indent = text[V2INDENT];
    }


  /**
   * Only resource 130 is treated as a window description; any other number returns without
   * changing anything.
   */
  private void buildWindowDes(TextStatement st, int resnumber)
    {
      byte[] text = st.getBytes();
      int len;

      if (resnumber != 130)
	return;

      // The corners come back through byteToShort, so only values that fit in a short survive a
      // save.
      top = Cbytes.byteToShort(text,TOP);
      left = Cbytes.byteToShort(text,LEFT);
      bottom = Cbytes.byteToShort(text,BOTTOM);
      right = Cbytes.byteToShort(text,RIGHT);

      // The filename and the label each end at their first zero byte.
      len = Cbytes.strlen(text,FILENAME);
      filename = new String(text,FILENAME,len);

      len = Cbytes.strlen(text,LABEL);
      label = new String(text,LABEL,len);
      // Colons become slashes and a leading slash is added if missing, so a stored name a:b:c
      // loads as /a/b/c.
      filename = filename.replace(':','/');

      if (filename.charAt(0) != '/')
	filename = "/" + filename;
    }
}
