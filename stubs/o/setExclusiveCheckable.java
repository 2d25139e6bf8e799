// Stand-in for the Dropbox SDK's client: its account is a folder on this machine, the system property dropbox.root
// (default: dropbox under java.io.tmpdir).
package o;

import java.io.File;

public final class setExclusiveCheckable {
    public final showsIcon asInterface;

    public setExclusiveCheckable(setInterpolator config, String accessToken) {
        this.asInterface = new showsIcon(new File(System.getProperty("dropbox.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath())));
    }
}
