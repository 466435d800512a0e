/*
 * Icon that paints a filled dark gray triangle pointing down or right, by kind, at the position
 * Swing passes to paintIcon. When the parent DragGadget's isCopy flag is set, it adds a small plus
 * sign inside the triangle.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Arrow drawn with a polygon.
 */
class ArrowIcon implements Icon {

    /**
     * Vertices relative to the icon's corner: DOWN spans 0 to 14 across and drops to 8, while
     * RIGHT spans 0 to 14 down and reaches 8 across; the constructor copies the set for its kind.
     */
    int truedx[] = { 0, 7, 14};
    int truedy[] = { 0, 8, 0};
    int truerx[] = { 0, 8, 0};
    int truery[] = { 0, 7, 14};

    int truex[];
    int truey[];

    int type;
    DragGadget parent;

    public static int DOWN = 1;
    public static int RIGHT = 2;

    public ArrowIcon( int kind, DragGadget dragGadget) {
        parent = dragGadget;
        type = kind;
        if( type == DOWN) {
            int len = truedx.length;
            truex = new int[len];
            truey = new int[len];
            for( int i = 0; i < len; i++) {
                truex[i] = truedx[i];
                truey[i] = truedy[i];
            }
        }
        if( type == RIGHT) {
            int len = truedx.length;
            truex = new int[len];
            truey = new int[len];
            for( int i = 0; i < len; i++) {
                truex[i] = truerx[i];
                truey[i] = truery[i];
            }
        }
    }

    /**
     * DOWN is 15 by 15, RIGHT is 9 by 15, and any other kind is 0 by 0.
     */
    public int getIconWidth() {
        if( type == RIGHT) return 9;
        if( type == DOWN) return 15;
        return 0;
    }

    public int getIconHeight() {
        if( type == RIGHT) return 15;
        if( type == DOWN) return 15;
        return 0;
    }

    public void paintIcon( Component c, Graphics g, int x, int y) {
        int len = truex.length;
        int[] adx = new int[len];
        int[] ady = new int[len];
        for( int i = 0; i < len; i++) {
            adx[i] = truex[i] + x;
            ady[i] = truey[i] + y;
        }
        g.setColor( Color.darkGray);
        g.fillPolygon( adx, ady, len);

        if( parent.isCopy) {
            if( type == DOWN) {
                // A plus sign of two 5-pixel strokes centred at (2, 6) from the first vertex; for
                // RIGHT it is centred at (6, 12).
                g.drawLine( adx[0] + 2, ady[0] + 4, adx[0] + 2, ady[0] + 8);
                g.drawLine( adx[0] + 0, ady[0] + 6, adx[0] + 4, ady[0] + 6);
            }
            if( type == RIGHT) {
                g.drawLine( adx[0] + 6, ady[0] + 10, adx[0] + 6, ady[0] + 14);
                g.drawLine( adx[0] + 4, ady[0] + 12, adx[0] + 8, ady[0] + 12);
            }
        }
    }
}
