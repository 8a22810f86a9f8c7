// Stand-in for Play Core's Task (com.google.android.play:core is not served).
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract ResultT getResult();
}
