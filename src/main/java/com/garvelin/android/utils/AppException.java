package com.garvelin.android.utils;

/**
 * An app-side problem worth reporting, carried by its message only.
 */
public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
