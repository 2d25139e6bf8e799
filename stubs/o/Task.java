// Stand-in for Play services' task: the outcome of an asynchronous call, with listeners called once it is done.
package o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Task<T> {
    final CountDownLatch done = new CountDownLatch(1);
    private final List<OnComplete<T>> listeners = new ArrayList<>();
    private T result;
    Exception exception;

    /** Whether the task is done and succeeded. */
    public boolean onTransact() {
        return this.done.getCount() == 0 && this.exception == null;
    }

    /** The result, null unless the task succeeded. */
    public T asInterface() {
        return this.result;
    }

    /**
     * Listeners run on the calling thread when the task is already done, otherwise on the thread
     * that completes it; Play services delivers them on the main thread instead.
     */
    public Task<T> RemoteActionCompatParcelizer(OnComplete<T> listener) {
        synchronized (this) {
            if (this.done.getCount() > 0) {
                this.listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public Task<T> asBinder(OnFailure listener) {
        return this.RemoteActionCompatParcelizer(task -> {
            if (task.exception != null) {
                listener.onFailure(task.exception);
            }
        });
    }

    void complete(T result, Exception exception) {
        List<OnComplete<T>> waiting;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            this.done.countDown();
            waiting = new ArrayList<>(this.listeners);
        }
        for (OnComplete<T> listener : waiting) {
            listener.onComplete(this);
        }
    }

    public interface OnComplete<T> {
        void onComplete(Task<T> task);
    }

    public interface OnSuccess<T> {
        void onSuccess(T result);
    }

    public interface OnFailure {
        void onFailure(Exception exception);
    }
}
