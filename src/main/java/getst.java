/*
 * Reads a byte stream and builds one statement per call, expanding tabs, counting the leading
 * blanks of its first line as indent and joining continuation lines with single blanks. A small
 * state machine drives getStatement, and getIndent, getLength, isEOF and getExtraIndent report
 * what that call left behind, so read them before the next call.
 */
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Read statements from a file
 */
class getst {

    FileInputStream fis;
    int indent;
    int extraindent;
    int length;
    boolean eof;

    /**
     * FIRSTBYTE skips empty lines, LEADINGBLANKS counts indent and INNERBLANKS drops the blanks
     * that open a continuation line.
     */
    final static int FIRSTBYTE = 0;
    final static int LEADINGBLANKS = 1;
    final static int BODY = 2;
    final static int EOL = 3;
    final static int INNERBLANKS = 4;
    final static int SECONDEOL = 5;

    /**
     * Constructor
     */
    getst(FileInputStream infis) {
        fis = infis;
        indent = 0;
        extraindent = 0;
    }

    /**
     * Constructor
     */
    getst(FileInputStream infis, int exind) {
        // exind seeds indent, which getStatement only replaces when a statement starts with a
        // blank.
        fis = infis;
        indent = exind;
        extraindent = 0;
    }

    /**
     * Get the indentation of the most recent line
     */
    int getIndent() {
        return indent;
    }

    /**
     * End of file reached?
     */
    boolean isEOF() {
        return eof;
    }

    /**
     * Get the length of the most recent line
     */
    int getLength() {
        return length;
    }

    /**
     * Get the extra indentation for an incomplete statement
     */
    int getExtraIndent() {
        return extraindent;
    }

    /**
     * Get a statement
     */
    byte[] getStatement(int neol) {
        // Only the first getLength() bytes are meaningful; with neol 1 each line ends a statement,
        // otherwise a statement runs until an empty line.
        byte[] inbytes = new byte[2020];
        int ib;
        int state;
        int firsteol;

        length = 0;
        eof = false;

        state = FIRSTBYTE;

        firsteol = 32;

        while (true) {
            try {
                ib = fis.read();
            } catch (IOException e) {
                eof = true;
                return null;
            }
            // End of stream returns what was gathered so far with eof set, while a read error or a
            // byte below 8 returns null.
            if (ib == -1) {
                eof = true;
                return inbytes;
            }
            if (ib < 8) {
                eof = true;
                length = 0;
                return null;
            }
            // skip other control characters
            if (ib == 11 || ib == 12 || (ib > 13 && ib < 32))
                continue;

            if (state == FIRSTBYTE) {
                if (ib == 13 || ib == 10) {
                    continue;
                } else if (ib == 32) {
                    state = LEADINGBLANKS;
                    indent = 1;
                    continue;
                } else {
                    state = BODY;
                }
            }
            if (state == LEADINGBLANKS) {
                if (ib == 32) {
                    indent++;
                    continue;
                } else if (ib == 13 || ib == 10) {
                    state = EOL;
                }
                state = BODY;
            }
            if (state == INNERBLANKS) {
                if (ib == 32) {
                    continue;
                } else if (ib == 13 || ib == 10) {
                    state = EOL;
                }
                state = BODY;
            }
            if (state == BODY) {
                if (ib == 13 || ib == 10) {
                    state = EOL;
                } else {
                    if (ib == 9) {
                        // A tab pads with blanks until length reaches the next multiple of four:
                        // from length 2 it writes blanks at 2 and 3, giving 4; from 4 it gives 8.
                        while ((length + 1) % 4 != 0) {
                            inbytes[length] = 32;
                            length++;
                        }
                        ib = 32;
                    }
                    inbytes[length] = (byte) ib;
                    length++;
                    // Each step adds at most four bytes before a length check, so stopping at 1996
                    // or 2000 keeps writes within the 2020-byte buffer; an overlong statement
                    // comes back cut short.
                    if (length >= 1996) {
                        return inbytes;
                    }
                    continue;
                }
            }

            if (state == EOL) {
                if (neol == 1) {
                    return inbytes;
                }
                // Remembering whether CR or LF ended the line lets a CR LF pair count as one line
                // end: for CR LF CR LF the first LF is skipped and the second CR ends the
                // statement.
                firsteol = ib;
                state = SECONDEOL;
                continue;
            }
            if (state == SECONDEOL) {
                if ((ib == 13) || (ib == 10)) {
                    if (ib == firsteol) {
                        return inbytes;
                    } else {
                        continue;
                    }
                } else {

                    // strip trailing blanks, put in one blank
                    while ((length > 0) && (inbytes[length - 1] == 32)) {
                        length--;
                    }
                    inbytes[length] = 32;
                    length++;
                    if (length >= 2000) {
                        return inbytes;
                    }

                    // second line started with blanks - don't actually store them
                    if (ib == 32) {
                        state = INNERBLANKS;
                        continue;
                    }

                    inbytes[length] = (byte) ib;
                    length++;
                    if (length >= 2000) {
                        // extraindent records the indent of a statement cut off at 2000 bytes.
                        extraindent = indent;
                        return inbytes;
                    }
                    state = BODY;
                }
            }
        }
    }

}
