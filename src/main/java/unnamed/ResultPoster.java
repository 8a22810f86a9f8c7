/*
 * Runs on the Handler's thread and passes a CallableTask's result to that task's listener.
 */
package unnamed;

class ResultPoster implements Runnable {
    final CallableTask task;
    final Object result;

    ResultPoster(CallableTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    public void run() {
        task.listener.onResult(result);
    }
}
