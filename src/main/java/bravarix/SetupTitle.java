/*
 * Builds the setup dialog title by appending the user's email to "Setup ".
 */
package bravarix;

final class SetupTitle {

	public static String getTitle() {
		return "Setup " + UserIdentity.getEmail();
	}
}
