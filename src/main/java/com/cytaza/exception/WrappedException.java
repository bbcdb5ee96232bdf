/*
 * An action exception that wraps another throwable as its cause.
 */
package com.cytaza.exception;

public class WrappedException extends ActionException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
