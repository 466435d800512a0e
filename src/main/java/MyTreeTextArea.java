/*
 * Paints a statement and its ancestors, each from its own stored bytes cut to 80. It steps up
 * through getUp until the up value is 0 or no statement is found.
 */
import java.awt.Graphics;

import javax.swing.JTextArea;

class MyTreeTextArea extends JTextArea
{
	Doc			doc;
	int			block;

	public MyTreeTextArea(Doc d, int b, int rows, int cols)
	{
		super(rows, cols);
		doc = d;
		block = b;
	}
	@Override
	public void paintComponent(Graphics g)
	{
		int dy=16, dx=6;
		int tblk= block;
		Statement s = doc.getStatement(tblk, null);
		// Walk up the hierarchy, drawing each ancestor indented by its level
		for(int levels = s.getLevel()+1 ; levels>0 ; levels--)
		{
			if(s.isText())
			{
				int length = s.length;
				byte[] text = s.text;
				if (length > 80)
				{
					length = 80;
				}
				// A level-2 block draws at (18,48), its parent at (12,32) and the root at (6,16).
				g.drawBytes(text,0,length,levels*dx,levels*dy);
			}
			tblk= s.getUp();
			if( tblk == 0)
			{
				break;
			}
			s = doc.getStatement(tblk, null);
			if( s == null )
			{
				break;
			}
		}
	}
}
