// Stand-in for the lifecycle that the stand-in FragmentActivity gives: its current state.
package o;

public final class getWindowCallback {
    private asInterface state = asInterface.INITIALIZED;

    public asInterface RemoteActionCompatParcelizer() {
        return this.state;
    }

    public void setCurrentState(asInterface state) {
        this.state = state;
    }

    public enum asInterface {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        /** Whether this state is at least the given one. */
        public boolean read(asInterface state) {
            return this.compareTo(state) >= 0;
        }
    }
}
