/*
 * Drives AudioService the way a screen does: playTrack sets the playlist's current index, hands
 * the playlist to the service and sends a PLAY intent, then lets the AppHost settle. Advancing the
 * host by AppHost.TRACK_MILLIS is expected to carry a playing track to completion. Assertions read
 * the STATE_CHANGED broadcasts in send order, the playlist's index and player state, and the
 * service's state, text, duration and position. Most tests share one playlist built from resource
 * arrays; the error test replaces it with a single file track whose source fails.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        host = new AppHost();
        service = host.audioService();
        // The arrays give each track's file, title, description and type; the tests expect the
        // titles Low Bell at index 0 and Mid Bell at index 1, and treat index 2 as the last track.
        playlist = new PlaylistBuilder(app).setId("Audio62673/playlist_468318_503402_62673")
                .setResources(app, R.array.Audio62673_track_files, R.array.Audio62673_track_titles,
                        R.array.Audio62673_track_descriptions, R.array.Audio62673_track_types)
                .build();
    }

    @Test
    public void playsATrackAndMovesOnAtCompletionUntilTheLast() {
        playTrack(0);
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals("Low Bell", service.getNowPlayingText());
        // Duration is reported in whole seconds, TRACK_MILLIS divided by 1000.
        assertEquals(AppHost.TRACK_MILLIS / 1000, service.getDuration());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());

        // One full track length reaches completion, after which the service prepares and plays the
        // next index, 0 to 1, adding a second Preparing, Playing pair.
        host.advance(AppHost.TRACK_MILLIS);
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Mid Bell", service.getNowPlayingText());

        // Repeat off: the last track ends the playback
        playTrack(2);
        host.advance(AppHost.TRACK_MILLIS);
        assertEquals(PlayerState.Stopped, service.getState());
        // The index stays at 2 instead of wrapping to 0.
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void repeatsOneTrackOrTheWholeList() {
        setRepeatMode(RepeatMode.ONE_TRACK);
        playTrack(1);
        // ONE_TRACK replays index 1 on completion instead of advancing.
        host.advance(AppHost.TRACK_MILLIS);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        setRepeatMode(RepeatMode.ALL_TRACKS);
        playTrack(2);
        // ALL_TRACKS wraps from the last index, 2, back to 0.
        host.advance(AppHost.TRACK_MILLIS);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void pauseThenPlayResumesWhereItStopped() {
        playTrack(0);
        host.advance(1000);
        app.startService(new Intent(service.getPauseAction(), null, app, service.getClass()));
        host.settle();
        // While paused, a full track length passes without completion, and the position stays at 1
        // second, the 1000 ms played before the pause.
        host.advance(AppHost.TRACK_MILLIS);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(1, service.getPosition());

        // The play button sends the current index
        final Intent play = new Intent(service.getPlayAction(), null, app, service.getClass());
        play.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", playlist.getCurrentIndex());
        play.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
        app.startService(play);
        host.settle();
        // Resuming adds only Playing with no new Preparing, and the position is still 1 second.
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states());
        assertEquals(1, service.getPosition());
        // The remaining TRACK_MILLIS - 1000 ms plus the 1000 ms played before the pause make one
        // full track, so completion moves the index from 0 to 1.
        host.advance(AppHost.TRACK_MILLIS - 1000);
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void aSourceThatFailsIsReportedWithError() {
        playlist = new PlaylistBuilder(app).setId("files").withTracks(new String[] { "/sdcard/missing.wav" },
                new String[] { "Missing" }, new String[] { "" }, new String[] { "file" }).build();
        // Setting this path as the data source then throws IOException, so the only track cannot
        // be prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.wav"), new IOException("missing"));
        playTrack(0);
        assertEquals(PlayerState.Stopped, service.getState());
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The ERROR broadcast must be the last one sent, with a message built from the track
        // title.
        final Intent last = sent.get(sent.size() - 1);
        assertEquals("com.galvelio.diniya16.broadcast.ERROR", last.getAction());
        assertEquals("Unable to play Missing", last.getStringExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE"));
    }

    // What a screen's playTrack does
    private void playTrack(int index) {
        playlist.setCurrentIndex(index);
        service.setPlaylist(playlist);
        service.preparePlaylist();
        service.setAutoPlay(false);
        final Intent intent = new Intent(service.getPlayAction(), null, app, service.getClass());
        intent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", index);
        app.startService(intent);
        host.settle();
    }

    /**
     * The service and the playlist each hold a repeat mode, so the same value is set on both.
     */
    private void setRepeatMode(RepeatMode mode) {
        service.setRepeatMode(mode);
        playlist.setRepeatMode(mode);
    }

    private List<String> states() {
        // Only STATE_CHANGED broadcasts are kept, in send order, so a test can compare whole
        // sequences such as Preparing, Playing, Paused, Playing.
        final List<String> states = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.galvelio.diniya16.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                states.add(intent.getStringExtra("com.galvelio.diniya16.extra.STATE"));
            }
        }
        return states;
    }
}
