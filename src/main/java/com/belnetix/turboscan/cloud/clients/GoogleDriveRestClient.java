/*
 * Signs a user into Google with the drive.file and drive.appdata scopes, then builds the Drive
 * service that uploads use. signIn launches the Intent from signInClient.onTransact(), and its
 * result returns through onActivityResult with code 1025. signInSilently checks a task first and
 * falls back to that launch. signInBlocking passes a ten-second limit to
 * getAllowFreeFormInput.asBinder. Each success ends in onSignedIn, which saves the account name,
 * sets the "connected" flag, builds driveService and posts true to signInOutcome. Each failure
 * ends in onError, which posts false. uploadFile needs driveService, so it must come after
 * onSignedIn.
 */
package com.belnetix.turboscan.cloud.clients;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.belnetix.turboscan.ApplicationController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o.AppPreferences;
import o.CloudClient;
import o.ErrorReporter;
import o.PreferenceNames;
import o.createBigPictureStyle;
import o.dismissPopup;
import o.getAllowFreeFormInput;
import o.getAutoSizeTextType;
import o.getDataModel;
import o.getDefaultActivity;
import o.getHistoryMaxSize;
import o.setActivitySorter;
import o.setTextSize;

/**
 * One shared instance, created on the first getInstance call, holds driveService for the whole
 * process. driveService is null until onSignedIn runs.
 */
@SuppressWarnings("WeakerAccess")
public class GoogleDriveRestClient extends CloudClient {

    private static final int RC_SIGN_IN = 1025;
    private static final String APPLICATION_NAME = "TurboScan";

    public final setActivitySorter signInClient;
    public com.google.api.services.drive.Drive driveService = null;

    /**
     * Holding an Activity reachable from a static singleton is what the StaticFieldLeak check
     * flags, and that warning is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static GoogleDriveRestClient instance = null;
    public Activity activity;

    public static GoogleDriveRestClient getInstance() {
        if(instance == null){
            instance = new GoogleDriveRestClient();
        }

        return instance;
    }

    private GoogleDriveRestClient() {
        // The builder starts from GoogleSignInOptions.read and adds
        // GoogleSignInOptions.asInterface plus two Drive scopes. onSignedIn asks for the same two
        // scopes on the credential, so the two lists must match.
        GoogleSignInOptions.asBinder optionsBuilder = new GoogleSignInOptions.asBinder(GoogleSignInOptions.read);
        optionsBuilder.read.add(GoogleSignInOptions.asInterface);
        optionsBuilder.read.add(new Scope("https://www.googleapis.com/auth/drive.file"));
        optionsBuilder.read.add(new Scope("https://www.googleapis.com/auth/drive.appdata"));

        GoogleSignInOptions signInOptions = optionsBuilder.onTransact();
        signInClient = new setActivitySorter(ApplicationController.getInstance(), signInOptions);

        // Any exception passed to the callback registered on signInClient.asBinder() goes to
        // onError, which can post false during construction, before any sign-in call.
        signInClient
            .asBinder()
            .asBinder(this::onError);
    }

    @Override
    public final void signIn(FragmentActivity activity) {
        this.activity = activity;
        activity.startActivityForResult(signInClient.onTransact(), RC_SIGN_IN);
    }

    @Override
    public final void signInSilently(FragmentActivity activity) {
        this.signInClient
                .asBinder()
                .RemoteActionCompatParcelizer(task -> {
                    // A task with an account goes straight to onSignedIn. Otherwise the sign-in
                    // Intent is launched only while the activity is at least STARTED. In any other
                    // state, onError(null) posts false and leaves the connected flag as it is.
                    if(task.onTransact() && task.asInterface() != null){
                        onSignedIn(task.asInterface());
                    }else{
                        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            this.activity = activity;
                            activity.startActivityForResult(signInClient.onTransact(), RC_SIGN_IN);
                        }else{
                            onError(null);
                        }
                    }
                });
    }

    /**
     * Reads the saved flag, not driveService. After a restart it can be true while driveService is
     * still null, until a sign-in path runs again.
     */
    public final boolean isConnected() {
        return isConnectedFlag();
    }

    @Override
    public final void signInBlocking() {
        try {
            GoogleSignInAccount account = getAllowFreeFormInput.asBinder(
                    this.signInClient.asBinder(), 10, TimeUnit.SECONDS);
            // A null account becomes an exception so that the catch sends it to onError like any
            // other failure. Because it is not a getAutoSizeTextType, the connected flag is kept.
            if (account == null) {
                throw new NullPointerException("googleSignInAccount is null");
            }
            onSignedIn(account);
        }catch (Exception e){
            onError(e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. A canceled result or missing data posts false without
        // changing the connected flag.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                getDefaultActivity task = dismissPopup.RemoteActionCompatParcelizer(data);
                GoogleSignInAccount signedInAccount = task.read;
                createBigPictureStyle<GoogleSignInAccount> result;
                // Both outcomes are wrapped in a createBigPictureStyle, so the account and the
                // error leave through the same callback pair registered below.
                if (task.asInterface().read() && signedInAccount != null) {
                    result = new createBigPictureStyle<>();
                    result.asBinder(signedInAccount);
                } else {
                    Status status = task.asInterface();
                    // status.onTransact() picks setTextSize when true and getAutoSizeTextType when
                    // false. Either one passes the instanceof test in onError.
                    getAutoSizeTextType apiException = status.onTransact() ?
                            new setTextSize(status) : new getAutoSizeTextType(status);
                    result = new createBigPictureStyle<>();
                    result.asInterface(apiException);
                }
                result
                        .RemoteActionCompatParcelizer(this::onSignedIn)
                        .asBinder(this::onError);
            } else {
                onError(null);
            }
        }
    }

    /**
     * Replaces the content of a file with the same name already in the folder, or creates a new
     * file there. It returns true when Drive returns metadata. The type comes from the extension:
     * "scan.pdf" yields "pdf" and then "application/pdf". An extension MimeTypeMap does not know
     * gives null, which falls back to "text/plain". An IOException is reported and gives false.
     */
    public final boolean uploadFile(String folderId, File localFile) {
        try {
            DriveHelper helper = new DriveHelper(driveService);
            helper.spaces = "drive";
            com.google.api.services.drive.model.File existing = helper.findByName(
                    new com.google.api.services.drive.model.File().setId(folderId), localFile.getName());

            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(localFile).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = "text/plain";
            }

            if (existing != null) {
                return new DriveUploader(driveService)
                        .updateFile(existing, localFile, mimeType, new com.google.api.services.drive.model.File()) != null;
            }
            return new DriveUploader(driveService)
                    .createFile(folderId, localFile, mimeType, new com.google.api.services.drive.model.File()) != null;
        } catch (IOException e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    private boolean isConnectedFlag() {
        return ApplicationController.getInstance().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE)
                .getBoolean("connected", false);
    }

    private void onSignedIn(GoogleSignInAccount signInAccount){
        // The email may be null. Then the credential has no selected account, and the stored name
        // is null, which SharedPreferences treats as removing the key.
        final String accountEmail = signInAccount.onTransact;

        GoogleAccountCredential credential = GoogleAccountCredential
                .usingOAuth2(ApplicationController.getInstance(),
                        Arrays.asList("https://www.googleapis.com/auth/drive.file",
                                "https://www.googleapis.com/auth/drive.appdata"));

        credential.setSelectedAccount(accountEmail == null ? null
                : new Account(accountEmail, "com.google"));

        final Account myAccount = accountEmail != null ? new Account(accountEmail, "com.google") : null;
        final String myAccountName = myAccount != null ? myAccount.name : null;
        AppPreferences.get(PreferenceNames.APP_PREFS)
                .edit().putString("googleDriveAccountName", myAccountName).apply();

        // The flag that isConnected reads is written before driveService is built.
        SharedPreferences.Editor editor = ApplicationController.getInstance()
                .getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("connected", true);
        editor.apply();

        final boolean driveScope = hasDriveScope();

        final HttpTransport httpTransport = new NetHttpTransport();
        final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The "drive.rootUrl" system property can override the endpoint. Otherwise the library
        // default is used.
        driveService =
                new com.google.api.services.drive.Drive
                        .Builder(httpTransport, jsonFactory, credential)
                        .setApplicationName(APPLICATION_NAME)
                        .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                        .build();
        // Observers are told only after driveService is assigned, so they can upload at once.
        signInOutcome.setValue(true);
    }

    /**
     * Returns what getHistoryMaxSize.asBinder reports for the full drive scope, which is wider
     * than the two scopes requested in the constructor.
     */
    public static boolean hasDriveScope(){
        return getHistoryMaxSize.asBinder(getDataModel.read(ApplicationController.getInstance())
                .RemoteActionCompatParcelizer(), new Scope("https://www.googleapis.com/auth/drive"));
    }

    /**
     * Sends file content with an already built service. Each call opens its own stream from the
     * local file and closes it afterwards.
     */
    public final class DriveUploader {
        public final com.google.api.services.drive.Drive drive;
        private GoogleDriveRestClient owner = GoogleDriveRestClient.this;

        public DriveUploader(com.google.api.services.drive.Drive drive) {
            this.drive = drive;
        }

        /**
         * Fills the passed File with the name, type and a single parent and sends it as the
         * request body, then returns what execute returns instead of that object. Direct upload
         * sends everything in one request, not in a resumable session.
         */
        public final com.google.api.services.drive.model.File createFile(String parentId, File localFile, String mimeType, com.google.api.services.drive.model.File result) throws IOException {
            result.setName(localFile.getName()).setMimeType(mimeType).setParents(Collections.singletonList(parentId));
            final InputStreamContent content = openContent(localFile, mimeType);
            final com.google.api.services.drive.Drive.Files.Create create = drive.files().create(result, content);
            create.getMediaHttpUploader().setDisableGZipContent(true);
            create.getMediaHttpUploader().setDirectUploadEnabled(true);

            try {
                result = create.execute();
            } finally {
                // Closing in finally frees the file handle even when execute throws.
                content.getInputStream().close();
            }
            return result;
        }

        /**
         * Uses only file.getId(). With the empty metadata that uploadFile passes, the name and
         * parents stay as they are and only the content is replaced.
         */
        public final com.google.api.services.drive.model.File updateFile(com.google.api.services.drive.model.File file, File localFile, String mimeType, com.google.api.services.drive.model.File result) throws IOException {
            final InputStreamContent content = openContent(localFile, mimeType);
            final com.google.api.services.drive.Drive.Files.Update update = drive.files().update(file.getId(), result, content);
            update.getMediaHttpUploader().setDisableGZipContent(true);
            update.getMediaHttpUploader().setDirectUploadEnabled(true);

            try {
                result = update.execute();
            } finally {
                content.getInputStream().close();
            }
            return result;
        }

        /**
         * The length is set from the file size, so the upload knows its size up front. A missing
         * file throws FileNotFoundException before any request is built, and the caller closes the
         * stream.
         */
        private static InputStreamContent openContent(File localFile, String mimeType) throws FileNotFoundException {
            InputStream inputStream = new BufferedInputStream(new FileInputStream(localFile));
            final InputStreamContent inputStreamContent = new InputStreamContent(mimeType, inputStream);
            inputStreamContent.setLength(localFile.length());
            return inputStreamContent;
        }
    }

    /**
     * spaces and fields may be changed before querying. A null fields value keeps the server's
     * default response fields.
     */
    public static final class DriveHelper {
        public final com.google.api.services.drive.Drive drive;
        public String spaces = "drive";
        public String fields = null;

        public DriveHelper(com.google.api.services.drive.Drive drive) {
            this.drive = drive;
        }

        // Escapes a value for use inside a single-quoted Drive query string.
        private static String escapeQuery(String value) {
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again: O'Brien becomes O\'Brien, and a\b becomes a\\b.
            return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
        }

        /**
         * Collects every child that is not trashed by following nextPageToken, up to 1000 per
         * page, so 2500 children take three requests. The folder id goes into the query unescaped.
         * An empty folder gives an empty list.
         */
        public final List<com.google.api.services.drive.model.File> listChildren(com.google.api.services.drive.model.File folder) throws IOException {
            Drive.Files.List fileRequest = drive.files().list()
                    .setSpaces(spaces).setPageSize(1000)
                    .setQ("'" + folder.getId() + "' in parents and trashed=false");
            if (fields != null) {
                // nextPageToken stays in the field list because the loop below stops as soon as it
                // is absent.
                fileRequest = fileRequest
                        .setFields("nextPageToken, files(" + fields + ")");
            }

            FileList fileList = fileRequest.execute();
            List<com.google.api.services.drive.model.File> result = new ArrayList<>(fileList.getFiles());
            while (fileList.getNextPageToken() != null) {
                fileRequest = fileRequest.setPageToken(fileList.getNextPageToken());
                fileList = fileRequest.execute();
                result.addAll(fileList.getFiles());
            }

            return result;
        }

        /**
         * Pages the same way as listChildren, narrowed to folders by their MIME type.
         */
        public final List<com.google.api.services.drive.model.File> listChildFolders(com.google.api.services.drive.model.File folder) throws IOException {
            Drive.Files.List fileRequest = drive.files().list()
                    .setSpaces(spaces).setPageSize(1000)
                    .setQ("'" + folder.getId() + "' in parents and trashed=false " +
                            "and mimeType = 'application/vnd.google-apps.folder'");
            if (fields != null) {
                fileRequest = fileRequest
                        .setFields("nextPageToken, files(" + fields + ")");
            }

            FileList fileList = fileRequest.execute();
            List<com.google.api.services.drive.model.File> result = new ArrayList<>(fileList.getFiles());
            while (fileList.getNextPageToken() != null) {
                fileRequest = fileRequest.setPageToken(fileList.getNextPageToken());

                fileList = fileRequest.execute();
                result.addAll(fileList.getFiles());
            }

            return result;
        }

        public final com.google.api.services.drive.model.File findByName(com.google.api.services.drive.model.File folder, String name) throws IOException {
            final FileList fileList = drive.files().list()
                    .setSpaces(spaces)
                    .setQ("'" + folder.getId() + "' in parents and trashed=false and " +
                            "name = '" + escapeQuery(name) + "'")
                    .execute();

            // Only the first page of matches is read. When several files share the name, the first
            // one in server order wins. No match gives null.
            return fileList.getFiles().size() > 0 ? fileList.getFiles().get(0) : null;
        }

        public final com.google.api.services.drive.model.File findFolder(com.google.api.services.drive.model.File parentFolder, String name, boolean create) throws IOException {
            // Gives the first folder found or created, or null when none exists and create is
            // false.
            List<com.google.api.services.drive.model.File> list = findOrCreateFolder(parentFolder, name, create);
            return (list != null && list.size() > 0) ? list.get(0) : null;
        }

        public final List<com.google.api.services.drive.model.File> findOrCreateFolder(com.google.api.services.drive.model.File parentFolder, String name, boolean create) throws IOException {
            final FileList fileList = drive.files().list()
                    .setSpaces(spaces)
                    .setQ("'" + parentFolder.getId() + "' in parents and trashed=false and " +
                            "mimeType = 'application/vnd.google-apps.folder' and " +
                            "name = '" + escapeQuery(name) + "'")
                    .execute();

            // When several folders share the name, all are returned. A folder is created only when
            // none matches and create is true. Otherwise an empty list is returned, never null.
            if (fileList.getFiles().size() > 0) {
                return fileList.getFiles();
            } else if (create) {
                final com.google.api.services.drive.model.File folderMetadata =
                        new com.google.api.services.drive.model.File()
                                .setName(name)
                                .setMimeType("application/vnd.google-apps.folder")
                                .setParents(Collections.singletonList(parentFolder.getId()));
                final com.google.api.services.drive.model.File file = drive
                        .files()
                        .create(folderMetadata)
                        .execute();

                return Collections.singletonList(file);
            }

            return new ArrayList<>();
        }
    }

    /**
     * Clears the connected flag only for a getAutoSizeTextType whose
     * asInterface.MediaBrowserCompat$ItemReceiver is 4. A null or any other exception leaves the
     * flag set. Every call posts false.
     */
    private void onError(Exception e) {
        if(e instanceof getAutoSizeTextType){
            if (((getAutoSizeTextType)e).asInterface.MediaBrowserCompat$ItemReceiver == 4) {
                SharedPreferences.Editor editor = ApplicationController.getInstance()
                        .getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit();
                editor.putBoolean("connected", false);
                editor.apply();
            }
        }

        signInOutcome.setValue(false);
    }

    @Override
    public final String getPreferencesName() {
        return "google_drive_rest_prefs";
    }
}
