import java.awt.Rectangle;

/**
 * Represent the "triangle" used to open and close statement hierarchies.
 * Forced means that this is open despite settings of doc.
 */
class OpenGadget
{
	Rectangle	rect;
	int		block;
	DocView		docview;
	Doc			doc;

	public OpenGadget(Rectangle r, int b, Doc d, DocView dv)
	{
		rect = r;
		block = b;
		doc = d;
		docview = dv;
	}
	public boolean contains(int x, int y) 
	{
		return rect.contains( x, y );
	}
	public void mouseDown() 
	{
		// Each click toggles whether docview keeps this block open regardless of the document's
		// settings.
		if ( docview.isForced(doc, block )  ) 
		{
			docview.delForced(doc, block );
		}
		else 
		{
			docview.addForced(doc, block );
		}
	}
}
