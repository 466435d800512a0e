import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Other > View FontList: a window listing the system's font families.
 */
class FontWindow extends JFrame {

	public FontWindow() {
		super("Font List");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		String[] names = new FontTable().getAvailableFontFamilyNames();
		JTextArea text = new JTextArea(String.join("\n", names), 20, 40);
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		pack();
		setVisible(true);
	}
}
