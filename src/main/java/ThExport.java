/*
 * Writes the whole document, a clicked branch, or a clicked image statement as HTML, ASCII or raw
 * image bytes, to a file or to the system clipboard. cmdStart reads the choice dialog's response
 * bits into the type, format flags and ASCII wrap length. A whole-document export runs at once
 * from the first block, while branch and image exports wait for cmdContinue to receive a click on
 * a statement. doTheExport then picks the clipboard or a save dialog, and okExport shows a
 * progress dialog and passes the stream to HTMLExp, ASCIIExp or a direct byte copy.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;

class ThExport implements ThCommand {
  ThWindow frame;
  Doc doc;
  ExportProgress exp;
  /**
   * Defaults: whole-document export and an ASCII wrap width of 70.
   */
  int   type = 2;
  int   length = 70;
  boolean format = false;
  boolean isClipboard = false;
  public final static int BRANCH = 1;
  public final static int FILE   = 2;
  public final static int IMAGE  = 3;
  String EOL = "\r";
  String Hext = ".html";
  boolean dobranch = false;
  boolean dohtml = false;
  boolean doascii = false;
  boolean doimage = false;
  boolean doindent = false;
  File file;

  public ThExport( ThWindow fr, Doc d ) {
    frame = fr;
    doc = d;
    EOL = System.getProperty("line.separator");
  }

  public boolean cmdStart( int code ) {
    SimpleResponse r = new SimpleResponse();
    JExportChoice d = new JExportChoice( frame, r );
    d.setVisible(true);
    int res = r.getResponse();
    if( res == EXResponse.EXPORTCANCEL ) return false;
    if( (res & EXResponse.EXPORTMASK) == EXResponse.EXPORTBRANCH ) type = BRANCH;
    if( (res & EXResponse.EXPORTMASK) == EXResponse.EXPORTFILE ) type = FILE;
    if( (res & EXResponse.EXPORTMASK) == EXResponse.EXPORTIMAGE ) type = IMAGE;
    dohtml = (res & EXResponse.EXPORTHTML) == EXResponse.EXPORTHTML;
    doascii = (res & EXResponse.EXPORTASCII) == EXResponse.EXPORTASCII;
    doindent = (res & EXResponse.EXPORTINDENT) == EXResponse.EXPORTINDENT;
    String doFormat = r.getStringRes();
    // Wrapping is only for ASCII with the string "format"; the width keeps 70 unless the second
    // string parses to a positive int, e.g. "80" gives 80 while "0" or "abc" gives 70.
    if( doascii && doFormat.compareTo("format") == 0 ) {
      format = true;
      length = 70;
      String number = r.getStringRes2();
      try {
        int i = Integer.parseInt(number);
        if( i > 0 ) length = i;
      }
      catch( Exception e ) {
/* use default */
      }
    }
    else format = false;
    isClipboard = r.getClipboard();
    // Branch and image exports return true and take their statement from the next click in
    // cmdContinue.
    if( type != FILE ) return true;
    frame.disableControls();
    doTheExport(null); // read file name from dialog
    frame.enableControls();
    return false;
  }

  public boolean cmdContinue( MouseEvent e ) {
    int x = e.getX();
    int y = e.getY();
    Statement s = frame.getDocView().findstatement(x,y);
    if( s == null ) return true;
    frame.disableControls();
    doTheExport( s );
    frame.enableControls();
    return false;
  }

  public void cmdCancel() {
    frame.enableControls();
  }

  public void cmdEnd() {}

  private void doTheExport( Statement s ) {
    String selected = "";
    Statement st = null;
    // A whole-document export ignores the clicked statement and starts from the document's first
    // block.
    if( type == FILE ) st = doc.getStatement(doc.getFirstBlock(), frame.getOptions());
    if( type == BRANCH ) st = s;
    if( type == IMAGE ) st = s;
    frame.getWindowManager().flushAllWindows( doc );
    // Clipboard output is collected in memory, converted with the platform default charset and
    // skips the file dialog.
    if( isClipboard ) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      okExport( type, bos, format, length, st );
      Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
      if( cb != null ) {
        StringSelection ss = new StringSelection(bos.toString());
        cb.setContents(ss, null);
      }
      return;
    }
    JFileChooser file_dialog = new JFileChooser(frame.getHome());
    file_dialog.setDialogType(JFileChooser.SAVE_DIALOG); 
    file_dialog.setDialogTitle("Create Output File"); 
    // Suggested file name: ".txt" overrides ".html" if both flags are set, and an image statement
    // suggests ".gif" or ".jpg".
    if( dohtml ) selected = doc.getFullname()+Hext;
    if( doascii ) selected = doc.getFullname()+".txt";
    if( type == IMAGE && st.isImage() ) {
      if( ((ImageStatement)st).isGIF() ) selected = doc.getFullname()+".gif";
      if( ((ImageStatement)st).isJPG() ) selected = doc.getFullname()+".jpg";
    }
    File selectedfile = new File(selected);
    file_dialog.setSelectedFile(selectedfile); 
    int retval = file_dialog.showSaveDialog(frame);
    if( retval == JFileChooser.APPROVE_OPTION ) {
      file = file_dialog.getSelectedFile();
      FileOutputStream fos;
      // If the file cannot be opened, the export is abandoned without a message.
      try { fos = new FileOutputStream(file);
      } catch( IOException ioe ) { fos = null; }
      if( fos != null )
        okExport( type, fos, format, length, st );
    }
  }

  private void okExport( int type, OutputStream os, boolean format, int length, Statement st ) {
    exp = new ExportProgress( frame, "Exporting.. " );
    // Image export is chosen before the HTML/ASCII flags; with neither flag set, nothing is
    // written.
    if( type == IMAGE )
      doIMAGEExport( os, st );
    else
      if( dohtml )
        doHTMLExport( type, os, st, file, doindent );
      else
        if( doascii ) doASCIIExport( type, os, format, length, st );
    exp.setVisible(false);
    exp.dispose();
  }

  private void doHTMLExport( int type, OutputStream ostream, Statement st, File file, boolean doindent ) {
    HTMLExp htmlexp = new HTMLExp( doc, ostream, frame, EOL, Hext, file, exp );
    frame.getDocView().flush();
    if( st == null ) return;
    if( type == FILE ) htmlexp.exportHTML( st, false, doindent );
    if( type == BRANCH ) htmlexp.exportHTML( st, true, doindent );
  }

  private void doASCIIExport( int type, OutputStream ostream, boolean format, int length, Statement st ) {
    ASCIIExp asciiexp = new ASCIIExp( doc, ostream, frame, EOL, exp );
    frame.getDocView().flush();
    if( st == null ) return;
    if( type == FILE ) asciiexp.exportASCII( st, false, format, length );
    if( type == BRANCH ) asciiexp.exportASCII( st, true, format, length );
  }

  private void doIMAGEExport( OutputStream ostream, Statement st ) {
    if( st == null ) return;
    // Copies the first getLength bytes of the statement's buffer unchanged and closes the stream;
    // a non-image statement only gets an error message.
    byte [] buf = st.getBytes();
    if( !st.isImage() ) { frame.errormsg("Statement not Image"); return; }
    try {
      ostream.write( buf, 0, st.getLength() );
      ostream.close();
    }
    catch( IOException ioe ) { frame.errormsg("Export Failed"); }
    return;
  }
}
