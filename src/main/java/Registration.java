import javax.swing.JOptionPane;

/**
 * File > Register: asks for the registration code and has the registration service check it.
 */
class Registration {
	ThWindow frame;

	public Registration(ThWindow f) {
		frame = f;
	}

	/**
	 * True only when the service accepts the code; a cancelled or empty entry is not sent.
	 */
	public boolean do_register() {
		String code = JOptionPane.showInputDialog(frame, "Registration Code", "Register",
				JOptionPane.QUESTION_MESSAGE);
		if (code == null || code.trim().length() == 0) {
			return false;
		}
		return RegistrationService.check(code.trim());
	}
}
