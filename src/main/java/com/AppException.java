/*
 * Unchecked exception whose message joins the given text, the cause's class and its message.
 */
package com;

public final class AppException extends RuntimeException {

    AppException(final String in, final Throwable e) {
        super(in + " " + e.getClass() + " - " + e.getMessage());
    }
}
