/*
 * Loads, expands and saves one shared playlist on the worker thread of an IntentService, and
 * reports progress both as a status kept in shared preferences and as broadcasts. onStartCommand
 * catches cancel requests before they are queued, so they can reach a job the worker is busy with;
 * onHandleIntent handles the load, expand and save actions one at a time. Loading reads a file
 * header, rejects files that are too old, and only then reads the playlist into the static
 * currentPlaylist. Expanding rebuilds currentPlaylist from four string-array resources and can go
 * straight on to a save. Each load, expand and save ends with a broadcast, and static helpers let
 * other components read the stored status without the service running.
 */
package com.galvelio.diniya16;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69386_PlaylistManager extends IntentService {
    // Extra data keys for Intent parameters
    private static final String EXTRA_FILENAME = "com.galvelio.diniya16.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.galvelio.diniya16.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.galvelio.diniya16.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.galvelio.diniya16.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.galvelio.diniya16.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.galvelio.diniya16.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.galvelio.diniya16.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.galvelio.diniya16.PlaylistManager.extra.STATUS";
    /**
     * Read by the load action; when the extra is absent the age limit defaults to one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.galvelio.diniya16.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Preferences file and key holding the last known status
    private static final String PREFS_NAME = "com.galvelio.diniya16.Audio69386.PlaylistManager";
    /**
     * Holds the enum name written by setStatus, which readStatus turns back into a PlaylistStatus
     * with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private volatile boolean cancelled;
    /**
     * The file job currently reading or writing, kept in a field so onStartCommand and onDestroy
     * can mark it cancelled.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * The builder of the running expansion, kept so a cancel request can reach it while it builds.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Static, so it outlives any one service instance; a successful load or expand replaces it,
     * and the save action writes whatever it holds.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * In-memory copy of the stored status; onDestroy reads it to spare a save in progress, and
     * broadcastError sends its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    @SuppressWarnings("SpellCheckingInspection")
    public Audio69386_PlaylistManager() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Audio69386_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A file being saved is left to finish; other file work is cancelled
        if((status != PlaylistStatus.SAVING)
        && (playlistFile != null) && (playlistFile.isWaiting() || playlistFile.isRunning())) {
            playlistFile.state = JobState.CANCELLED;
        }
        // Unlike the file job, the expander is cancelled whatever the current status is.
        if((expander != null) && (expander.isWaiting() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * These helpers read the stored status rather than the field, so any context can ask even when
     * no service instance exists.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus askedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
        // With no stored key the answer is UNKNOWN; a stored string that is not an enum name makes
        // valueOf throw IllegalArgumentException.
        if((prefs != null) && prefs.contains(KEY_STATUS))
        {
            String status = prefs.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            askedStatus = PlaylistStatus.valueOf(status);
        }
        return askedStatus;
    }

    /**
     * The field is set before the preference, so a broadcastError that follows reports the new
     * status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(KEY_STATUS, newStatus.name());
                editor.commit(); // write it now
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename fails at once; broadcastError leaves out a null
                // filename.
                if((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation can show up in any of three places: the service flag, the file
                    // job, or a builder left over from an expansion.
                    boolean wasCancelled = ( cancelled
                            || ((playlistFile != null) && playlistFile.isCancelled())
                            || ((expander != null) && expander.isCancelled()) );
                    if (wasCancelled) {
                        // This overrides whatever status loadPlaylist set, FRESH included.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast goes out, so receivers can fetch the playlist
                        // through getCurrentPlaylist; the status stays as loadPlaylist left it.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                    else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status name, for example STALE or NOT_FOUND from loadPlaylist, tells
                        // receivers why nothing was loaded.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);

                    // The static is copied into a local so the build works on one playlist even if
                    // setCurrentPlaylist is called meanwhile.
                    Playlist prePlaylist = currentPlaylist;
                    if(prePlaylist != null) {
                        String playlistId = prePlaylist.getId();

                        // A missing id extra reads as 0, and getStringArray throws
                        // Resources.NotFoundException for an id that does not exist.
                        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        String filename = intent.getStringExtra(EXTRA_FILENAME);
                        boolean saveAfterExpanding = false;
                        // A null filename passes this test; savePlaylist then rejects it and
                        // reports ERROR_SAVING.
                        if (!"".equals(filename)) {
                            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        }

                        Playlist expandedPlaylist = null;
                        Resources resources;
                        // An earlier cancel request stops the expansion before any resources are
                        // read.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, prePlaylist.getId());
                            return;
                        } else if (prePlaylist != null) {
                            resources = getResources();
                            if (resources != null) {
                                // Stored in the field before building starts, so onStartCommand
                                // can cancel the build while it runs.
                                expander = new PlaylistBuilder(prePlaylist.getId(), prePlaylist.getName());
                                if (expander != null) {
                                    String[] fileNames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Source, playlist mode, repeat mode and owner come from the
                                    // previous playlist, and the four resource arrays go to
                                    // withTracks together.
                                    expandedPlaylist = expander
                                            .setSource(prePlaylist.getSource())
                                            .setPlaylistMode(prePlaylist.getPlaylistMode())
                                            .setRepeatMode(prePlaylist.getRepeatMode())
                                            .setOwner(prePlaylist.getOwner())
                                            .withTracks(fileNames, titles,
                                                    descriptions,
                                                    trackTypes)
                                            .build();
                                }
                            }
                        }
                        // Cancellation is checked first, so even a non-null result is dropped if
                        // the builder was cancelled.
                        if ((expander != null && expander.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        } else if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                            // The save runs after the expanded broadcast, so receivers get
                            // EXPANDED and then SAVED or ERROR, while the status moves through
                            // SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else {
                        // With no current playlist there is nothing to expand, so the error
                        // carries neither a filename nor an id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null currentPlaylist or filename makes savePlaylist report ERROR_SAVING and
                // broadcast an error.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel request takes
        // effect while onHandleIntent is still busy.
        if((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(playlistFile != null) {
                playlistFile.state = JobState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // super still queues the cancel intent, and onHandleIntent takes no action on it.
        return super.onStartCommand(intent, flags, startId);
    }
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // A new file job for each load replaces the previous one, so cancellation always targets
        // the current read.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the header is read, so reading time does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                playlistFile.readHeader(this, filename);
                if(playlistFile.isCancelled() || playlistFile.hasFailed() ){
                    // nothing to return
                    if(playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    // a file older than maxAgeMillisecs (or dated in the future) is stale
                    long fileAge = now - playlistFile.timestamp;
                    // With the default one-day limit of 86,400,000 ms, a file written 25 hours
                    // earlier is 90,000,000 ms old and so STALE; a limit of 0 or less turns the
                    // check off.
                    if((maxAgeMillisecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // Caught before IOException because it is a subclass, so a missing file reports
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and falls through to the
        // error tail.
        if((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field while writing; onDestroy sees status SAVING and leaves this job
            // running.
            playlistFile = new PlaylistFile(playlist);
            if(playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here skips the error status and broadcast below, which are reached
                    // only on bad input or a failed write.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sends the status name taken from the field, so callers set the status first; null filename
     * or id extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    // Action string constants for Intents

    private static final String ACTION_LOAD = "com.galvelio.diniya16.Audio69386.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.galvelio.diniya16.Audio69386.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.galvelio.diniya16.Audio69386.PlaylistManager.action.EXPAND";
    /**
     * Handled in onStartCommand; onHandleIntent has no work for it.
     */
    private static final String ACTION_CANCEL = "com.galvelio.diniya16.Audio69386.PlaylistManager.action.CANCEL";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String BROADCAST_PLAYLIST_LOADED = "com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_LOADED";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String BROADCAST_PLAYLIST_SAVED = "com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_SAVED";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Every action and broadcast constant is private, so only this class refers to them by name.
     */
    private static final String BROADCAST_ERROR = "com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.ERROR";
}
