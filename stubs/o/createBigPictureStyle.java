// Stand-in for Play services' task that its maker completes: asBinder(result) succeeds, asInterface(e) fails.
package o;

public final class createBigPictureStyle<T> extends Task<T> {
    public void asBinder(T result) {
        this.complete(result, null);
    }

    public void asInterface(Exception exception) {
        this.complete(null, exception);
    }

    /** Calls the listener with the result if the task succeeds. */
    public Task<T> RemoteActionCompatParcelizer(OnSuccess<T> listener) {
        return this.RemoteActionCompatParcelizer((Task<T> task) -> {
            if (task.onTransact()) {
                listener.onSuccess(task.asInterface());
            }
        });
    }
}
