/*
 * Runs playback for whatever playlist a screen hands over: screens bind, call setPlaylist and then
 * preparePlaylist, and send action intents that onStartCommand routes to play, pause or stop. play
 * releases any old MediaPlayer, builds a new one and prepares it asynchronously; onPrepared starts
 * it, onCompletion picks the next index by the repeat mode, and onError or an IOException goes
 * through fail. Every state change goes through setState, which copies the state into the playlist
 * and broadcasts it, so screens follow playback without polling.
 */
package com.galvelio.diniya16;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of a Playlist with MediaPlayer. Screens bind to it to read its state and start
 * it with the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions; it reports changes by broadcast.
 * Positions and durations are in seconds, -1 when unknown.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The getters below hand these strings to screens, which build their intents with them.
     */
    private static final String ACTION_PLAY = "com.galvelio.diniya16.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.galvelio.diniya16.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.galvelio.diniya16.audio.action.STOP";
    private static final String ACTION_NEXT = "com.galvelio.diniya16.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.galvelio.diniya16.audio.action.PREVIOUS";

    /**
     * Shared with the binding screens and possibly null; the methods that read it check for null
     * first.
     */
    private Playlist playlist;
    /**
     * Released and replaced for each new track; null after releasePlayer.
     */
    private MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean autoPlay;
    /**
     * Set from isWebLink each time play opens a new track.
     */
    private boolean streaming;

    @Override
    public IBinder onBind(Intent intent) {
        // Bound with START or with a PLAY intent that startService has already delivered.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves action null, so no branch below matches.
        final String action = intent != null ? intent.getAction() : null;

        if (ACTION_PLAY.equals(action)) {
            // An explicit PLAY cancels any pending autoplay.
            autoPlay = false;
            // Without the extra the index is -1, which play turns into the current or first item.
            play(intent.getIntExtra("com.galvelio.diniya16.extra.TRACK_INDEX", -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                // The playlist picks the new index; play then looks up that item and ignores it if
                // there is none.
                playlist.moveToNext(AdvanceReason.MANUAL);
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playlist.moveToPrevious();
                play(playlist.getCurrentIndex());
            }
        }
        // START and a null intent: nothing to do

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Frees the native player; the state field is left as it was.
        releasePlayer();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    // The live playlist object, shared with the screens
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    // Takes on the held playlist's repeat mode and gives it the player state; playback goes on
    public void preparePlaylist() {
        if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
            playlist.setPlayerState(state);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoplayPending() {
        return autoPlay;
    }

    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    // A track is loaded: its position and duration are known
    public boolean isActive() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    // The current item is played from its URL
    public boolean isStreaming() {
        return streaming;
    }

    public PlayerState getState() {
        return state;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public int getPosition() {
        // Milliseconds to whole seconds, e.g. 95500 ms gives 95.
        return isActive() ? player.getCurrentPosition() / 1000 : -1;
    }

    public int getDuration() {
        final int duration = isActive() ? player.getDuration() : -1;
        // A negative duration, as MediaPlayer gives when it is unknown, becomes -1; otherwise
        // 185000 ms gives 185.
        return duration < 0 ? -1 : duration / 1000;
    }

    public void seekTo(int seconds) {
        if (isActive()) {
            player.seekTo(seconds * 1000);
            // Screens learn of the jump from this broadcast rather than by polling.
            broadcastPosition(seconds);
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    // Plays the playlist item at index; -1 means the playlist's current item, or the first one.
    // PLAY of the paused item resumes it.
    private void play(int index) {
        if (playlist == null) return;
        // Math.max turns a current index of -1 (nothing chosen yet) into 0, the first track.
        if (index == -1) index = Math.max(playlist.getCurrentIndex(), 0);
        final AudioItem item = playlist.getItem(index);
        // A missing item returns before anything changes, so the old track keeps playing.
        if (item == null) return;
        playlist.setCurrentIndex(index);

        // Only the paused, same item resumes; any other case, including Playing, reopens the track
        // from the start.
        if (state == PlayerState.Paused && AudioItem.isSameItem(item, currentItem)) {
            player.start();
            setState(PlayerState.Playing);
            return;
        }

        // The old player goes first so at most one MediaPlayer is held.
        releasePlayer();
        currentItem = item;
        nowPlayingText = item.getTitle();
        streaming = item.isWebLink();
        // State and title are broadcast before the source is opened, so screens show the track
        // even if fail follows at once.
        setState(PlayerState.Preparing);
        broadcastNowPlayingText();
        broadcastTrackChanged();

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Assets lie in the playlist's folder
                String assetName = item.getUri();
                final String folder = playlist.getFolder();
                // A folder of "sura" and a URI of "01.mp3" open the asset "sura/01.mp3"; with no
                // folder the URI is used alone.
                if (folder != null && folder.length() > 0) assetName = folder + "/" + assetName;
                final AssetFileDescriptor afd = getAssets().openFd(assetName);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                // A file path, or the URL of a remote file or stream
                player.setDataSource(item.getUri());
            }
            // Returns at once; state stays Preparing until onPrepared or onError is called.
            player.prepareAsync();
        } catch (IOException e) {
            // Only IOException is caught here; fail stops the player and broadcasts the error.
            fail();
        }
    }

    private void pause() {
        // Pausing is ignored in every state but Playing.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlayerState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // Stops and reports a source that can't be played
    private void fail() {
        stop();
        // nowPlayingText still holds the title of the track that failed, since play set it before
        // opening the source.
        broadcastError("Unable to play " + nowPlayingText);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
        // Position 0 tells screens that the new track starts from the beginning.
        broadcastPosition(0);
    }

    // Moves on by the repeat mode, in the playlist's order
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist == null) {
            stop();
            return;
        }
        // With 3 tracks and the current index 2: OFF tries 3, which is invalid, and stops;
        // ALL_TRACKS wraps to 0; ONE_TRACK replays 2.
        int next = playlist.getCurrentIndex();
        if (repeatMode != RepeatMode.ONE_TRACK) next++;
        if (repeatMode == RepeatMode.ALL_TRACKS && !playlist.isValidIndex(next)) next = 0;
        if (playlist.isValidIndex(next)) {
            play(next);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void setState(PlayerState state) {
        this.state = state;
        // The playlist keeps a copy of the state so its rows can show it; the broadcast carries
        // the state as name().
        if (playlist != null) playlist.setPlayerState(state);
        final Intent intent = new Intent("com.galvelio.diniya16.broadcast.STATE_CHANGED");
        intent.putExtra("com.galvelio.diniya16.extra.STATE", state.name());
        sendBroadcast(intent);
    }

    private void broadcastPosition(int seconds) {
        final Intent intent = new Intent("com.galvelio.diniya16.broadcast.POSITION_CHANGED");
        intent.putExtra("com.galvelio.diniya16.extra.SEEK_POSITION", seconds);
        sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        final Intent intent = new Intent("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra("com.galvelio.diniya16.extra.NOW_PLAYING_TEXT", nowPlayingText);
        sendBroadcast(intent);
    }

    private void broadcastTrackChanged() {
        sendBroadcast(new Intent("com.galvelio.diniya16.broadcast.TRACK_CHANGED"));
    }

    private void broadcastError(String message) {
        final Intent intent = new Intent("com.galvelio.diniya16.broadcast.ERROR");
        intent.putExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }
}
