// Stand-in for the Dropbox SDK's upload exception, carrying the upload error.
package o;

public final class createPopupWindow extends cancel {
    createPopupWindow(CascadingMenuPopup error) {
        super("upload error: " + error);
    }
}
