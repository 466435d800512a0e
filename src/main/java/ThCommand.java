/*
 * Callbacks for a mouse-driven command: start, click events, end or cancel.
 */
import java.awt.event.MouseEvent;

interface ThCommand
{
    boolean cmdStart(int code);
    boolean cmdContinue(MouseEvent e);
    void cmdCancel();
    void cmdEnd();
}
