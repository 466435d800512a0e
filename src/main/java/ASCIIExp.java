/*
 * Writes the statements of a Doc as plain text to an OutputStream, following successor links from
 * a start statement and closing the stream at the end. putStatement writes each statement either
 * raw or, when formatting, wrapped to a line width with three spaces of indentation per level, or
 * else centered or right-aligned; images become an [IMAGE] line. A blank line follows every
 * written statement. ExportProgress receives a short preview of each statement and can cancel the
 * run. IOExceptions from writes are caught and dropped, so output goes on.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
 * ASCII export.
 */
class ASCIIExp {

    Doc doc;
    OutputStream ostream;
    ThWindow frame;
    String eol;
    ExportProgress exp;

    public ASCIIExp( Doc document, OutputStream stream, ThWindow window,
            String endofline, ExportProgress myexp) {
        doc = document;
        ostream = stream;
        frame = window;
        eol = endofline;
        exp = myexp;
    }

    /**
     * Export specified statement and successors until statement level <= given level.
     * If branch is false, export continues until there is no successor.
     */
    public void exportASCII( Statement st, boolean branch, boolean format, int linemax) {

        // With branch set, the loop ends at the first successor whose level is not deeper than the
        // start; e.g. from a level-2 statement it exports the deeper successors and stops at the
        // next one of level 2 or lower. A level of -1 lets successors of level 0 or more pass.
        int branchlevel = st.getLevel();

        if( !branch) branchlevel = -1;

        do {
            putStatement( st, ostream, format, linemax);
            if( exp.isCancelled())
                break;
            putBlankLine( ostream, eol);
            // Get successor.
            int block = st.getSuccessor( frame.getDocView().getClipping());
            // A successor of 0 means there is none under the view's current clipping.
            if( block == 0) break;
            st = st.getDoc().getStatement( block, frame.getOptions());
        } while( st != null && st.getLevel() > branchlevel);
        try {
            // The stream is closed also after a cancel.
            ostream.close();
        }
        catch( IOException ioe) {
        }
    }

    private void putStatement( Statement st, OutputStream os, boolean format,
                int linemax) {
        byte[] buf = st.getBytes();
        int stlen = Cbytes.strlen( buf, 0);
        byte[] eolbuf = eol.getBytes();
        int eollen = eol.length();
        String image = "[IMAGE]";
        image += eol;
        int spaces = st.getLevel() * 3;
        int cspaces = 0;

        // Images are written as a placeholder line.

        if( st.isImage()) {
            putSpaces( ostream, spaces);
            buf = image.getBytes();
            try {
                ostream.write( buf, 0, buf.length);
            }
            catch( IOException ioe) {
            }
            return;
        }

        int mlen = stlen;
        if( mlen > 20) mlen = 20;
        // The preview is one byte shorter than the text and at most 19 bytes: 30 bytes give 19, 5
        // give 4, and an empty text gives 0.
        if( --mlen < 0) mlen = 0;
        String msgstr = new String( buf, 0, mlen);
        exp.updmessage( msgstr);

        if( !format) {
            try {
                ostream.write( buf, 0, stlen);
                ostream.write( eolbuf, 0, eollen);
            }
            catch( IOException ioe) {
            }
            return;
        }
        for( int index = 0; index < stlen; ) {
            index = skipBlanks( buf, index, stlen);
            int length;
            // Centered text ?
            if( st.isCenter()) {
                length = wrapLine( buf, index, linemax, stlen);
                // Centered padding is half the free width: linemax 60 and a 20-byte line give 20
                // spaces.
                cspaces = ( linemax - length) / 2;
                putSpaces( ostream, cspaces);
            }
            // Right justified ?
            else if( st.isRight()) {
                length = wrapLine( buf, index, linemax, stlen);
                cspaces = linemax - length;
                putSpaces( ostream, cspaces);
            }
            // Normal statement.
            else {
                // Indentation narrows the wrap width: linemax 72 at level 2 gives 6 spaces and at
                // most 66 text bytes.
                length = wrapLine( buf, index, linemax - spaces, stlen);
                putSpaces( ostream, spaces);
            }
            try {
                ostream.write( buf, index, length);
                ostream.write( eolbuf, 0, eollen);
            }
            catch( IOException ioe) {
            }
            index += length;
        }
    }

    private int skipBlanks( byte[] buf, int index, int length) {
        int i;
        for( i = index; i < length; i++) {
            if( buf[i] != '\r' && buf[i] != '\n' && buf[i] != ' ') break;
        }
        // If only blanks remain, the index steps back onto the last byte, so the caller still
        // writes one final line and then leaves its loop.
        if( i == length) i--;
        return i;
    }

    /**
     * Returns the byte count of one output line. It breaks at the last space within linemax, and
     * the space then starts the next line, where skipBlanks drops it. It also ends just after a CR
     * or LF. A line holds at least one byte, even where the indentation leaves no width.
     */
    private int wrapLine( byte[] buf, int index, int linemax, int length) {
        int blanki = 0;
        int i;
        for( i = index; i < length; i++) {
            if( i - index >= linemax) {
                if( blanki != 0) i = blanki;
                break;
            }
            if( buf[i] == ' ') blanki = i;
            if( buf[i] == '\n' || buf[i] == '\r') {
                // The CR or LF byte is overwritten in buf with a space and kept as the last byte
                // of this line.
                buf[i] = ' ';
                i++;
                break;
            }
        }
        return Math.max( i - index, 1);
    }

    private void putBlankLine( OutputStream os, String eol) {
        byte[] buf = eol.getBytes();
        try {
            os.write( buf, 0, eol.length());
        }
        catch( IOException ioe) {
        }
    }

    private void putSpaces( OutputStream os, int spaces) {
        for( int i = 0; i < spaces; i++) {
            try {
                ostream.write( ' ');
            }
            catch( IOException ioe) {
            }
        }
    }
}
