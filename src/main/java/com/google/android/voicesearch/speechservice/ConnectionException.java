/*
 * Checked exception for a connection failure; its constructors mirror Exception's.
 * ClientReportSender treats it as a failed report send.
 */
package com.google.android.voicesearch.speechservice;

public class ConnectionException extends Exception {
    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
    }
}
