/**
 * Find, Find Again and Replace: looks for a text through the document in order, at every level,
 * and shows each match selected in the view.
 */
class ThSearch {
	ThWindow frame;
	Doc doc = null;
	String findstr = null;
	String replacestr = "";
	int block = 0;			// statement of the last match
	int begin = 0;			// the last match's offsets
	int end = 0;

	public ThSearch(ThWindow f) {
		frame = f;
	}

	/**
	 * Asks for the text and looks for it from the focused statement, else from the view's
	 * anchor. False on Cancel, an empty text or no match.
	 */
	public boolean startSearch() {
		SimpleResponse r = new SimpleResponse();
		JFindReplace d = new JFindReplace(frame, r);
		d.setVisible(true);
		if (r.getResponse() != FIResponse.FINDSEARCH) {
			return false;
		}
		findstr = r.getStringRes();
		replacestr = r.getStringRes2() == null ? "" : r.getStringRes2();
		doc = frame.getDoc();
		if (doc == null || findstr == null || findstr.length() == 0) {
			return false;
		}
		DocView docview = frame.getDocView();
		Statement st = docview.findfocus();
		int blk = (st != null) ? st.getBlockNumber() : docview.getAnchorBlock();
		return search(blk, 0);
	}

	/**
	 * The next match after the last one; false at the document's end.
	 */
	public boolean continueSearch() {
		if (findstr == null) {
			return false;
		}
		return search(block, end);
	}

	private boolean search(int blk, int from) {
		DocView docview = frame.getDocView();
		docview.flush();
		Options options = frame.getOptions();
		while (blk != 0) {
			Statement st = doc.getStatement(blk, options);
			if (st.isText()) {
				String text = new String(st.getBytes(), 0, st.getLength());
				int i = text.indexOf(findstr, from);
				if (i >= 0) {
					block = blk;
					begin = i;
					end = i + findstr.length();
					show();
					return true;
				}
			}
			blk = st.getSuccessor(Integer.MAX_VALUE);
			from = 0;
		}
		return false;
	}

	// shows the match's statement with the found text selected and the caret after it
	private void show() {
		DocView docview = frame.getDocView();
		docview.flushrelease();
		docview.recompute();
		Statement st = docview.findstatementbyblock(block);
		if (st == null || !st.isDrawn()) {
			docview.setAnchorBlock(block);
			docview.recompute();
			st = docview.findstatementbyblock(block);
		}
		if (st == null) {
			return;
		}
		TextStatement tst = (TextStatement) st;
		docview.clearFocus();
		tst.setFocus(true);
		tst.setSelected(begin, end);
		tst.setCaretOffset(end);
		MyCaret mycaret = frame.getMyCaret();
		mycaret.setCaretStatement(doc, block, end);
		mycaret.showCaret();
		docview.repaint();
		frame.updateMenus(false);
	}

	/**
	 * Replaces the text of the last match, writes the statement and repaints the windows
	 * showing the document.
	 */
	public void doreplace() {
		if (findstr == null) {
			return;
		}
		DocView docview = frame.getDocView();
		Statement st = docview.findstatementbyblock(block);
		if (st == null) {
			st = doc.getStatement(block, frame.getOptions());
		}
		TextStatement tst = (TextStatement) st;
		CharFormat cf = tst.getStatementFormat().getCharFormat(new CharFormat(), begin);
		tst.setSelected(begin, end);
		tst.removeSelected();
		tst.insertString(replacestr, cf);
		tst.putStatement(docview.getDisplayCharFormat());
		end = begin + replacestr.length();
		frame.getWindowManager().repaintAllWindows(doc);
	}
}
