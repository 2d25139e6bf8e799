// Stand-in for the Dropbox SDK's file metadata, the result of an upload.
package o;

public final class addItemView {
}
