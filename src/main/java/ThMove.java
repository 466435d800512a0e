/*
 * Moves a branch, a sibling group or a whole plex of statement blocks to a new place in the same
 * document. Each step asks for an address by dialog. A Link answer supplies the block. A Mark
 * answer returns true so that mouse clicks reach cmdContinue, which fills beginsb, then endsb for
 * groups, then targetsb, and runs the same step again. Once the blocks are known, doMove checks
 * that the target lies outside what moves, asks where to place it, and calls the matching move
 * method.
 */
import java.awt.Point;
import java.awt.event.MouseEvent;

class ThMove implements ThCommand
{
	ThWindow frame;
	DocView docview;		
	/**
	 * Blocks chosen so far; null means not yet chosen, and clicks fill them in the order begin,
	 * end (groups only), target.
	 */
	StatementBlock beginsb;
	StatementBlock endsb;
	StatementBlock targetsb;
	boolean more;

	static final int MOVEBRANCH = 1;
	static final int MOVEGROUP = 2;
	static final int MOVEPLEX = 3;
	static final int MOVECHOICE = 4;

	/**
	 * Kind of move under way, set by each domove method so that cmdContinue knows which step to
	 * run again.
	 */
	int movetype = 0;

	ThMove(ThWindow f)
	{
		beginsb = null;
		endsb = null;
		targetsb = null;
		frame = f;
		docview = frame.getDocView();
		docview.flush();
	}
	
	public boolean cmdStart(int code)
	{	
		if (code == MOVEBRANCH) 
			return domoveBranch();
		if (code == MOVEGROUP)
			return domoveGroup();
		if (code == MOVEPLEX)
			return domovePlex();
		return false;
	}
	
	public boolean cmdContinue(MouseEvent e)
	{
		// A click that hits no statement returns true and keeps waiting; a hit is marked in every
		// window and stored in the first empty slot before the step runs again.
		Statement me = null;
 
		int x = e.getX();
		int y = e.getY();
		frame.updateMouse(x, y);
		frame.enableControls();
		more = false;
 		me = docview.findstatement(x,y);
		if (me == null)
			return true;

		int block = me.getBlockNumber();

		frame.getWindowManager().addMarkStatementAllWindows(block, me.getDoc());
		frame.getWindowManager().repaintAllWindows(me.getDoc());
		if (beginsb == null) {
			beginsb = me.getStatementBlock();	
		} else {
			// Only groups take an end block; for other kinds the second pick is the target.
			if (movetype == MOVEGROUP && endsb == null) {
				endsb = me.getStatementBlock();
			} else {
				if (targetsb == null)
 					targetsb = me.getStatementBlock();
			}
		}
		if (movetype == MOVEBRANCH)
			more = domoveBranch();
		else {
			if (movetype == MOVEGROUP)
				more = domoveGroup();
			else if (movetype == MOVEPLEX)
				more = domovePlex();
		}
		// Marks are cleared only when the step finishes or fails, so earlier picks stay
		// highlighted while more are chosen.
		if (!more)
			frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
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
	 * The mouse position is moved down before each check, so startMarking runs with it at y+18 for
	 * a branch, y+34 for a group and y+50 for a plex; it ends at y+50 whatever the choice.
	 */
	public void moveChoice(int x,int y)
	{
		int res;
		DocView docview = frame.getDocView();
		frame.updateMouse(x,y+18);
		SimpleResponse r = new SimpleResponse();
		JTypeChoice d = new JTypeChoice(frame,r,x,y,"Move");
		d.setVisible(true);
		res = r.getResponse();
		if (res == TYPResponse.TYPEBRANCH) 
			docview.startMarking(this,MOVEBRANCH);

		frame.updateMouse(x,y + 18 + 16);
		if (res == TYPResponse.TYPEGROUP)
			docview.startMarking(this,MOVEGROUP);

		frame.updateMouse(x,y + 18 + 16 + 16);
		if (res == TYPResponse.TYPEPLEX)
			docview.startMarking(this,MOVEPLEX);
	
	}

	private boolean domoveBranch()
	{
		SimpleResponse r;
		
		movetype = MOVEBRANCH;
		if (beginsb == null){
			r = getAddress("Branch Address");
			if (r.getResponse() == ADResponse.ADRCANCEL)
				return false;

			if (r.getResponse() == ADResponse.ADRLINK)
				beginsb = r.getStatementBlock();
		
			if (r.getResponse() == ADResponse.ADRMARK) {
				frame.disableControls();
				return true;
			}
		}

		return doMove(); 
	} 

	private boolean domoveGroup()
	{
		SimpleResponse r;
		movetype = MOVEGROUP;
		if (beginsb == null){
			r = getAddress("Begin Address");
			if (r.getResponse() == ADResponse.ADRCANCEL){
				return false;
			}
	
			// Lifting the mouse 18 pixels here cancels the drop below, so after a Link answer the
			// End dialog opens where the Begin dialog did.
			if (r.getResponse() == ADResponse.ADRLINK){
				beginsb = r.getStatementBlock(); 
				Point p = frame.getMouse();
				frame.updateMouse(p.x,p.y - 18);
			}
			if (r.getResponse() == ADResponse.ADRMARK){
				frame.disableControls();
				return true;
			}
		}

		// Each later dialog opens 18 pixels lower; doMove skips its own shift for groups because
		// this method already made it.
		Point p = frame.getMouse();
		frame.updateMouse(p.x,p.y + 18);

		if (endsb == null){
			r = getAddress("End Address");
			if (r.getResponse() == ADResponse.ADRCANCEL){
				frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
				return false;
			}
	
			if (r.getResponse() == ADResponse.ADRLINK)
				endsb = r.getStatementBlock(); 

			if (r.getResponse() == ADResponse.ADRMARK){
				frame.disableControls();
				return true;
			}
		} 
		return doMove(); 
	}
		
	private boolean domovePlex()
	{
		SimpleResponse r;
		
		movetype = MOVEPLEX;
		if (beginsb == null){
			r = getAddress("Plex Address");
			if (r.getResponse() == ADResponse.ADRCANCEL)
				return false;

			if (r.getResponse() == ADResponse.ADRLINK)
				beginsb = r.getStatementBlock();
		
			if (r.getResponse() == ADResponse.ADRMARK) {
				frame.disableControls();
				return true;
			}
		}
		return doMove(); 
	} 


	/**
	 * Every path that gets past the target checks returns false, ending the command after the move
	 * or a cancel.
	 */
	private boolean doMove()
	{
		int level = 0;
		SimpleResponse r;
		StatementBlock testsb;
		int blk;
		Point p = frame.getMouse();
		if (movetype != MOVEGROUP)
			frame.updateMouse(p.x,p.y + 18);

		if (targetsb == null) {
			r = getAddress("Target Address");
			if (r.getResponse() == ADResponse.ADRCANCEL){
				frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
				return false;
			}
	
			if (r.getResponse() == ADResponse.ADRLINK)
				targetsb = r.getStatementBlock(); 

			if (r.getResponse() == ADResponse.ADRMARK){
				frame.disableControls();
				return true;
			}
		} 

		if (movetype == MOVEBRANCH) {
			if (!validateTarget(targetsb,beginsb)) {
				frame.errormsg("Target Not Valid");
				return false;
			}
		}
		
		if (movetype == MOVEGROUP) {
			testsb = beginsb;
			// Begin and end must share one parent, so a group picked across levels is refused.
			if (beginsb.getUp() != endsb.getUp())  {
				frame.errormsg("Invalid Group Specification");
				return false;
			}
		
			// Walks the siblings from begin through end, marking each one and rejecting the target
			// if it lies inside any of them. A zero next number ends the list.
			while(testsb != null) {	
				frame.getWindowManager().addMarkStatementAllWindows(testsb.getBlockNumber(),testsb.getDoc());
				if (!validateTarget(targetsb,testsb)) {
					frame.errormsg("Target Not Valid");
					return false;
				}
				if (testsb == endsb)
					break;
				blk = testsb.getNext();
				if (blk == 0)
					break;
				testsb = testsb.getDoc().getStatementBlock(blk);
			}
			frame.getWindowManager().repaintAllWindows(testsb.getDoc());
		}
	
		// A plex is the whole run of siblings: the code climbs to the parent, goes to the block
		// its down number names, and walks the next chain to its end, checking and marking each
		// block. A block whose up number is 0 is refused.
		if (movetype == MOVEPLEX){
			blk = beginsb.getUp();
			if (blk == 0) {
				frame.errormsg("Can't delete main plex");
				return false;
			}
			beginsb = beginsb.getDoc().getStatementBlock(blk);
			blk = beginsb.getDown();	
			beginsb = beginsb.getDoc().getStatementBlock(blk);
			testsb = beginsb;
			while(testsb != null){
				frame.getWindowManager().addMarkStatementAllWindows(testsb.getBlockNumber(),testsb.getDoc());
				if (!validateTarget(targetsb,testsb)) {
					frame.errormsg("Target Not Valid");
					return false;
				}
				blk = testsb.getNext();
				if (blk == 0)
					break;
				testsb = testsb.getDoc().getStatementBlock(blk);
			}
		}

	
		SimpleResponse response = new SimpleResponse();
		JMoveCopyConfirm d = new JMoveCopyConfirm(frame,response,p.x,p.y-18);
		d.setVisible(true);
		int res = response.getResponse();

		frame.getWindowManager().clearAllMarkedAllWindows(frame.getDoc());
	
		// The answer becomes the level passed to insertBranch: UP gives -1, AFTER 0, DOWN 1.
		if (res == MCResponse.UP) level = -1;
		if (res == MCResponse.AFTER) level = 0;
		if (res == MCResponse.DOWN) level = 1;
		if (res == MCResponse.CANCEL) return false;

		if (movetype == MOVEBRANCH)
			moveBranch(beginsb,targetsb,level);
		else {
			if (movetype == MOVEGROUP)
				moveGroup(beginsb,endsb,targetsb,level);
			else
    			if (movetype == MOVEPLEX)
    				movePlex(beginsb,targetsb,level);
		}
		return false;
	}

	/**
	 * The first block takes the chosen level at the target; each later block is inserted at level
	 * 0 against the block moved before it, so the siblings keep their order. Blocks from different
	 * documents make it return with nothing changed.
	 */
	public void  moveGroup(StatementBlock beginsb,StatementBlock endsb,StatementBlock to, int level)
	{
		int next;
		StatementBlock me;
		Doc doc = beginsb.getDoc();
		if ((endsb != null) && (doc != endsb.getDoc())) {
			return;
		}
		if ( doc != to.getDoc() ) {
			return;
		}
		
		frame.getWindowManager().flushAllWindows(doc);
		
		me = beginsb;
		do {
			// The next number is read before the block is detached and reinserted, so the walk
			// follows the old sibling chain.
			next = me.getNext();
			me.removeBranch();
			to.insertBranch(me,level,docview.getAnchorBlock());	
			if (me == endsb || next == 0)
				break;
			level = 0;
			to = me;
			me = doc.getStatementBlock(next);
		} while (me != null);
		frame.getWindowManager().repaintAllWindows(doc);
	}

	/**
	 * Uses the same chaining as moveGroup, but runs from me to the end of its sibling chain.
	 */
	public void movePlex(StatementBlock me, StatementBlock to, int level)
	{
		int next;
		Doc doc = me.getDoc();
		if ( doc != to.getDoc() ) {
			return;
		}
		frame.getWindowManager().flushAllWindows(doc);
		

		do{
			next = me.getNext();
			me.removeBranch();
			to.insertBranch(me,level,docview.getAnchorBlock());
			level = 0;
			to = me;
			if ( next == 0)
				break;
			me = doc.getStatementBlock(next);

		} while (me != null);
		frame.getWindowManager().repaintAllWindows(doc);
	}

	public void moveBranch(StatementBlock me, StatementBlock to, int level)
	{
		frame.getWindowManager().flushAllWindows(me.getDoc());
		// A branch moves only when both blocks belong to one document; otherwise nothing changes.
		if (me.getDoc() == to.getDoc()) {
			frame.getWindowManager().flushAllWindows(to.getDoc());

			me.removeBranch();
			to.insertBranch(me,level,docview.getAnchorBlock());
			frame.getWindowManager().repaintAllWindows(me.getDoc());
			if (me.getDoc() != to.getDoc())
				frame.getWindowManager().repaintAllWindows(to.getDoc());
		}
	}
	
	private SimpleResponse getAddress(String title)
	{
		SimpleResponse r = new SimpleResponse();
  
		JAddress jad = new JAddress(title,frame,r);
		jad.setVisible(true);
		return r;
	}

	/**
	 * Climbs from the target through up numbers to the top. If the walk meets the marked block,
	 * the target is that block or lies inside it, and the check fails. Example: target 7 sits
	 * under 5, which sits under 3; moving 5 fails, while moving 4 passes once the up number
	 * reaches 0.
	 */
	private boolean validateTarget(StatementBlock targetsb, StatementBlock markedsb)
	{
		int blk;
		StatementBlock testsb = targetsb;
		Doc doc;

		while(testsb != null){
			
			doc = testsb.getDoc();
		
			if (testsb == markedsb)
				return false;
			blk = testsb.getUp();

			if (blk == 0)
				return true;
			testsb = doc.getStatementBlock(blk);
		}
		return true;
	}
		
}
