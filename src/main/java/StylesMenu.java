/*
 * Builds the Styles menu and turns its choices into character formats for the document view. The
 * menu holds four style items, a Statement Format item, and one radio item per verified font face,
 * with font items starting at index offset. actionPerformed chooses a path by event source: the
 * Statement Format item opens the modal StatementStyles dialog, a style item rebuilds the style
 * bitmask, and anything else is treated as a font choice. Each path applies the change to the
 * focused statement's selection when there is one, and also sets it as the statement or display
 * format. updateMenu moves the check marks to match a given format.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

class StylesMenu extends JMenu implements ActionListener
{
    ThWindow frame;
    FontTable fonttable;
    JRadioButtonMenuItem mplain;
    JRadioButtonMenuItem mbold;
    JRadioButtonMenuItem mitalic;
    JRadioButtonMenuItem munder;
    JMenuItem mstyles;
    /**
     * Face names from FontTable; each one is checked with verifyFont before it gets a menu item.
     */
    String [] faces;
    /**
     * Index of the first font item. Both actionPerformed and updateMenu depend on everything above
     * it having been added first.
     */
    int offset;


    public StylesMenu(ThWindow f)
    {
        super("Styles");
        frame = f;

        DocView docview = frame.getDocView();
        fonttable = new FontTable();
        faces = fonttable.fontNames();

        // The initial check marks come from the view's display format.
        CharFormat cf = docview.getDisplayCharFormat();
        mplain = new JRadioButtonMenuItem("Plain");
        mplain.addActionListener(this);
        // Plain is checked only when the style equals STYLE_NORMAL exactly. The others are tested
        // bit by bit, so bold|italic checks two items.
        if ( cf.getStyle() == CharFormat.STYLE_NORMAL) {
            mplain.setSelected(true);
        }
        mbold = new JRadioButtonMenuItem("Bold");
        mbold.addActionListener(this);
        // Meta+B toggles Bold.
        mbold.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.META_MASK));
        if ( (cf.getStyle() & CharFormat.STYLE_BOLD) == CharFormat.STYLE_BOLD) {
            mbold.setSelected(true);
        }
        mitalic = new JRadioButtonMenuItem("Italic");
        mitalic.addActionListener(this);
        if ( (cf.getStyle() & CharFormat.STYLE_ITALIC) == CharFormat.STYLE_ITALIC) {
            mitalic.setSelected(true);
        }
        munder = new JRadioButtonMenuItem("UnderLine");
        munder.addActionListener(this);
        if ( (cf.getStyle() & CharFormat.STYLE_UNDERLINE) == CharFormat.STYLE_UNDERLINE) {
            munder.setSelected(true);
        }
        mstyles = new JMenuItem("Statement Format");
        mstyles.addActionListener(this);
        add(mplain);
        add(mbold);
        add(mitalic);
        add(munder);
        addSeparator();
        add(mstyles);
        addSeparator();
        // 7 counts plain, bold, italic, underline, separator, Statement Format and separator, so
        // the first font item sits at index 7.
        offset = 7;

        /*
         * Now add the fonts
         */
        String cfface = cf.getFontName();
        // ts holds the face added last, so only back-to-back repeats are skipped; for example,
        // Serif, Serif, Mono adds Serif once.
        String ts = "";
        for (int i = 0; i < faces.length; i++)
        {
            // Make sure it is in system
            // and not a repeat
            if (ts.compareTo(faces[i]) != 0 && fonttable.verifyFont(faces[i]))
            {
                ts = faces[i];
                JRadioButtonMenuItem mi = new JRadioButtonMenuItem(faces[i]);
                mi.addActionListener(this);
                // The face whose name matches the display font exactly starts checked.
                if (faces[i].compareTo(cfface) == 0) {
                    mi.setSelected(true);
                }
                add(mi);
            }
        }
    }


    public void actionPerformed(ActionEvent e)
    {
        DocView docview = frame.getDocView();
        String s = e.getActionCommand();
        Object mi = e.getSource();
        boolean done = false;
        Options options = frame.getOptions();

        // The display format supplies defaults; statementcf is null when no statement format is
        // set.
        CharFormat defaultcf = docview.getDisplayCharFormat();
        CharFormat statementcf  = docview.getStatementCharFormat();

        // Statement Styles (Alignment, borders, margins)
        if (mi == mstyles)
        {

	    StatementOptions so;
	    String opttitle;

            // If a statement has focus, its own options are edited; otherwise the global Options
            // are.
            Statement st = docview.findfocus();
	    if ( st != null)
	    {
		so = new StatementOptions(st);
		opttitle = "Statement Format";
	    }
	    else
	    {
		so = new StatementOptions(options);
		opttitle = "Default Statement Format";
	    }
	    // setVisible blocks here until Ok or Cancel closes the modal dialog.
	    StatementStyles ss = new StatementStyles(frame, so, opttitle);
	    ss.setVisible(true);

	    /*
		This happens after the dialog is finished
	    */
	    if (!so.isChanged()) return;

	    if (st != null)
	    {
		// Changes to a statement are applied and then repainted; changes to the global options are
		// stored without a repaint.
		so.setStatementOptions(st, true);
		docview.repaint();
	    }
	    else
		so.setStatementOptions(options);
	    return;
	}


        // The style items share no ButtonGroup, so exclusivity is handled by hand. Plain clears
        // the others, and any other style clears plain, so bold, italic and underline can combine.
        if (mi == mplain)
        {
            mbold.setSelected(false);
            mitalic.setSelected(false);
            munder.setSelected(false);
            done = true;
        }
        if (mi == mbold)
        {
            mplain.setSelected(false);
            done = true;
        }
        if (mi == mitalic)
        {
            mplain.setSelected(false);
            done = true;
        }
        if (mi == munder)
        {
            mplain.setSelected(false);
            done = true;
        }
        // make sure there is always something selected!
        if (!mitalic.isSelected() && !mbold.isSelected() && !munder.isSelected())
            mplain.setSelected(true);

        // When every style is off, for example after clicking Bold again to clear it, the check
        // just above re-selects plain, and the bitmask below comes out as 0.
        if (done)
        {
            // The mask is built from the check marks; for example, bold and underline give
            // STYLE_BOLD | STYLE_UNDERLINE.
            byte charstyle = 0;

            if (mbold.isSelected()) charstyle |= CharFormat.STYLE_BOLD;
            if (mitalic.isSelected()) charstyle |= CharFormat.STYLE_ITALIC;
            if (munder.isSelected()) charstyle |= CharFormat.STYLE_UNDERLINE;

            // Fill in from the default
            int charfont = defaultcf.getFace();
            short charsize = defaultcf.getSize();

            // but fill in from the statement
            if (statementcf != null)
            {
                // A set statement format overrides the default's face and size, so only the style
                // changes.
                charfont = statementcf.getFace();
                charsize = statementcf.getSize();
            }
            CharFormat cf = new CharFormat(charfont, charsize, charstyle, fonttable);

            Statement st = docview.findfocus();
            if (st != null)
            {
                // Existing text is restyled only while a selection is active; in every case the
                // new format becomes the statement format.
                if (st.isSelecting())
                {
                    st.updateSelectedCharFormatstyle(cf, charstyle);
                    // at this point we need both display and statement trees
                    // because the selection's will have the latest changes
                    docview.flushrelease();
                    docview.repaint();
                }
            }

            docview.setStatementCharFormat(cf);
            return;
        }

	String face = "";
        // keep going to see if it is a font choice
	int size = getItemCount() - offset;
	// Font item indexes run from offset to the end. The clicked item is checked and all others are
	// cleared, since these items share no group either.
	for (int i = 0; i < size; i++)
	{
	    JRadioButtonMenuItem mit = (JRadioButtonMenuItem) getItem(i+offset);
	    if (mit != mi)
	    {
		mit.setSelected(false);
	    }
	    else
	    {
		mit.setSelected(true);
		// The action command of these items is their text, which is the face name.
		face = s;
	    }
	}

        fonttable.whatNum(face);
        Statement st = docview.findfocus();
        // need the default for all three
        byte charstyle = defaultcf.getStyle();
        short charsize = defaultcf.getSize();
        // With no focus, the font change goes to the display format and the global options, and
        // the statement format is cleared so it cannot override the new face.
        if (st == null)
        {
            CharFormat cf = new CharFormat(face, charsize, charstyle, fonttable);
            docview.setDisplayCharFormat(cf);
            docview.setStatementCharFormat(null);
            docview.repaint();
            frame.getOptions().setFont(face);
            return;
        }

        // We will have a statement now
        // but fill in from the statement
        if (statementcf != null)
        {
            // With a statement format present, only the face changes; its style and size are kept.
            charstyle = statementcf.getStyle();
            charsize = statementcf.getSize();
        }

        CharFormat cf = new CharFormat(face, charsize, charstyle, fonttable);
        if (st != null)
        {
            if (st.isSelecting())
            {
                // The chosen face is applied to the selected text, along with the size that was
                // kept.
                st.updateSelectedCharFormatfont(cf, cf.getFace(), charsize);
                // at this point we need both display and statement trees
                // because the selection's will have the latest changes
                docview.flushrelease();
                docview.repaint();
            }
        }
        docview.setStatementCharFormat(cf);
    }

    /**
     * Moves the check marks to match tcf without firing any changes: first plain alone, then one
     * item per style bit, then the font item whose text equals the face name exactly.
     */
    public void updateMenu(CharFormat tcf)
    {
        String newface = tcf.getFontName();
        byte newstyle = tcf.getStyle();
        // First the styles
        mplain.setSelected(true);
        mbold.setSelected(false);
        mitalic.setSelected(false);
        munder.setSelected(false);
        if ( (newstyle & CharFormat.STYLE_BOLD) == CharFormat.STYLE_BOLD) {
            mplain.setSelected(false);
            mbold.setSelected(true);
        }
        if ( (newstyle & CharFormat.STYLE_ITALIC) == CharFormat.STYLE_ITALIC) {
            mplain.setSelected(false);
            mitalic.setSelected(true);
        }
        if ( (newstyle & CharFormat.STYLE_UNDERLINE) == CharFormat.STYLE_UNDERLINE) {
            mplain.setSelected(false);
            munder.setSelected(true);
        }
        // Then the font faces
        int size = getItemCount() - offset;
        // Clears every font item except an exact name match, so an unknown face leaves no font
        // checked.
        for (int i = 0; i < size; i++)
        {
            JRadioButtonMenuItem mit = (JRadioButtonMenuItem) getItem(i+offset);
            String ss = mit.getText();
            if (newface.compareTo(ss) == 0)
            {
                mit.setSelected(true);
            }
            else
            {
                mit.setSelected(false);
            }
        }
    }
}
