package unnamed;

/**
 * Ignores every job event, for callers that need no notifications.
 */
public class NoOpJobListener implements AsyncJob.JobListener {
    @Override
    public void onStart(AsyncJob job) {

    }

    @Override
    public void onStop(AsyncJob job) {

    }

    @Override
    public void onPause(AsyncJob job) {

    }

    @Override
    public void onFinish(AsyncJob job) {

    }
}
