/*
 * Runs the same three tests once per screen code, deriving the manager class, its action strings,
 * its playlist file name and its resource array ids from that code. Each test sets the manager's
 * static current playlist by reflection and sends an intent through a Robolectric IntentService
 * controller. It then checks the action and STATUS extra of the last broadcast, and the status
 * that the manager's static readStatus returns. Manager state is static and the playlist file sits
 * in the app's files directory, so tests clear the current playlist or delete the file before
 * relying on either.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Each of the five playlist managers, driven through its intents as the screens send them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Extra keys share one prefix across all five managers, while action and broadcast strings
     * embed the screen code.
     */
    private static final String EXTRA = "com.galvelio.diniya16.PlaylistManager.extra.";

    /**
     * The name pattern labels each run with its code, e.g. Audio62671.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Audio{0}")
    public static Collection<Object[]> screens() {
        // Each row is one screen code passed to the constructor; a code also needs a class
        // Audio<code>_PlaylistManager, or Class.forName throws, and arrays Audio<code>_track_*, or
        // array() yields 0.
        return Arrays.asList(new Object[][] {{"62671"}, {"62673"}, {"69384"}, {"69385"}, {"69386"}});
    }

    private final String screen;
    private final String file;
    /**
     * Every method reached through call() is invoked with a null target, so it must be static on
     * this class.
     */
    private final Class<? extends IntentService> manager;
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    public PlaylistManagerTest(String screen) throws Exception {
        this.screen = screen;
        this.file = "Audio" + screen + "_playlist.json";
        // The generic cast is unchecked at run time, so a class that is not an IntentService would
        // only fail later, inside buildIntentService.
        this.manager = (Class<? extends IntentService>) Class.forName("com.galvelio.diniya16.Audio" + screen + "_PlaylistManager");
    }

    /**
     * getDeclaredMethod finds only methods declared on the manager class itself, with that exact
     * parameter type; a null type selects the no-argument overload, and a null arg with a type
     * passes null, which is how the current playlist gets cleared.
     */
    private Object call(String method, Class<?> type, Object arg) throws Exception {
        return (type == null) ? manager.getDeclaredMethod(method).invoke(null)
                : manager.getDeclaredMethod(method, type).invoke(null, arg);
    }

    private Intent intent(String action) {
        // For screen 62671 and action LOAD this gives
        // com.galvelio.diniya16.Audio62671.PlaylistManager.action.LOAD; every intent carries
        // FILENAME, so the manager reads and writes Audio62671_playlist.json.
        return new Intent("com.galvelio.diniya16.Audio" + screen + ".PlaylistManager.action." + action, null, app, manager)
                .putExtra(EXTRA + "FILENAME", file);
    }

    private int array(String name) {
        // getIdentifier returns 0 when no such array exists; "files" for screen 62673 looks up
        // Audio62673_track_files.
        return app.getResources().getIdentifier("Audio" + screen + "_track_" + name, "array", app.getPackageName());
    }

    private void run(Intent intent) {
        // create, handleIntent and destroy run the intent synchronously on the test thread, so its
        // broadcasts are recorded before run returns.
        Robolectric.buildIntentService(manager, intent).create().handleIntent().destroy();
    }

    private PlaylistStatus status() throws Exception {
        // readStatus is looked up with ContextWrapper as its declared parameter type, and the
        // Application is passed as that argument.
        return (PlaylistStatus) call("readStatus", android.content.ContextWrapper.class, app);
    }

    /** Action of the last broadcast, without the manager's prefix, and its STATUS extra. */
    private String lastBroadcast() {
        // Broadcasts accumulate in the shadow application across runs, so only the last one
        // describes the latest intent; an empty list throws here.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        String prefix = "com.galvelio.diniya16.Audio" + screen + ".PlaylistManager.broadcast.";
        assertTrue(last.getAction(), last.getAction().startsWith(prefix));
        String status = last.getStringExtra(EXTRA + "STATUS");
        // An action ending in PLAYLIST_NOT_LOADED with STATUS NOT_FOUND gives "PLAYLIST_NOT_LOADED
        // NOT_FOUND"; with no STATUS extra only "PLAYLIST_SAVED" remains.
        return last.getAction().substring(prefix.length()) + (status == null ? "" : " " + status);
    }

    @Test
    public void expandsSavesAndLoadsBackTheSamePlaylist() throws Exception {
        String id = "Audio" + screen + "/playlist_468318_503402_" + screen;
        // The shell carries only metadata; EXPAND fills in its tracks from the four resource
        // arrays.
        Playlist shell = new PlaylistBuilder(app).setId(id).setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SHUFFLE).setRepeatMode(RepeatMode.ALL_TRACKS).setOwner("owner").build();
        call("setCurrentPlaylist", Playlist.class, shell);
        // With SAVE_AFTER_EXPANDING one intent sends two broadcasts, expanded then saved, which is
        // why the expanded one is second to last.
        run(intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", array("files")).putExtra(EXTRA + "TITLES_RES_ID", array("titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions")).putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("types"))
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 2).getAction().endsWith(".broadcast.PLAYLIST_EXPANDED"));
        assertEquals("PLAYLIST_SAVED", lastBroadcast());
        assertEquals(PlaylistStatus.SAVED, status());
        Playlist expanded = (Playlist) call("getCurrentPlaylist", null, null);
        Resources res = app.getResources();
        // Expansion yields one item per entry in the files array for these screens.
        assertEquals(res.getStringArray(array("files")).length, expanded.size());
        assertEquals(res.getStringArray(array("titles"))[1], expanded.getItem(1).getTitle());
        assertEquals(id, expanded.getFolder());
        assertEquals("owner", expanded.getOwner());

        // This changes the object the manager holds, and the later load expects index 2 and
        // ONE_TRACK, so SAVE writes the manager's in-memory playlist.
        expanded.setCurrentIndex(2);
        expanded.setRepeatMode(RepeatMode.ONE_TRACK);
        run(intent("SAVE"));
        assertEquals("PLAYLIST_SAVED", lastBroadcast());

        // Clearing the in-memory playlist makes LOAD rebuild it from the file.
        call("setCurrentPlaylist", Playlist.class, null);
        run(intent("LOAD"));
        assertEquals("PLAYLIST_LOADED", lastBroadcast());
        // A load leaves the status FRESH, where the save had left it SAVED.
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = (Playlist) call("getCurrentPlaylist", null, null);
        assertEquals(id, loaded.getId());
        assertEquals(id, loaded.getFolder());
        assertEquals(PlaylistSource.AUTOMATIC, loaded.getSource());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
        assertEquals("owner", loaded.getOwner());
        assertEquals(2, loaded.getCurrentIndex());
        // Both content and order must match, so loading in SHUFFLE mode keeps the saved order.
        assertTrue(loaded.hasSameOrder(expanded) && loaded.isSameAs(expanded));
    }

    @Test
    public void loadReportsMissingStaleAndCancelled() throws Exception {
        // deleteFile just returns false when the file is absent; either way the first LOAD finds
        // nothing.
        app.deleteFile(file);
        call("setCurrentPlaylist", Playlist.class, null);
        run(intent("LOAD"));
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", lastBroadcast());
        // a file that holds no saved playlist fails the load, and the manager is no longer loading
        try (FileOutputStream out = app.openFileOutput(file, 0)) {
            // "{}" parses as JSON but holds no playlist.
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        run(intent("LOAD"));
        assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", lastBroadcast());
        assertEquals(PlaylistStatus.ERROR_LOADING, status());

        Playlist old = new PlaylistBuilder("p", "p").build();
        // The age is 2 × 86,400,000 = 172,800,000 ms; a LOAD without MAX_AGE_MILLISECS rejects it
        // as STALE.
        old.timestamp = System.currentTimeMillis() - 2 * 86400000L;
        new PlaylistFile(old).write(app, file);
        run(intent("LOAD"));
        assertEquals("PLAYLIST_NOT_LOADED STALE", lastBroadcast());
        // A stale file leaves the current playlist null.
        assertNull(call("getCurrentPlaylist", null, null));
        // 3 × 86,400,000 = 259,200,000 ms exceeds the file's age, so the same file loads.
        run(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 3 * 86400000L));
        assertEquals("PLAYLIST_LOADED", lastBroadcast());
        // a max age of 0 turns the age check off
        call("setCurrentPlaylist", Playlist.class, null);
        run(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
        assertEquals("PLAYLIST_LOADED", lastBroadcast());
        assertEquals(PlaylistStatus.FRESH, status());

        // CANCEL acts in onStartCommand, while an earlier intent may still be handled
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(manager, intent("LOAD")).create();
        // Calling onStartCommand directly, before handleIntent, sets the cancel before the queued
        // LOAD runs.
        controller.get().onStartCommand(intent("CANCEL"), 0, 1);
        controller.handleIntent();
        assertEquals("ERROR CANCELLED_LOADING", lastBroadcast());
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
    }

    @Test
    public void expandAfterCancelReportsCancelledOnce() throws Exception {
        call("setCurrentPlaylist", Playlist.class, new PlaylistBuilder("p", "p").build());
        IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(manager, intent("EXPAND")).create();
        controller.get().onStartCommand(intent("CANCEL"), 0, 1);
        // The count is taken before handling to prove the cancelled expansion sends exactly one
        // broadcast.
        int sent = shadowOf(app).getBroadcastIntents().size();
        controller.handleIntent();
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("ERROR CANCELLED_EXPANDING", lastBroadcast());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }
}
