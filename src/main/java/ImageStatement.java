import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * A Statement that holds an image.  The raw image bytes are stored in the
 * StatementBlock and, if they do not fit, in a chain of ChainBlocks.
 */
class ImageStatement extends Statement{
 
 
  /**
   * Line height in pixels used for spacing, the placeholder box and the date line; the constructor
   * fixes it at 12.
   */
  int stheight; // height of a line of text
  Image image = null;                             // an image
  ImageIcon imageIcon = null;                     // an image icon

  //                                              // for backup fields
  byte[] backupText = null;
  /**
   * Snapshot written by backupStatement and put back by restoreStatement; backedup says whether a
   * snapshot is pending.
   */
  boolean backupDirty;
  int backupLength;
  boolean backedup = false;
  String backupRHead = null;
  String backupRFoot = null;
  String backupLHead = null;
  String backupLFoot = null;

  /**
   * Loads the statement at block anchor: the image bytes, then the head/foot strings when format
   * bit 2 is set. At most 80 bytes sit in the statement block and the rest in 124-byte chain
   * blocks, so 300 bytes are read as 80 + 124 + 96 from two chain blocks.
   */
  public
ImageStatement(Doc d, int anchor, Options opts){        // Constructor

  sttop = 0;
  stleft = 0;
  stright = 0;
  stbottom = 0;
  drawn = false;
  isanimage = true;                             // this statement holds an image
  dirty = false;
  rhead = null;
  lhead = null;
  rfoot = null;
  lfoot = null;
  stheight = 12;
  focus = false;
  nextstatement = null;

  doc = d;                                      // save document
  options = opts;                               // save options

  // create SB object
  sb = d.getStatementBlock(anchor);             // get next statementblock
  // text gets 100 spare bytes past length, so isGIF and isJPG can read their fixed indexes even
  // when length is 0.
  length = sb.getLength();                     // set length of string

  // allocate text, extra so no overrun
  text = new byte[length+100];                  // text is an array of bytes

  int offset = 0;                               // array offset
  int tl = length;                              // length of this data field
  int i = tl;                                   // temporary length
  if(i > StatementBlock.V2STMAX) i = StatementBlock.V2STMAX;  // limit length to 80 bytes
  sb.getV2Data(text,offset,i);                  // get data
  tl -= i;                                      // bump total length
  offset += i;                                  // bump offset
  // The loop follows chain numbers until length is used up, so the chain must hold at least length
  // - 80 bytes.
  int chain = sb.getChain();                    // get block number of chain
  while(tl > 0){

    ChainBlock cb = doc.getChainBlock(chain);     // get chain block
    i = tl;                                       // = total length to put
    if(i > ChainBlock.CHAINMAX) i = ChainBlock.CHAINMAX;    // max size for one block
    cb.getData(text, offset, i);                  // get data
    tl -= i;                                      // get new total length
    offset +=  i;                                 // bump data array offset
    chain = cb.getChain();                        // get number of next block

  } // end while not finished
  
  // load gif into an image
  imageIcon = new ImageIcon(text);
  image = imageIcon.getImage();

  // get headfoot info
  int v2Fmt = sb.getV2Fmt();                    // get the format
  // Bit 2 of the format marks a head/foot block; without it the four strings stay null.
  boolean isheadfoot = (v2Fmt & StatementBlock.FMTHEADFOOT) != 0;        // check the bit
  if(isheadfoot) {
    hfb = new HeadFootBlock(doc, sb.getHeadFoot());      // create headfootblock
    lhead = hfb.getLeftHead();                       // from blocks, set the fields
    rhead = hfb.getRightHead();
    lfoot = hfb.getLeftFoot();
    rfoot = hfb.getRightFoot();
  } // end if head foot


} // end constructor


  /**
   * Returns the image icon.
   */
public
ImageIcon getImageIcon(){

  return(imageIcon);
  
} // end getImageIcon()

  /**
   * Returns the raw image bytes.
   */
public
byte[] getText(){

  return(text);
  
} // end getText()

////////////////////////////////////////
  /**
   *  Update the Statement from the text field.  If necessary, update
   * the StatementBlock.
   *
   *@param cf null if after not typing
   *
   *@return true if there is something to do to the document
   */ 
@Override
public boolean putStatement(CharFormat cf){

  
  // Nothing is written for a clean or freed statement; false tells the caller the document is
  // unchanged.
  if(!(isDirty())) return(false);
  if(freed) return(false);
  // This statement is dirty
  // Among other things, this updates the length

      // put data
    int len = length;
    // Length and the image flag are set first so a reader knows how many bytes to gather and that
    // they are image data.
    sb.putLength(len);                  // Set Image & length
      sb.setImage(true);
      sb.setTime();

      // Put data into base block in V2 format
      // blocknumber 0 = none
      
      int offset = 0;
      // putV2Data returns how many bytes fit in the statement block; the rest go to chain blocks.
      int i = sb.putV2Data(text, offset, len);    // Put into sb
      len -= i;                                   // set new len
      offset += i;                                // Move offset
      
      // The old chain number is read before it is cleared so its blocks can still be freed below.
      int chainblock = sb.getChain();             // Get chain block

      // Set Chain to none
      sb.putChain(0);                             // Set chain to none
      // The statement block is stored with no chain before the old chain blocks are freed, so the
      // stored block never points at a freed block.
      sb.putBlock();                              // Put block

      int tchainblock;                            // temporary chainblock
      // Every old chain block is freed and fresh ones are taken below, even when the data size is
      // unchanged.
      while (chainblock != 0){                    // if the chain isn't empty
       ChainBlock chain = doc.getChainBlock(chainblock); // get chain block
       tchainblock = chain.getChain();            // get next chain block
       doc.freeBlock(chainblock);                 // free chain block
       chainblock  = tchainblock;
      } // end while

      // Put next block
      if(len > 0){                                // if more data to put
        // The first new chain block is linked from the statement block, later ones from the
        // previous chain block.
        ChainBlock tchain =  doc.getChainBlock(); // Get first chain block
        int tchainblock1   = tchain.getBlockNumber(); // Now has block number
        
        // setData returns how many bytes it stored, at most one block's worth.
        i = tchain.setData(text,offset, len);     // put a block data into chain block
        len -= i;                                 // set new len
        offset += i;                              // Move offset
        sb.putChain(tchainblock1);                // Put block into chain
        sb.putBlock();                            // Put block
        tchain.putBlock();                        // Put block
        
        // chainblock stays 0 when the first chain block held everything left; then the loop and
        // the closing step below do not run.
        chainblock           = 0;
        ChainBlock chain = null;                           // chain block
        
        // Now do the rest
        while(len != 0){                          // while something left
          chain = doc.getChainBlock();            // Get next chain block
          chainblock = chain.getBlockNumber();    // get its block number
          
          i = chain.setData(text,offset, len);    // put a block data into chain block
          len -= i;                               // set new len
          offset += i;                            // Move offset
          // A block is written only after its successor's number is set in it, so each stored
          // block links forward.
          tchain.setChain(chainblock);            // set chain in last block
          tchain.putBlock();                      // put it
          
          tchain  = chain;
          
        } // end while
        
        // Now terminate the last chain block
        if(chainblock != 0) {
          chain.setChain(0);                      // set chain to null
          chain.putBlock();                       // put it
        } // if any more
      } // end if more data

      // do the head foot block if any
      if(lhead != null) {
         // The four strings are written only when lhead is set; an existing head/foot block is
         // reused, otherwise a new one is made.
         if(hfb == null) hfb = new HeadFootBlock(doc); // create an empty headfoot block
         hfb.putLeftHead(lhead);                       // from blocks, set the fields
         hfb.putRightHead(rhead);
         hfb.putLeftFoot(lfoot);
         hfb.putRightFoot(rfoot);
         hfb.putBlock();                               // flush to disk
         int hfblk = hfb.getBlockNumber();             // get block number
         sb.putHeadFoot(hfblk);                        // update the block
         sb.putV2Fmt(sb.getV2Fmt() | StatementBlock.FMTHEADFOOT); // read back by the constructor
         sb.putBlock();
      } // end if a head
    
      // Clearing dirty makes a further call do nothing until the statement changes again.
      dirty = false;                                   // clean it
      return(true);
      
    } // end putStatement


////////////////////////////////////////////////////////////////////////////


    public
void getStatementImage(ThWindow frame){

    // Lets the user pick an image file, replaces this statement's bytes with it and stores the
    // statement. Cancel changes nothing; a missing file returns without change.
    JFileChooser file_dialog = new JFileChooser(frame.getHome());
    file_dialog.setDialogType(JFileChooser.OPEN_DIALOG);
    file_dialog.setDialogTitle ("Choose an Image file");
    int retval = file_dialog.showOpenDialog(frame);

    // if the option isn't cancel
    if(retval == JFileChooser.APPROVE_OPTION) {

      File file = file_dialog.getSelectedFile();

      // Read the image file.
      FileInputStream istream = null;
      try{
          istream = new FileInputStream(file);
      } catch(FileNotFoundException fnf) {return;}

      try{
        length = istream.available();
        // Same 100-byte slack as the constructor.
        text  = new byte[length + 100];
        istream.read(text,0,length);
        istream.close();
        
        imageIcon = new ImageIcon(text);
        image = imageIcon.getImage();
        
        // With no image the statement is emptied to length 0, keeping the spare bytes.
        if (imageIcon.getImageLoadStatus() != MediaTracker.COMPLETE){
          text  = new byte[100];
          length  = 0;
        }
        
      } catch (IOException ioe){
      } // end try
      
        // Reached after any approved choice, including a failed read, so whatever text and length
        // now hold are stored.
        dirty = true;
        putStatement(null);
     
    } // end if import
    
} // end getStatementImage()

////////////////////////////////////////////////////////////////////////////////
  /**
   * Create a new statementblock just like this one.
   *
   *@return the new statementblock
   */
  @Override
  public
StatementBlock copyStatement(){

  ImageStatement newst;                        // new statement
  // The cast needs getStatement to return an ImageStatement here; any other type throws
  // ClassCastException.
  newst = (ImageStatement)doc.getStatement(options, true); // get empty statement, rebuild

  // Put data into new
  // Copy text
  newst.text = new byte[length+100];            // re-create
  for(int i = 0 ; i < length; i++)
    newst.text[i]= text[i];                    // copy bytes
  newst.length  = length;                      // copy length

  // Copy Headfoot this
  if(lhead != null) {                          // if headfoot
    // When lhead is set the other three strings must be set too; new String of null throws.
    newst.lhead  = new String(lhead);          // copy it
    newst.rhead  = new String(rhead); 
    newst.lfoot  = new String(lfoot);             
    newst.rfoot  = new String(rfoot);
  } // end if have headfoot

  // Marked dirty so putStatement stores the copy; its statement block is what the caller gets.
  newst.dirty = true;                           // make it put
  newst.putStatement(null);                     // put it

  return(newst.sb);
}

///////////////////////////////////////////////////////////////

  @Override
  public int 
draw(Graphics g, Rectangle d, int top, int offset, 
           MyCaret mycaret, boolean drawit, CharFormat dcf, Component c){

  // Returns the y where the next statement starts. With drawit false the positions are still
  // worked out; only the selection box is painted regardless.
  int indent = d.x;
  if(options.getShowLevel()) indent += 20;      // if level is shown

  sttop = top;                                  // save where top of this statement is
  // Each level indents 18 pixels: at level 3, d.x 10 and levels shown, stleft is 10 + 20 + 54 =
  // 84.
  stleft = indent + (sb.getLevel()*2*9);        // indent

  stright = d.width;                            // save width, region width
  drawn = false;                                // not drawn yet

  // if no image
  if(image == null){

    if(drawit) g.drawRect(stleft, top, 100, 100);
    if(drawit) g.setFont(new Font("Times", Font.BOLD, 12));
    if(drawit) g.drawString("Mac Pict Image", stleft+10, (top+55));

    // Finished
    drawn = true;                             // this is drawn
    // Without a decoded image a 100-pixel placeholder box stands in; with stheight 12 the
    // statement ends at top + 106.
    stbottom = sttop + 100 + stheight/2;         // fake size
    return(sttop + 100 + stheight/2);            // return new top

  } // end if no pict paint it

  // Else is an image
  MediaTracker mt = new MediaTracker(c);      // create new tracker
  // Waiting for the load makes getHeight return the real height rather than -1 for an image still
  // loading.
  mt.addImage(image,1);                         // send this image to load
  try{ mt.waitForID(1); }                       // force load
    catch(Exception e){}

  stbottom = sttop + image.getHeight(null);
  // Unless d.x is 30, an image reaching below the region is skipped and top is returned unchanged,
  // so it takes no space.
  if(d.x != 30 && stbottom > d.height)          // if this will be below the region, don't draw
    return(top);

  // paint this image
  if(drawit)  imageIcon.paintIcon(c, g, stleft, sttop);
  
  // Finished
  drawn = true;                                 // this is drawn

  // draw level string
  if(drawit){

    // If show level on and not copy of split-
    if(options.getShowLevel() && (sb.getV2Fmt() & StatementBlock.FMTNOLEVELS) != StatementBlock.FMTNOLEVELS) {
      
      g.drawString(doc.whatsMyLevel(sb, "."), d.x, sttop + stheight - 3);
    } // end if showing levels

  } // end if drawing


  // If selecting, draw a box around the image
  if(selecting){

    // The box sits 2 pixels outside the image on each side.
    g.drawRect(stleft-2, sttop-2, image.getWidth(null) +3, image.getHeight(null) +3);
    
  } // end if selecting something

  // If showing dates, draw the date line
  if(drawit && options.getShowDate()) {       // if draw date

      drawDateLine(g, d, stbottom, stheight);
      // The date line adds one line height to the statement's bottom.
      stbottom += stheight;
  } // end drawing date

  // return the new position
  // Compute new position
  int place = stbottom;                         // return this if no info spacing
  int spacing = options.getSpacing();              // get spacing
  // With stheight 12, spacing 1, 2 and 3 add 12, 6 and 4 pixels; any other value adds none.
  if(spacing == 1) place += stheight;            // add a full line
  if(spacing == 2) place += stheight/2;          // add half a line
  if(spacing == 3) place += stheight/3;          // add a third of a line
  return(place);

} // end draw
////////////////////////////////////////////////////////////////

  @Override
  public boolean
mouseDown(DocView docview, MyCaret mycaret, MouseEvent e, int x, int y){

  // Only a focused statement enters selection mode and drops the caret; a snapshot is taken on
  // every click.
  if(focus){

    selecting = true;                    // turn on selecting mode
    mycaret.clearCaret();
    mycaret.hideCaret();
    mycaret.setCaretStatement(null, 0, 0);  // set caret to null
    
  } // end if a selection

  backupStatement();                    // back up this before any editing
  return true;
}
////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean
mouseUp(DocView docview, MouseEvent e, int x, int y){

  return true;
  
}

////////////////////////////////////////////////////////////////////////////

  @Override
  public void 
unDo(){

  // Does nothing without a pending snapshot; restoring clears it, so a second unDo does nothing.
  if(backedup == true ) 
    restoreStatement();
} // end unDo

////////////////////////////////////////////////////////////////////////////
          /**
           * Back up this statement before editing or selection.
           */
private
void backupStatement(){

  // this only backs up the text
  backupLength = length;                    // backup this too
  // The backup buffer is reused when large enough and grows only to the current length.
  if(backupText  == null || backupText.length < length) // if nothing backed up or too small
    backupText = new byte[length];          // create a text area to backup

  // Backup the statement
  for(int i=0; i < length; i++)              // copy this many chars
    backupText[i] = text[i];

  backupDirty = isDirty();                // backup dirty

  // Only non-null head/foot strings are saved; restore puts back only those and then clears them.
  if(rhead != null) { backupRHead = rhead;} // save the fields of the headbar anyway
  if(lhead != null) { backupLHead = lhead;}
  if(rfoot != null) { backupRFoot = rfoot;}
  if(lfoot != null) { backupLFoot = lfoot;}
  backedup = true;       // set bit

} // end backup

          /**
           * Restore this statement to its last backed up state.
           */
  private
void restoreStatement(){

  // Bytes that differ from the backup were stored since, so the restored ones are stored again.
  dirty  = backupDirty || !java.util.Arrays.equals(text, 0, length, backupText, 0, backupLength);
  // A text shorter than the backup gets room for it, with the usual 100 spare bytes.
  if(text.length < backupLength) text = new byte[backupLength + 100];
  length = backupLength;                      // put back length
  for(int i=0; i < length; i++)               // copy this many chars
    text[i] = backupText[i];

  // restore field
  if(backupRHead != null) { rhead = backupRHead; backupRHead = null;}
  if(backupRFoot != null) { rfoot = backupRFoot; backupRFoot = null;}
  if(backupLHead != null) { lhead = backupLHead; backupLHead = null;}
  if(backupLFoot != null) { lfoot = backupLFoot; backupLFoot = null;}

  backedup = false;                           // not backed up any more
  
     // Create a GIF
  image = Gif.arraytoGif(text, length);
  // draw paints the icon, so it shows the restored picture too; a picture that is no GIF is read
  // as the constructor reads it.
  imageIcon = (image != null) ? new ImageIcon(image) : new ImageIcon(text);
  image = imageIcon.getImage();
  
} // end restore

  /**
   * Checks the first three bytes for the ASCII letters GIF that open every GIF header. Every
   * allocation of text here leaves at least 100 bytes, so the indexes are in range.
   */
  public boolean isGIF(){
    
        // Is this a GIF
        if(     text[0] == (byte)71 &&       // G
                text[1] == (byte)73 &&         // I
                text[2] == (byte)70)       // F
          return true;

        else
          return false;
        } // end isGIF

  /**
   * Checks bytes 6 to 8 for JFI, the start of the JFIF marker; a JPEG without that marker returns
   * false.
   */
  public boolean isJPG(){
    
        // Is this a JPEG (JFIF marker)
        if(     text[6] == (byte)74 &&       // J
                text[7] == (byte)70 &&         // F
                text[8] == (byte)73)       // I

          return true;

        else
          return false;
        } // end isJPG
  
} // end class
// End SubClass Statement
