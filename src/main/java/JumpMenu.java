/*
 * Supplies the Jump menu for a ThWindow and handles its own items' actions. Mark, Pred, Succ, Up,
 * Down and Link pass the window's DocView a new ThJump plus a ThJump mode constant through
 * startMarking. Origin, Link Selected, Link Cursor, Next, Prev and Return instead call a ThJump
 * method at once with a fixed coordinate pair.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

class JumpMenu extends JMenu implements ActionListener {
  ThWindow frame;
  JMenuItem mmark,mlink,mpred,msucc,mup,mdown,mnext,mprev,morigin,
            mreturn,mlinkc,mlinks,mend;

  public JumpMenu(ThWindow f) {
    super("Jump");

    frame = f;

    mlink  = new JMenuItem("Link...");
    mlink.addActionListener(this);

    mmark  = new JMenuItem("Mark...");
    mmark.addActionListener(this);

    mpred  = new JMenuItem("Pred...");
    mpred.addActionListener(this);

    msucc  = new JMenuItem("Succ...");
    msucc.addActionListener(this); 
    
    mup    = new JMenuItem("Up...");
    mup.addActionListener(this);

    mdown  = new JMenuItem("Down...");
    mdown.addActionListener(this);

    mnext  = new JMenuItem("Next");
    mnext.addActionListener(this);

    mprev  = new JMenuItem("Prev");
    mprev.addActionListener(this);

    morigin= new JMenuItem("Origin...");
    morigin.addActionListener(this);

    mreturn= new JMenuItem("Return...");
    mreturn.addActionListener(this);

    mlinkc  = new JMenuItem("Link Cursor...");
    mlinkc.addActionListener(this);

    mlinks = new JMenuItem("Link Selected...");
    mlinks.addActionListener(this);

    // Twelve items are added in this order, and each item's clicks come back to actionPerformed
    // below.
    add(mlink); add(mmark); add(mpred); add(msucc); add(mup); add(mdown);
    add(mnext); add(mprev); add(morigin); add(mreturn); add(mlinkc); add(mlinks);

  }
  /**
   * Dispatches on the clicked item's identity, not its text, so relabelling an item does not
   * change which branch runs. Each branch builds a new ThJump for the current frame.
   */
  public void actionPerformed(ActionEvent e) {
    DocView docview = frame.getDocView();
    JMenuItem mi = (JMenuItem)e.getSource();
    if(mi == mmark) {
      docview.startMarking(new ThJump(frame),ThJump.JUMPMARK);
    } else if (mi == mpred) {
      docview.startMarking(new ThJump(frame),ThJump.JUMPPRED);
    } else if (mi == msucc) {
      docview.startMarking(new ThJump(frame),ThJump.JUMPSUCC);
    } else if (mi == mup) {
      docview.startMarking(new ThJump(frame),ThJump.JUMPUP);
    } else if (mi == mdown) {
      docview.startMarking(new ThJump(frame),ThJump.JUMPDOWN);
    } else if (mi == morigin) {
      new ThJump(frame).jumpOrigin(110,127);
    } else if (mi == mlinks) {
      new ThJump(frame).jumpLinkSelected(110,180);
    } else if (mi == mlinkc) {
      new ThJump(frame).jumpLinkCursor(110,162);
    } else if (mi == mnext) {
      new ThJump(frame).jumpNext(110,95);
    } else if (mi == mprev) {
      new ThJump(frame).jumpPrev(110,111);
    } else if (mi == mlink) {
      // Only Link calls updateMouse before marking starts.
      frame.updateMouse(80,-10);
      docview.startMarking(new ThJump(frame),ThJump.JUMPLINK);
    } else if (mi == mreturn) {
      int x = 90;
      int y = 145;
      new ThJump(frame).jumpRet(x,y,false);
    }
  }
}
