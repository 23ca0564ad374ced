/*
 * Checked exception thrown by PermUtils.checkPerm with a red chat message when a player lacks the
 * permission or a console sender is refused. Its constructors only forward to Exception.
 */
package fr.valrevio.yannick0395.smackedenchant.util;

public class NoPermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoPermissionException() {
		super();
	}

	public NoPermissionException(String message) {
		super(message);
	}

	public NoPermissionException(Throwable cause) {
		super(cause);
	}

	public NoPermissionException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoPermissionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
