/*
 * An action exception that carries an integer code given at construction.
 */
package com.cytaza.exception;

import java.util.HashMap;

public class CodeException extends ActionException {
    private static HashMap<Integer, String> messages = new HashMap<>();

    private int code;

    public CodeException(int code){
        this.code = code;
    }
}
