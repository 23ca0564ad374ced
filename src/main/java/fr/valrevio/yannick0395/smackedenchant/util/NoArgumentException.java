/*
 * Checked exception thrown by ArgsUtils.tryGet when no argument exists at the requested index,
 * carrying the caller's message. Each constructor only forwards its arguments to Exception.
 */
package fr.valrevio.yannick0395.smackedenchant.util;

public class NoArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoArgumentException() {
		super();
	}

	public NoArgumentException(String message) {
		super(message);
	}

	public NoArgumentException(Throwable cause) {
		super(cause);
	}

	public NoArgumentException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoArgumentException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
