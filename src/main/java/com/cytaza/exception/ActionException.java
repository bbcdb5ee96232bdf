/*
 * An unchecked base for the action exceptions, optionally wrapping a cause.
 */
package com.cytaza.exception;

public abstract class ActionException extends RuntimeException{
    public ActionException(){

    }

    public ActionException(Throwable t){
        super(t);
    }
}
