/*
 * Deletes a branch, a sibling group or a whole sibling list (plex) of statement blocks, after the
 * user names them by dialog or by clicks and confirms. deleteBranch, deleteGroup and deletePlex
 * ask by dialog. A link answer goes straight to doDelete; otherwise the command switches to
 * marking, and cmdContinue feeds each click into beginsb and then endsb. doDelete checks and marks
 * the selection. delgrp confirms and removes each block from beginsb through endsb, and deletebr
 * removes children before their parent.
 */
import java.awt.Point;
import java.awt.event.MouseEvent;

class ThDelete implements ThCommand
{
    ThWindow frame;
    DocView docview;
    /**
     * Codes passed to cmdStart and startMarking. deletetype keeps the one in use while marking.
     */
    final static int DELETEBRANCH = 1;
    final static int DELETEGROUP = 2;
    final static int DELETEPLEX = 3;
    final static int DELETECHOICE = 4;
    int deletetype = 0;
    /**
     * beginsb is the first block picked and endsb the last. For a branch, doDelete sets endsb to
     * beginsb; for a plex, it replaces both with the ends of the sibling list.
     */
    StatementBlock beginsb = null;
    StatementBlock endsb =   null;
    boolean more;
    
    ThDelete(ThWindow f)
    {
        frame = f;
        docview = frame.getDocView();
        docview.flush();
    }
    
    public boolean cmdStart(int code)
    {
        if (code == DELETEBRANCH)
            return deleteBranch();
        if (code == DELETEGROUP)
            return deleteGroup();
        if (code == DELETEPLEX)
            return deletePlex();
        return false;
    }

    /**
     * A miss returns true before anything changes. The first click sets beginsb and every later
     * click overwrites endsb. doDelete then runs with the kind stored when marking began.
     */
    public boolean cmdContinue(MouseEvent e)
    { 
        int x = e.getX();
        int y = e.getY();
        Statement s = docview.findstatement(x,y);
        if (s == null)
            return true;
        frame.updateMouse(x,y);
        frame.enableControls();
        more = false;
        int block = s.getBlockNumber();
        frame.getWindowManager().addMarkStatementAllWindows(block, s.getDoc());
        docview.repaint();
        if  (beginsb == null)
            beginsb = s.getStatementBlock();
        else
            endsb = s.getStatementBlock();
        more = doDelete(deletetype, x, y);
        // Windows are repainted only once the command is finished.
        if (!more)
            frame.getWindowManager().repaintAllWindows(frame.getDoc());
        return more;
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
     * Shows the kind dialog and starts marking. The stored mouse point is y+18, y+34 or y+50 when
     * startMarking runs for branch, group or plex, and ends at y+50.
     */
    public void deleteChoice(int x, int y)
    {
        DocView docview = frame.getDocView();
        frame.updateMouse(x,y+18);
        SimpleResponse r = new SimpleResponse();
        JTypeChoice d = new JTypeChoice(frame, r, x, y, "Delete");
        d.setVisible(true);
        int res = r.getResponse();
        if (res == TYPResponse.TYPEBRANCH)
            docview.startMarking(this, DELETEBRANCH);
        frame.updateMouse(x,y+34);
        if (res == TYPResponse.TYPEGROUP)
            docview.startMarking(this, DELETEGROUP);
        frame.updateMouse(x,y+50);
        if (res == TYPResponse.TYPEPLEX)
            docview.startMarking(this, DELETEPLEX);
    }

    /**
     * A link answer deletes at once, with the confirm dialog 18 above the mouse point, and ends
     * the command. Cancel ends it. Any other answer stores the kind and switches to marking.
     */
    public boolean deleteBranch()
    {
        SimpleResponse r = getAddress("Branch Address");
        if (r.getResponse() == ADResponse.ADRCANCEL)
            return false;
        if (r.getResponse() == ADResponse.ADRLINK)
        {
            beginsb = r.getStatementBlock();
            Point p = frame.getMouse();
            doDelete(DELETEBRANCH,p.x,p.y-18);
            return false;
        }
        deletetype = DELETEBRANCH;
        frame.disableControls();
        return true;
    }

    /**
     * Asks for begin, then end. If either answer is a mark, marking starts. When begin was already
     * linked, the next click becomes endsb.
     */
    public boolean deleteGroup()
    {
        SimpleResponse r = getAddress("Begin Address");
        if (r.getResponse() == ADResponse.ADRCANCEL)
            return false;
        if (r.getResponse() == ADResponse.ADRLINK)
        {
            beginsb = r.getStatementBlock();
            r = getAddress("End Address");
            if (r.getResponse() == ADResponse.ADRCANCEL)
            {
                frame.getWindowManager().clearAllMarkedAllWindows(beginsb.getDoc());
                return false;
            }
            if (r.getResponse() == ADResponse.ADRLINK)
            {
                endsb = r.getStatementBlock();
                Point p = frame.getMouse();
                doDelete(DELETEGROUP,p.x,p.y-18);
                return false;
            }
        }
        deletetype = DELETEGROUP;
        frame.disableControls();
        return true;
    }

    public boolean deletePlex()
    {
        SimpleResponse r = getAddress("Plex Address");
        if (r.getResponse() == ADResponse.ADRCANCEL)
            return false;
        if (r.getResponse() == ADResponse.ADRLINK)
        {
            beginsb = r.getStatementBlock();
            Point p = frame.getMouse();
            doDelete(DELETEPLEX,p.x,p.y-18);
            return false;
        }
        deletetype = DELETEPLEX;
        frame.disableControls();
        return true;
    }

    /**
     * Checks and marks the selection for kind dt, then passes it to delgrp, with x, y placing the
     * confirm dialog. Returns true only while it still waits for a click.
     */
    private boolean doDelete(int dt, int x, int y)
    {
        if (dt == DELETEBRANCH)
        {
            endsb = beginsb;
            delgrp(x,y);
            return false;
        }
        if (dt == DELETEGROUP)
        {
            // A group picked by clicks can arrive here without an end, so the end is asked for
            // with the point moved down 18.
            if (endsb == null)
            {
                Point p = frame.getMouse();
                frame.updateMouse(p.x,p.y+18);
                SimpleResponse r = getAddress("End Address");
                if (r.getResponse() == ADResponse.ADRCANCEL)
                {
                    frame.getWindowManager().clearAllMarkedAllWindows(beginsb.getDoc());
                    return false;
                }
                if (r.getResponse() == ADResponse.ADRLINK)
                    endsb = r.getStatementBlock();
                else
                {
                    frame.disableControls();
                    return true;
                }
            }
            StatementBlock sb = beginsb;
            Doc doc = sb.getDoc();
            int block = sb.getBlockNumber();
            int eblock = endsb.getBlockNumber();
            if (doc != endsb.getDoc())
            {
                frame.errormsg("Group not in same file");    
                return false;
            }
            // Walks next links from begin, marking each block, until the end block. Example: with
            // chain 5, 8, 12 and end 12, all three are marked. An end before begin or in another
            // list runs the walk off to 0 and is refused.
            while (block != 0)
            {
                frame.getWindowManager().addMarkStatementAllWindows(block, doc);
                if (block == eblock)
                    break;
                sb = doc.getStatementBlock(block);
                block = sb.getNext();
            }
            if (block == 0)
            {
                frame.getWindowManager().clearAllMarkedAllWindows(doc);
                frame.errormsg("Group Not Valid");
                return false;
            }
            delgrp(x,y);
            return false;
        }
        if (dt == DELETEPLEX)
        {
            StatementBlock sb;
            Doc doc = beginsb.getDoc();
            // The plex is taken from the parent's first child, so any member selects the whole
            // list. A block with no parent belongs to the main plex.
            int block = beginsb.getUp();
            if (block == 0)
            {
                frame.errormsg("Can't delete main plex");
                frame.getWindowManager().clearAllMarkedAllWindows(doc);
                return false;
            }
            sb = doc.getStatementBlock(block);
            block = sb.getDown();
            beginsb = doc.getStatementBlock(block);
            sb = beginsb;
            block = sb.getBlockNumber();
            // Every sibling is marked, and endsb ends on the last one.
            while (block != 0)
            {
                frame.getWindowManager().addMarkStatementAllWindows(block, doc);
                sb = doc.getStatementBlock(block);
                endsb = sb;
                block = sb.getNext();
            }
            docview.repaint();     
            delgrp(x,y);
            return false;
        }
        return false;
    }

    /**
     * Asks for confirmation at x, y; only an answer of 1 deletes. Marks are cleared in either
     * case.
     */
    private void delgrp(int x, int y)
    {
        int block;
        int eblock;
        int tblock;
        Doc doc;
        StatementBlock sb;
        WindowManager wm;    
        
        sb = beginsb;
        block = sb.getBlockNumber();
        eblock = endsb.getBlockNumber();
        doc = sb.getDoc();
        SimpleResponse r = new SimpleResponse();
        JDeleteConfirm d = new JDeleteConfirm(frame, r, x, y);
        d.setVisible(true);
        int res = r.getResponse();
        frame.getWindowManager().clearAllMarkedAllWindows(doc);
        if (res == 1)
        {
            wm = frame.getWindowManager();
            wm.flushAllWindows(doc);
            while (block != 0)
            {
                // Each block is passed to replaceAnchor before it goes. The next number is read
                // first because the walk continues from it after the block is removed.
                sb = doc.getStatementBlock(block);
                wm.replaceAnchor(doc,sb);
                tblock = sb.getNext();
                deletebr(sb);
                if (block == eblock)
                    break;
                block = tblock;
            }
            wm.flushAllWindows(doc);
        }
    }

    /**
     * Removes sb after its children, depth first. The loop re-reads sb.getDown each pass and ends
     * only when it returns 0, so each removal must change sb's down link. The statement is then
     * fetched by number with null options and freed.
     */
    private void deletebr(StatementBlock sb)
    {
        Statement st;
        int down;
        Doc doc = sb.getDoc();

        down = sb.getDown();
        while (down != 0)
        {
            deletebr(doc.getStatementBlock(down));
            down = sb.getDown();
        }
        sb.removeBranch();
        st = doc.getStatement(sb.getBlockNumber(), null);
        st.freeStatement();
    }
    
    /**
     * Shows the address dialog titled title and returns the response it filled.
     */
    private SimpleResponse getAddress(String title)
    {
        SimpleResponse r = new SimpleResponse();
        JAddress jad = new JAddress(title,frame, r);
        jad.setVisible(true);
        return r;
    }
}
