// Stand-in for the Dropbox SDK's commit info: where an upload goes and in which write mode.
package o;

public final class findMenuItemForSubmenu {
    public static asInterface onTransact(String path) {
        return new asInterface(path);
    }

    public static final class asInterface {
        final String path;
        setForceShowIcon mode;

        asInterface(String path) {
            this.path = path;
        }

        /** Sets the write mode; without one, an upload adds and refuses an existing file. */
        public asInterface asInterface(setForceShowIcon mode) {
            this.mode = mode;
            return this;
        }
    }
}
