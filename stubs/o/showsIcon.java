// Stand-in for the Dropbox SDK's file routes: the account folder that uploads are written into.
package o;

import java.io.File;

public final class showsIcon {
    final File root;

    showsIcon(File root) {
        this.root = root;
    }
}
