/*
 * Exports a document's statement tree as HTML. putStatement walks statements in successor order,
 * has classify pick a block type for each (paragraph, heading, list, blockquote, plex or raw tag),
 * and writes each through putText; putText relies on translate for inline styles, anchors and
 * links (built by linkFromLs) and on translateImage for pictures. A statement deeper than the
 * current level is handed to a new St2HTML created with that child type, and the list or
 * blockquote tags are written around it. Each call returns the statement where its caller must
 * resume. In page mode putPage sends every page statement and its subtree to a separate file, and
 * every string written is also echoed to the ExportProgress.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class St2HTML {

    Doc doc;

    OutputStream ostream;

    ThWindow frame;

    /**
     * Block type this exporter serves; NOTYPE makes putStatement take the type from its first
     * statement.
     */
    int type;

    /**
     * Outline level of the first statement handled: deeper statements recurse, and a shallower one
     * ends the call.
     */
    int level;

    /**
     * When true, the next statement is written here even if it is a page, so putPage's own
     * exporter does not pass the same page back to putPage.
     */
    boolean first;

    /**
     * Extension appended to generated page file names and to document links.
     */
    String Hext;
    
    File basefile;

    ExportProgress exp;

    private final static int NOTYPE = 0;

    protected final static int PARA = 1;

    private final static int BLOCKQ = 2;

    private final static int UL = 3;

    private final static int OL = 4;

    private final static int H1 = 5;

    private final static int H2 = 6;

    private final static int H3 = 7;

    private final static int H4 = 8;

    private final static int H5 = 9;

    private final static int H6 = 10;

    protected final static int TITLE = 11;

    protected final static int PLEX = 12;

    protected final static int RAWTAG = 13;

    public St2HTML(Doc d, OutputStream os, ThWindow fr, String ext, File file,
	    ExportProgress myexp) {
	doc = d;
	ostream = os;
	type = NOTYPE;
	frame = fr;
	first = false;
	Hext = ext;
	basefile = file;
	exp = myexp;

    }

    /**
     * Used for nested levels: the type is fixed by the parent and first keeps its default of
     * false.
     */
    public St2HTML(Doc d, OutputStream os, int t, ThWindow fr, String ext,
	    File file, ExportProgress myexp) {
	doc = d;
	ostream = os;
	type = t;
	frame = fr;
	Hext = ext;
	basefile = file;
	exp = myexp;

    }

    /**
     * type keeps its default of 0, which equals NOTYPE.
     */
    public St2HTML(Doc d, OutputStream os, ThWindow fr, boolean f,
	    String ext, File file, ExportProgress myexp) {
	doc = d;
	ostream = os;
	frame = fr;
	first = f;
	Hext = ext;
	basefile = file;
	exp = myexp;

    }

    /**
     * Returns null when no successor block exists or the document yields none; otherwise returns
     * the first statement this level did not consume, either a shallower statement or the sibling
     * that follows a paragraph or heading.
     */
    public Statement putStatement(Statement st, String endofline,
	    boolean doindent) {

	level = st.getLevel();
	if (type == NOTYPE)
	    type = classify(st, level, PARA, doindent);
	while (st != null) {
	    String untag = "";
	    String tag = "";
	    // In page mode each page goes to a file of its own
	    while (frame.getOptions().getPageMode() && st.isPage() && !first) {
		st = putPage(st, endofline, doindent);

		if (st == null)
		    return st;

		if (st.getLevel() < level)
		    return st;

	    }
	    first = false;

	    int htype = classify(st, level, PARA, doindent);
	    if (htype == PARA && type == BLOCKQ)
		htype = BLOCKQ;

	    if (htype == PARA && type == PLEX)
		htype = PLEX;

	    putText(st, htype, endofline);

	    // The clipping setting is passed to getSuccessor; a block number of 0 means there is
	    // nothing more to export.
	    int clip = frame.getDocView().getClipping();
	    int block = st.getSuccessor(clip);
	    if (block == 0)
		return null;

	    st = doc.getStatement(block, frame.getOptions());
	    if (st == null)
		return st;
	    int lasttype = htype;
	    // The previous type is passed as context, so indented content under a heading is
	    // classified as PLEX rather than BLOCKQ.
	    htype = classify(st, level, htype, doindent);
	    if (htype == PARA && type == BLOCKQ)
		htype = BLOCKQ;

	    // The child exporter writes to the same stream. It may return a statement shallower than
	    // this level as well, in which case this level's own tag is closed too.
	    if (st.getLevel() > level) {
		tag = "";

		if (htype == BLOCKQ)
		    tag = "<blockquote>" + endofline;

		if (htype == UL)
		    tag = "<UL>" + endofline;

		if (htype == OL)
		    tag = "<OL>" + endofline;

		dowrite(tag);
		st = new St2HTML(doc, ostream, htype, frame, Hext, basefile, exp)
			.putStatement(st, endofline, doindent);

		if (st == null)
		    return st;

		if (st.getLevel() < level) {
		    untag = "";
		    if (type == BLOCKQ)
			untag = "</blockquote>" + endofline;
		    if (type == UL)
			untag = "</UL>" + endofline;
		    if (type == OL)
			untag = "</OL>" + endofline;

		    dowrite(untag);
		    return st;
		}

	    } else if (st.getLevel() < level) {
		untag = "";

		if (type == BLOCKQ)
		    untag = "</blockquote>" + endofline;

		if (type == UL)
		    untag = "</UL>" + endofline;

		if (type == OL)
		    untag = "</OL>" + endofline;

		dowrite(untag);
		return st;

	    }
	    // Paragraph and heading levels handle a single statement and then return. List and
	    // blockquote levels keep looping over their siblings.
	    if (type == PARA || (type >= H1 && type <= H6))
		return st;

	    if (st == null)
		return st;

	}

	return st;
    }

    // Writes a page and the statements below it to a file of its own
    protected Statement putPage(Statement st, String endofline,
	    boolean doindent) {
	String parent = basefile.getParent();
	String head = "<HTML>" + endofline + "<HEAD>" + endofline + "<TITLE>";
	String tail = "</TITLE></HEAD><BODY>";

	// The page file lies in the base file's directory, named after the document file name, then
	// "_", then the block's level string from whatsMyLevel joined with "_", then Hext.
	String filename = parent + "/" + st.getDoc().getFilename() + "_" + st.getDoc().whatsMyLevel(st.getStatementBlock(), "_") + Hext;
	OutputStream fos;
	try {
	    fos = new FileOutputStream(filename);
	} catch (IOException ioe) {
	    // A page whose file cannot be created is written into this file instead.
	    first = true;
	    return st;
	}
	// first=true makes the child write the page statement itself as content instead of diverting
	// it again.
	St2HTML st2HTML = new St2HTML(doc, fos, frame, true, Hext, basefile, exp);
	byte[] buf = st.getBytes();
	// The page title is the statement text from getFirstChar to the end, which leaves out the
	// label prefix.
	String title = new String(buf, ((TextStatement)st).getFirstChar(),
		st.getLength() - ((TextStatement)st).getFirstChar());

	st2HTML.dowrite(head + title + tail + endofline);

	// Returns the statement that follows the page's subtree, which becomes the caller's resume
	// point.
	st = st2HTML.putStatement(st, endofline, doindent);
	st2HTML.dowrite("</BODY></HTML>" + endofline);

	try {
	    fos.flush();
	    fos.close();
	} catch (IOException ioe) {
	}
	fos = null;
	st2HTML = null;

	return st;
    }

    /**
     * Uses the platform default charset. Write failures are ignored, yet the progress display
     * still receives the string.
     */
    protected void dowrite(String str) {
	try {
	    byte[] bytes = str.getBytes();
	    ostream.write(bytes, 0, bytes.length);
	} catch (IOException ioe) {
	}
	exp.updmessage(str);

    }

    /**
     * Checks run in a fixed order: images, then all-bold headings (skipped when doindent), then
     * bullet and raw-tag prefixes, then numbered items, and finally indentation. An all-bold
     * statement at level 6 or deeper gets no heading and falls through to the later checks.
     */
    protected int classify(Statement st, int level, int type, boolean doindent) {
	int len = st.getLength();
	boolean allbold = true;
	String strbullet = "\u2022";
	// Only the first byte of the bullet in the default charset is compared.
	byte[] bytebullet = strbullet.getBytes();

	// Images
	if (st.isImage()) {
	    if (st.getLevel() > level) {
		if (type >= H1 && type <= H6)
		    return PLEX;
		else
		    return BLOCKQ;
	    } else
		return PARA;
	}
	for (int i = 0; i < len; i++) {
	    CharFormat cf = st.getCharFormat(i);
	    // style bit 2 is bold
	    if ((cf.getStyle() & 2) != 2) {
		allbold = false;
		break;
	    }
	}
	if (allbold && !doindent) {
	    if (st.isCenter())
		return TITLE;
	    if (st.getLevel() == 0)
		return H1;
	    if (st.getLevel() == 1)
		return H2;
	    if (st.getLevel() == 2)
		return H3;
	    if (st.getLevel() == 3)
		return H4;
	    if (st.getLevel() == 4)
		return H5;
	    if (st.getLevel() == 5)
		return H6;
	}
	byte[] buf = st.getBytes();
	if (buf[0] == bytebullet[0] && buf[1] == ' ')
	    return UL;

	if ((buf[0] == '*') && (buf[1] == ' '))
	    return UL;

	if ((buf[0] == '[') && (buf[1] == '<'))
	    return RAWTAG;

	// "12) Eggs" is a numbered item: the digits end at ')', which is followed by a space. "3.5"
	// stops at '.' with no space after it and is not one.
	if (Cbytes.isNumber(buf[0])) {
	    for (int i = 1; i < buf.length; i++) {
		if (!Cbytes.isNumber(buf[i])) {
		    if (((i < buf.length) && (buf[i] == ')'))
			    || ((i < buf.length) && (buf[i] == '.')))
			if (((i + 1) < buf.length) && (buf[i + 1] == ' '))
			    return OL;
		    break;
		}
	    }
	}

	// If indenting return BLOCKQ
	// else return PARA

	if (st.getLevel() > level) {
	    if (type >= H1 && type <= H6)
		return PLEX;
	    else
		return BLOCKQ;
	} else
	    return PARA;

    }

    /**
     * TITLE and RAWTAG match no branch, so they get no wrapping tags; centring is applied in
     * translate instead. Non-text statements are written as an image tag followed by a space.
     */
    private void putText(Statement st, int type, String endofline) {
	String tag = "";
	String untag = "";

	if (type == PARA || type == BLOCKQ || type == PLEX) {
	    tag = "<p>";
	    untag = "</p>" + endofline;
	} else if (type == UL || type == OL) {
	    tag = "<LI>";
	    untag = new String(endofline);
	} else if (type == H1) {
	    tag = "<H1>";
	    untag = "</H1>" + endofline;
	} else if (type == H2) {
	    tag = "<H2>";
	    untag = "</H2>" + endofline;
	} else if (type == H3) {
	    tag = "<H3>";
	    untag = "</H3>" + endofline;
	} else if (type == H4) {
	    tag = "<H4>";
	    untag = "</H4>" + endofline;
	} else if (type == H5) {
	    tag = "<H5>";
	    untag = "</H5>" + endofline;
	} else if (type == H6) {
	    tag = "<H6>";
	    untag = "</H6>" + endofline;
	}

	byte[] buf;
	int length;
	if (st.isText()) {
	    buf = st.getBytes();
	    length = Cbytes.strlen(buf, 0);
	    String text = new String(buf, 0, length);
	    text = translate(st, type);

	    exp.updmessage(text);

	    buf = text.getBytes();
	    length = buf.length;
	} else {
	    tag = "";
	    untag = " ";
	    buf = translateImage(st).getBytes();
	    length = buf.length;
	}

	try {
	    // Tag lengths are counted in characters, which matches their byte count because the tags
	    // are ASCII.
	    ostream.write(tag.getBytes(), 0, tag.length());
	    ostream.write(buf, 0, length);
	    ostream.write(untag.getBytes(), 0, untag.length());
	} catch (IOException ioe) {
	}

    }

    /**
     * The picture is saved as <docname>-<block>.gif or .jpg in the document home's graphics
     * folder. Any other format, or a failed write, returns an empty string, so nothing is shown.
     */
    private String translateImage(Statement st) {
	Doc d = st.getDoc();
	String filename = d.getFilename();

	int block = st.getBlockNumber();

	String imagename = filename + "-" + block + ".img";
	
	if (((ImageStatement)st).isGIF())
	        imagename = filename + "-" + block + ".gif";
	else if (((ImageStatement)st).isJPG())
		imagename = filename + "-" + block + ".jpg";
	else
		return "";
	
	String home = d.getHome();
	String homegraphics = home + "/graphics";

	File graphicsfile = new File(homegraphics);
	if (!graphicsfile.exists())
	    graphicsfile.mkdir();
	imagename = homegraphics + "/" + imagename;

	byte[] buf = st.getBytes();
	// An image file that cannot be written gets no img tag.
	try (FileOutputStream fos = new FileOutputStream(imagename)) {
	    fos.write(buf, 0, st.getLength());
	} catch (IOException ioe) {
	    return "";
	}
	return "<img src=\"" + imagename + "\">";
    }

    /**
     * Walks the characters from the first one after the labels and emits <B>, <I> and <U> on each
     * style change; bold is suppressed inside headings because the heading tag already implies it.
     * The first label before a comma becomes an anchor name around the whole text.
     */
    private String translate(Statement st, int type) {
	byte[] buf = st.getBytes();

	int length = Cbytes.strlen(buf, 0);
	boolean bold = false;
	boolean italic = false;
	boolean underline = false;
	String text = new String(buf, 0, length);

	StringBuffer outb = new StringBuffer(8192);
	String sprefix = "";
	String ssuffix = "";
	int firstul = 0;
	int lastul = 0;
	int index = 0;
	buf = text.getBytes();
	// Get labels for statement
	if (((TextStatement)st).isLabels()) {
	    String labels = ((TextStatement)st).getLabelString();
	    index = ((TextStatement)st).getFirstChar();
	    int i = labels.indexOf(',');
	    if (i >= 0)
		labels = labels.substring(0, i);
	    if (labels.length() > 0) {
		sprefix = "<a name=\"" + labels + "\">";
		ssuffix = "</a>";
	    }
	}

	for (int i = index; i < buf.length; i++) {
	    CharFormat cf = st.getCharFormat(i);

	    // style bits: 2 bold, 4 italic, 1 underline
	    byte style = cf.getStyle();
	    if (style != 0 || bold || italic || underline) {
		if ((style & CharFormat.STYLE_BOLD) == CharFormat.STYLE_BOLD) {
		    if (!bold && (type < H1 || type > H6)) {
			bold = true;
			outb.append("<B>");
		    }
		} else if (bold) {
		    bold = false;
		    outb.append("</B>");
		}
		if ((style & CharFormat.STYLE_ITALIC) == CharFormat.STYLE_ITALIC) {
		    if (!italic) {
			italic = true;
			outb.append("<I>");
		    }
		} else if (italic) {
		    italic = false;
		    outb.append("</I>");
		}
		if ((style & CharFormat.STYLE_UNDERLINE) == CharFormat.STYLE_UNDERLINE) {
		    if (!underline) {
			underline = true;
			outb.append("<U>");
		    }
		} else if (underline) {
		    underline = false;
		    outb.append("</U>");
		}
	    }
	    // A "<...>" span is turned into a link; a '<' with no closing '>' is copied as plain text.
	    if (buf[i] == '<') {
		int j;
		for (j = i + 1; j < buf.length; j++) {
		    if (buf[j] == '>')
			break;
		}
		if (j < buf.length) {
		    // Make plex link
		    LabelString ls = new LabelString(
			    new String(buf, i, j - i + 1), frame.getOptions(),
			    st.getVDoc());
		    String out = outb.toString();
		    // If the output ends with a closed underline run, the text from the last <U> onward is
		    // cut off, because linkFromLs reuses that run as the link's visible text.
		    if (out.endsWith("</U>") || out.endsWith("</U> ")) {
			// Drop the underlined text; it becomes the link text
			int lasti = out.lastIndexOf("<U>");
			out = out.substring(0, lasti);
			outb = new StringBuffer(8192);
			outb.append(out);
		    }
		    outb.append(linkFromLs(ls, st, i));
		    i = j;
		} else
		    outb.append(new String(buf, i, 1));
	    } else if (buf[i] == '[' && i + 1 < buf.length && buf[i + 1] == '<') {
		i = i + 1;
		outb.append(new String(buf, i, 1));
	    } else if (buf[i] == ']' && i > 0 && buf[i - 1] == '>') {
		continue;
	    } else if ((buf[i] == (byte) 0x0A) || (buf[i] == (byte) 0x0D)) {
		outb.append("<BR>\n");
	    } else {
		// Each byte is mapped to the char with the same value (0 to 255).
		outb.append((char) (buf[i] & 0xFF));
	    }

	}
	if (bold) {
	    outb.append("</B>");
	}
	if (italic) {
	    outb.append("</I>");
	}
	if (underline) {
	    outb.append("</U>");
	}
	// List items lose everything up to the first space, so "1. Apples" becomes "Apples".
	if (type == UL || type == OL) {
	    String out = outb.toString();
	    int i = out.indexOf(' ');
	    out = out.substring(i + 1);
	    outb = new StringBuffer(8192);
	    outb.append(out);

	}
	if (((TextStatement)st).isCenter()) {
	    String out = sprefix + "<CENTER>" + outb.toString() + "</CENTER>"
		    + ssuffix;
	    return out;
	} else {
	    String out = sprefix + outb.toString() + ssuffix;
	    return out;
	}

    }

    /**
     * Covers three cases: a label only (an anchor, or in page mode another page's file), a file
     * only (a document link), or both (file plus Hext plus "#label"). Text beginning with http:,
     * https:, ftp: or mailto: is used as the link unchanged.
     */
    private String linkFromLs(LabelString ls, Statement st, int i) {
	String file = ls.getFilename();
	String label = ls.getLabel();
	String extension = ls.getExtension();
	boolean undervisual = false;

	String link = "";
	String visual = "";

	if (file == null && label == null) // IRREGULAR LABEL STRING
	    return "<>";

	// Skip a space just before the link
	if (i > 0) {
	    byte[] buf = st.getBytes();
	    if (buf[i - 1] == (byte) ' ') {
		i--;
	    }
	}

	// The scan moves back to the first character that is not underlined, and j+1 marks where the
	// underlined run starts. That run, up to the link (less one space), becomes the link text.
	if (i > 0) {
	    CharFormat cf = st.getCharFormat(i - 1);
	    if ((cf.getStyle() & CharFormat.STYLE_UNDERLINE) == CharFormat.STYLE_UNDERLINE) { // Found underlined text before the link
		int j;
		for (j = i - 1; j >= 0; j--) {
		    cf = st.getCharFormat(j);
		    if ((cf.getStyle() & CharFormat.STYLE_UNDERLINE) != CharFormat.STYLE_UNDERLINE)
			break;
		}
		j = j + 1;
		byte[] buf = st.getBytes();

		visual = new String(buf, j, (i - j));
		undervisual = true;
	    }
	}
	if (file == null) {
	    String pagefile = "";
	    // In page mode, a target on a different page is linked through that page's file name,
	    // built the same way as in putPage.
	    if (frame.getOptions().getPageMode()) {
		DocLink dl = new DocLink(frame, ls, 0, 0);
		Doc doc = dl.getDocument();
		if (doc != null) {
		    StatementBlock lsb = doc
			    .getStatementBlock(dl.getBlock());
		    StatementBlock psb = doc.whatsMyPage(lsb);
		    // target on another page: link to that page's file
		    if (doc.whatsMyPage(st.getStatementBlock()) != psb) {
			if (psb != null)
			    pagefile = doc.getFilename() + "_"
				    + doc.whatsMyLevel(psb, "_") + Hext;
		    }
		}

	    }

	    if (!undervisual)
		visual = new String(label);

	    // IF THE LABEL STARTS WITH A URL SCHEME it is assumed
	    // to be a URL, and we put it in directly
	    // otherwise assume it is a hot link
	    if (label.indexOf("http:") != 0 && label.indexOf("ftp:") != 0
		    && label.indexOf("https:") != 0
		    && label.indexOf("mailto:") != 0)
		link = "<a HREF=\"" + pagefile + "#" + label + "\">"
			+ visual + "</a>";
	    else
		link = "<a HREF=\"" + label + "\">" + visual
			+ "</a>";
	} else if (label == null) {
	    if (!undervisual)
		visual = new String(file);

	    // IF THE FILE STARTS WITH A URL SCHEME it is assumed
	    // to be a URL, and we put it in directly
	    // otherwise assume it is a document link
	    if (file.indexOf("http:") != 0 && file.indexOf("ftp:") != 0
		    && file.indexOf("https:") != 0
		    && file.indexOf("mailto:") != 0) {
		// The extension falls back to Hext when absent or "tkr"; otherwise a dot is prefixed, so
		// file "notes" with "txt" links to "notes.txt".
		if (extension == null)
		    extension = Hext;
		else if (extension.compareToIgnoreCase("tkr") == 0)
		    extension = Hext;
		else
		    extension = "." + extension;
		link = "<a HREF=\"" + file + extension + "\">"
			+ visual + "</a>";
	    }

	    else
		link = "<a HREF=\"" + file + "\">" + visual + "</a>";
	} else {
	    if (!undervisual)
		visual = file + "," + label;
	    link = "<a HREF=\"" + file + Hext + "#" + label + "\">"
		    + visual + "</a>";
	}

	return link;
    }

}
