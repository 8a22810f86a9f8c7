package com.garvelin.cast.util.connectsdkhelper.ui;

/**
 * Two callbacks with no arguments, called on start and on stop.
 */
public interface RouteListener {

    void onStarted();

    void onStopped();
}
