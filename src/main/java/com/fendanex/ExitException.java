/*
 * A SecurityException subtype whose package-private constructors take an optional message and
 * cause.
 */
package com.fendanex;

public class ExitException extends SecurityException {

    ExitException() {
    }

    ExitException(String s) {
        super(s);
    }

    ExitException(String msg, Throwable cause) {
        super(msg, cause);
    }

    ExitException(Throwable cause) {
        super(cause);
    }
}
