// Stand-in for the Hyphenate chat SDK's HyphenateException (com.hyphenate.exceptions): thrown by
// the in-memory EMContactManager when a call cannot be carried out.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private static final long serialVersionUID = 1L;

    public HyphenateException(String message) {
        super(message);
    }
}
