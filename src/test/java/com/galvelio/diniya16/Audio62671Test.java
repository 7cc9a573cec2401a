/*
 * Exercises Audio62671 end to end under Robolectric: each test starts from the screen AppHost
 * launches with external storage mounted, drives it with taps, clicks, menu actions and
 * context-menu entries, and checks the views, the AudioService state, the shared preferences and
 * the intents sent. host.settle or host.advance follows each action whose effects go through the
 * main looper or started services, and host.await polls for work that reports from a background
 * thread, such as track-info lookups. The private helpers at the end read views and build menu
 * items for calling onContextItemSelected directly.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio62671 started from its launcher entry with the real services (AppHost), one test per
 * thing the screen does, then the branches those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio62671Test {

    private AppHost host;
    private ActivityController<Audio62671> controller;
    private Audio62671 activity;

    @Before
    public void launch() {
        // Storage is mounted before launch so every test starts with it available;
        // setAsRingtoneRefusals removes it itself to reach its refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new AppHost();
        controller = host.launch(Audio62671.class);
        activity = controller.get();
    }

    // The list shows the shipped playlist, title and description per row.
    @Test
    public void listsItsPlaylist() {
        // The shipped playlist has three rows, so position 2 is the last one.
        assertEquals(3, list().getAdapter().getCount());
        // row builds the view from the adapter instead of reading a drawn child, so the check does
        // not depend on layout.
        View row = row(2);
        assertEquals("Evening Tone", text(row, android.R.id.text1));
        assertEquals("Evening Tone, a short bundled tone", text(row, android.R.id.text2));
    }

    // A tapped row plays; title, seek bar, times and pause button follow; the row is marked.
    @Test
    public void playsATappedRow() {
        host.tapRow(activity, 1);
        assertTrue(host.audioService().isPlaying());
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertEquals(host.audioService().getNowPlayingText(), text(R.id.track_title));
        // The seek bar counts seconds: TRACK_MILLIS 5000 divided by 1000 gives a max of 5, which
        // the total-time label shows as "0:05".
        assertEquals(AppHost.TRACK_MILLIS / 1000, seekBar().getMax());
        assertEquals("0:05", text(R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        // The playing row is marked by a bold title on the drawn child at its position.
        assertEquals(Typeface.BOLD, ((TextView) list().getChildAt(1).findViewById(android.R.id.text1)).getTypeface().getStyle());
    }

    // Pause (the time blinks), play, next, previous, Stop from the menu, and seeking by the bar.
    @Test
    public void transportButtonsStopAndSeek() {
        host.tapRow(activity, 0);
        host.click(activity, R.id.pause);
        assertEquals(PlayerState.Paused, host.audioService().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // Advancing 500 ms of looper time runs the pending blink callback while paused, which here
        // leaves the current-time label INVISIBLE.
        host.advance(500);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        host.click(activity, R.id.play);
        assertEquals(PlayerState.Playing, host.audioService().getState());
        // Resuming leaves the current-time label visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        host.click(activity, R.id.next);
        assertEquals(1, activity.playlist.getCurrentIndex());
        host.click(activity, R.id.prev);
        assertEquals(0, activity.playlist.getCurrentIndex());
        // The listener is called directly with fromUser true, as a drag would call it; progress 3
        // is in seconds, so the service reports position 3 and the label reads "0:03".
        shadowOf(seekBar()).getOnSeekBarChangeListener().onProgressChanged(seekBar(), 3, true);
        host.settle();
        assertEquals(3, host.audioService().getPosition());
        assertEquals("0:03", text(R.id.time_current));
        shadowOf(activity).clickMenuItem(R.id.stop);
        host.settle();
        assertEquals(PlayerState.Stopped, host.audioService().getState());
    }

    // At the end of a track playback moves on by the repeat mode.
    @Test
    public void endOfTrackMovesOnByTheRepeatMode() {
        host.tapRow(activity, 0);
        // One track length plus 500 ms lets the end of the track be handled: with the default
        // repeat mode playback moves from row 0 to row 1.
        host.advance(AppHost.TRACK_MILLIS + 500);
        assertEquals(1, activity.playlist.getCurrentIndex());
        // One click on the repeat box sets ONE_TRACK (see repeatBoxCycles), so the next track end
        // replays row 1 and playback goes on.
        host.click(activity, R.id.indicator_repeat_box);
        host.advance(AppHost.TRACK_MILLIS + 500);
        assertEquals(1, activity.playlist.getCurrentIndex());
        assertTrue(host.audioService().isPlaying());
    }

    // The indicator boxes and the option submenus set the modes and keep them.
    @Test
    public void shuffleAndRepeatAreKeptInPreferences() {
        // The first drawn title is kept before shuffling so assertDrawnRowsFollowShuffle can
        // toggle until the order visibly changes, then compare every drawn row with the adapter.
        String firstDrawn = AppHost.drawnTitle(list(), 0);
        host.click(activity, R.id.indicator_shuffle_box);
        assertEquals("SHUFFLE", prefs().getString("PLAYLIST_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        host.assertDrawnRowsFollowShuffle(activity, firstDrawn);
        // Submenu entries are fired on the ActionBarSherlock menu the screen received, and each
        // writes its mode to preferences as an enum name at once.
        AppHost.menu(activity).performIdentifierAction(R.id.repeat_mode_all, 0);
        assertEquals("ALL_TRACKS", prefs().getString("REPEAT_MODE", null));
        AppHost.menu(activity).performIdentifierAction(R.id.shuffle_mode_off, 0);
        assertEquals("SEQUENTIAL", prefs().getString("PLAYLIST_MODE", null));
    }

    // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back, with its icon.
    @Test
    public void repeatBoxCycles() {
        // The mode starts at OFF, so three clicks step through ONE_TRACK and ALL_TRACKS and end
        // back at OFF, each with its icon.
        String[] modes = { "ONE_TRACK", "ALL_TRACKS", "OFF" };
        int[] icons = { R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
                R.drawable.ic_indicator_repeat_off };
        for (int i = 0; i < 3; i++) {
            host.click(activity, R.id.indicator_repeat_box);
            assertEquals(modes[i], prefs().getString("REPEAT_MODE", null));
            ImageView indicator = (ImageView) activity.findViewById(R.id.indicator_repeat);
            assertEquals(icons[i], shadowOf(indicator.getDrawable()).getCreatedFromResId());
        }
    }

    // Track info opens dialog 2 with the item's title and description.
    @Test
    public void contextMenuShowsTrackInfo() throws Exception {
        host.contextMenu(activity, 0, 0);
        // Entry 0 is Track info; the lookup reports from a background thread, so await settles and
        // polls until showingTrackInfo turns true.
        host.await(() -> activity.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Morning Tone", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        TextView description = (TextView) dialog.findViewById(R.id.description_text);
        assertEquals("Morning Tone, a short bundled tone", description.getText().toString());
        assertEquals(View.VISIBLE, description.getVisibility());
        // pendingTrack is cleared once the info has been delivered.
        assertNull(activity.pendingTrack);
    }

    // A live stream's Track info shows the status its Shoutcast server reports.
    @Test
    public void liveStreamTrackInfoShowsShoutcastStatus() throws Exception {
        // The local server answers /7.html with a status line whose last field is the song; the
        // stream entry below points at the same port, and the dialog title is expected to end with
        // that song after a blank line.
        HttpServer server = AppHost.serve("/7.html", "text/html", "<html><body>12,1,40,100,9,128,Song</body></html>", null);
        try {
            // Assigning the playlist directly gives a single live-stream row at position 0 without
            // going through the manager.
            activity.playlist = new PlaylistBuilder("live", "live").withTracks(
                    new String[] { "http://localhost:" + server.getAddress().getPort() + "/;stream.mp3" },
                    new String[] { "Live" }, new String[] { "" }, new String[] { "stream" }).build();
            host.contextMenu(activity, 0, 0);
            host.await(() -> activity.showingTrackInfo);
        } finally {
            // The server stops in finally so a failing await does not leave it running; the dialog
            // is read afterwards from what was already loaded.
            server.stop(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Live\n\nSong", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        String shoutcast = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        // Only the start of the status text is pinned: it begins with the online label, and the
        // rest is not checked.
        assertTrue(shoutcast.startsWith(activity.getString(R.string.metadata_status_online)));
    }

    // Set as ringtone goes to SetRingtoneService, which sets the default; Share sends the title.
    @Test
    public void contextMenuSetsRingtoneAndShares() {
        // The app targets SDK 17, where MediaStore takes a file path; the resolver only records it.
        ShadowContentResolver.registerProviderInternal("media", null);
        // Entry 1 is Set as ringtone; through SetRingtoneService the default ringtone URI becomes
        // non-null.
        host.contextMenu(activity, 0, 1);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        // Entry 4 on row 2 is Share, whose text is listening_to with that row's title.
        host.contextMenu(activity, 2, 4);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.listening_to, "Evening Tone"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The refusals Set as ringtone checks for, each with its toast.
    @Test
    public void setAsRingtoneRefusals() {
        // Each refusal is reached by changing one condition at a time: storage removed, then a
        // phone type of none, then a live stream.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.contextMenu(activity, 0, 1);
        assertEquals("Cannot set ringtone: no external storage", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list().showContextMenuForChild(list().getChildAt(0));
        // The phone type is changed after the menu opens and before the entry is clicked, so the
        // check the click runs sees no phone.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        host.contextMenu(activity, 0, 1);
        // With no phone, entry 1 reads Set as notification sound, and the live-stream refusal
        // below uses the same wording.
        assertEquals("Set as notification sound", AppHost.contextItemTitle(1));
        activity.playlist = new PlaylistBuilder("live", "live").withTracks(new String[] { "http://localhost/live" },
                new String[] { "Live" }, new String[] { "" }, new String[] { "stream" }).build();
        host.contextMenu(activity, 0, 1);
        assertEquals("A live stream cannot be set as notification sound", ShadowToast.getTextOfLatestToast());
    }

    // Context groups 14-18 play, pause, rewind and stop through the service; 19 and 11 (delete,
    // download) fall back to AudioCacheService intents while it is unbound.
    @Test
    public void contextHandlersForPlaybackAndCache() {
        // contextGroup calls onContextItemSelected with the group id and the row position as item
        // id, since these groups are never added to the menu.
        host.contextGroup(activity, 14, 1);
        assertTrue(host.audioService().isPlaying());
        host.contextGroup(activity, 16, 1);
        assertEquals(PlayerState.Paused, host.audioService().getState());
        shadowOf(seekBar()).getOnSeekBarChangeListener().onProgressChanged(seekBar(), 3, true);
        host.settle();
        assertEquals(3, host.audioService().getPosition());
        // Group 18 rewinds: the position set to 3 by the seek bar goes back to 0.
        host.contextGroup(activity, 18, 1);
        assertEquals(0, host.audioService().getPosition());
        host.contextGroup(activity, 17, 1);
        assertEquals(PlayerState.Stopped, host.audioService().getState());
        // These calls go straight to onContextItemSelected without settling, so the started
        // service intent is still queued for getNextStartedService to read.
        activity.onContextItemSelected(item(19, 2));
        Intent delete = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.galvelio.diniya16.AudioCache.action.DELETE", delete.getAction());
        // FROM_URI carries the asset name of row 2.
        assertEquals("track3.wav", delete.getStringExtra("com.galvelio.diniya16.extra.FROM_URI"));
        activity.playlist = new PlaylistBuilder("web", "web").withTracks(new String[] { "http://localhost/a.mp3" },
                new String[] { "A" }, new String[] { "" }, new String[] { "url" }).build();
        // Group 11 on a url track sends DOWNLOAD with AUTOPLAY set, so the download plays once
        // done.
        activity.onContextItemSelected(item(11, 0));
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", download.getAction());
        assertTrue(download.getBooleanExtra("com.galvelio.diniya16.extra.AUTOPLAY", false));
    }

    // Share in the menu and Go to current track.
    @Test
    public void menuSharesAndGoesToCurrentTrack() {
        // With nothing playing yet, Go to current track only shows the no_current_track toast.
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        // The share item carries a ShareActionProvider before anything plays.
        assertTrue(AppHost.menu(activity).findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        host.tapRow(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.listening_to, host.audioService().getNowPlayingText()),
                share.getStringExtra(Intent.EXTRA_TEXT));
        host.tapRow(activity, 2);
        host.click(activity, R.id.pause);
        // Toasts are reset so the last check proves that a paused track still counts as current:
        // the list selects row 2 and no toast appears.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals(2, activity.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // Refresh expands through the manager with the spinner, saves, and a restart reloads the copy.
    @Test
    public void refreshExpandsSavesAndReloads() {
        // needRefreshAction and playlistExpandable are forced true by reflection and the menu is
        // rebuilt, so the refresh item exists for the shipped playlist.
        ReflectionHelpers.setField(activity, "needRefreshAction", true);
        ReflectionHelpers.setField(activity, "playlistExpandable", true);
        activity.invalidateOptionsMenu();
        host.settle();
        Playlist shipped = activity.playlist;
        AppHost.menu(activity).performIdentifierAction(R.id.refresh, 0);
        // While the refresh runs the item carries an action view, the spinner; settling lets the
        // expansion finish and removes it.
        assertNotNull(AppHost.menu(activity).findItem(R.id.refresh).getActionView());
        host.settle();
        assertNull(AppHost.menu(activity).findItem(R.id.refresh).getActionView());
        assertNotSame(shipped, activity.playlist);
        assertEquals(3, list().getAdapter().getCount());
        // The expanded playlist is saved as Audio62671_playlist.json in the files dir, and the
        // manager's status reads SAVED.
        assertTrue(new File(activity.getFilesDir(), "Audio62671_playlist.json").exists());
        assertEquals(PlaylistStatus.SAVED, Audio62671_PlaylistManager.readStatus(activity));
        Playlist expanded = activity.playlist;
        controller.stop();
        host.settle();
        // stop and restart make the screen load its playlist again: a new object that isSameAs the
        // expanded one, not the instance kept from before.
        controller.restart();
        host.settle();
        assertNotSame(expanded, activity.playlist);
        assertTrue(expanded.isSameAs(activity.playlist));
    }

    // About from the menu.
    @Test
    public void aboutFromTheMenu() {
        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals("About Diniya 16", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getTitle().toString());
    }

    // Recreation keeps the title, the info dialog's fields and the playing list.
    @Test
    public void keepsItsStateThroughRecreation() throws Exception {
        host.tapRow(activity, 2);
        host.contextMenu(activity, 2, 0);
        host.await(() -> activity.showingTrackInfo);
        String title = text(R.id.track_title);
        // recreate builds a new activity instance, so the field is fetched again before the
        // assertions.
        controller.recreate();
        host.settle();
        activity = controller.get();
        assertEquals(title, text(R.id.track_title));
        assertTrue(activity.showingTrackInfo);
        assertEquals("Evening Tone", activity.trackInfoTitle);
        assertTrue(activity.isPlayingThisPlaylist());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    // Recreated while an asset's track info is looked up and the manager still loads the
    // playlist, the restored progress dialog looks the track up again.
    @Test
    public void recreatedWhileTrackInfoIsLookedUpAndThePlaylistLoads() throws Exception {
        // A no-op executor keeps the track-info AsyncTask queued but never run, so the lookup is
        // unfinished when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        host.contextMenu(activity, 2, 0);
        // Writing LOADING to the manager's preferences makes the recreated screen see its playlist
        // as still loading, which is why playlist is null after recreate.
        activity.getSharedPreferences("com.galvelio.diniya16.Audio62671.PlaylistManager", 0).edit()
                .putString("STATUS", "LOADING").commit();
        // Tasks run inline again so the lookup started after recreation completes within await.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = controller.recreate().get();
        assertNull(activity.playlist);
        // Robolectric keeps dialogs out of the saved state: dialog 3 is shown again as Android restores it.
        activity.showDialog(3);
        host.await(() -> activity.showingTrackInfo);
        // The fresh lookup finds row 2's title although the first task never ran.
        assertEquals("Evening Tone", activity.trackInfoTitle);
    }

    /**
     * Builds an item whose group picks the handler and whose id is the row position.
     */
    private static RoboMenuItem item(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    private ListView list() {
        return activity.getListView();
    }

    /**
     * getView with no recycled view builds the row fresh from the adapter.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private SeekBar seekBar() {
        return (SeekBar) activity.findViewById(R.id.seekbar);
    }

    private SharedPreferences prefs() {
        // The screen keeps its shuffle and repeat modes in this preferences file, written as enum
        // names.
        return activity.getSharedPreferences("com.galvelio.diniya16.AudioActivity", 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
