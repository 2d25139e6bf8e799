// Stand-in for the Dropbox SDK's upload error: a file already stands at the path.
package o;

public final class CascadingMenuPopup {
    private final String path;

    CascadingMenuPopup(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "conflict: a file exists at " + this.path;
    }
}
