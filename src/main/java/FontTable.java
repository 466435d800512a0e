/*
 * Maps a fixed list of font face names to numeric font codes and back, using two parallel arrays
 * where index i pairs faces[i] with fontnum[i]. The constructor reads the installed font families
 * once and, if a family named exactly "Times" is installed, uses it for code 20. Unknown codes or
 * names fall back to the first pair, "Monaco" and 0.
 */
import java.awt.GraphicsEnvironment;

class FontTable
{
    String[] faces = { "Monaco","System","Arial","Geneva","Console","Times Roman","Helvetica","Courier","Symbol","Impact","Arial Black","Palatino","Palatino","Verdana","New Century Schoolbook" };
    int[] fontnum = { 0,1,2,3,4,20,21,22,23,25,26,28,29,31,34 };

    String[] systemFontNames; 

    public FontTable()
    {
	    GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    systemFontNames = gEnv.getAvailableFontFamilyNames();
	    // Only the entry whose code is 20 is renamed, and the loop stops at the first match.
	    if(verifyFont("Times"))
		{
		    for(int i=0; i<fontnum.length; i++)
			if(fontnum[i]==20)
			    {
				faces[i]="Times";
				break;
			    }
		}
    }
       
    /**
     * Exact, case-sensitive comparison against the family names captured by the constructor.
     */
    public boolean verifyFont(String fontname)
    {
	for(int i=0; i<systemFontNames.length; i++)
	    if(fontname.compareTo(systemFontNames[i]) == 0)
		return true;
	return false;
    }

    public String whatFace(int num)
    {
	for(int i=0;i<fontnum.length;i++)
	    if(fontnum[i]==num)
		return faces[i];
	return faces[0];
    }

    /**
     * Where a face occurs twice, such as "Palatino" for 28 and 29, the first match's code is
     * returned.
     */
    public int whatNum(String face)
    {
	for(int i=0;i<faces.length;i++)
	    if(face.compareTo(faces[i])==0)
		return fontnum[i];
	return fontnum[0];
    }

    public String[] fontNames()
    {
	return faces;
    }

    public String [] getAvailableFontFamilyNames()
    {
	return systemFontNames;
    }

}
