/*
 * Wraps an application and a URL so that running the task later passes that URL to the
 * application's showSetupError.
 */
package com.gardelia.video.castitall;

public final class AppInitUrlTask implements Runnable
{
    private final CastItAllApplication app;
    private final String url;


    public AppInitUrlTask(final CastItAllApplication app, final String url)
    {
        this.app = app;
        this.url = url;
    }


    @Override
    public final void run()
    {
        app.showSetupError(url);
    }
}
