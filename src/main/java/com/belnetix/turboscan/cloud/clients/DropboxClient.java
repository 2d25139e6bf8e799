/*
 * Keeps one shared DropboxClient whose session is built from a token saved under "ACCESS_TOKEN" in
 * the "dropbox_prefs" preferences, and uploads local files through that session. The constructor
 * creates the session only if a token is already stored. signIn hands the context to
 * onPointerCaptureChanged.read. refreshToken later takes a token from
 * onPointerCaptureChanged.RemoteActionCompatParcelizer, saves it and rebuilds the session.
 * uploadFile reads session without a check, so isLinked must be true first.
 */
package com.belnetix.turboscan.cloud.clients;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.belnetix.turboscan.ApplicationController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import o.CascadingMenuPopup;
import o.CloudClient;
import o.addItemView;
import o.cancel;
import o.createPopupWindow;
import o.findIndexOfAddedMenu;
import o.findMenuItemForSubmenu;
import o.onPointerCaptureChanged;
import o.setChecked;
import o.setExclusiveCheckable;
import o.setForceShowIcon;
import o.setInterpolator;
import o.showsIcon;

public class DropboxClient extends CloudClient {

    private static DropboxClient instance = null;
    /**
     * Stays null until a stored token exists. isLinked tests only this field, and createSession
     * never sets it back to null.
     */
    public setExclusiveCheckable session;

    public static DropboxClient getInstance(){
        if (instance == null){
            instance = new DropboxClient();
        }
        return instance;
    }

    DropboxClient() {
        createSession();
    }

    private void createSession(){
        setInterpolator config = new setInterpolator("TurboScan");
        // Without the key the session is left as it was, so on first construction it stays null
        // and isLinked returns false.
        if (hasStoredToken()) {
            session = new setExclusiveCheckable(config, ApplicationController.getInstance().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).getString("ACCESS_TOKEN", ""));
        }
    }

    /**
     * Removes the saved token from the same preferences file that getPreferencesName names, but
     * leaves the session of an existing instance untouched. commit writes synchronously, so the
     * removal is on disk when this returns.
     */
    public static void clearPrefs(){
        SharedPreferences.Editor edit = ApplicationController.getInstance().getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
    }

    public final boolean isLinked() {
        return session != null;
    }

    private boolean hasStoredToken() {
        return ApplicationController.getInstance().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE)
                .contains("ACCESS_TOKEN");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void signIn(FragmentActivity context) {
        onPointerCaptureChanged.read(context, "YOUR_DROPBOX_APP_KEY");
    }

    @Override
    public final void signInBlocking() {
    }

    @Override
    public final String getPreferencesName() {
        return "dropbox_prefs";
    }

    public final void refreshToken(){
        String token = onPointerCaptureChanged.RemoteActionCompatParcelizer();
        // A null token changes nothing. Otherwise the token is stored first, because createSession
        // reads it back from preferences.
        if (token != null) {
            ApplicationController.getInstance().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit()
                    .putString("ACCESS_TOKEN", token).apply();

            createSession();
        }
    }

    /**
     * The remote path is the folder plus the file name: path "/Scans" and file "doc.pdf" give
     * "/Scans/doc.pdf". Both branches send the stream the same way. applyWriteMode only adds the
     * call to uploader.RemoteActionCompatParcelizer.asInterface with setForceShowIcon.asBinder
     * before sending.
     */
    public final boolean uploadFile(String path, File localFile, boolean applyWriteMode){
        try {
            if(applyWriteMode){
                final showsIcon clientV2 = session.asInterface;
                final findMenuItemForSubmenu.asInterface pathV2 = findMenuItemForSubmenu.onTransact(path + "/" + localFile.getName());
                findIndexOfAddedMenu uploader = new findIndexOfAddedMenu(clientV2, pathV2);
                uploader.RemoteActionCompatParcelizer.asInterface(setForceShowIcon.asBinder);
                final FileInputStream in = new FileInputStream(localFile);
                // The finally closes the file stream even when the upload throws.
                try {
                    uploader.onTransact().onTransact(in);
                } finally {
                    in.close();
                }
                return true;
            }
            final showsIcon clientV2 = session.asInterface;
            final findMenuItemForSubmenu.asInterface pathV2 = findMenuItemForSubmenu.onTransact(path + "/" + localFile.getName());
            setChecked<addItemView, CascadingMenuPopup, createPopupWindow> uploader = new findIndexOfAddedMenu(clientV2, pathV2);
            final FileInputStream in = new FileInputStream(localFile);
            try {
                uploader.onTransact().onTransact(in);
            } finally {
                in.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (cancel e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
