/*
 * Carries out insert commands on a document view by adding a new statement block as a branch next
 * to an anchor statement. cmdStart either inserts at once relative to the focused statement, or,
 * for mark and image modes, disables the window's controls and returns true so the next mouse
 * click reaches cmdContinue. cmdContinue marks the clicked statement, asks for a placement through
 * a confirm dialog and turns the answer into a level for doInsert. doInsert creates or takes the
 * new block, attaches it under the anchor, then either moves the caret into it or loads an image
 * into it. The insertimage flag set in cmdStart carries through that click into doInsert.
 */
import java.awt.event.MouseEvent;

class ThInsert implements ThCommand {

  ThWindow frame;
  DocView docview;
  
  /**
   * Command codes accepted by cmdStart; INSERTIMAGE reuses the mark flow with insertimage set.
   */
  static final int INSERTMARK =  1;
  static final int INSERTAFTER =  2;
  static final int INSERTABOVE =  3;
  static final int INSERTUP =4;
  static final int INSERTDOWN = 5;
  static final int INSERTIMAGE = 6;

  /**
   * Set only by insertMark; cmdContinue does nothing unless it equals INSERTMARK.
   */
  int inserttype = 0;
  boolean insertimage = false;

  ThInsert(ThWindow window) {
    this.frame = window;
    docview = frame.getDocView();
    docview.flush();
  }

  public boolean cmdStart(int command) {
    // Cleared first so that an earlier image command does not turn a later plain insert into an
    // image insert.
    insertimage = false;
    if (command == INSERTMARK) { return insertMark(); }
    if (command == INSERTAFTER) { return insertAfter(); }
    if (command == INSERTABOVE) { return insertAbove(); }
    if (command == INSERTUP) { return insertUp(); }
    if (command == INSERTDOWN) { return insertDown(); }
    if (command == INSERTIMAGE) {
      insertimage = true;
      return insertMark();
    }
    return false;
  }

  public boolean cmdContinue(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    if (inserttype == INSERTMARK) {
      Statement s = docview.findstatement(x,y);
      // A click on empty space returns true, keeping the command active with controls still
      // disabled so the user can click again.
      if (s==null) return true;
      frame.enableControls();
      int block = s.getBlockNumber();
      docview.addMarkStatement(block);
      docview.repaint();
    SimpleResponse r = new SimpleResponse();
    JInsertConfirm d = new JInsertConfirm(frame, r, x, y);
    d.setVisible(true);
    int res = r.getResponse();
    // Marks are cleared in every window showing the document whatever the answer, including
    // cancel.
    frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
    int level = 0;
    // Answers 1 to 4 give the same levels as insertAbove, insertUp, insertAfter and insertDown
    // (-2, -1, 0, 1); 5 cancels, and any other answer inserts at level 0.
    if (res == 1) { level = -2; }
    if (res == 2) { level = -1; }
    if (res == 3) { level = 0; }
    if (res == 4) { level = 1; }
    if (res != 5 ) { doInsert(level, s, null); }
    }
    return false;
  }

  public boolean insertAfter(Statement s, StatementBlock sb) {
    doInsert(0, s, sb);
    return false;
  }

  public boolean insertAfter() {
    doInsert(0, null, null);
    return false;
  }
  public boolean insertUp() {
    doInsert(-1, null, null);
    return false;
  }
  public boolean insertDown() {
    doInsert(1, null, null);
    return false;
  }

  public boolean insertAbove() {
    doInsert(-2, null, null);
    return false;
  }

  /**
   * With no statement given, the focused one is the anchor; with no block given, a new block is
   * obtained from the document.
   */
  private void doInsert(int level, Statement s, StatementBlock newblock) {

        Options options = frame.getOptions();
        if (s == null) { s = docview.findfocus(); }
        if (s==null) return;
        Doc doc = s.getDoc();
        StatementBlock anchorblock = s.getStatementBlock();
        
        if (newblock ==null ){
            newblock = doc.getStatementBlock();
            // A level 0 block copies format, need and indents from the anchor statement; other
            // levels take the defaults from Options and clear the view's character format.
            if ( level == 0 ) {
              newblock.putV2Fmt( s.getV2Fmt());
              newblock.putV2Need( s.getNeed());
              newblock.putV2Indent( s.getIndent());
              newblock.putV2Rindent( s.getRindent());
            } else {
              newblock.putV2Fmt( options.getV2FMT());
              newblock.putV2Need( options.getNeed());
              newblock.putV2Indent( options.getIndent());
              newblock.putV2Rindent( options.getRIndent());
              docview.setStatementCharFormat(null);
            }
        }
        frame.getWindowManager().flushAllWindows(doc);
        // Level -2 is turned into a level 1 insert under the anchor's Up block; when getUp() is 0
        // an error is shown and nothing is inserted, after the windows have been flushed.
        if (level == -2) {
            level = 1;
            int upblock = anchorblock.getUp();
            if (upblock == 0) { frame.errormsg("No Up from here"); return; }
            anchorblock = doc.getStatementBlock(upblock);
        }
        int branch = anchorblock.insertBranch(newblock, level,
            docview.getAnchorBlock());
        // The number returned by insertBranch is looked up again, and that block is the one used
        // for the caret or the image.
        newblock = doc.getStatementBlock(branch);
        // A text insert puts the caret at offset 0 of the new block; an image insert loads the
        // image first and flushes all windows before the view is told of the branch.
        if (!insertimage) {
                frame.getWindowManager().repaintAllWindows(doc);
                docview.clearFocus();
                MyCaret mycaret = frame.getMyCaret();
                mycaret.clearCaret();
                mycaret.setCaretStatement(doc, newblock.getBlockNumber(), 0);
                docview.insertedBranch(newblock);
        } else {
                doGetImage(newblock);
                frame.getWindowManager().flushAllWindows(doc);
                docview.insertedBranch(newblock);
                frame.getWindowManager().repaintAllWindows(doc);
        }
  }

  public void cmdEnd() { }
  public void cmdCancel() { frame.enableControls(); }

  public boolean insertMark() {
        inserttype = INSERTMARK;
        frame.disableControls();
        return true;
  }

  void doGetImage(StatementBlock newblock) {
    newblock.setImage(true);
    // The cast to ImageStatement depends on setImage(true) having been called on the block just
    // before.
    ImageStatement st = (ImageStatement) newblock.getDoc().getStatement(
        newblock.getBlockNumber(), frame.getOptions() );
    st.getStatementImage(frame);
  }
}
