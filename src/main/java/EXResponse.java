import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 Action responder for response from export choice menu.
 */
class EXResponse implements ActionListener {
	SimpleResponse response;
	JExportChoice dialog;
	ThWindow frame;
	
	/**
	 * The low three bits (EXPORTMASK) hold one exclusive choice; HTML, ASCII and INDENT are
	 * separate higher bits added on top.
	 */
	static final int EXPORTCANCEL = 0x01;	// cancel this selection
	static final int EXPORTFILE = 0x02;	    // save in file
	static final int EXPORTBRANCH = 0x03;	// branch or all?
	static final int EXPORTHTML = 0x08;	    // export as html?
	static final int EXPORTASCII = 0x10;	// export as ascii
	static final int EXPORTIMAGE = 0x04;	// export images as well
	  
	static final int EXPORTMASK = 0x07;		// mask
	static final int EXPORTINDENT = 0x20;	// indent in html option
  
	public EXResponse(SimpleResponse r, JExportChoice d, ThWindow fr) {
		response = r;
		// Closing the dialog without OK or Cancel leaves the response at 0.
		response.setResponse(0);		// nothing yet
		dialog = d;
		frame = fr;
	}
	
	/**
	 Handle finished response.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "OK") {
			// Which button is selected?
			if (dialog.bimage.isSelected()) {
				// Each of these replaces the value, so if several are selected the last one tested
				// wins: branch, then file, then image.
				response.setResponse(EXPORTIMAGE);
			}
			if (dialog.bfile.isSelected()) {
				response.setResponse(EXPORTFILE);
			}
			if (dialog.bbranch.isSelected()) {
				response.setResponse(EXPORTBRANCH);
			}
			if (dialog.bhtml.isSelected()) {   // html selected
				// Addition acts as a bitwise OR because these bits never overlap the 0x07 base.
				response.setResponse(response.getResponse() + EXPORTHTML);
				if (dialog.bindent.isSelected()) {
					response.setResponse(response.getResponse() + EXPORTINDENT);
				}
			}
			if (dialog.bascii.isSelected()) {
				response.setResponse(response.getResponse() + EXPORTASCII);
				String  lineLength = dialog.maxline.getText();
				// The maximum line length is passed as raw field text, unparsed.
				response.setStringRes2(lineLength);
			}
			// either ascii/formatted or raw text
			if (dialog.bformat.isSelected()) {
				response.setStringRes("format");
			} else {
				response.setStringRes("");
			}
			if (dialog.bclip.isSelected()) {
			    // Only ever set true here; it is never cleared.
			    response.setClipboard(true);
			}
			dialog.setVisible(false);	// get rid of menu
			dialog.dispose();
		}
		if (e.getActionCommand() == "Cancel") {
			response.setResponse(EXPORTCANCEL);	// indicates cancelled
			dialog.setVisible(false);
			dialog.dispose();
		}
	}
}
