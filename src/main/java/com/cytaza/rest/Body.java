/*
 * Response content, produced by a sender and read as text by a converter.
 */
package com.cytaza.rest;

public interface Body {

    String read();
}
