/*
 * Starts SetRingtoneService with the extras a screen's context menu sends, then checks the
 * broadcast action, the MediaStore insert the shadow content resolver recorded and the default
 * sound URI read back from RingtoneManager. AppHost.settle lets the started service finish before
 * any assertion. Each test rebuilds the 62673 playlist and unregisters the media provider first.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private Playlist playlist;

    @Before
    public void setUp() {
        host = new AppHost();
        // The app targets SDK 17 (legacy storage), where MediaStore takes the file path. Robolectric's
        // scoped-storage media provider refuses it, so the resolver only records the insert.
        ShadowContentResolver.registerProviderInternal("media", null);
        playlist = new PlaylistBuilder(app).setId("Audio62673/playlist_468318_503402_62673")
                .setResources(app, R.array.Audio62673_track_files, R.array.Audio62673_track_titles,
                        R.array.Audio62673_track_descriptions, R.array.Audio62673_track_types)
                .build();
    }

    @Test
    public void copiesAnAssetAndMakesItTheNotificationSound() throws Exception {
        // Item 1 of this playlist is the asset track2.wav inside the playlist's folder.
        setRingtone(playlist.getItem(1), playlist.getFolder(), RingtoneManager.TYPE_NOTIFICATION);

        assertEquals("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET", lastBroadcast());
        final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        final List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        final ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        final ContentValues values = insert.getContentValues();
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The stored default URI is a row under the collection the insert went to.
        assertTrue(uri.toString().startsWith(insert.getUri() + "/"));
        // For TYPE_NOTIFICATION the notification flag is set and the ringtone flag is cleared.
        assertEquals(Boolean.TRUE, values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(Boolean.FALSE, values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        final File copy = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        // The copy in the DATA column must be byte-for-byte the asset's length.
        assertEquals(app.getAssets().openFd(playlist.getFolder() + "/track2.wav").getLength(), copy.length());
        // Only the requested sound type changes.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void anItemThatCannotBeCopiedGivesError() {
        // The folder does not exist among the assets, so the copy fails, the service broadcasts
        // ERROR and no ringtone is set.
        setRingtone(playlist.getItem(1), "no_such_folder", RingtoneManager.TYPE_RINGTONE);

        assertEquals("com.galvelio.diniya16.SetRingtoneService.ERROR", lastBroadcast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void copiesAServedUrlTrackAndMakesItTheNotificationSound() throws Exception {
        // The body is served as text; reading the copy back as ISO-8859-1 maps each byte to one
        // character for the comparison.
        final HttpServer server = AppHost.serve("/episode.wav", "audio/wav", "RIFF served episode", null);
        try {
            final String url = "http://localhost:" + server.getAddress().getPort() + "/episode.wav";
            setRingtone(new AudioItem(url, "Episode", "An episode", TrackType.url), playlist.getFolder(),
                    RingtoneManager.TYPE_NOTIFICATION);
        } finally {
            // setRingtone has already settled the service, so the download is finished before the
            // server stops.
            server.stop(0);
        }

        assertEquals("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET", lastBroadcast());
        final List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        final ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        final File copy = new File(insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        // The copy is named after the URL's last path segment.
        assertEquals("episode.wav", copy.getName());
        assertEquals("RIFF served episode", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.ISO_8859_1));
        // the resolver without a media provider numbers its inserts from 1
        assertEquals(Uri.parse(insert.getUri() + "/" + inserts.size()),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    // What a screen's context menu sends for a track
    private void setRingtone(AudioItem item, String folder, int type) {
        final Intent intent = new Intent(app, SetRingtoneService.class);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
        intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_FOLDER", folder);
        intent.putExtra("com.galvelio.diniya16.SetRingtoneService.RINGTONE_TYPE", type);
        app.startService(intent);
        // Runs the started service to completion so its broadcast and insert can be checked right
        // away.
        host.settle();
    }

    private String lastBroadcast() {
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if nothing was broadcast, which fails the test.
        return sent.get(sent.size() - 1).getAction();
    }
}
