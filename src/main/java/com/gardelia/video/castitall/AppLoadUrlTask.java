/*
 * Wraps an application and a URL so that running the task later passes that URL to the
 * application's logProcessEvent.
 */
package com.gardelia.video.castitall;

public final class AppLoadUrlTask implements Runnable
{
    private final CastItAllApplication app;
    private final String url;


    public AppLoadUrlTask(final CastItAllApplication app, final String url)
    {
        this.app = app;
        this.url = url;
    }


    @Override
    public final void run()
    {
        app.logProcessEvent(url);
    }
}
