// Stand-in for Play services' blocking wait on a task.
package o;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class getAllowFreeFormInput {
    private getAllowFreeFormInput() {
    }

    public static <T> T asBinder(Task<T> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        // Play services' wait refuses the main thread; this one never checks.
        if (!task.done.await(timeout, unit)) {
            throw new TimeoutException("task not done");
        }
        if (task.exception != null) {
            throw new ExecutionException(task.exception);
        }
        return task.asInterface();
    }
}
