/*
 * Runs GoogleDriveRestClient against a local DriveServer whose root URL is set as the
 * "drive.rootUrl" system property. It answers the interactive sign-in by hand: signIn starts an
 * activity for result with request code 1025, and the test feeds onActivityResult an intent with
 * an account and the requested scopes, plus any extra ones. The tests cover no account, silent and
 * blocking sign-in, uploads, and DriveHelper's folders.
 */
package com.belnetix.turboscan.cloud.clients;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.DriveServer;

/** The client is a process-wide singleton over a process-wide sign-in, so the test without an account runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoogleDriveRestClientTest {
    /**
     * Adding this scope to the sign-in answer is what makes hasDriveScope true, as the third test
     * checks.
     */
    private static final String FULL_DRIVE = "https://www.googleapis.com/auth/drive";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DriveServer server;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws IOException {
        // A fresh server per test, closed in tearDown, so stored files do not carry over between
        // tests.
        server = new DriveServer();
        System.setProperty("drive.rootUrl", server.rootUrl());
        preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("google_drive_rest_prefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Starts the interactive sign-in and answers it as the sign-in screen would, for the account. */
    private GoogleDriveRestClient signIn(String account, String... extraScopes) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleDriveRestClient client = GoogleDriveRestClient.getInstance();
        client.signIn(activity);
        // The next activity started for result must carry request code 1025, the code that
        // onActivityResult is later answered with.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1025, started.requestCode);
        // The scopes the client asked for are echoed back, so the grant matches the request;
        // extraScopes add to it, as FULL_DRIVE does to grant full access.
        List<String> scopes = new ArrayList<>(List.of(started.intent.getStringArrayExtra("scopes")));
        scopes.addAll(List.of(extraScopes));
        client.onActivityResult(1025, Activity.RESULT_OK, new Intent().putExtra("account", account)
                .putExtra("scopes", scopes.toArray(new String[0])));
        return client;
    }

    private java.io.File localFile(String name, String text) throws IOException {
        java.io.File file = new java.io.File(temp.getRoot(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    private String content(File file) {
        return new String(server.content(file.getId()), StandardCharsets.UTF_8);
    }

    @Test
    public void aClientWithoutAnAccountStaysNotConnected() {
        GoogleDriveRestClient client = GoogleDriveRestClient.getInstance();
        // The entry exists right after getInstance, even though no account has signed in.
        assertTrue(preferences.contains("connected"));
        assertFalse(client.isConnected());

        FragmentActivity created = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // An activity that is only created, not started, gets no sign-in screen from
        // signInSilently and the outcome turns false, while a started one gets the interactive
        // request.
        client.signInSilently(created);
        assertNull(shadowOf(created).getNextStartedActivityForResult());
        assertFalse(client.signInOutcome.getValue());
        FragmentActivity started = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        client.signInSilently(started);
        assertEquals(1025, shadowOf(started).getNextStartedActivityForResult().requestCode);

        // A cancelled result and an OK result without an account both leave the client
        // disconnected, and signInBlocking then also gives a false outcome.
        client.onActivityResult(1025, Activity.RESULT_CANCELED, null);
        client.onActivityResult(1025, Activity.RESULT_OK, new Intent());
        client.signInBlocking();
        assertFalse(client.isConnected());
        assertFalse(client.signInOutcome.getValue());
        assertFalse(GoogleDriveRestClient.hasDriveScope());
    }

    @Test
    public void signsInAndUploadsIntoAFolder() throws IOException {
        GoogleDriveRestClient client = signIn("me@example.com");
        assertTrue(client.isConnected());
        assertTrue(client.signInOutcome.getValue());
        assertEquals("me@example.com", RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("googleDriveAccountName", null));
        assertFalse(GoogleDriveRestClient.hasDriveScope());

        // DriveHelper works on the client's driveService directly; "root" is the Drive API's id
        // for the root folder, and true makes findFolder create a missing folder.
        GoogleDriveRestClient.DriveHelper helper = new GoogleDriveRestClient.DriveHelper(client.driveService);
        File folder = helper.findFolder(new File().setId("root"), "Scans", true);
        assertTrue(client.uploadFile(folder.getId(), localFile("page1.pdf", "first page")));
        assertTrue(client.uploadFile(folder.getId(), localFile("page2.txt", "second page")));
        File first = helper.findByName(folder, "page1.pdf");
        assertEquals("first page", content(first));
        assertEquals("second page", content(helper.findByName(folder, "page2.txt")));

        // Uploading the same name again replaces the existing file's content under the same id, so
        // the folder still has two children.
        assertTrue(client.uploadFile(folder.getId(), localFile("page1.pdf", "first page, again")));
        assertEquals(2, helper.listChildren(folder).size());
        assertEquals("first page, again", content(first));
    }

    @Test
    public void signsInSilentlyOrBlockingOnceAnAccountHasSignedIn() {
        GoogleDriveRestClient client = signIn("me@example.com", FULL_DRIVE);
        assertTrue(GoogleDriveRestClient.hasDriveScope());
        // Clearing driveService shows that silent sign-in rebuilds it from the earlier sign-in
        // without starting an activity.
        client.driveService = null;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        client.signInSilently(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(client.driveService);

        client.driveService = null;
        client.signInBlocking();
        assertNotNull(client.driveService);
        assertTrue(client.signInOutcome.getValue());
    }

    @Test
    public void driveHelperFindsCreatesAndListsFolders() throws IOException {
        GoogleDriveRestClient.DriveHelper helper =
                new GoogleDriveRestClient.DriveHelper(signIn("me@example.com").driveService);
        File root = new File().setId("root");
        // The name holds an apostrophe and a backslash, both of which need escaping in a Drive
        // query, and the lookup by name must still find it.
        String name = "Bob's \\ folder";
        assertNull(helper.findFolder(root, name, false));
        File folder = helper.findFolder(root, name, true);
        assertEquals(name, folder.getName());
        assertEquals(folder.getId(), helper.findOrCreateFolder(root, name, true).get(0).getId());

        File child = helper.findFolder(folder, "inner", true);
        assertTrue(GoogleDriveRestClient.getInstance().uploadFile(folder.getId(), localFile("note.txt", "note")));
        // listChildFolders leaves out the uploaded note and gives only the inner folder.
        assertEquals(List.of(child.getId()),
                helper.listChildFolders(folder).stream().map(File::getId).collect(Collectors.toList()));
        // fields sets which fields the listing asks for; with only id and name, the mime type
        // comes back null.
        helper.fields = "id, name";
        List<File> children = helper.listChildren(folder);
        assertEquals(List.of("inner", "note.txt"), children.stream().map(File::getName).collect(Collectors.toList()));
        assertNull(children.get(0).getMimeType());
        assertArrayEquals("note".getBytes(StandardCharsets.UTF_8), server.content(children.get(1).getId()));
    }
}
