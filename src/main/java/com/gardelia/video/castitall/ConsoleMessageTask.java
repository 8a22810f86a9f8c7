/*
 * Runnable that passes one captured console message and its companion values to the chrome
 * client's handleConsoleMessage. Any Throwable from that call is logged and then rethrown on the
 * UI thread through ThrowableRethrowTask, so it surfaces there instead of being lost on the thread
 * running this task.
 */
package com.gardelia.video.castitall;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.garvelin.android.utils.UiUtils;

class ConsoleMessageTask implements Runnable {
    final ConsoleMessage message;
    final String result;
    final String source;
    final Object sourceObject;
    final String title;
    final VideoWebChromeClient client;

    /**
     * Parameter order differs from field order: str becomes source and str1 becomes result, and
     * run passes them on as source, then result.
     */
    ConsoleMessageTask(VideoWebChromeClient videoWebChromeClient, ConsoleMessage consoleMessage, String str, String str1, Object obj, String str2) {
        this.client = videoWebChromeClient;
        this.message = consoleMessage;
        this.source = str;
        this.result = str1;
        this.sourceObject = obj;
        this.title = str2;
    }

    // Throws the given throwable without wrapping it, checked or not
    static void rethrow(Throwable throwable) {
        ConsoleMessageTask.<RuntimeException>sneakyThrow(throwable);
    }

    /**
     * The cast to the inferred RuntimeException type lets a checked exception leave without a
     * throws clause. Generic casts are erased at run time, so the original object is thrown
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public void run() {
        try {
            this.client.handleConsoleMessage(this.message, this.source, this.result, this.sourceObject, this.title);
        } catch (Throwable th) {
            Log.w(VideoWebChromeClient.TAG, th);
            UiUtils.runOnUiThread(new ThrowableRethrowTask(th));
        }
    }
}
