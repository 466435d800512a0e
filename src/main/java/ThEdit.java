/*
 * Handles keystrokes and mouse clicks for editing statements in the document view; the ThCommand
 * hooks are empty. editKey handles two kinds of key. Printable characters are inserted into the
 * focused TextStatement and Backspace deletes or, at offset 0, joins with the previous sibling.
 * Enter splits the statement, and Tab promotes or demotes it through ThMove. Cursor keys are
 * passed to the statement, and when the caret leaves it, a synthetic click goes to the
 * neighbouring statement through mouseDown. After each edit the caret is placed again through
 * MyCaret.setCaretStatement and the statement repainted; lasttime is the only state kept between
 * keys.
 */
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

class ThEdit implements ThCommand {
  ThWindow frame;
  DocView docview;
  /**
   * Time in milliseconds of the last Tab that was acted on; Tabs arriving within 1000 ms of it are
   * dropped.
   */
  long lasttime;
  /**
   * Event codes given to editKey and editMouse; editKey only acts on KEYPRESSED and CURSORKEY,
   * editMouse only on MOUSEDOWN.
   */
  public final static int MOUSEDOWN   = 1;
  public final static int MOUSEUP     = 2;
  public final static int KEYDOWN     = 3;
  public final static int KEYUP       = 4;
  public final static int KEYPRESSED  = 5;
  public final static int CURSORKEY   = 6;

  ThEdit( ThWindow f ) {
    frame = f;
    docview = frame.getDocView();
    lasttime = 0;
  }

/********************************************************/

/* Commands */

  public boolean cmdStart( int code ) {
    return false;
  }

  public boolean cmdContinue( MouseEvent e ) {
    return false;
  }

  public void cmdEnd() {}

  public void cmdCancel() {}

/********************************************************/

/* Key actions */

  public void editKey( int code, KeyEvent e ) {
    // The key char is encoded as its single ISO-8859-1 byte, which is kept as the character code.
    int character = (int)e.getKeyChar();
    int kcode = e.getKeyCode();
    int mask = e.getModifiers();
    // Any key held with Meta is ignored here.
    if( (mask & Event.META_MASK) == Event.META_MASK ) return;
    boolean isShift = (mask & Event.SHIFT_MASK) == Event.SHIFT_MASK;
    String mystr = String.valueOf( (char)character );
    byte []myb = mystr.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    character = (int)myb[0];
    // The byte is signed, so it is masked back to 0..255; e.g. 0xE9 is read as -23 and becomes
    // 233.
    character &= 0xff;
    if( code == KEYPRESSED ) { /* code 5 */
      Statement tst = docview.findfocus();
      TextStatement st = null;
      if( tst != null )
        if( tst.isText() )
          st = (TextStatement)tst;
      // Tab acts on any focused statement, text or not, while every other key needs a text
      // statement.
      if( tst != null && character == 9 ) { /* TAB */
        Date date = new Date();
        long time = date.getTime();
        // E.g. with lasttime 5000, a Tab at 5800 is ignored and one at 6000 is accepted and
        // becomes the new lasttime.
        if( time < lasttime + 1000 ) return;
        lasttime = time;
        doTab( tst, mask );
        return;
      }
      if( st == null || ! st.isText() ) return;
      // Typing over a selection deletes it first and then inserts the character; a Backspace only
      // deletes the selection.
      if( st.removeSelected() ) { /* Remove select if any */
        frame.getMyCaret().setCaretStatement( st.getVDoc(),
                    st.getVBlockNumber(), st.getCaretOffset() );
        if( character == 8 ) {
          docview.repaintselected(st);
          return;
        }
      }
      if( character == 8 ) { /* Backspace */
        // At offset 0 Backspace merges this statement into its previous sibling; dojoin returns
        // that sibling (or null on refusal) and the caret moves into it.
        if( st.isText() && st.getCaretOffset() < 1 ) {
          st = dojoin(st);
          if( st == null ) return;
          frame.getMyCaret().setCaretStatement( st.getVDoc(),
                    st.getVBlockNumber(), st.getCaretOffset() );
          return;
        }
        st.removeCharAtCursor();
        frame.getMyCaret().setCaretStatement( st.getVDoc(),
                    st.getVBlockNumber(), st.getCaretOffset() );
        docview.repaintselected(st);
        return;
      }
      // Codes 0x00-0x1f and 0x7f-0x9f are dropped, except that plain LF splits the statement and
      // Shift with LF or CR falls through and is inserted like a character; 0xa0-0xff are
      // inserted.
      if( (character < 0x20 || character >= 0x7f) && character <= 0x9f
          && !(character == 0x0a && isShift ) && !(character == 0x0d && isShift ) ) {
        if( character == 0x0a && !isShift ) doSplit(st); /* Return/Enter */
        return;
      }
      // A statement at its maximum length takes no more characters.
      if( st.getLength() >= st.getTextMax() ) { /* Over maximum */
        doBeep();
        st.clearSelect();
        docview.repaintselected(st);
        return;
      }
      // The view's pending format, set when a statement is clicked, wins; otherwise offset 0 takes
      // a default CharFormat and any later offset copies the format of the character before the
      // caret, so typing continues the preceding run.
      CharFormat cf;
      if( docview.getStatementCharFormat() != null )
        cf = docview.getStatementCharFormat();
      else {
        if( st.getCaretOffset() < 1 )
          cf = new CharFormat();
        else
          cf = st.getStatementFormat().getCharFormat( new CharFormat(), st.getCaretOffset()-1 );
      }
      st.insertChar( character, cf );
      frame.getMyCaret().setCaretStatement( st.getVDoc(),
                st.getVBlockNumber(), st.getCaretOffset() );
      docview.repaintselected(st);
      return;
    }
    if( code == CURSORKEY ) {
      MyCaret mycaret = frame.getMyCaret();
      Statement tst = docview.findfocus();
      TextStatement st = null;
      if( tst != null )
        if( tst.isText() )
          st = (TextStatement)tst;
      if( st == null ) return;
      // cursorKey returns 0 when the move stayed inside the statement, or a VK code naming the
      // direction in which the caret left it.
      int caction = st.cursorKey( docview, mycaret, kcode );
      Point p = mycaret.getCaretPoint();
      Rectangle r = docview.getBounds();
      int y = p.y;
      // Scrolls one line when the caret is within 6 px of the view's bottom edge.
      if( (y+6) >= (r.height-1) ) {
        docview.scrollLineDown();
      }
      if( caction == 0 ) return;
      if( caction == KeyEvent.VK_RIGHT || caction == KeyEvent.VK_DOWN ) {
        int tblock = tst.getBlockNumber();
        Statement ttst = docview.getLastStatement();
        // From the last statement on screen the view scrolls first, and the statement is looked up
        // again by its block number after the layout is recomputed.
        if( ttst == st ) {
          docview.scrollLineDown();
          docview.recompute();
          tst = docview.findstatementbyblock( tblock );
        }
        tst = tst.getNextStatement();
        // If the next statement is not text or not drawn, the caret stays where cursorKey left it.
        if( tst != null ) {
          // The move is a synthetic click 2 px below the next drawn text statement's top. It lands
          // at x 10, or at the caret's x for Down.
          if( tst.isText() && tst.isDrawn() ) {
            int x = 10;
            if( caction == KeyEvent.VK_DOWN ) {
              p = mycaret.getCaretPoint();
              x = p.x + 1;
            }
            y = tst.getTop()+2;
            MouseEvent me = new MouseEvent( docview, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false );
            mouseDown( me, x, y );
            return;
          }
        }
      }
      if( caction == KeyEvent.VK_LEFT || caction == KeyEvent.VK_UP ) {
        int tblock = tst.getBlockNumber();
        Statement ttst = docview.getFirstStatement();
        // Mirror of the Right/Down case: from the first statement on screen the view scrolls up
        // first.
        if( ttst == st ) {
          docview.scrollLineUp();
          docview.recompute();
          tst = docview.findstatementbyblock( tblock );
        }
        tst = docview.findpreviousstatement(tst);
        if( tst != null ) {
          if( tst.isText() ) {
            Dimension d = docview.getViewSize();
            // The click goes 8 px above the previous statement's bottom, near the right edge, or
            // at the caret's x for Up.
            int x = d.width-2;
            if( caction == KeyEvent.VK_UP ) {
              p = mycaret.getCaretPoint();
              x = p.x + 1;
            }
            y = tst.getBottom() - 8;
            MouseEvent me = new MouseEvent( docview, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false );
            mouseDown( me, x, y );
            docview.repaint();
            return;
          }
        }
      }
    }
  }

  private void doBeep() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    toolkit.beep();
  }

  /**
   * Outline links are block numbers, 0 meaning none. Shift+Tab does nothing at top level (no up
   * link). Otherwise the following siblings go after the last child of the statement, or attach to
   * it with mode 1 if it has no children, and then the branch moves after its parent. Tab moves
   * the statement after the last child of its previous sibling, or under that sibling with mode 1.
   * Unless Alt is held, its own children then move with mode 0 relative to it.
   */
  private void doTab( Statement st, int modifiers ) {
    int nextblock = st.getNext();
    int upblock = st.getUp();
    int downblock = st.getDown();
    int prevblock = st.getPrev();
// Shift Tab - Promote
    ThMove thmove = new ThMove(frame);
    if( (modifiers & Event.SHIFT_MASK) == Event.SHIFT_MASK ) {
      if( upblock == 0 ) return;
      if( nextblock != 0 ) { /* move rest */
        if( downblock != 0 ) { /* move rest to plex end */
          StatementBlock downsb = st.getDoc().getStatementBlock(downblock);
          int next = downsb.getNext();
          // Walks the next links to the last block of the child chain.
          while( next != 0 ) {
            downsb = st.getDoc().getStatementBlock(next);
            next = downsb.getNext();
          }
          thmove.moveGroup( st.getDoc().getStatementBlock(nextblock),
                            null, downsb, 0 );
        }
        else {
          thmove.moveGroup( st.getDoc().getStatementBlock(nextblock),
                            null, st.getStatementBlock(), 1 );
        }
      }
      thmove.moveBranch( st.getStatementBlock(),
                         st.getDoc().getStatementBlock(upblock), 0 );
    }
    else { // Tab - Demote
      if( prevblock != 0 ) {
        StatementBlock prevsb = st.getDoc().getStatementBlock(prevblock);
        int tblk = prevsb.getDown();
        if( tblk != 0 ) {
          StatementBlock downsb = st.getDoc().getStatementBlock(tblk);
          int next = downsb.getNext();
          while( next != 0 ) {
            downsb = st.getDoc().getStatementBlock(next);
            next = downsb.getNext();
          }
          thmove.moveBranch( st.getStatementBlock(), downsb, 0 );
        }
        else
          thmove.moveBranch( st.getStatementBlock(), prevsb, 1 );
      }
      if( downblock != 0 && (modifiers & Event.ALT_MASK) != Event.ALT_MASK ) {
        StatementBlock downsb = st.getDoc().getStatementBlock(downblock);
        thmove.moveGroup( downsb, null, st.getStatementBlock(), 0 );
      }
      docview.insertedBranch(st.getStatementBlock());
    }
  }

  /**
   * The new statement holds the text after the caret and is inserted after the original; any
   * children of the original are then moved to the new statement with mode 1.
   */
  private void doSplit(TextStatement st) {
    TextStatement newst = st.splitStatement(st.getCaretOffset());
    StatementBlock newsb = newst.getStatementBlock();
    StatementBlock anchorblock = st.getStatementBlock();
    if( anchorblock.getDown() != 0 ) {
      ThInsert thinsert = new ThInsert(frame);
      thinsert.insertAfter( st, newsb );
      StatementBlock plexsb = anchorblock.getDoc().getStatementBlock(anchorblock.getDown());
      new ThMove(frame).movePlex( plexsb, newsb, 1 );
    }
    else {
      ThInsert thinsert = new ThInsert(frame);
      thinsert.insertAfter( st, newsb );
    }
  }

  /**
   * Refuses a labelled statement, one with no previous sibling (beep), an image predecessor, or
   * both having children. Windows are flushed before the predecessor is read from the document.
   * Any children move to the predecessor with mode 1 before the text is appended. This statement's
   * branch is then removed and freed, and the predecessor is returned for caret placement.
   */
  private TextStatement dojoin( TextStatement st) {
    StatementBlock mysb = st.getStatementBlock();
    if( st.isLabels() ) {
      frame.errormsg("Can't join labelled statemen");
      return null;
    }
    int prev = mysb.getPrev();
    if( prev == 0 ) {
      doBeep();
      return null;
    }
/* flush backup in case this statement is there */
    frame.getWindowManager().flushAllWindows( st.getDoc() );
    Statement prevst = st.getDoc().getStatement( prev, docview.getFrame().getOptions() );
    if( prevst.isImage() ) {
      frame.errormsg("can't join images");
      return null;
    }
    StatementBlock prevsb = prevst.getStatementBlock();
    if( prevsb.getDown() != 0 && mysb.getDown() != 0 ) {
      frame.errormsg("Both can't have plex");
      return null;
    }
    if( mysb.getDown() != 0 ) {
      StatementBlock mydown = st.getDoc().getStatementBlock(mysb.getDown());
      ThMove thmove = new ThMove( docview.getFrame() );
      thmove.movePlex( mydown, prevsb, 1 );
    }
    ((TextStatement)prevst).joinStatement( st );
    mysb.removeBranch();
    st.freeStatement();
/* need to repaint dynamic windows */
    frame.getWindowManager().repaintAllWindows( prevst.getDoc() );
    return (TextStatement)prevst;
  }

/********************************************************/

/* Mouse Actions */

  public boolean editMouse( int code, MouseEvent e ) {
    // Only MOUSEDOWN does anything; every other code returns true.
    switch( code ) {
      case MOUSEDOWN:
        return mouseDown( e, e.getX(), e.getY() );
      default:
        return true;
    }
  }

  /**
   * Shift-click on a focused text statement that is selecting extends that selection and stops
   * there. Otherwise caret, selections and pending format are reset, and a clicked text
   * statement's format becomes the pending format used by editKey. The click is offered to a
   * gadget first, then to a statement. On a statement hit the reorganise menu is set to
   * (false,true) for a page, (true,false) for a statement with children, else (false,false).
   * Returns false when nothing took the click.
   */
  private boolean mouseDown( MouseEvent e, int x, int y ) {
    MyCaret mycaret = frame.getMyCaret();
    int modifiers = e.getModifiers();
    if( (modifiers & Event.SHIFT_MASK) != 0 ) {
      Statement st = docview.findfocus();
      if( st != null )
        if( st.isText() )
          if( st.isSelecting() )
            if( ((TextStatement)st).shiftClick( docview, e, x, y ) ) {
              docview.repaintselected(st);
              return true;
            }
    }
    mycaret.clearCaret();
    mycaret.hideCaret(); /* make inactive */
    docview.clearselect();
    docview.clearSelected();
    docview.setStatementCharFormat( null );
    Statement st = docview.findstatement(x,y);
    if( st != null ) {
      if( st.isText() ) {
        StatementFormat sf = ((TextStatement)st).getStatementFormat();
        CharFormat cf = sf.getStatementFormat();
        docview.setStatementCharFormat(cf);
      }
    }
    docview.repaint();
    if( docview.clickGadget( e, x, y ) ) return true;
    if( docview.clickStatement( e, x, y ) ) {
      st = docview.findfocus();
      if( st != null ) {
        if( st.isPage() )
          frame.updateReorgMenu( false, true );
        else {
          if( st.getDown() != 0 )
            frame.updateReorgMenu( true, false );
          else
            frame.updateReorgMenu( false, false );
        }
      }
      return true;
    }
    return false;
  }
}
