/*
 * Robolectric tests that drive the Audio62673 screen through AppHost and check what each action
 * leaves behind. Each test starts from the activity launched in launch() and acts through list
 * rows, context menu entries, option menu items and transport buttons. It then checks the
 * activity's views and playlist, the bound AudioService's state, the kept preferences, toasts and
 * started intents. contextItem builds on contextMenu: it finds an entry's index by its title,
 * clicks it in the latest alert dialog and settles. loadPlaylist sets the manager's current
 * playlist and sends its loaded broadcast. Tests that use a local HttpServer stop it in a finally
 * block.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio62673 started from its launcher entry, with AudioService bound and every started service
 * delivered by AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio62673Test {

    private AppHost host;
    private ActivityController<Audio62673> controller;
    private Audio62673 activity;

    @Before
    public void launch() {
        // External storage is mounted before launch because the set-as-sound context entries
        // refuse with a toast when it is not, as setAsRingtoneRefusals shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As in SetRingtoneServiceTest: the resolver only records MediaStore inserts.
        ShadowContentResolver.registerProviderInternal("media", null);
        host = new AppHost();
        // The controller is kept so tests can pause, stop, restart and recreate the screen; after
        // a recreate or relaunch the activity field is reassigned, and the helpers below read that
        // field each time.
        controller = host.launch(Audio62673.class);
        activity = controller.get();
    }

    private ListView list() {
        return activity.getListView();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        AppHost.menu(activity).performIdentifierAction(id, 0);
        host.settle();
    }

    /** Opens the row's context menu and returns its entries' titles. */
    private List<String> contextMenu(int row) {
        // The context menu shows up as an alert dialog, so its entries are read from that dialog's
        // list adapter; showContextMenuForChild returns false when no menu is shown, which fails
        // the test here.
        assertTrue(list().showContextMenuForChild(list().getChildAt(row)));
        ListAdapter entries = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(entries.getItem(i).toString());
        }
        return titles;
    }

    private void contextItem(int row, int title) {
        // Entries are found by title rather than by position because some are left out (the
        // ringtone entry on a device without a phone), which shifts the later positions; a missing
        // title gives -1 and fails the assertion instead of clicking a wrong entry.
        int entry = contextMenu(row).indexOf(activity.getString(title));
        assertTrue(entry >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        host.settle();
    }

    private Intent sharedIntent() {
        // getNextStartedActivity consumes the intent it returns, so each call checks the next
        // started activity only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent;
    }

    @Test
    public void listsThePlaylistAndMarksTheCurrentTrack() {
        // The shipped playlist has three tracks, and each row shows a title above a description.
        assertEquals(3, list().getAdapter().getCount());
        View row = list().getChildAt(1);
        assertEquals("Mid Bell", AppHost.drawnTitle(list(), 1));
        assertEquals("Mid Bell, a short bundled tone", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        host.tapRow(activity, 1);
        // The row is fetched again after the tap because the list redraws its rows to mark the
        // current track in bold.
        TextView title = (TextView) list().getChildAt(1).findViewById(android.R.id.text1);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
    }

    @Test
    public void playsATappedRow() {
        host.tapRow(activity, 1);
        AudioService service = host.audioService();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(service.getNowPlayingText(), text(R.id.track_title));
        assertTrue(text(R.id.track_title).contains("Mid Bell"));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        // The seek bar works in whole seconds: a 5 second track gives a max of 5 and a total time
        // of "0:05".
        assertEquals(5, seekBar.getMax());
        assertEquals("0:05", text(R.id.time_total));
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

        // 2500 ms of playback shows as progress 2 and "0:02", so partial seconds are dropped.
        host.advance(2500);
        assertEquals(2, seekBar.getProgress());
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void transportButtonsStopSeekAndAdvance() {
        host.tapRow(activity, 0);
        AudioService service = host.audioService();
        host.click(activity, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        host.click(activity, R.id.play);
        assertEquals(PlayerState.Playing, service.getState());

        host.click(activity, R.id.next);
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertTrue(text(R.id.track_title).contains("Mid Bell"));
        host.click(activity, R.id.prev);
        assertEquals(0, activity.playlist.getCurrentIndex());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would call it; progress 3
        // moves the service to second 3.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3, true);
        host.settle();
        assertEquals(3, service.getPosition());
        assertEquals("0:03", text(R.id.time_current));

        // The track ends two seconds later and the next one starts (repeat off, in order).
        host.advance(2500);
        // From second 3 of the 5 second first track, 2.5 s passes its end, so index 0 moves on to
        // 1.
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(text(R.id.track_title).contains("Mid Bell"));

        menu(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void repeatBoxCyclesAndModesAreKept() {
        // The modes are kept in this preferences file under REPEAT_MODE and PLAYLIST_MODE, stored
        // as the enum names.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
        // Starting from OFF, three clicks on the repeat box go ONE_TRACK, ALL_TRACKS and back to
        // OFF; the first click also reaches the playlist, the service and a toast.
        host.click(activity, R.id.indicator_repeat_box);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
        assertEquals(RepeatMode.ONE_TRACK, host.audioService().getRepeatMode());
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        host.click(activity, R.id.indicator_repeat_box);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        host.click(activity, R.id.indicator_repeat_box);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));

        String firstDrawn = AppHost.drawnTitle(list(), 0);
        // The first title drawn before shuffling is handed to the row check so it can compare the
        // redrawn rows against the shuffled order.
        host.click(activity, R.id.indicator_shuffle_box);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        host.assertDrawnRowsFollowShuffle(activity, firstDrawn);
        menu(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        menu(R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));

        // A new screen reads the kept modes, and the repeat mode holds a track at its end.
        controller.pause().stop().destroy();
        // A fresh launch through host, not a recreate, carries no saved instance state, so the
        // ONE_TRACK mode here can only come from the preferences.
        activity = host.launch(Audio62673.class).get();
        assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
        host.tapRow(activity, 0);
        // 5500 ms passes the end of the 5 second track; with ONE_TRACK the same index 0 plays
        // again.
        host.advance(5500);
        assertEquals(0, host.audioService().getPlaylist().getCurrentIndex());
        assertEquals(PlayerState.Playing, host.audioService().getState());
    }

    @Test
    public void trackInfoOfAnAssetTrack() throws Exception {
        contextItem(0, R.string.audio_context_menu_track_info);
        // The dialog's fields are filled after the click returns, so the test waits on
        // showingTrackInfo before reading them.
        host.await(() -> activity.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Low Bell", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Low Bell, a short bundled tone", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        // pendingItem is expected to be null once the info dialog is up.
        assertNull(activity.pendingItem);
    }

    @Test
    public void setAsRingtoneAndShareARow() {
        contextItem(1, R.string.audio_context_menu_ringtone);
        // A non-null default URI shows the service set the ringtone; the media provider registered
        // in launch() only records the insert.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        contextItem(2, R.string.audio_context_menu_alarm_sound);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        contextItem(1, R.string.audio_context_menu_share);
        // Share sends "Listening to " followed by the row's title.
        assertEquals("Listening to Mid Bell", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsRingtoneRefusals() {
        // Without external storage nothing is sent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        contextItem(0, R.string.audio_context_menu_notification_sound);
        assertEquals("Cannot set notification sound: no external storage", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // A device without a phone offers no ringtone entry.
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone type is changed after launch, and the next menu opened already leaves the
        // ringtone entry out, so the entries are chosen each time the menu opens.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        List<String> items = contextMenu(0);
        assertFalse(items.contains(activity.getString(R.string.audio_context_menu_ringtone)));
        assertTrue(items.contains(activity.getString(R.string.audio_context_menu_alarm_sound)));
        // The menu is dismissed so the next step opens its own dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A live stream is refused.
        loadStreamPlaylist("http://localhost:1/;stream.mp3");
        // The stream URL points at a port where nothing is served; the refusal comes from the
        // track's stream type alone, so no download is needed.
        contextItem(0, R.string.audio_context_menu_alarm_sound);
        assertEquals("A live stream cannot be set as alarm sound", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsShoutcastStatus() throws Exception {
        // The stream's status page is served as /7.html on the stream's host and port. From the
        // comma-separated body, the assertions read 128 as the bitrate and the last field, Live
        // Song, as the song title.
        HttpServer server = AppHost.serve("/7.html", "text/html", "<html><body>12,1,40,100,9,128,Live Song</body></html>", null);
        try {
            loadStreamPlaylist("http://localhost:" + server.getAddress().getPort() + "/;stream.mp3");
            contextItem(0, R.string.audio_context_menu_track_info);
            host.await(() -> activity.showingTrackInfo);
        } finally {
            // The server is stopped in finally, whether or not the lookup finished; the dialog's
            // text is read after that.
            server.stop(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, title.startsWith("Radio") && title.endsWith("Live Song"));
        String shoutcast = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(shoutcast, shoutcast.startsWith(activity.getString(R.string.metadata_status_online)));
        assertTrue(shoutcast, shoutcast.contains(activity.getString(R.string.metadata_bitrate, 128)));
    }

    // Groups 11-19 are never put in the menu; without the cache service their handlers fall back
    // to AudioCacheService intents.
    @Test
    public void cacheHandlersFallBackToServiceIntents() throws Exception {
        // AsyncTasks run inline on the calling thread, so each cache action finishes before
        // contextGroup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Any body works here; 2000 spaces stand in as the downloaded audio file.
        HttpServer server = AppHost.serve("/tone.wav", "audio/wav", " ".repeat(2000), null);
        try {
            loadPlaylist("http://localhost:" + server.getAddress().getPort() + "/tone.wav", "url");
            // Group 11 ends in a DOWNLOADED cache broadcast and group 19 in DELETED.
            assertTrue(host.contextGroup(activity, 11, 0));
            assertTrue(host.cacheBroadcasts().contains("DOWNLOADED"));
            assertTrue(host.contextGroup(activity, 19, 0));
            assertTrue(host.cacheBroadcasts().contains("DELETED"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shareAndGoToCurrentTrack() throws Exception {
        menu(R.id.goto_current_track);
        // Before any row is played there is no current track, so a toast is all Go to current
        // track does.
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        menu(R.id.share);
        // With nothing playing, the share text uses the theme's title.
        assertEquals("Listening to " + ThemeUtils.getTitle(activity, activity.themeId), sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

        host.tapRow(activity, 2);
        menu(R.id.share);
        assertEquals("Listening to " + host.audioService().getNowPlayingText(), sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

        // The action bar's provider gets the share intent when the menu is built.
        activity.supportInvalidateOptionsMenu();
        host.settle();
        assertTrue(AppHost.menu(activity).findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        // ActivityChooserModel is reached by reflection and looked up by its history file name;
        // its intent is the one the share provider was given when the menu was built.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
                ReflectionHelpers.ClassParameter.from(Context.class, activity),
                ReflectionHelpers.ClassParameter.from(String.class, "share_history.xml"));
        Intent intent = ReflectionHelpers.callInstanceMethod(model, "getIntent");
        assertEquals("Listening to " + host.audioService().getNowPlayingText(), intent.getStringExtra(Intent.EXTRA_TEXT));

        // A paused track still counts as current: Go to current track selects row 2 and shows no
        // toast.
        host.click(activity, R.id.pause);
        ShadowToast.reset();
        menu(R.id.goto_current_track);
        assertEquals(2, activity.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void expandableListExpandsSavesAndReloads() {
        // The shipped arrays are not expandable; the screen is put on its expandable path.
        ReflectionHelpers.setField(activity, "playlistExpandable", true);
        ReflectionHelpers.setField(activity, "needRefreshAction", true);
        activity.supportInvalidateOptionsMenu();
        host.settle();
        Playlist built = activity.playlist;

        AppHost.menu(activity).performIdentifierAction(R.id.refresh, 0);
        // While the refresh runs, the refresh item shows an action view as a spinner; it is
        // removed once the work settles.
        assertNotNull(AppHost.menu(activity).findItem(R.id.refresh).getActionView());
        host.settle();
        assertNull(AppHost.menu(activity).findItem(R.id.refresh).getActionView());
        // Expansion replaces the playlist object, still with the same three rows, and marks the
        // manager status SAVED.
        assertTrue(activity.playlist != built);
        assertEquals(3, list().getAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio62673_PlaylistManager.readStatus(activity));

        // A restart reloads the saved copy.
        Playlist expanded = activity.playlist;
        // A stop and restart reloads the playlist from the saved copy as a new object whose first
        // row is still Low Bell.
        controller.stop();
        host.settle();
        controller.restart();
        host.settle();
        assertTrue(activity.playlist != expanded);
        assertEquals("Low Bell", ((AudioItem) list().getAdapter().getItem(0)).getTitle());

        // Without a saved copy it expands again.
        assertTrue(new File(activity.getFilesDir(), "Audio62673_playlist.json").delete());
        controller.stop();
        host.settle();
        controller.restart();
        host.settle();
        assertEquals(3, list().getAdapter().getCount());
        assertTrue(new File(activity.getFilesDir(), "Audio62673_playlist.json").exists());
    }

    @Test
    public void aboutFromTheMenu() {
        menu(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Diniya 16", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void stateKeptThroughRecreationAndRestart() throws Exception {
        host.tapRow(activity, 1);
        contextItem(1, R.string.audio_context_menu_track_info);
        host.await(() -> activity.showingTrackInfo);
        String title = text(R.id.track_title);

        // recreate builds a new activity instance on the same controller; the title and the
        // showingTrackInfo flag come back through the saved state.
        activity = controller.recreate().get();
        host.settle();
        assertEquals(title, text(R.id.track_title));
        assertTrue(activity.showingTrackInfo);
        // Robolectric's showDialog keeps dialogs out of the saved state, so dialog 2 is shown
        // again here as Android restores it; it is filled from the restored fields.
        activity.showDialog(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Mid Bell", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Mid Bell, a short bundled tone", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        // Cancelling the info dialog clears showingTrackInfo.
        dialog.cancel();
        host.settle();
        assertFalse(activity.showingTrackInfo);

        // After a stop and restart the screen is bound to the service again and shows the playing
        // state of track 1.
        controller.stop();
        host.settle();
        controller.restart();
        host.settle();
        assertTrue(activity.serviceBound);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(1, activity.playlist.getCurrentIndex());
    }

    // Recreated while an asset's track info is looked up and the manager still loads the
    // playlist, the restored progress dialog looks the track up again.
    @Test
    public void recreatedWhileTrackInfoIsLookedUpAndThePlaylistLoads() throws Exception {
        // An executor that drops every task keeps the lookup from running, and LOADING in the
        // manager's preferences makes the new screen see a playlist still loading, so it starts
        // with a null playlist.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        contextItem(1, R.string.audio_context_menu_track_info);
        activity.getSharedPreferences("com.galvelio.diniya16.Audio62673.PlaylistManager", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "LOADING").commit();
        // From here tasks run inline, so the lookup started by the restored progress dialog
        // finishes within the await below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = controller.recreate().get();
        assertNull(activity.playlist);
        // Robolectric keeps dialogs out of the saved state: dialog 3 is shown again as Android restores it.
        activity.showDialog(3);
        host.await(() -> activity.showingTrackInfo);
        // The title is Mid Bell, the row clicked before recreation, which shows the item came
        // through the recreation while the playlist was still loading.
        assertEquals("Mid Bell", activity.trackInfoTitle);
    }

    private void loadStreamPlaylist(String url) {
        loadPlaylist(url, "stream");
    }

    /** Hands the screen a one-track playlist of that type, as the playlist manager does. */
    private void loadPlaylist(String url, String type) {
        // The four arrays are parallel, one entry per track: URL, title, description and type; the
        // type decides whether the track counts as a stream.
        Audio62673_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Audio62673/radio", "Radio")
                .withTracks(new String[] {url}, new String[] {"Radio"}, new String[] {"One track"}, new String[] {type}).build());
        // This broadcast tells the screen the manager's current playlist is ready, and the next
        // line checks that the screen took it up.
        activity.sendBroadcast(new Intent("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        host.settle();
        assertEquals("Radio", ((AudioItem) list().getAdapter().getItem(0)).getTitle());
    }
}
