// Stand-in for the Cast Companion Library's CastException (the library is not served): a plain checked exception.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class CastException extends Exception {
    public CastException() {
    }
}
