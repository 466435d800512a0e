/**
 * What a modal dialog answered: a response code (0 until set), two strings, a statement block
 * and a clipboard flag.
 */
class SimpleResponse {
	int response = 0;
	String stringres = null;
	String stringres2 = null;
	StatementBlock statementblock = null;
	boolean clipboard = false;

	public int getResponse() {
		return response;
	}

	public void setResponse(int r) {
		response = r;
	}

	public String getStringRes() {
		return stringres;
	}

	public void setStringRes(String s) {
		stringres = s;
	}

	public String getStringRes2() {
		return stringres2;
	}

	public void setStringRes2(String s) {
		stringres2 = s;
	}

	public StatementBlock getStatementBlock() {
		return statementblock;
	}

	public void setStatementBlock(StatementBlock sb) {
		statementblock = sb;
	}

	public boolean getClipboard() {
		return clipboard;
	}

	public void setClipboard(boolean b) {
		clipboard = b;
	}

	/**
	 * The string result, empty when there is none.
	 */
	@Override
	public String toString() {
		if (stringres == null) {
			return "";
		}
		return stringres;
	}
}
