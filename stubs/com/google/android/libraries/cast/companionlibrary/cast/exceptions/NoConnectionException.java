// Stand-in for the Cast Companion Library's NoConnectionException (the library is not served): a plain checked exception.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
    public NoConnectionException() {
    }
}
