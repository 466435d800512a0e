/*
 * Moves the view between statement blocks of a document, or into other documents and windows.
 * cmdStart routes the menu commands; those that need a target set jumptype, disable controls and
 * return true so the next click reaches cmdContinue, which resolves the target by jumptype: the
 * clicked statement, its predecessor, successor, up or down, or a link at the click. Next,
 * previous, origin, return and link entry points are public methods called directly. Every route
 * that jumps ends in dojump, which marks the target, asks where to open it, and reuses this
 * window, a configured jump-target window or a new window, keeping the window's return list up to
 * date.
 */
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.NoSuchElementException;

class ThJump implements ThCommand {

  ThWindow frame;
  DocView docview;

  /**
   * Only MARK, LINK, CTL, PRED, SUCC, UP and DOWN are routed by cmdStart; the remaining codes name
   * operations reached through the public methods.
   */
  static final int JUMPLINK = 1;
  static final int JUMPRETURN = 2;
  static final int JUMPCTL = 3;
  static final int JUMPDOUBLECLICK =4;
  static final int JUMPMARK = 5;
  static final int JUMPLINKMARK = 6;
  static final int JUMPPRED = 7;
  static final int JUMPSUCC = 8;
  static final int JUMPUP = 9;
  static final int JUMPDOWN = 10;
  static final int JUMPNEXT = 11;
  static final int JUMPPREV = 12;
  static final int JUMPORIGIN = 13;
  static final int JUMPLINKCURSOR = 14;
  static final int JUMPLINKSELECTED = 15;

  /**
   * jumptype tells cmdContinue how to turn a click into a target; more keeps the last result from
   * jumpCtl.
   */
  int jumptype = 0;
  boolean more;

  ThJump(ThWindow window) {
    this.frame = window;
    docview = frame.getDocView();
    docview.flush();
  }

  public boolean cmdStart(int command) {
    if (command == JUMPMARK) {return jumpMark(JUMPMARK); }
    if (command == JUMPLINK) {return jumpLink(); }
    if (command == JUMPCTL) {return jumpCtl(); }
    if (command == JUMPPRED) {return jumpMark(JUMPPRED); }
    if (command == JUMPSUCC) {return jumpMark(JUMPSUCC); }
    if (command == JUMPUP) {return jumpMark(JUMPUP); }
    if (command == JUMPDOWN) {return jumpMark(JUMPDOWN); }
    return false;
  }

  public boolean cmdContinue(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        Statement s = docview.findstatement(x,y);
        // A click on no statement keeps the command waiting for another click.
        if (s==null) return true;
        frame.enableControls();
        Doc doc = s.getDoc();
        // For JUMPMARK the clicked statement itself is the target.
        if (jumptype != JUMPMARK) { 
            if (jumptype == JUMPPRED) {
                int pred = s.getPredecessor(docview.getClipping(),
                  frame.getOptions(), docview );
                // A predecessor or successor of 0 sets s to null, so no jump happens; for up and
                // down a 0 keeps the clicked statement as the target.
                if (pred != 0) { s = doc.getStatement(pred, frame.getOptions()); }
                else s = null;
            } else if (jumptype == JUMPSUCC) {
                int succ = s.getSuccessor(docview.getClipping());
                if (succ != 0) { s=doc.getStatement(succ, frame.getOptions()); }
                else s = null;
            } else if (jumptype == JUMPUP) {
                int up = s.getUp();
                if (up != 0) { s=doc.getStatement(up, frame.getOptions()); }
            } else if (jumptype == JUMPDOWN) {
                int down = s.getDown();
                if (down != 0) { s=doc.getStatement(down, frame.getOptions()); }
            } else if (jumptype == JUMPLINKMARK) {
                docview.clickStatement(e, x, y);    // the link is where the click puts the caret
                // JUMPLINKMARK follows the link under the click instead of jumping to the
                // statement.
                return doubleClick(e, x,y);
            }
        }
        if (s != null) {
            DocLink dl = new DocLink(doc, s.getBlockNumber());
            dojump(dl, x,y, false, false);
        }
        return false;
  }

  public void cmdEnd() { }
  public void cmdCancel() { frame.enableControls(); }

  public boolean jumpNext(int x, int y) {
        // Starts from the view's anchor block; a next block number of 0 means there is none.
        int blk = docview.getAnchorBlock();
        StatementBlock sb = frame.getDoc().getStatementBlock(blk);
        blk = sb.getNext();
        if (blk == 0) { frame.errormsg("No Next"); return false; }
        DocLink dl = new DocLink(sb.getDoc(), blk);
        dojump(dl, x, y, false, false);
        return false;
  }

  public boolean jumpPrev(int x, int y) {
        int blk = docview.getAnchorBlock();
        StatementBlock sb = frame.getDoc().getStatementBlock(blk);
        blk = sb.getPrev();
        if (blk == 0) { frame.errormsg("No Previous"); return false; }
        DocLink dl = new DocLink(sb.getDoc(), blk);
        dojump(dl, x, y, false, false);
        return false;
  }

  public boolean jumpOrigin(int x, int y) {
    int origin;
    // In page mode the origin is the page holding the anchor block, falling back to the document's
    // first block when whatsMyPage returns null.
    if (frame.getOptions().getPageMode() ) {
        StatementBlock page = frame.getDoc().whatsMyPage(
          frame.getDoc().getStatementBlock(docview.getAnchorBlock()));
        if (page == null) { origin = frame.getDoc().getFirstBlock(); }
        else { origin = page.getBlockNumber(); }
    } else {
        origin = frame.getDoc().getFirstBlock();
    }
    DocLink dl = new DocLink(frame.getDoc(), origin);
    dojump(dl, x, y, false, false);
    return false;
  }

  public boolean jumpRet(int x, int y, boolean quick) {
    // A quick return takes the latest return point and opens it in this window with no dialog;
    // otherwise the user picks one and the usual confirm still applies. Both pass jr as true so
    // the place being left is not pushed.
    if (quick ) { 
      try {
        DocLink dl = frame.getMyReturn().getReturn();
        dojump(dl, x,y, true, true);
      } catch (NoSuchElementException e) { 
        frame.errormsg("No Return point");
      }
      return false;
    }
    try {
      DocLink dl = frame.getMyReturn().selectReturn(frame, x,y);
      dojump(dl, x,y, false, true);
    } catch (NoSuchElementException e) { 
      frame.errormsg("No Return Selected");
    }
    return false;
  }

  private void dojump(DocLink dl, int x, int y, boolean quick, boolean jr) {
    Doc dldoc = dl.getDocument(frame);
    int blk = dl.getBlock(frame, x, y);
    // A block of -1 from the link means nothing to jump to.
    if (blk == -1) return;
    // Captured before any change so it can be pushed as the return point.
    DocLink currentDocLink = new DocLink(frame.getDoc(), docview.getAnchorBlock() );
    // The target is marked only when it lies in the document this window already shows.
    if (dldoc == frame.getDoc()) {
        docview.addMarkStatement(blk);
        docview.repaint();
    }
    int res;
    if (quick) { res = JCResponse.THISWINDOW; } 
    else { res = jumpConfirm(x, y); }
    frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
    // With jump confirmation turned off and another window set as jump target, the link opens
    // there and no return points are recorded.
    if ( res == JCResponse.THISWINDOW && frame.getOptions().getNoJumpConfirm()) {
        ThWindow jumptarget = frame.getWindowManager().getJumpTarget();
        if (jumptarget != null && jumptarget != frame) {
            jumptarget.setDoc(dl, true);
            return;
        }
    }
    if (res == JCResponse.THISWINDOW) {
      // The clipping setting is saved before setDoc and restored after it, so it carries over to
      // the new document.
      int clip = docview.getClipping();
      frame.setDoc(dldoc, false);
      docview.setClipping(clip);
      docview.setAnchorBlock(blk);
      try {
        // The place being left is pushed only for a jump that is not a return and differs from the
        // current return point; when the list is empty getCurrent throws and the push is skipped,
        // while the destination is always added.
        DocLink lastReturn = frame.getMyReturn().getCurrent();
        if (!jr && !currentDocLink.compare(lastReturn)) 
          { frame.getMyReturn().addReturn(currentDocLink); }
      } catch (NoSuchElementException e) { }
      frame.getMyReturn().addReturn(dl);
      docview.repaint();
    }
    if (res == JCResponse.NEWWINDOW) {
        Rectangle fbounds = frame.getBounds();
        try {
        // The new window takes the file name and opens 40 pixels right and down from this one at
        // 400 by 200; if it shows the same document, that document's open count goes up.
        String winname = dl.getDocument().getFilename();
          ThWindow tframe = frame.getWindowManager().makeWindow(winname,
            fbounds.x+40, fbounds.y+40, 400, 200);
          tframe.setDoc(dl, true);
          tframe.setVisible(true);
          if ( frame.getDoc() == tframe.getDoc()) frame.getDoc().incrementOpencount();
        } 
        catch (IOException e) { frame.errormsg("Window Create Failed"); }
    }
  }

  public void jumpLinkCursor(int x, int y) {
     // Uses the focused statement, and the label under the caret found by doubleClick, as the link
     // text.
     Statement s = docview.findfocus();
     if (s==null) { frame.errormsg("No cursor found"); return; }
     if (!s.isText() ) { frame.errormsg("Image Statement"); return; }
     try  { 
        LabelString ls = s.doubleClick(frame.getMyCaret());
        jumpLabelString(ls, x, y);
     }
     catch (NoSuchElementException ex) { frame.errormsg(ex.getMessage() + " Not Found"); }
  }

  public void jumpLinkSelected(int x, int y) {
     Statement s = docview.findfocus();
     if (s==null) return; 
     if (!s.isText() ) { frame.errormsg("Image Statement"); return; }
     String selected = s.returnSelected();
     if (selected == null) { frame.errormsg("No String Selected"); return; }
     try  { 
        // The selected text is read as a label against the statement's own document.
        LabelString ls = new LabelString(selected, frame.getOptions(), s.getVDoc());
        jumpLabelString(ls, x, y);
     }
     catch (NoSuchElementException ex) { frame.errormsg(ex.getMessage() + " Not Found"); }
  }

  public void jumpLabelString(LabelString ls, int x, int y) {
      DocLink dl = new DocLink(frame, ls, x, y);
      // A DocLink with no document means the label did not resolve; its message explains why.
      if ( dl.getDocument() == null ) { frame.errormsg(dl.getMsg()) ; return; }
      dojump(dl, x, y, false, false);
  }

  public boolean jumpLink() {
    Point p = frame.getMouse();
    int x = p.x;
    int y = p.y;

    SimpleResponse r = new SimpleResponse();
    JJumpLink djl = new JJumpLink(frame, r, x, y);
    djl.setVisible(true);
    int res = r.getResponse();
    LabelString ls;
    // LINK and OK jump to the typed label, MARK waits for a click, and FILE loads a document found
    // by the document manager into this window with no return point.
    if ( res == JLResponse.LINK || res == JLResponse.OK ) { 
      try  { 
      ls = new LabelString(r.getStringRes(), frame.getOptions(), frame.getDoc() ); 
      jumpLabelString(ls, x, y);
      } 
      catch (NoSuchElementException e) { 
        frame.errormsg(e.getMessage() + " Not Found");  
      }
    } else if ( res == JLResponse.MARK ) { 
      boolean more = jumpMark(JUMPMARK);
      if (more) { jumptype = JUMPLINKMARK; }
      return more;
    } else if ( res == JLResponse.FILE ) {
      DocManager docmanager;
      try {
        docmanager = frame.getDocManager();
        ls = docmanager.findDoc(frame);
      } catch (IOException ioe) { ls = null; }
      frame.setDoc(ls, true);
      frame.getDocView().repaint();
    } else { frame.errormsg(r.toString()); }
    return false;
  }

  public boolean jumpCtl() {
    Point p = frame.getMouse();
    int x = p.x;
    int y = p.y;
    SimpleResponse r = new SimpleResponse();
    JMenuJump d = new JMenuJump(frame, r, x, y);
    d.setVisible(true);
    int res = r.getResponse();
    // Each choice shifts the stored mouse position by fixed offsets before continuing, for example
    // SUCC moves it 54 right and PRED 54 right and 18 down.
    if (res == MJResponse.LINK ) { 
      more = jumpLink();
      // If jumpLink started a mark phase, the click is read as a link click.
      if (more) { jumptype = JUMPLINKMARK; }
      return more;
    }
    if (res == MJResponse.SUCC ) { 
      x = x + 54;
      frame.updateMouse(x,y);
      more =  jumpMark(JUMPSUCC);
      return more;
    }
    if (res == MJResponse.ORIGIN ) { 
      x = x + 108;
      frame.updateMouse(x,y);
      jumpOrigin(x,y);
      return false;
    }
    if (res == MJResponse.UP ) { 
      y = y + 18;
      frame.updateMouse(x,y);
      more =  jumpMark(JUMPUP);
      return more;
    }
    if (res == MJResponse.PRED ) { 
        x = x+54;
        y = y + 18;
        frame.updateMouse(x,y);
        more = jumpMark(JUMPPRED);
       return more;
    }
    if (res == MJResponse.RETURN ) { 
        x = x + 108;
        y = y + 18;
        frame.updateMouse(x,y);
        jumpRet(x,y, false);
       return false;
    }
    frame.errormsg(r.toString());
    return false;
  }

  public boolean doubleClick(MouseEvent e, int x, int y) {
    Statement st =docview.findstatement(x, y);
    if (st != null) {
      // Image statements are ignored; a null label means the double click found no link, so the
      // view is only repainted.
      if ( st.isImage() ) return false;
      try  { 
         LabelString ls = st.doubleClick(frame.getMyCaret());
         if (ls != null)  {
            jumpLabelString(ls, x, y);
         } else { docview.repaint(); }
      }
      catch (NoSuchElementException ex) { frame.errormsg(ex.getMessage() +
         " Not Found"); }
    }
    return false;
  }

  public boolean jumpMark(int type) {
        // Only records the mode and disables controls; the target comes from the next click in
        // cmdContinue.
        jumptype = type;
        frame.disableControls();
        return true;
  }


  private int jumpConfirm(int x, int y) {
    // With jump confirmation turned off this always returns THISWINDOW without showing a dialog.
    if (frame.getOptions().getNoJumpConfirm()) return JCResponse.THISWINDOW;
    SimpleResponse r = new SimpleResponse();
    JJumpConfirm d = new JJumpConfirm(frame, r, x, y);
    d.setVisible(true);
    return r.getResponse();
  }


}
