// Stand-in for the Dropbox SDK's upload builder: onTransact() starts the upload, whose onTransact(in) sends the bytes.
package o;

import java.io.IOException;
import java.io.InputStream;

public abstract class setChecked<R, E, X extends cancel> {
    public abstract Uploader<R, X> onTransact();

    public interface Uploader<R, X extends cancel> {
        R onTransact(InputStream in) throws X, IOException;
    }
}
