/*
 * Keeps one shared Google Drive connection and stores whether it is connected in shared
 * preferences under "connected". The constructor builds a Play Services client for the Drive API
 * with file and app-folder scopes, registers this object as its listener, and starts connecting.
 * The connection callbacks update the stored flag and report the outcome to the waiting activity.
 * That report is onReady when connected, or a resolution flow or error dialog when not. Upload and
 * rename look up a child of a folder by title and then either change that file or create a new
 * one.
 */
package com.belnetix.turboscan.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;
import com.belnetix.turboscan.ApplicationController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import o.Job;
import o.Checks;
import o.RunnableJob;
import o.DriveQuery;
import o.QueryFilters;
import o.SearchableFields;
import o.MetadataField;
import o.ConnectionError;
import o.ServiceApi;
import o.FolderLookup;
import o.PlayServicesClient;
import o.DriveService;
import o.FileContents;
import o.RemoteFile;
import o.RemoteFolder;
import o.MetadataChanges;
import o.RemoteFolderImpl;
import o.FileMetadata;
import o.MetadataList;
import o.CloudStorageClient;
import o.DriveClientRunnable;

public class GoogleDriveClient extends CloudStorageClient implements PlayServicesClient.ConnectionListener, PlayServicesClient.FailureListener {
    /**
     * Created lazily by getInstance. Creating it starts a connection straight away.
     */
    private static GoogleDriveClient instance;
    /**
     * Passed to startResolution and compared again in onActivityResult, so both methods must use
     * this same value.
     */
    private static int resolveRequestCode = 1024;
    public PlayServicesClient client;
    /**
     * Receives the outcome of the next connection attempt. onConnectionFailed always sets it to
     * null after use, but onConnected does so only when it implements ReadyListener.
     */
    public Activity activity;

    public static GoogleDriveClient getInstance() {
        if (instance == null) {
            instance = new GoogleDriveClient();
        }

        return instance;
    }

    /**
     * Listeners are added before build and connect, so the callbacks from the very first connect
     * reach this object.
     */
    GoogleDriveClient() {
        PlayServicesClient.Builder  builder = new PlayServicesClient.Builder(ApplicationController.getInstance());
        builder = builder.withApi((ServiceApi) DriveService.SERVICE_SPEC);
        builder.scopes.add(DriveService.FILE_SCOPE);
        builder.scopes.add(DriveService.APP_FOLDER_SCOPE);
        builder.connectionListeners.add(this);
        builder.failureListeners.add(this);
        client = builder.build();

        client.connect();
    }

    @Override
    public final String getPreferencesName() {
        return "google_drive_prefs";
    }

    @Override
    public final boolean isConnected() {
        // Returns the stored flag, not the live client state, so it can report true while the
        // client is still reconnecting.
        return getPreferences().getBoolean("connected", false);
    }

    @Override
    public final void logout() {
        super.logout();
        client.disconnect();

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("connected", false);
        editor.apply();

        // Clearing the stored app folder lets createAppFolder look the folder up again after the
        // next login.
        setAppFolderId(null, null);
    }

    @Override
    public final void connect() {
        // Reconnects only an idle client, so repeated calls while connected do nothing.
        if (!client.isConnected())
            client.reconnect();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. It closes neither stream, so callers must
     * close them.
     */
    private static void copyStream(InputStream src, OutputStream dst) throws IOException {
        byte[] buf = new byte[4096];
        int len;
        while ((len = src.read(buf)) != -1)
            dst.write(buf, 0, len);
    }

    @Override
    public final boolean upload(String folderId, File file) {
        // Stays false if an IOException occurs. Other exceptions, such as the
        // IllegalStateException for a wrong DriveId type, propagate to the caller.
        boolean result = false;
        try {

            DriveId folderDriveId = DriveId.decodeFromString(folderId);
            // resource type 0 marks a file, 1 a folder
            if (folderDriveId.ˎ == 0) {
                throw new IllegalStateException("This DriveId corresponds to a file. Call asDriveFile instead.");
            }
            RemoteFolder folder =  new RemoteFolderImpl(folderDriveId);
            // A file with the same title is overwritten rather than duplicated. If the lookup
            // fails, findChild returns null and a new file is created instead.
            FileMetadata child = findChild(folder, file.getName());

            if (child != null) {
                DriveId childId = child.getDriveId();
                if (childId.ˎ == 1) {
                    throw new IllegalStateException("This DriveId corresponds to a folder. Call asDriveFolder instead.");
                }
                RemoteFile driveFile = new RemoteFile(childId);
                FileContents contents = driveFile.open(client, 536870912, null).await().getContents();
                InputStream src = new FileInputStream(file);
                try {
                    // The source is closed in finally. If copying throws, commit is skipped and
                    // the method returns false.
                    copyStream(src, contents.getOutputStream());
                } finally {
                    src.close();
                }
                Status s = contents.commit(client, null).await();
                // The commit counts as success only when the status's ʼ value is zero or less.
                result = (s.ʼ <= 0);
            } else {
                FileContents contents = DriveService.DRIVE_API.newContents(client).await().getContents();
                InputStream src = new FileInputStream(file);
                try {
                    copyStream(src, contents.getOutputStream());
                } finally {
                    src.close();
                }

                MetadataChanges.Builder changeSetbuilder = new MetadataChanges.Builder();
                String name = file.getName();
                if (name == null) {
                    throw new NullPointerException(String.valueOf("Title cannot be null."));
                }
                // The file's own name becomes the Drive title, which is the same title findChild
                // matches on the next upload.
                changeSetbuilder.values.put(MetadataField.TITLE, name);
                MetadataChanges changeSet = changeSetbuilder.build();

                // Creates the file with its title and written contents in one blocking call.
                RemoteFolder.CreateFileResult d = folder.createFile(client, changeSet, contents).await();

                result = (d.getStatus().ʼ <= 0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first child whose title equals name, even if several children share it. Any
     * exception during the query is swallowed and gives null, the same as no match.
     */
    private FileMetadata findChild(RemoteFolder folder, String name) {
        try {
            MetadataList c = folder.queryChildren(client, new DriveQuery.Builder().addFilter(QueryFilters.equalTo(SearchableFields.TextFields.TITLE, name)).build()).await().getBuffer();
            if (c.size() > 0)
                return c.get(0);
        } catch (Exception ignored) {
        }
        return null;
    }


    @Override
    public final void rename(String fileId, String oldName, String name) {
        DriveId folderDriveId = DriveId.decodeFromString(fileId);
        if (folderDriveId.ˎ == 0) {
            throw new IllegalStateException("This DriveId corresponds to a file. Call asDriveFile instead.");
        }
        RemoteFolder folder =  new RemoteFolderImpl(folderDriveId);
        // The fileId is decoded as the containing folder. If no child has oldName, the method does
        // nothing.
        FileMetadata child = findChild(folder, oldName);

        if (child != null) {
            MetadataChanges.Builder changeSetbuilder = new MetadataChanges.Builder();
            if (name == null) {
                throw new NullPointerException(String.valueOf("Title cannot be null."));
            }
            changeSetbuilder.values.put(MetadataField.TITLE, name);
            MetadataChanges changeSet = changeSetbuilder.build();

            DriveId childId = child.getDriveId();
            if (childId.ˎ == 1) {
                throw new IllegalStateException("This DriveId corresponds to a folder. Call asDriveFolder instead.");
            }
            RemoteFile driveFile = new RemoteFile(childId);
            // The update's result is awaited but not checked, so a failed rename is not reported.
            driveFile.updateMetadata(client, changeSet).await();
        }
    }

    @Override
    public final Job appFolderTask() {
        // Wraps a DriveClientRunnable bound to this client in a RunnableJob for the caller to run.
        DriveClientRunnable run = new DriveClientRunnable(this);
        Checks.requireNonNull(run, "run is null");
        return new RunnableJob(run);
    }

    @Override
    public void onConnected(Bundle bundle) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("connected", true);
        editor.apply();
        // Only an activity implementing ReadyListener is notified and released. Any other activity
        // stays assigned.
        if ((activity != null) && (activity instanceof ReadyListener)) {
            ((ReadyListener) activity).onReady();
            activity = null;
        }
    }


    @Override
    public void onSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionError connectionError) {
        // The flag is cleared only for failures that offer a resolution. Other failures leave the
        // stored value as it was.
        if (connectionError.errorCode != 0 && connectionError.resolution != null) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean("connected", false);
            editor.apply();
        }
        if (activity != null) {
            if (connectionError.errorCode != 0 && connectionError.resolution != null) {
                try {
                    // The user-facing resolution reports back through onActivityResult with
                    // resolveRequestCode.
                    connectionError.startResolution(activity, resolveRequestCode);
                } catch (IntentSender.SendIntentException e) {
                }
            } else {
                // For failures with no resolution, Play Services supplies an error dialog, which
                // may be null.
                Dialog d=GooglePlayServicesUtil.getErrorDialog(connectionError.errorCode, activity, 0);
                if (d != null)
                    d.show();
            }
            activity = null;
        }
    }

    /**
     * On a successful resolution it marks the client connected before connect finishes, then
     * reconnects. Other request codes or results are ignored.
     */
    public final void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == resolveRequestCode)
            if (resultCode == Activity.RESULT_OK) {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putBoolean("connected", true);
                editor.apply();
                client.connect();
            }
    }

    public static void createAppFolder(GoogleDriveClient client) {
        // Looks up or creates "TurboScan" under the Drive root only when no folder id is stored,
        // and saves its encoded id.
        if (client.getAppFolderId() == null) {
            client.setAppFolderId(FolderLookup.findOrCreateFolder(client.client, DriveService.DRIVE_API.getRootFolder(client.client), "TurboScan", true).getDriveId().encodeToString(), "TurboScan");
        }
    }

    /**
     * Implemented by an activity that wants a callback once the Drive client connects.
     */
    public interface ReadyListener {
        void onReady();
    }

}
