/*
 * Builds the Options menu for one ThWindow and keeps it in step with that window's Options object
 * in both directions. The constructor creates three submenus of grouped radio items (spacing,
 * clipping, line count) and ten ungrouped toggle items, and registers this menu as the listener of
 * every item. actionPerformed copies the clicked toggle, then the checked item of each group, into
 * frame.getOptions() and pushes the clipping value to the doc view and the actions. updateMenu
 * runs the other way, checking items from a given Options; setSelected fires no action event, so
 * it does not loop back into actionPerformed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

class OptionsMenu extends JMenu implements ActionListener {
	/**
	 * Owning window; every handler reaches the Options, doc view, actions and window manager
	 * through it.
	 */
	ThWindow frame;
	/**
	 * Declared as JMenuItem but built as ungrouped JRadioButtonMenuItem, so each click flips the
	 * item and isSelected already reports the new state when the handler runs.
	 */
	JMenuItem mseethru, mshowdate, mshowlevel, mnojumpconfirm, mjumptarget,
			mpagemode, mhidelabels, mSCJ, mshowformat, mstyledelimit;
	JMenu mnlines;
	JMenu mclip;
	JMenu mspacing;
	JMenuItem clip1, clip2, clip5, clip10, clip99, nlines1, nlines2, nlines10,
			nlines99, space0, space1, spacehalf, spacethird;
	/**
	 * Groups for spacing (bs), line count (bn) and clipping (bc); each keeps at most one of its
	 * items checked, and a checked item cannot be unchecked by clicking it again.
	 */
	ButtonGroup bs, bn, bc;

	public OptionsMenu(ThWindow f) {
		super("Options");
		frame = f;

		mnlines = new JMenu("Nlines");
		mclip = new JMenu("Clipping");
		mspacing = new JMenu("Spacing");
		bc = new ButtonGroup();
		clip1 = new JRadioButtonMenuItem("Clip 1");
		clip2 = new JRadioButtonMenuItem("Clip 2");
		clip5 = new JRadioButtonMenuItem("Clip 5");
		clip10 = new JRadioButtonMenuItem("Clip 10");
		clip99 = new JRadioButtonMenuItem("Clip 99");
		bn = new ButtonGroup();
		nlines1 = new JRadioButtonMenuItem("Nlines 1");
		nlines2 = new JRadioButtonMenuItem("Nlines 2");
		nlines10 = new JRadioButtonMenuItem("Nlines 10");
		nlines99 = new JRadioButtonMenuItem("Nlines 99");
		bs = new ButtonGroup();
		space0 = new JRadioButtonMenuItem("Space 0");
		space1 = new JRadioButtonMenuItem("Space 1");
		spacehalf = new JRadioButtonMenuItem("Space 1/2");
		spacethird = new JRadioButtonMenuItem("Space 1/3");

		// toggle items are radio items drawn with the check box icon
		Object radioIcon = UIManager.get("RadioButtonMenuItem.checkIcon");
		// A menu item reads its check icon from UIManager when it is constructed. The swap must
		// therefore wrap exactly the toggle items, and the original icon is put back so later
		// radio items are unaffected.
		UIManager.put("RadioButtonMenuItem.checkIcon", UIManager
				.get("CheckBoxMenuItem.checkIcon"));
		mseethru = new JRadioButtonMenuItem("Enable See Thru");
		mshowdate = new JRadioButtonMenuItem("Show Date");
		mshowlevel = new JRadioButtonMenuItem("Show Level Numbers");
		mnojumpconfirm = new JRadioButtonMenuItem("No Jump Confirm");
		mjumptarget = new JRadioButtonMenuItem("Jump Target");
		mpagemode = new JRadioButtonMenuItem("Page Mode");
		mhidelabels = new JRadioButtonMenuItem("Hide Labels");
		mSCJ = new JRadioButtonMenuItem("Meta Key Jump");
		mshowformat = new JRadioButtonMenuItem("Show Format");
		mstyledelimit = new JRadioButtonMenuItem("Style Delimit Links");
		UIManager.put("RadioButtonMenuItem.checkIcon", radioIcon);

		this.add(mspacing);
		// Each radio item goes into its submenu and its group and gets this menu as listener; an
		// item left out of its group would no longer uncheck its siblings when chosen.
		mspacing.add(space0);
		bs.add(space0);
		space0.addActionListener(this);
		mspacing.add(space1);
		bs.add(space1);
		space1.addActionListener(this);
		mspacing.add(spacehalf);
		bs.add(spacehalf);
		spacehalf.addActionListener(this);
		mspacing.add(spacethird);
		bs.add(spacethird);
		spacethird.addActionListener(this);

		this.add(mclip);

		bc.add(clip1);
		mclip.add(clip1);
		clip1.addActionListener(this);
		bc.add(clip2);
		mclip.add(clip2);
		clip2.addActionListener(this);
		bc.add(clip5);
		mclip.add(clip5);
		clip5.addActionListener(this);
		bc.add(clip10);
		mclip.add(clip10);
		clip10.addActionListener(this);
		bc.add(clip99);
		mclip.add(clip99);
		clip99.addActionListener(this);

		this.add(mnlines);
		mnlines.add(nlines1);
		bn.add(nlines1);
		nlines1.addActionListener(this);
		mnlines.add(nlines2);
		bn.add(nlines2);
		nlines2.addActionListener(this);
		mnlines.add(nlines10);
		bn.add(nlines10);
		nlines10.addActionListener(this);
		mnlines.add(nlines99);
		bn.add(nlines99);
		nlines99.addActionListener(this);
		// The toggles sit directly in this menu below the three submenus, in the order they are
		// added here.
		add(mseethru);
		mseethru.addActionListener(this);

		add(mshowdate);
		mshowdate.addActionListener(this);

		add(mshowlevel);
		mshowlevel.addActionListener(this);

		add(mnojumpconfirm);
		mnojumpconfirm.addActionListener(this);

		add(mjumptarget);
		mjumptarget.addActionListener(this);

		add(mpagemode);
		mpagemode.addActionListener(this);

		add(mhidelabels);
		mhidelabels.addActionListener(this);

		add(mSCJ);
		mSCJ.addActionListener(this);

		add(mshowformat);
		mshowformat.addActionListener(this);

		add(mstyledelimit);
		mstyledelimit.addActionListener(this);
	}

	/**
	 * Every event is routed here, including events from the grouped radio items. The toggle blocks
	 * act only on their own source item, but the group handling after them runs for every
	 * event.
	 */
	public void actionPerformed(ActionEvent e) {
		// Every registered source is one of this menu's items, so the cast holds for all events
		// this listener receives.
		JMenuItem mi = (JMenuItem) e.getSource();
		DocView docview = frame.getDocView();
		// See through, show date and show level share one order: flush the doc view, store the new
		// state, then repaint.
		if (mi == mseethru) {
			frame.getDocView().flush();
			if (mseethru.isSelected())
				frame.getOptions().setSeeThrough(true);
			else
				frame.getOptions().setSeeThrough(false);
			frame.getDocView().repaint();
		}
		if (mi == mshowdate) {
			frame.getDocView().flush();
			if (mshowdate.isSelected())
				frame.getOptions().setShowDate(true);
			else
				frame.getOptions().setShowDate(false);
			frame.getDocView().repaint();
		}
		if (mi == mshowlevel) {
			frame.getDocView().flush();
			if (mshowlevel.isSelected())
				frame.getOptions().setShowLevel(true);
			else
				frame.getOptions().setShowLevel(false);
			frame.getDocView().repaint();
		}
		if (mi == mnojumpconfirm) {
			// Only the stored option changes; nothing is redrawn.
			if (mnojumpconfirm.isSelected())
				frame.getOptions().setNoJumpConfirm(true);
			else
				frame.getOptions().setNoJumpConfirm(false);
		}
		// Checking makes this window the window manager's jump target; unchecking sets the target
		// to null, whichever window held it.
		if (mi == mjumptarget) {
			if (mjumptarget.isSelected())
				frame.getWindowManager().setJumpTarget(frame);
			else
				frame.getWindowManager().setJumpTarget(null);
		}
		if (mi == mpagemode) {
			// Page mode, meta key jump, show format and style delimit store isSelected directly,
			// with no flush or repaint.
			frame.getOptions().setPageMode(mpagemode.isSelected());
		}
		// Unlike the flush-then-set items above, the option is stored before the view is touched,
		// and flushrelease is called in place of flush.
		if (mi == mhidelabels) {
			frame.getOptions().setHideLabels(mhidelabels.isSelected());
			frame.getDocView().flushrelease();
			frame.getDocView().repaint();
		}
		if (mi == mSCJ) {
			frame.getOptions().setSCJ(mSCJ.isSelected());
		}
		if (mi == mshowformat) {
			frame.getOptions().setShowFormat(mshowformat.isSelected());
		}
		if (mi == mstyledelimit) {
			frame.getOptions().setSDL(mstyledelimit.isSelected());
		}
		// With one item of a group checked, exactly one call per group fires; if updateMenu left a
		// group with none checked, no call fires and the stored value stays, e.g. clipping 3
		// remains 3.
		if (clip1.isSelected())
			frame.getOptions().setClipping(1);
		if (clip2.isSelected())
			frame.getOptions().setClipping(2);
		if (clip5.isSelected())
			frame.getOptions().setClipping(5);
		if (clip10.isSelected())
			frame.getOptions().setClipping(10);
		if (clip99.isSelected())
			frame.getOptions().setClipping(99);

		if (nlines1.isSelected())
			frame.getOptions().setNlines(1);
		if (nlines2.isSelected())
			frame.getOptions().setNlines(2);
		if (nlines10.isSelected())
			frame.getOptions().setNlines(10);
		if (nlines99.isSelected())
			frame.getOptions().setNlines(99);

		if (space0.isSelected())
			frame.getOptions().setSpacing(0);
		if (space1.isSelected())
			frame.getOptions().setSpacing(1);
		// The fractional labels store their denominators: Space 1/2 stores 2 and Space 1/3 stores
		// 3.
		if (spacehalf.isSelected())
			frame.getOptions().setSpacing(2);
		if (spacethird.isSelected())
			frame.getOptions().setSpacing(3);
		// Runs after every event, toggles included, so both receive the stored clipping, e.g.
		// after choosing Clip 5 the doc view and the actions each get 5.
		frame.getDocView().setClipping(frame.getOptions().getClipping());
		frame.getActions().setClipping(frame.getOptions().getClipping());
	}

	/**
	 * Copies the getters of the given Options into the item states; nothing is written back to
	 * Options here.
	 */
	public void updateMenu(Options options) {
		mseethru.setSelected(options.getSeeThrough());
		mshowdate.setSelected(options.getShowDate());
		mshowlevel.setSelected(options.getShowLevel());
		mnojumpconfirm.setSelected(options.getNoJumpConfirm());
		mpagemode.setSelected(options.getPageMode());
		mhidelabels.setSelected(options.getHideLabels());
		mSCJ.setSelected(options.getSCJ());
		mshowformat.setSelected(options.getShowFormat());
		mstyledelimit.setSelected(options.getSDL());

		// A grouped item cannot be cleared with setSelected(false), so each group is cleared
		// first: a value that matches no item, for example clip 3, leaves none checked.
		bc.clearSelection();
		bn.clearSelection();
		bs.clearSelection();
		int clip = options.getClipping();
		int nlines = options.getNlines();
		int spacing = options.getSpacing();
		// After the clears above, only the true branches change anything: setSelected(false) on a
		// grouped item is ignored by its group, e.g. clip 10 checks clip10 and leaves the other
		// four unchecked.
		if (clip == 1)
			clip1.setSelected(true);
		else
			clip1.setSelected(false);
		if (clip == 2)
			clip2.setSelected(true);
		else
			clip2.setSelected(false);
		if (clip == 5)
			clip5.setSelected(true);
		else
			clip5.setSelected(false);
		if (clip == 10)
			clip10.setSelected(true);
		else
			clip10.setSelected(false);
		if (clip == 99)
			clip99.setSelected(true);
		else
			clip99.setSelected(false);

		if (nlines == 1)
			nlines1.setSelected(true);
		else
			nlines1.setSelected(false);
		if (nlines == 2)
			nlines2.setSelected(true);
		else
			nlines2.setSelected(false);
		if (nlines == 10)
			nlines10.setSelected(true);
		else
			nlines10.setSelected(false);
		if (nlines == 99)
			nlines99.setSelected(true);
		else
			nlines99.setSelected(false);

		if (spacing == 0)
			space0.setSelected(true);
		else
			space0.setSelected(false);
		if (spacing == 1)
			space1.setSelected(true);
		else
			space1.setSelected(false);
		if (spacing == 2)
			spacehalf.setSelected(true);
		else
			spacehalf.setSelected(false);
		if (spacing == 3)
			spacethird.setSelected(true);
		else
			spacethird.setSelected(false);
	}
}
