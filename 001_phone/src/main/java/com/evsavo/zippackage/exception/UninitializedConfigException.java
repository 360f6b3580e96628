/*
 * Checked exception thrown when the configuration has not been initialized.
 */
package com.evsavo.zippackage.exception;

public class UninitializedConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public UninitializedConfigException(String detailMessage) {
        super(detailMessage);
    }
}
