/*
 * Drives the Audio69386 screen under Robolectric through AppHost, one test per feature. Features
 * covered include listing, playback and transport, repeat and shuffle modes, track info for assets
 * and live streams, ringtone and share entries, cache handlers, refresh and lifecycle restoration.
 * Each test begins from a freshly launched activity with external storage mounted. Tests that
 * start an HTTP server keep it in the server field, and stopServer shuts it down after the test
 * whatever the outcome. The helpers at the end build playlists, serve a status page, open Track
 * info and read views. The activity-bound helpers read the activity field, so tests that recreate
 * the screen reassign it.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio69386 started from its launcher entry with the real services (AppHost): one test per
 * thing the screen does, then the branches those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio69386Test {

    /**
     * Asset folder of the shipped playlist. contextMenuShowsTrackInfo opens track1.wav from it to
     * register tags against exactly the file the screen reads.
     */
    private static final String FOLDER = "Audio69386/playlist_468318_503402_69386/";

    private AppHost host;
    private ActivityController<Audio69386> controller;
    private Audio69386 activity;
    /**
     * Holds whichever HTTP server the current test started. It stays null when no server is
     * needed.
     */
    private HttpServer server;

    @Before
    public void launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new AppHost();
        controller = host.launch(Audio69386.class);
        activity = controller.get();
    }

    @After
    public void stopServer() {
        // Only some tests start a server, hence the null check before stopping it.
        if (server != null)
            server.stop(0);
    }

    // The shipped playlist is listed, title and description per row.
    @Test
    public void listsItsPlaylist() {
        // Three shipped rows. Row 2 is built through the adapter with its title and description.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Sharp Note", text(row(2), android.R.id.text1));
        assertEquals("Sharp Note, a short bundled tone", text(row(2), android.R.id.text2));
    }

    // A tapped row plays through AudioService; title, bar, times, pause button, marked row.
    @Test
    public void playsATappedRow() {
        host.tapRow(activity, 1);
        assertTrue(host.audioService().isPlaying());
        // Besides the service playing, the screen must report that it plays this playlist.
        assertTrue(activity.isPlayingThisPlaylist());
        assertEquals("Clear Note", text(R.id.track_title));
        // The bar's max is TRACK_MILLIS / 1000 with integer division, matching the 0:05 total.
        assertEquals(AppHost.TRACK_MILLIS / 1000, seekBar().getMax());
        assertEquals("0:05", text(R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        // The playing row's title is bold. Child 1 is position 1 while the list is at its top.
        assertEquals(Typeface.BOLD, ((TextView) list().getChildAt(1).findViewById(android.R.id.text1)).getTypeface().getStyle());
    }

    // Pause (the time blinks), play, next, previous, seeking by the bar, Stop in the menu.
    @Test
    public void transportButtonsSeekAndStop() {
        host.tapRow(activity, 0);
        host.click(activity, R.id.pause);
        assertEquals(PlayerState.Paused, host.audioService().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        host.advance(500);
        // 500 ms after pause, the current time is in its hidden phase.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        host.click(activity, R.id.play);
        assertEquals(PlayerState.Playing, host.audioService().getState());
        // Checked right after play without any advance, so play must show the time at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        host.click(activity, R.id.next);
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertEquals("Clear Note", text(R.id.track_title));
        host.click(activity, R.id.prev);
        assertEquals(0, activity.playlist.getCurrentIndex());
        // The seek listener is called as a user drag would call it. settle() lets the seek reach
        // the service before position 3 and 0:03 are read.
        shadowOf(seekBar()).getOnSeekBarChangeListener().onProgressChanged(seekBar(), 3, true);
        host.settle();
        assertEquals(3, host.audioService().getPosition());
        assertEquals("0:03", text(R.id.time_current));
        // Stop is fired through the menu by id, and the state becomes Stopped with play showing.
        AppHost.menu(activity).performIdentifierAction(R.id.stop, 0);
        host.settle();
        assertEquals(PlayerState.Stopped, host.audioService().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    // At the end of a track playback moves on, or repeats it with ONE_TRACK.
    @Test
    public void endOfTrackMovesOnByTheRepeatMode() {
        host.tapRow(activity, 0);
        // Half a second past the track length, track 0 has ended and repeat OFF moves on to row 1.
        host.advance(AppHost.TRACK_MILLIS + 500);
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertEquals("Clear Note", text(R.id.track_title));
        // One click sets ONE_TRACK, so the next end keeps row 1 playing.
        host.click(activity, R.id.indicator_repeat_box);
        host.advance(AppHost.TRACK_MILLIS + 500);
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertTrue(host.audioService().isPlaying());
    }

    // The indicator boxes and the option submenus set the modes and keep them.
    @Test
    public void shuffleAndRepeatAreKeptInPreferences() {
        // Row 0's drawn title before shuffling, compared with the rows drawn afterwards.
        String firstDrawn = AppHost.drawnTitle(list(), 0);
        host.click(activity, R.id.indicator_shuffle_box);
        assertEquals("SHUFFLE", prefs().getString("PLAYLIST_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        host.assertDrawnRowsFollowShuffle(activity, firstDrawn);
        AppHost.menu(activity).performIdentifierAction(R.id.repeat_mode_all, 0);
        assertEquals("ALL_TRACKS", prefs().getString("REPEAT_MODE", null));
        // The repeat submenu also updates the playlist's own mode, not only the preferences.
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        AppHost.menu(activity).performIdentifierAction(R.id.shuffle_mode_off, 0);
        assertEquals("SEQUENTIAL", prefs().getString("PLAYLIST_MODE", null));
        // onPrepareOptionsMenu is called by hand so the check marks are recomputed from the
        // current modes before repeat_mode_all is read.
        activity.onPrepareOptionsMenu(AppHost.menu(activity));
        assertTrue(AppHost.menu(activity).findItem(R.id.repeat_mode_all).isChecked());
    }

    // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back, with its icon.
    @Test
    public void repeatBoxCycles() {
        // Expected mode after each click from OFF. The third click returns to OFF.
        String[] modes = { "ONE_TRACK", "ALL_TRACKS", "OFF" };
        int[] icons = { R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
                R.drawable.ic_indicator_repeat_off };
        for (int i = 0; i < 3; i++) {
            host.click(activity, R.id.indicator_repeat_box);
            assertEquals(modes[i], prefs().getString("REPEAT_MODE", null));
            ImageView indicator = (ImageView) activity.findViewById(R.id.indicator_repeat);
            // The indicator's drawable must come from the resource for that mode.
            assertEquals(icons[i], shadowOf(indicator.getDrawable()).getCreatedFromResId());
        }
    }

    // Track info shows dialog 2 with the item's title, description and the asset's tags.
    @Test
    public void contextMenuShowsTrackInfo() throws Exception {
        AssetFileDescriptor afd = activity.getAssets().openFd(FOLDER + "track1.wav");
        // Tags are registered against a DataSource built from the same asset descriptor, offset
        // and length the screen will open.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        Dialog dialog = trackInfo(0);
        assertEquals("Calm Note", dialogText(dialog, R.id.title_text));
        assertEquals("Calm Note, a short bundled tone", dialogText(dialog, R.id.description_text));
        assertEquals("Artist", dialogText(dialog, R.id.artist_text));
        assertEquals("2016", dialogText(dialog, R.id.year_text));
        // No album tag was registered, so the album row is hidden. Artist and year, which were
        // registered, are shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        // With the dialog up, the pending item and the info task are both cleared.
        assertNull(activity.pendingTrackInfoItem);
        assertNull(activity.infoTask);
    }

    // A live stream's track info shows the Shoutcast status of its server.
    @Test
    public void liveStreamTrackInfoShowsShoutcastStatus() throws Exception {
        // A latch of zero is already open, so the status page is served at once.
        activity.playlist = playlistOf(serve(new CountDownLatch(0)), "stream");
        Dialog dialog = trackInfo(0);
        // The screen joins lines with the platform line separator, so the expected text is built
        // with it rather than a fixed newline.
        String ls = System.getProperty("line.separator");
        assertEquals("Radio" + ls + ls + "Song", dialogText(dialog, R.id.title_text));
        String status = dialogText(dialog, R.id.shoutcast_text);
        // Only the start and end of the status are checked: the online line, then 12 listeners
        // with 9 unique, and last the 128 kbps bitrate.
        assertTrue(status, status.startsWith(activity.getString(R.string.metadata_status_online) + ls
                + activity.getString(R.string.metadata_current_listeners, 12, 9)));
        assertTrue(status, status.endsWith(activity.getString(R.string.metadata_bitrate, 128)));
    }

    // An asset that can't be opened shows the item's own details; cancelling the wait drops the load.
    @Test
    public void trackInfoErrorAndCancelPaths() throws Exception {
        activity.playlist = playlistOf("missing.wav", "asset");
        Dialog dialog = trackInfo(0);
        // The asset cannot be opened, so the dialog falls back to the item's title and
        // description. It has no tags to show, and the artist row is hidden.
        assertEquals("Radio", dialogText(dialog, R.id.title_text));
        assertEquals("Radio, its description", dialogText(dialog, R.id.description_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        // Cancelling the shown dialog clears showingTrackInfo once settled.
        dialog.cancel();
        host.settle();
        assertFalse(activity.showingTrackInfo);

        // Kept shut so the stream lookup is still waiting when its dialog is cancelled. Once it is
        // released, the late reply must not bring the task or the item back.
        CountDownLatch release = new CountDownLatch(1);
        activity.playlist = playlistOf(serve(release), "stream");
        host.contextMenu(activity, 0, 0);
        // The task exists while the reply is held back. This proves the cancel below meets a
        // running lookup.
        assertNotNull(activity.infoTask);
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        release.countDown();
        assertNull(activity.infoTask);
        assertNull(activity.pendingTrackInfoItem);
    }

    // Set as ringtone reaches SetRingtoneService, which sets the default; Share sends the title.
    @Test
    public void contextMenuSetsRingtoneAndShares() {
        ShadowContentResolver.registerProviderInternal("media", null);
        // Row 0, entry 1 sets the ringtone through the service, after which the default ringtone
        // URI is non-null.
        host.contextMenu(activity, 0, 1);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // Entry 4 is Share, here on row 2, so the text carries Sharp Note.
        host.contextMenu(activity, 2, 4);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.listening_to, "Sharp Note"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The refusals of Set as ringtone: no external storage, no phone, a live stream.
    @Test
    public void setAsRingtoneRefusals() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Entry 3 is the alarm sound. With storage removed, the refusal names alarm_sound in its
        // message.
        host.contextMenu(activity, 0, 3);
        assertEquals(activity.getString(R.string.unable_to_set_no_external_storage,
                activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The menu is opened while a phone is present, then the phone type is cleared. The click
        // at entry 1 then hits the ringtone refusal.
        list().showContextMenuForChild(list().getChildAt(0));
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        list().showContextMenuForChild(list().getChildAt(0));
        // Reopened without a phone, the menu has four entries: one fewer than with a phone, since
        // Share sits at index 4 there.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        // The playlist is swapped while this menu is open. Position 1, now the notification entry,
        // therefore refuses a live stream.
        activity.playlist = playlistOf("http://localhost/live", "stream");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    // Groups 11-19 are never put in the menu; without a bound cache service they fall back to intents.
    @Test
    public void cacheHandlersFallBackToServiceIntents() throws Exception {
        // Tasks run inline, so the download and delete finish before the broadcasts are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A 2000-byte body is served as audio/wav for the url-type track to fetch.
        server = AppHost.serve("/tone.wav", "audio/wav", " ".repeat(2000), null);
        activity.playlist = playlistOf("http://localhost:" + server.getAddress().getPort() + "/tone.wav", "url");
        // contextGroup hands group 11, entry 0, straight to the handler because the menu never
        // holds that group. True means the item was handled.
        assertTrue(host.contextGroup(activity, 11, 0));
        assertTrue(host.cacheBroadcasts().contains("DOWNLOADED"));
        // Group 19, entry 0, deletes the cached copy and sends a DELETED broadcast.
        assertTrue(host.contextGroup(activity, 19, 0));
        assertTrue(host.cacheBroadcasts().contains("DELETED"));
    }

    // Share in the action bar and the menu, and Go to current track.
    @Test
    public void sharesAndGoesToCurrentTrack() {
        AppHost.menu(activity).performIdentifierAction(R.id.goto_current_track, 0);
        // Nothing has played yet, so Go to current track only toasts.
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // Share in the action bar is a ShareActionProvider. The menu entry still starts a send
        // with row 1's title.
        assertTrue(AppHost.menu(activity).findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        host.tapRow(activity, 1);
        AppHost.menu(activity).performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.listening_to, "Clear Note"), share.getStringExtra(Intent.EXTRA_TEXT));
        host.tapRow(activity, 2);
        host.click(activity, R.id.pause);
        // Toasts are cleared so the count covers only the second jump. A paused track is still
        // current, so row 2 is selected without a toast.
        ShadowToast.reset();
        AppHost.menu(activity).performIdentifierAction(R.id.goto_current_track, 0);
        assertEquals(2, activity.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // Refresh expands through the manager with the spinner and saves; a restart reloads the copy.
    @Test
    public void refreshExpandsSavesAndReloads() {
        ReflectionHelpers.setField(activity, "refreshAction", true);
        // With both flags set, rebuilding the menu and settling makes the refresh item available
        // to fire.
        ReflectionHelpers.setField(activity, "playlistExpandable", true);
        activity.invalidateOptionsMenu();
        host.settle();
        Playlist shipped = activity.playlist;
        AppHost.menu(activity).performIdentifierAction(R.id.refresh, 0);
        // The spinner is the refresh item's action view while the refresh runs. It is removed
        // after settle.
        assertNotNull(AppHost.menu(activity).findItem(R.id.refresh).getActionView());
        host.settle();
        assertNull(AppHost.menu(activity).findItem(R.id.refresh).getActionView());
        assertNotSame(shipped, activity.playlist);
        assertEquals(3, list().getAdapter().getCount());
        // The refreshed playlist is saved to Audio69386_playlist.json, and the manager's status
        // reads SAVED.
        assertTrue(new File(activity.getFilesDir(), "Audio69386_playlist.json").exists());
        assertEquals(PlaylistStatus.SAVED, Audio69386_PlaylistManager.readStatus(activity));
        Playlist expanded = activity.playlist;
        controller.stop();
        host.settle();
        // Stop then restart reloads the saved copy: a new instance equal by isSameAs.
        controller.restart();
        host.settle();
        assertNotSame(expanded, activity.playlist);
        assertTrue(expanded.isSameAs(activity.playlist));
        // The reloaded first row again reads Calm Note, so the order survives the save and reload.
        assertEquals("Calm Note", text(row(0), android.R.id.text1));
    }

    // About from the menu.
    @Test
    public void aboutFromTheMenu() {
        AppHost.menu(activity).performIdentifierAction(R.id.about, 0);
        // The About title is about_dialog_title filled with app_name.
        assertEquals(activity.getString(R.string.about_dialog_title, activity.getString(R.string.app_name)),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    // Recreation keeps the title, the open info dialog and the playing list; so does a restart.
    @Test
    public void keepsItsStateThroughRecreationAndRestart() throws Exception {
        host.tapRow(activity, 2);
        // Row 2 is playing and its info dialog is open before recreation.
        trackInfo(2);
        controller.recreate();
        host.settle();
        // The controller supplies the new instance, and the field must follow it.
        activity = controller.get();
        assertEquals("Sharp Note", text(R.id.track_title));
        assertTrue(activity.showingTrackInfo);
        assertEquals("Sharp Note", activity.trackInfoTitle);
        assertTrue(activity.isPlayingThisPlaylist());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        // A plain stop and restart, without recreation, must leave the same instance bound,
        // playing this playlist and showing pause.
        controller.stop();
        controller.restart();
        host.settle();
        assertTrue(activity.serviceBound);
        assertTrue(activity.isPlayingThisPlaylist());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    // Recreated while an asset's track info is looked up and the manager still loads the
    // playlist, the restored progress dialog looks the track up again.
    @Test
    public void recreatedWhileTrackInfoIsLookedUpAndThePlaylistLoads() throws Exception {
        // A no-op executor keeps the Track info task from running, so the lookup is still pending
        // at recreation.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        host.contextMenu(activity, 2, 0);
        // LOADING in the manager's preferences makes the recreated screen wait for its playlist,
        // so playlist stays null.
        activity.getSharedPreferences("com.galvelio.diniya16.Audio69386.PlaylistManager", 0).edit()
                .putString("STATUS", "LOADING").commit();
        // Tasks run inline from here, so the repeated lookup ends without waiting on another
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = controller.recreate().get();
        assertNull(activity.playlist);
        // Robolectric keeps dialogs out of the saved state: dialog 3 is shown again as Android restores it.
        activity.showDialog(3);
        host.await(() -> activity.showingTrackInfo);
        // The restored dialog looks up row 2 again and gets its title, even with no playlist
        // loaded yet.
        assertEquals("Sharp Note", activity.trackInfoTitle);
    }

    /**
     * One-track playlist titled Radio, with the given URI and type. The type decides how the
     * screen treats it: asset, stream or url.
     */
    private static Playlist playlistOf(String uri, String type) {
        return new PlaylistBuilder("Audio69386/test", "test").withTracks(new String[] { uri }, new String[] { "Radio" },
                new String[] { "Radio, its description" }, new String[] { type }).build();
    }

    /** Serves a Shoutcast status page on localhost once release opens; returns the stream URL. */
    private String serve(CountDownLatch release) throws Exception {
        // The reply waits on release when a latch is given. Its values reappear as 12 listeners, 9
        // unique and 128 kbps in the status.
        server = AppHost.serve("/7.html", "text/html", "<html><body>12,1,40,100,9,128,Song</body></html>", release);
        // The stream URL points at the same server, so the status lookup finds /7.html there.
        return "http://localhost:" + server.getAddress().getPort() + "/;stream";
    }

    /** Opens Track info on a row and waits (bounded) for the load to show dialog 2. */
    private Dialog trackInfo(int position) throws InterruptedException {
        // Entry 0 of the row's context menu is Track info. The assert after await reports a clear
        // failure if the dialog never showed.
        host.contextMenu(activity, position, 0);
        host.await(() -> activity.showingTrackInfo);
        assertTrue(activity.showingTrackInfo);
        return ShadowDialog.getLatestDialog();
    }

    private ListView list() {
        return activity.getListView();
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter, independent of which rows are laid out.
        return list().getAdapter().getView(position, null, list());
    }

    private SeekBar seekBar() {
        return (SeekBar) activity.findViewById(R.id.seekbar);
    }

    private SharedPreferences prefs() {
        // The modes are stored in preferences named after AudioActivity, the same name
        // Audio69385Test reads.
        return activity.getSharedPreferences("com.galvelio.diniya16.AudioActivity", 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
