/*
 * Scans the flavours offered by the system clipboard for one whose display name is "Plain Text" or
 * "'TEXT'" and returns the first one that can be read as a string, or null when none can.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.StringReader;

/**
 * Attempt to extract string from clipboard
 */
abstract class clipContents {

    public static String getClipContents(Object owner) {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();

        if (cb == null) {
            return null;
        }
        Transferable tf = cb.getContents(owner);
        if (tf == null) {
            return null;
        }
        DataFlavor[] df = tf.getTransferDataFlavors();
        if (df == null) {
            return null;
        }
        if (df.length == 0) {
            return null;
        }
        // Flavours are tried in the order the clipboard offers them; a flavour whose read throws
        // is skipped and the loop goes on to the next.
        for (int i = 0; i < df.length; i++) {
            String st = df[i].getHumanPresentableName();
            if (st.compareTo("Plain Text") == 0) {
                try {
                    char bytes[] = new char[4096];
                    StringReader sr = (StringReader) tf.getTransferData(df[i]);
                    // At most 4096 characters are taken in one read; an empty reader returns -1,
                    // the String constructor then throws, and the flavour is skipped.
                    int len = sr.read(bytes, 0, 4096);
                    return new String(bytes, 0, len);
                } catch (Exception e) {
                }
            }
            if (st.compareTo("'TEXT'") == 0) {
                try {
                    // available() covers the whole in-memory array, so one read takes all of it;
                    // the bytes are decoded with the platform default charset.
                    ByteArrayInputStream is = (ByteArrayInputStream) tf.getTransferData(df[i]);
                    int len = is.available();
                    byte bytes[] = new byte[len];
                    is.read(bytes, 0, len);
                    return new String(bytes);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

}
