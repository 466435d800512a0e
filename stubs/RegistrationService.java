/**
 * Stand-in for the registration service, which cannot be had here: it refuses every code.
 */
class RegistrationService {

	static boolean check(String code) {
		return false;
	}
}
