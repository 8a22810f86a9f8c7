// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (the library is not served): a plain checked exception.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
    }
}
