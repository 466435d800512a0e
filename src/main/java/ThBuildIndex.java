/*
 * Runs an index-building command that waits for a mouse click on a statement. Starting the command
 * disables the window's controls. A click on a statement inserts an "(Index)Index" statement after
 * that block, with one child entry per distinct label listing the blocks that carry it, and then
 * re-enables the controls. Cancel only re-enables the controls.
 */
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Vector;

class ThBuildIndex implements ThCommand
{
    ThWindow frame;
    DocView docview;

    ThBuildIndex(ThWindow f)
    {
        frame = f;
        docview = frame.getDocView();
        // The view is flushed when the command is created.
        docview.flush();
    }

    public boolean cmdStart(int code)
    {
        frame.disableControls();
        return true;
    }

    public boolean cmdContinue(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        // Returns true when the click lands on no statement, and false once the index has been
        // built.
        Statement s = docview.findstatement(x, y);
        if (s == null)
        {
            return true;
        }
        StatementBlock sb = s.getStatementBlock();
        Cursor saveCursor = docview.getCursor();
        // A wait cursor is shown during the build and the saved cursor is restored afterwards.
        docview.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        addIndexStatements(sb);
        frame.enableControls();
        docview.setCursor(saveCursor);
        docview.repaint();
        return false;
    }

    public void cmdEnd()
    {
    }
    public void cmdCancel()
    {
        frame.enableControls();
    }

    private void addIndexStatements(StatementBlock insertSB)
    {
        Doc doc = insertSB.getDoc();

        Labels l = doc.getLabels();
        Vector<IndexItem> labels = l.getLabels();

        // Sorting brings identical labels together, which lets the loop group them by comparing
        // each label with the previous one.
        Sort.qsort(labels);

        // The heading is inserted after the clicked block at level 0. The first entry goes at
        // level 1 below it.
        StatementBlock sb = insertStatement(insertSB, 0, "(Index)Index");
        int level = 1;
        String lastlabel = "";
        int lastblock = 0;
        String blocklist = "";

        for (int i = 0; i < labels.size(); i++)
        {
            IndexItem ii = labels.elementAt(i);
            // Labels are matched ignoring case, so "Intro" and "intro" share one entry, such as
            // "4,12".
            if (ii.getLabel().equalsIgnoreCase(lastlabel))
            {
                blocklist = blocklist + "," + ii.getBlockNumber();
            }
            else
            {
                // time to output an index statement
                if (lastblock != 0 )
                {
                    // Null means the block's statement or its labels could not be fetched.
                    // Tracking resets, and the loop moves on to the next item.
                    StatementBlock sb1 = outputIndex(sb, doc, lastblock, lastlabel, blocklist,
                            level);
                    /*
                     * null when the referenced statement or its
                     * labels cannot be found
                    */
                    if (sb1 == null)
                    {
                        // reset
                        lastblock = 0;
                        lastlabel = "";
                         continue;
                    }
                    // After an entry is inserted, later entries use level 0, following the one
                    // before them; if nothing matched, sb and level stay the same.
                    if (sb1 != sb) level = 0;
                    sb = sb1;
                }
                lastlabel = ii.getLabel();
                lastblock = ii.getBlockNumber();
                blocklist = "" + lastblock;
            }
        }

        // output blocks references for last label
        // (or in case we do not have a list of labels)
        outputIndex(sb, doc, lastblock, lastlabel, blocklist, level);
    }

    /**
     * Returns the new block, or sb unchanged when none of the statement's labels matches, or null
     * when the statement or its label list is missing.
     */
    private StatementBlock outputIndex(StatementBlock sb, Doc doc, int lastblock,
            String lastlabel, String blocklist, int level)
    {
        // need to get (at least) the first referenced statement
        Statement s = doc.getStatement(lastblock,frame.getOptions());
        if (s == null) { return null; }
        Vector<String> slabels = ((TextStatement) s).getLabels();

        if (slabels == null) { return null; }
        // Find a matching label
        String s1 = lastlabel;
        for (int j = 0; j < slabels.size(); j++)
        {
            String s2 = slabels.elementAt(j);
            if (s2.length() >= s1.length())
            {
                // A prefix match ignoring case; for example, lastlabel "intro" matches
                // "Introduction", and the entry then shows the full "<Introduction>".
                String s3 = s2.substring(0,s1.length());
                if (s3.equalsIgnoreCase(s1))
                {
                    String indexstring = "<" + s2 + ">  " + blocklist;
                    sb = insertStatement(sb, level, indexstring);
                    return sb;
                }
            }
        }
        return sb;
    }


    /**
     * Takes a fresh block from the doc and inserts it after here at the given level. The new block
     * is then filled with content and returned.
     */
    private StatementBlock insertStatement(StatementBlock here, int level, String content)
    {
        // Get a statement and stuff the index label on it
        Doc doc = here.getDoc();
        StatementBlock sb = doc.getStatementBlock();
        here.insertBranch(sb, level, here.getBlockNumber());
        Statement s = doc.getStatement(sb.getBlockNumber(),frame.getOptions());
        // The content's bytes are copied into the statement's existing buffer. A block list longer
        // than a statement holds is cut after its last whole block number.
        byte[] stext = s.getBytes();
        byte[] itext = content.getBytes();
        int length = Math.min(itext.length, TextStatement.TEXTMAX);
        while (length < itext.length && itext[length] != ',') length--;
        for (int i = 0; i < length; i++)
            stext[i] = itext[i];
        s.setLength(length);
        s.setDirty();
        s.putStatement(docview.getDisplayCharFormat());
        return sb;
    }
}
