/**
 * The text of a link, parsed: "file,label.mods", with or without the enclosing "<" and ">".
 * Without a comma the text is a label of the current document; "path," names the document
 * itself.
 */
class LabelString {
	String filename = null;
	String extension = null;
	String label = null;
	String modifiers = null;
	Options options;
	Doc doc;

	public LabelString(String text, Options opts, Doc d) {
		options = opts;
		doc = d;
		String t = text.trim();
		if (t.startsWith("<")) {
			t = t.substring(1);
		}
		if (t.endsWith(">")) {
			t = t.substring(0, t.length() - 1);
		}
		// Labels hold no commas, so the last comma ends the file part.
		String lab = t;
		int comma = t.lastIndexOf(',');
		if (comma >= 0) {
			String f = t.substring(0, comma).trim();
			lab = t.substring(comma + 1);
			int dot = f.lastIndexOf('.');
			if (dot > f.lastIndexOf('/') && dot > 0) {
				extension = f.substring(dot + 1);
				f = f.substring(0, dot);
			}
			if (f.length() > 0) {
				filename = f;
			}
		}
		// A trailing ".xyz" made only of modifier letters moves the link after lookup.
		lab = lab.trim();
		int dot = lab.lastIndexOf('.');
		if (dot > 0 && dot < lab.length() - 1
				&& lab.substring(dot + 1).matches("[spudthSPUDTH]+")) {
			modifiers = lab.substring(dot + 1);
			lab = lab.substring(0, dot);
		}
		if (lab.length() > 0) {
			label = lab;
		}
	}

	public String getFilename() {
		return filename;
	}

	public String getExtension() {
		return extension;
	}

	public String getLabel() {
		return label;
	}

	public String getModifiers() {
		return modifiers;
	}

	public Doc getDoc() {
		return doc;
	}
}
