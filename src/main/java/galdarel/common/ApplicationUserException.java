package galdarel.common;

/**
 * An error that the user can mend.
 */
public class ApplicationUserException extends Exception {
	/**
	 * A checked exception: callers must catch or declare it.
	 */
	public ApplicationUserException(String message) {
		super(message);
	}
}
