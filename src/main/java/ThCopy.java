/*
 * Copies one statement block with all its children (a branch), a run of siblings (a group), or a
 * block's whole sibling list (a plex) to a position given by a target block and a level. cmdStart
 * or copyChoice picks the kind. docopyBranch, docopyGroup and docopyPlex then ask for each block
 * by address dialog; on a mark answer they return true, and cmdContinue takes the block from a
 * click and calls them again. doCopy gets the target, refuses targets inside the copied blocks,
 * asks for the placement and calls copyBranch, copyGroup or copyPlex, which insert deep copies
 * made by copyStatement.
 */
import java.awt.Point;
import java.awt.event.MouseEvent;

class ThCopy implements ThCommand
{
    /**
     * The window whose dialogs, marks and mouse point every step uses, and its document view,
     * fetched once in the constructor.
     */
    ThWindow frame;
    DocView docview;
    /**
     * Codes passed to cmdStart and startMarking to pick the copy kind. copytype holds the kind in
     * progress and stays 0 until a docopy method runs.
     */
    final static int COPYBRANCH = 1;
    final static int COPYGROUP = 2;
    final static int COPYPLEX = 3;
    final static int COPYCHOICE = 4;
    int copytype = 0;
    /**
     * The selected blocks are filled in order, by address dialogs or by clicks in cmdContinue:
     * beginsb first, endsb only for a group, then targetsb. A block already set is not asked for
     * again, so re-entering a docopy method resumes at the first one still null.
     */
    StatementBlock beginsb = null;
    StatementBlock endsb =   null;
    StatementBlock targetsb =   null;
    /**
     * Result of the last step in cmdContinue: true while another click is wanted.
     */
    boolean more;
    
    ThCopy(ThWindow f)
    {
        frame = f;
        docview = frame.getDocView();
        docview.flush();
    }
    
    /**
     * The result is true when the chosen step switched to mouse marking, and false when the
     * command finished or was cancelled. A code other than the three copy kinds returns false.
     */
    public boolean cmdStart(int code)
    {
        if (code == COPYBRANCH)
            return docopyBranch();        
        if (code == COPYGROUP)
            return docopyGroup();        
        if (code == COPYPLEX)
            return docopyPlex();        
        return false;
    }

    /**
     * Handles one click while marking. A click that hits no statement returns true, so marking
     * goes on and no state changes.
     */
    public boolean cmdContinue(MouseEvent e)
    { 
        int x = e.getX();
        int y = e.getY();
        frame.updateMouse(x,y);
        frame.enableControls();
        more = false;
        Statement s = docview.findstatement(x,y);
        if (s != null)
        {
            // The clicked block is marked in every window showing its document before it is
            // stored, so the user sees each pick.
            int block = s.getBlockNumber();
            frame.getWindowManager().addMarkStatementAllWindows(block, s.getDoc());
            frame.getWindowManager().repaintAllWindows(s.getDoc());
            // The click fills the first empty slot. endsb is passed over unless a group is being
            // copied.
            if  (beginsb == null)
                beginsb = s.getStatementBlock();
            else if  ((copytype == COPYGROUP) && (endsb == null))     
                endsb = s.getStatementBlock();
            else if  (targetsb == null)     
                targetsb = s.getStatementBlock();
            // Re-enters the step for the current kind, which asks by dialog for any later block or
            // goes back to marking.
            if (copytype == COPYBRANCH)
                more = docopyBranch();
            else if (copytype == COPYGROUP)
                more = docopyGroup();
            else if (copytype == COPYPLEX)
                more = docopyPlex();
            // Marks are kept while another click is wanted and cleared once the command ends.
            if (!more)
                frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
            return more;
        }
        return true;
    }

    public void cmdEnd()
    {                  
    }

    public void cmdCancel()
    {
        frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
        frame.enableControls();
    }

    /**
     * Shows the kind dialog at x, y and starts marking with the matching code. When startMarking
     * runs for branch, group or plex, the stored mouse point is y+18, y+34 or y+50 respectively.
     * It is left at y+50 whatever was chosen.
     */
    public void copyChoice(int x, int y)
    {
        DocView docview = frame.getDocView();
        frame.updateMouse(x,y+18);
        SimpleResponse r = new SimpleResponse();
        JTypeChoice d = new JTypeChoice(frame, r, x, y, "Copy");
        d.setVisible(true);
        int res = r.getResponse();
        if (res == TYPResponse.TYPEBRANCH)
                docview.startMarking(this, COPYBRANCH);
        frame.updateMouse(x,y+34);
        if (res == TYPResponse.TYPEGROUP)
                docview.startMarking(this, COPYGROUP);
        frame.updateMouse(x,y+50);
        if (res == TYPResponse.TYPEPLEX)
                docview.startMarking(this, COPYPLEX);
    }

    /**
     * Gets the branch by dialog unless a click already set it. Cancel ends the command. A mark
     * answer hands over to clicks and returns true. A link answer stores the block and goes on to
     * doCopy for the target.
     */
    private boolean docopyBranch()
    {
        copytype = COPYBRANCH;
        if (beginsb == null)
        {
            SimpleResponse r = getAddress("Branch Address");
            if (r.getResponse() == ADResponse.ADRCANCEL)
                return false;
            if (r.getResponse() == ADResponse.ADRLINK)
                beginsb = r.getStatementBlock();
            if (r.getResponse() == ADResponse.ADRMARK)
            {
                frame.disableControls();
                return true;
            }
        }
        return doCopy();
    }

    /**
     * Works like docopyBranch, with a second address for the end block. Cancel at the end prompt
     * also clears the marks made so far.
     */
    private boolean docopyGroup()
    {
        copytype = COPYGROUP;
        if (beginsb == null)
        {
            SimpleResponse r = getAddress("Begin Address");
            if (r.getResponse() == ADResponse.ADRCANCEL)
                return false;
            if (r.getResponse() == ADResponse.ADRLINK)
            {
                beginsb = r.getStatementBlock();
                Point p = frame.getMouse();
                // After a link answer the point is first moved up 18, so the shift below brings it
                // back to where it was.
                frame.updateMouse(p.x,p.y-18);
            }
            if (r.getResponse() == ADResponse.ADRMARK)
            {
                frame.disableControls();
                return true;
            }
        }
        // Moves the point down 18 for the end prompt. doCopy does not shift again for a group.
        Point p = frame.getMouse();
        frame.updateMouse(p.x,p.y+18);
        if (endsb == null)
        { 
            SimpleResponse r = getAddress("End Address");
            if (r.getResponse() == ADResponse.ADRCANCEL)
            {
                frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
                return false;
            }
            if (r.getResponse() == ADResponse.ADRLINK)
                endsb = r.getStatementBlock();
            if (r.getResponse() == ADResponse.ADRMARK)
            {
                frame.disableControls();
                return true;
            }
        }
        return doCopy();
    }

    private boolean docopyPlex()
    {
        copytype = COPYPLEX;
        if (beginsb == null)
        {
            SimpleResponse r = getAddress("Plex Address");
            if (r.getResponse() == ADResponse.ADRCANCEL)
                return false;
            if (r.getResponse() == ADResponse.ADRLINK)
                beginsb = r.getStatementBlock();
            if (r.getResponse() == ADResponse.ADRMARK)
            {
                frame.disableControls();
                return true;
            }
        }
        return doCopy();
    }

    /**
     * Gets the target, checks it, asks where to place the copy and runs the copy. It returns true
     * only when it hands over to clicks; a finished, refused or cancelled copy returns false.
     */
    private boolean doCopy()
    {
        int level = 0;
        // p is read before the shift. The confirm dialog below is placed 18 pixels above it.
        Point p = frame.getMouse();
        if (copytype != COPYGROUP)
            frame.updateMouse(p.x,p.y+18);
        if (targetsb == null)
        { 
            SimpleResponse r = getAddress("Target Address");
            if (r.getResponse() == ADResponse.ADRCANCEL)
            {
                frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
                return false;
            }
            if (r.getResponse() == ADResponse.ADRLINK)
                targetsb = r.getStatementBlock();
            if (r.getResponse() == ADResponse.ADRMARK)
            {
                frame.disableControls();
                return true;
            }
        }
        // A branch may target itself. Otherwise the target must not lie inside the branch, since
        // the copy would then go into what is being copied.
        if  ((copytype == COPYBRANCH) && 
           (targetsb != beginsb) && (!validateTarget(targetsb, beginsb)))
        {
            frame.errormsg("Target Not Valid");
            return false;
        }
        if (copytype == COPYGROUP)
        {
            StatementBlock testsb;
            int blk;
            // A group must be siblings: begin and end need the same parent block number.
            if  (beginsb.getUp() != endsb.getUp())
            {
                frame.errormsg("Invalid Group Specification");
                return false;
            }
            testsb = beginsb;
            // When the target is the end block, the walk is skipped. Otherwise every block from
            // begin through endsb is marked and checked.
            if (targetsb != endsb)
            {
                while (testsb != null)
                {
                    frame.getWindowManager().addMarkStatementAllWindows(testsb.getBlockNumber(), testsb.getDoc());
                    if (!validateTarget(targetsb,testsb) )
                    {
                        frame.errormsg("Target Not Valid");
                        return false;
                    }
                    if (testsb == endsb)
                        break;
                    blk = testsb.getNext();
                    // A next of 0 ends the walk even if endsb was not reached.
                    if (blk == 0)
                        break;
                    testsb = testsb.getDoc().getStatementBlock(blk);
                }
            }
            frame.getWindowManager().repaintAllWindows(testsb.getDoc());
        }
        if (copytype == COPYPLEX)
        {
            StatementBlock testsb;
            int blk;
            // A plex is the whole sibling list of beginsb, found by going to the parent and then
            // to its first child. Example: clicking the third of four children of block 7 makes
            // beginsb block 7's first child, and all four are copied.
            blk = beginsb.getUp();
            if (blk == 0)
            {
                frame.errormsg("Can't copy main plex");
                return false;
            }
            beginsb = beginsb.getDoc().getStatementBlock(blk);
            blk = beginsb.getDown();
            beginsb = beginsb.getDoc().getStatementBlock(blk);
            testsb = beginsb;
            while (testsb != null) 
            {
                frame.getWindowManager().addMarkStatementAllWindows(testsb.getBlockNumber(), testsb.getDoc());
                // Validation is skipped only for the last sibling, and only when it is also the
                // target, so that block may serve as the target.
                if ((testsb.getNext() != 0) || (targetsb != testsb))
                {
                    if (!validateTarget(targetsb,testsb) )
                    {
                        frame.errormsg("Target Not Valid");
                        return false;
                    }
                }
                blk = testsb.getNext();
                if (blk == 0)
                    break;
                testsb = testsb.getDoc().getStatementBlock(blk);
            }
        }
        SimpleResponse r = new SimpleResponse();
        JMoveCopyConfirm d = new JMoveCopyConfirm(frame, r, p.x, p.y-18);
        d.setVisible(true);
        int res = r.getResponse();
        frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
        // UP, AFTER and DOWN become level -1, 0 and 1 for insertBranch. Any answer other than
        // these and CANCEL leaves level at 0.
        if (res == MCResponse.UP)
            level = -1;
        if (res == MCResponse.AFTER)
            level = 0;
        if (res == MCResponse.DOWN)
            level = 1;
        if (res == MCResponse.CANCEL)
            return false;
        if (copytype == COPYBRANCH)
            copyBranch(beginsb, targetsb, level);
        else if (copytype == COPYGROUP)
            copyGroup(beginsb, endsb, targetsb, level);
        else if (copytype == COPYPLEX)
            copyPlex(beginsb, targetsb, level);
        // The command always finishes here, whether or not a copy was made.
        return false;
    }

    /**
     * Copies begin through endsb, or to the end of the sibling list when endsb is null or never
     * reached. Nothing happens if the blocks are not all in one document.
     */
    public void copyGroup(StatementBlock beginsb, StatementBlock endsb, StatementBlock to, int level)
    {

        Doc doc = beginsb.getDoc();
        int next;
        StatementBlock me;
        StatementBlock copyme;
            
        if (endsb != null)
        {
            if (doc != endsb.getDoc())
                return;
        }
        if (doc != to.getDoc())
            return;
        frame.getWindowManager().flushAllWindows(doc);
        me = beginsb;
        do
        {
            next = me.getNext();
            copyme = copyStatement(me);
            // Only the first copy uses the caller's level. Each later one is inserted at level 0
            // after the previous copy, so A, B, C land as A', B', C' in the same order.
            to.insertBranch(copyme, level, docview.getAnchorBlock());
            if (me == endsb)
                break;
            if (next == 0)
                break;
            level = 0;
            to = copyme;
            me = doc.getStatementBlock(next);
        } while (me != null);          
        frame.getWindowManager().repaintAllWindows(doc);
    }

    /**
     * Copies me and every later sibling, chained the same way as in copyGroup.
     */
    public void copyPlex(StatementBlock me, StatementBlock to, int level)     
    {
        int next;
        Doc doc = me.getDoc();
        StatementBlock copyme;
            
        if (doc != to.getDoc())
            return;
        frame.getWindowManager().flushAllWindows(doc);
        do
        {
            next = me.getNext();
            copyme = copyStatement(me);
            to.insertBranch(copyme, level, docview.getAnchorBlock());
            level = 0;
            to = copyme;
            if (next == 0)
                break;
            me = doc.getStatementBlock(next);
        } while (me != null);
        frame.getWindowManager().repaintAllWindows(doc);
    }
    
    /**
     * Copies one block with all its children and inserts it at level relative to to. Blocks in
     * different documents are left alone.
     */
    public void copyBranch(StatementBlock me, StatementBlock to, int level)
    {
        frame.getWindowManager().flushAllWindows(me.getDoc());
        if (me.getDoc() == to.getDoc())
        {
            frame.getWindowManager().flushAllWindows(to.getDoc());
            me = copyStatement(me);
            to.insertBranch(me, level, docview.getAnchorBlock());  
            frame.getWindowManager().repaintAllWindows(me.getDoc());  
            if (me.getDoc() != to.getDoc())
            frame.getWindowManager().repaintAllWindows(to.getDoc());  
        }
    }
    
    /**
     * Shows the address dialog titled title and returns the response it filled. The caller reads
     * the answer code and, for a link answer, the block.
     */
    private SimpleResponse getAddress(String title)
    {
        SimpleResponse r = new SimpleResponse();
        JAddress jad = new JAddress(title,frame, r);
        jad.setVisible(true);
        return r;
    }
    
    /**
     * Returns false when markedsb is targetsb or one of its ancestors, found by following getUp
     * until 0. Example: target 12 with parent 5 and root 1 fails for marked 5 and passes for
     * marked 8.
     */
    private boolean validateTarget(StatementBlock targetsb, StatementBlock markedsb)
    {
        StatementBlock testsb = targetsb;
        int blk;
        while (testsb != null)
        {
            if (testsb == markedsb)
                    return false;
            blk = testsb.getUp();
            if (blk == 0)
                    return true;
            testsb = testsb.getDoc().getStatementBlock(blk);
        }
        return true;
    }
    
    /**
     * Deep-copies sb. The statement yields a new block, then each child is copied recursively and
     * chained under it.
     */
    private StatementBlock copyStatement(StatementBlock sb)
    {
        Statement st = sb.getDoc().getStatement(sb.getBlockNumber(),
                                                frame.getOptions());
        StatementBlock newsb = st.copyStatement();
        int downblk = st.getDown();
        StatementBlock me = newsb;
        StatementBlock downsb;
        StatementBlock newdownsb;
        int level = 1;

        while (downblk != 0)
        {
            downsb = sb.getDoc().getStatementBlock(downblk);
            if (downsb == null)
                break;
            newdownsb = copyStatement(downsb);
            // The first child goes in at level 1 under the new block and later ones at level 0
            // after the previous copy, which keeps their order. The anchor argument here is 0, not
            // the view's anchor.
            me.insertBranch(newdownsb,level,0);
            me = newdownsb;
            downblk = downsb.getNext();
            level = 0;
        }
        // The children went into a copy that is not in the document yet, so the document's
        // count is taken back; inserting the copy counts them once.
        Doc doc = sb.getDoc();
        if (doc.getNStatements() != 0)
            doc.setNStatements(doc.getNStatements() - newsb.getV2Nstatements());
        return newsb;
    }
}
