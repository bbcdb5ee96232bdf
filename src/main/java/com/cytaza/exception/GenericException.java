/*
 * An action exception with no message or cause of its own.
 */
package com.cytaza.exception;

public class GenericException extends ActionException {
}
