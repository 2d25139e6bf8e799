// Stand-in for the Dropbox SDK's file upload builder: writes the stream's bytes at the path in the account folder.
package o;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class findIndexOfAddedMenu extends setChecked<addItemView, CascadingMenuPopup, createPopupWindow> {
    public final findMenuItemForSubmenu.asInterface RemoteActionCompatParcelizer;
    private final showsIcon routes;

    public findIndexOfAddedMenu(showsIcon routes, findMenuItemForSubmenu.asInterface commitInfo) {
        this.routes = routes;
        this.RemoteActionCompatParcelizer = commitInfo;
    }

    @Override
    public Uploader<addItemView, createPopupWindow> onTransact() {
        findMenuItemForSubmenu.asInterface commit = this.RemoteActionCompatParcelizer;
        return in -> {
            File target = new File(this.routes.root, commit.path);
            // Any existing file conflicts unless the mode is overwrite, whatever its content;
            // Dropbox's add mode raises no conflict when the content is identical.
            if (target.exists() && commit.mode != setForceShowIcon.asBinder) {
                throw new createPopupWindow(new CascadingMenuPopup(commit.path));
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new addItemView();
        };
    }
}
