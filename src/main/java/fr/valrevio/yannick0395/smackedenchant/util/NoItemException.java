/*
 * Checked exception whose five constructors forward message, cause and suppression flags unchanged
 * to Exception. Callers must therefore catch or declare it, and it adds no state beyond its serial
 * version.
 */
package fr.valrevio.yannick0395.smackedenchant.util;

public class NoItemException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoItemException() {
        super();
    }

    public NoItemException(String message) {
        super(message);
    }

    public NoItemException(Throwable cause) {
        super(cause);
    }

    public NoItemException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoItemException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
