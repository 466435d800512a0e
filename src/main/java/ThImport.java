/*
 * Reads an ASCII file chosen by the user and inserts its lines as new statements at a clicked
 * statement, using indentation to build the outline nesting. cmdStart decodes the dialog response
 * into level (insert after, or below as a child) and numeol. cmdContinue takes the clicked
 * statement and runs doTheImport, which opens the file and a progress dialog and calls doimport.
 * doimport reads statements one at a time through getst and places each with a stack of block
 * numbers and indents.
 */
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

class ThImport implements ThCommand {
  ThWindow frame;
  Doc doc;
  ExportProgress imp;
  int level;
  int numeol;
  boolean secondst = true;

  public ThImport( ThWindow fr, Doc d ) {
    frame = fr;
    doc = d;
  }

  public boolean cmdStart( int code ) {
    SimpleResponse r = new SimpleResponse();
    ImportChoice d = new ImportChoice( frame, r );
    d.setVisible(true);
    // Response 3 is cancel. Bit 1 sets level 0 and bit 2 sets level 1. Bits 32 and 64 set numeol
    // to 1 or 2, and both are 0 otherwise.
    if( r.getResponse() == IMResponse.IMCANCEL ) return false;
    // Later bits win: if both placement bits are set, level is 1, and if both end-of-line bits are
    // set, numeol is 2.
    level = 0; numeol = 0;
    if( (r.getResponse() & IMResponse.IMAFTER ) == IMResponse.IMAFTER ) level = 0;
    if( (r.getResponse() & IMResponse.IMDOWN ) == IMResponse.IMDOWN ) level = 1;
    if( (r.getResponse() & IMResponse.IMEOL1 ) == IMResponse.IMEOL1 ) numeol = 1;
    if( (r.getResponse() & IMResponse.IMEOL2 ) == IMResponse.IMEOL2 ) numeol = 2;
    return true;
  }

  public boolean cmdContinue( MouseEvent e ) {
    int x = e.getX();
    int y = e.getY();
    Statement s = frame.getDocView().findstatement(x,y);
    if( s == null ) return true;
    frame.disableControls();
    doTheImport( s );
    frame.enableControls();
    return false;
  }

  public void cmdCancel() {
    frame.enableControls();
  }

  public void cmdEnd() {}

  private void doTheImport( Statement s ) {
    JFileChooser file_dialog = new JFileChooser(frame.getHome());
    file_dialog.setDialogType(JFileChooser.OPEN_DIALOG); 
    file_dialog.setDialogTitle("Choose ASCII file for Import"); 
    int retval = file_dialog.showOpenDialog(frame);
    // Cancelling the chooser reports an error; a file that cannot be opened returns silently.
    if( retval != JFileChooser.APPROVE_OPTION ) {
      frame.errormsg("Import file not selected");
      return;
    }
    File file = file_dialog.getSelectedFile();
    FileInputStream fis;
    try { fis = new FileInputStream(file);
    } catch( IOException ioe ) { fis = null; }
    if( fis == null ) return;
    imp = new ExportProgress( frame, "Importing.." );
    boolean worked = doimport( frame, s, level, numeol, fis, imp );
    imp.setVisible(false);
    imp.dispose();
    try { fis.close(); }
    catch( IOException ioe ) { }
    if( !worked ) frame.errormsg("Import Failed");
  }

  private boolean doimport( ThWindow fr, Statement s, int level, int numeol, FileInputStream fis, ExportProgress imp ) {
    // blocks[d] is the block after which the next statement at depth d goes, and levels[d] is that
    // depth's indent; 99999 with block 0 marks the end, and ntab counts entries including that
    // marker.
    int [] blocks = new int[64];
    int [] levels = new int[64];
    CharFormat cf = new CharFormat();
    int blk = s.getBlockNumber();
    Doc doc = s.getDoc();
    getst textst = new getst( fis );
    byte [] stbytes = textst.getStatement(numeol);
    secondst = true;
    // An empty file or an empty result on the first read fails the whole import.
    if( textst.isEOF() && textst.getLength() == 0 ) return false;
    if( stbytes == null ) return false;
    fr.getWindowManager().flushAllWindows( doc );
    int indent = textst.getIndent();
    int extraindent = textst.getExtraIndent();
    int len = textst.getLength();
    if( len > 0 ) {
      int mylen = len; if( mylen > 20 ) mylen = 20;
      String str = new String( stbytes, 0, mylen );
      imp.updmessage(str); // show progress
    }
    blocks[0] = blk;
    levels[0] = indent;
    blocks[1] = 0;
    levels[1] = 99999;
    int ntab = 2;
    // For each statement the first entry whose indent exceeds the new one is found, and the entry
    // before it is the anchor. Equal or smaller indent makes a sibling after the anchor and cuts
    // the stack there; larger indent makes a child and pushes a depth. E.g. start at B with indent
    // 0: a line at 0 becomes a sibling after B, a line at 4 becomes its child with levels[1]=4,
    // and another at 4 becomes a sibling of that child.
    while( !textst.isEOF() || len > 0 ) {
      TextStatement newst = (TextStatement)StatementFactory.make( doc, frame.getOptions(), false );
      int nblk = newst.getBlockNumber();
      StatementBlock newblk = newst.getStatementBlock();
      int oldblk=0, lvl = 0;
      for( int i = 0; i < ntab; i++ ) {
        if( levels[i] <= indent ) continue;
        int index = i-1;
        if( index < 0 ) index = 0;
        oldblk = blocks[index];
        // level 1 forces the first statement to be a child; level is set to 0 afterwards, so it
        // only applies once.
        if( indent <= levels[index] && level != 1 ) { /* level statement */
          blocks[index] = nblk;
          lvl = 0;
          level = 0;
          levels[index+1] = 99999;
          blocks[index+1] = 0;
          ntab = index + 2;
        }
        else { /* branch statement */
          levels[index+1] = indent;
          blocks[index+1] = nblk;
          lvl = 1;
          level = 0;
          levels[index+2] = 99999;
          blocks[index+2] = 0;
          ntab = index + 3;
        }
        break;
      }
      StatementBlock oldsb = doc.getStatementBlock(oldblk);
      oldsb.insertBranch(newblk,lvl,0);
      // Siblings copy the layout fields of the clicked statement, while children take the option
      // defaults.
      if( lvl == 0 ) {
        newblk.putV2Fmt( s.getV2Fmt() );
        newblk.putV2Need( s.getNeed() );
        newblk.putV2Indent( s.getIndent() );
        newblk.putV2Rindent( s.getRindent() );
      }
      else {
        newblk.putV2Fmt( fr.getOptions().getV2FMT() );
        newblk.putV2Need( fr.getOptions().getNeed() );
        newblk.putV2Indent( fr.getOptions().getIndent() );
        newblk.putV2Rindent( fr.getOptions().getRIndent() );
      }
      newst.setCaretOffset(0);
      for( int i = 0; i < len; i++ ) newst.insertChar( stbytes[i], cf );
      newst.putStatement(cf);
      // The reader is recreated for each statement and given the previous statement's extra
      // indent.
      textst = new getst( fis, extraindent );
      stbytes = textst.getStatement(numeol);
      // A null read ends the import after the statements already inserted, which still counts as
      // success.
      if( stbytes == null ) break;
      indent = textst.getIndent();
      extraindent = textst.getExtraIndent();
      len = textst.getLength();
      if( len > 0 ) {
        int mylen = len; if( mylen > 20 ) mylen = 20;
        String str = new String( stbytes, 0, mylen );
        imp.updmessage(str);
      }
      if( secondst ) { // adjust base levels once the second statement is read
        // The base indent drops to the second line's indent if that is smaller. With a single
        // child depth, that depth drops to it too.
        if( indent < levels[0] ) levels[0] = indent;
        if( ntab == 3 && indent < levels[1] ) levels[1] = indent;
        secondst = false;
      }
    }
    fr.getWindowManager().repaintAllWindows( doc );
    return true;
  }
}
