/*
 * Writes one statement, and unless branch is set its successors, as an HTML page through St2HTML,
 * then closes the output stream. If the first statement classifies as a title, its text becomes
 * the page title and output continues from its successor; otherwise the document's filename is
 * used. Each return path writes the closing tags and closes the stream.
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

class HTMLExp
{
    Doc doc;
    OutputStream ostream;
    ThWindow frame;
    String endofline;
    String Hext;
    File basefile;
    ExportProgress exp;

    public HTMLExp(Doc d, OutputStream os, ThWindow fr, String eol, String ext, File file, ExportProgress myexp)
    {
	doc = d;
	ostream = os;
	frame = fr;
	endofline = eol;
	Hext = ext;
	basefile = file;
	exp = myexp;
    }

    public void exportHTML(Statement st, boolean branch, boolean doindent)
    {
	String head;
	byte[] tbytes;
	St2HTML st2HTML = new St2HTML(doc, ostream, frame, Hext, basefile, exp);

	// Only this classification is used here, to choose the title source.
	int type = st2HTML.classify(st, st.getLevel(), St2HTML.PARA, doindent);

	// Insert HTML header and trailer.
	head = "<HTML>"+endofline+"<HEAD>"+endofline+"<TITLE>";
	st2HTML.dowrite(head);

	// If first statement is a title statement, use it for
	// HTML title.  Otherwise use document name.

	if(type == St2HTML.TITLE)
	{
	    tbytes = st.getBytes();
	    // Text runs from getFirstChar up to getLength, both counted from the start of the
	    // statement's bytes.
	    head =
		new String(tbytes, ((TextStatement)st).getFirstChar(), 
			((TextStatement)st).getLength()-((TextStatement)st).getFirstChar());
	    st2HTML.dowrite(head);
	    // If there is no successor, or it cannot be fetched, the page ends with an empty body.
	    int block = st.getSuccessor(999); 
	    if(block == 0){ 
               st2HTML.dowrite("</TITLE></HEAD><BODY></BODY></HTML>"+endofline);
               try { ostream.close(); }
                  catch (IOException ioe) { }
              
		return;
             }
	    st = doc.getStatement(block, frame.getOptions()); 
	    if(st == null){ 
               st2HTML.dowrite("</TITLE></HEAD><BODY></BODY></HTML>"+endofline);
               try { ostream.close(); }
                  catch (IOException ioe) { }
		return;
            }

	} else {
	    st2HTML.dowrite(doc.getFilename());
	}
	head = "</TITLE>"+endofline+"</HEAD><BODY>"+endofline;
	st2HTML.dowrite(head);

	// putStatement returns the next statement to write, or null when there is none.
	st = st2HTML.putStatement(st, endofline, doindent);
	while(st != null)
	{
	    // With branch set, only the first statement written above is output.
	    if(branch)
		break;
	    st = st2HTML.putStatement(st, endofline, doindent);
	}
	head = "</BODY></HTML>"+endofline;
	// The trailer is written straight to the stream, and any write or close failure is ignored.
	byte [] buf = head.getBytes();
	try
        { 
          ostream.write(buf, 0, buf.length); 
          ostream.close(); 
        }
           catch (IOException e) {  }
    }

}
