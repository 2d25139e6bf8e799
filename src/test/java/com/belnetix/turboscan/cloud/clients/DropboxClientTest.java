/*
 * Exercises DropboxClient under Robolectric with the "dropbox.root" system property set to a
 * temporary account folder, and reads uploads back as plain files beneath that folder. The link
 * state follows the "ACCESS_TOKEN" entry of the "dropbox_prefs" store, which sign-in fills and
 * clearPrefs removes. A second test checks that an upload over an existing name only replaces the
 * file in write mode.
 */
package com.belnetix.turboscan.cloud.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DropboxClientTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File account;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws IOException {
        account = temp.newFolder("account");
        // Each test gets a fresh temporary account folder, and uploads are read back from it.
        System.setProperty("dropbox.root", account.getPath());
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("dropbox_prefs", Context.MODE_PRIVATE);
    }

    private File localFile(String name, String text) throws IOException {
        File file = new File(temp.getRoot(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Remote paths are relative to the account folder, so "/Scans" with page1.pdf is read from
     * account/Scans/page1.pdf.
     */
    private String remote(String path) throws IOException {
        return Files.readString(new File(account, path).toPath());
    }

    @Test
    public void linksUploadsAndClearsItsLink() throws IOException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DropboxClient client = DropboxClient.getInstance();
        client.refreshToken();
        assertFalse(client.isLinked());

        client.signIn(activity);
        client.refreshToken();
        assertNotNull(preferences.getString("ACCESS_TOKEN", null));
        assertTrue(client.isLinked());
        // A client built after the token was stored, not the singleton, also reports linked.
        assertTrue(new DropboxClient().isLinked());

        assertTrue(client.uploadFile("/Scans", localFile("page1.pdf", "first page"), false));
        assertTrue(client.uploadFile("/Scans", localFile("page2.jpg", "second page"), false));
        assertEquals("first page", remote("Scans/page1.pdf"));
        assertEquals("second page", remote("Scans/page2.jpg"));

        DropboxClient.clearPrefs();
        assertFalse(preferences.contains("ACCESS_TOKEN"));
        assertFalse(new DropboxClient().isLinked());
    }

    @Test
    public void onlyWriteModeReplacesAnExistingFile() throws IOException {
        // commit writes synchronously, so the client built next sees the token.
        preferences.edit().putString("ACCESS_TOKEN", "token").commit();
        DropboxClient client = new DropboxClient();
        assertTrue(client.uploadFile("/Scans", localFile("doc.txt", "old"), false));

        // With the last argument false, an upload over an existing name returns false and keeps
        // the old content, while true replaces it.
        assertFalse(client.uploadFile("/Scans", localFile("doc.txt", "new"), false));
        assertEquals("old", remote("Scans/doc.txt"));
        assertTrue(client.uploadFile("/Scans", localFile("doc.txt", "newer"), true));
        assertEquals("newer", remote("Scans/doc.txt"));
    }
}
