import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel with a picture in it
 */
class myPictPanel extends JPanel {

    ImageIcon imi;

    public myPictPanel(ImageIcon ii) {
        imi = ii;
    }

    /**
     * Paint panel background
     */
    @Override
    public void paintComponent(Graphics g) {
        // The icon is drawn at its own size from the top-left corner.
        imi.paintIcon(this, g, 0, 0);
    }

}
