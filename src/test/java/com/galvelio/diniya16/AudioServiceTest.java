package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every bundled track plays for two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AudioService.class).create().get();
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
        assertEquals(2, service.getDuration());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());

        elapse(2000);
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Mid Bell", service.getNowPlayingText());

        // Repeat off: the last track ends the playback
        playTrack(2);
        elapse(2000);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void repeatsOneTrackOrTheWholeList() {
        setRepeatMode(RepeatMode.ONE_TRACK);
        playTrack(1);
        elapse(2000);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        setRepeatMode(RepeatMode.ALL_TRACKS);
        playTrack(2);
        elapse(2000);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void pauseThenPlayResumesWhereItStopped() {
        playTrack(0);
        elapse(1000);
        service.onStartCommand(new Intent(service.getPauseAction(), null, app, service.getClass()), 0, 2);
        elapse(5000);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(1, service.getPosition());

        // The play button sends the current index
        final Intent play = new Intent(service.getPlayAction(), null, app, service.getClass());
        play.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", playlist.getCurrentIndex());
        play.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
        service.onStartCommand(play, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states());
        assertEquals(1, service.getPosition());
        elapse(1000);
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void aSourceThatFailsIsReportedWithError() {
        playlist = new PlaylistBuilder(app).setId("files").withTracks(new String[] { "/sdcard/missing.wav" },
                new String[] { "Missing" }, new String[] { "" }, new String[] { "file" }).build();
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.wav"), new IOException("missing"));
        playTrack(0);
        assertEquals(PlayerState.Stopped, service.getState());
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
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
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setRepeatMode(RepeatMode mode) {
        service.setRepeatMode(mode);
        playlist.setRepeatMode(mode);
    }

    private void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> states() {
        final List<String> states = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.galvelio.diniya16.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                states.add(intent.getStringExtra("com.galvelio.diniya16.extra.STATE"));
            }
        }
        return states;
    }
}
