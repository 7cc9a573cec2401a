/*
 * Handles LOAD, EXPAND and SAVE intents for a single playlist on the IntentService worker thread,
 * one at a time, and reports each outcome as a broadcast. LOAD reads a file and accepts it only
 * when its timestamp is within a maximum age. EXPAND rebuilds the current playlist from four
 * string-array resources, and may then save it. Status changes go through setStatus into a field
 * and a shared-preferences entry, so static helpers can read them from outside the service. The
 * resulting playlist is held in a static field that all callers share. CANCEL acts immediately
 * from onStartCommand on the main thread.
 */
package com.galvelio.diniya16;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class is responsible for managing one single playlist, loading it and expanding it and saving it.
 *
 * Broadcast Intents are sent when there is a status change.
 * The intents are prefaced with "com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast".
 */
public class Audio62673_PlaylistManager extends IntentService {
    private static final String STATUS_PREFERENCE_KEY          = "STATUS";
    /**
     * The preferences name and the action and broadcast prefixes carry the Audio62673 segment,
     * which keeps this manager's status and intents apart from Audio62671_PlaylistManager; the
     * extra prefix has no such segment, so extra keys are shared.
     */
    private static final String SHARED_PREF_FILE               = "com.galvelio.diniya16.Audio62673.PlaylistManager";
    private static final String INTENT_ACTION_PREFIX           = "com.galvelio.diniya16.Audio62673.PlaylistManager.action.";
    private static final String INTENT_BROADCAST_PREFIX        = "com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.";
    private static final String INTENT_EXTRA_PREFIX            = "com.galvelio.diniya16.PlaylistManager.extra.";

    private static final String INTENT_EXTRA_FILENAME                    = INTENT_EXTRA_PREFIX + "FILENAME";
    private static final String INTENT_EXTRA_MAX_AGE_MILLISECS           = INTENT_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * A missing resource-ID extra reads as 0, which is never a valid resource ID, so EXPAND needs
     * all four of these extras.
     */
    private static final String INTENT_EXTRA_FILES_RES_ID                = INTENT_EXTRA_PREFIX + "FILES_RES_ID";
    private static final String INTENT_EXTRA_TITLES_RES_ID               = INTENT_EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID        = INTENT_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String INTENT_EXTRA_TRACK_TYPES_RES_ID          = INTENT_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String INTENT_EXTRA_PLAYLIST_ID                 = INTENT_EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String INTENT_EXTRA_STATUS                      = INTENT_EXTRA_PREFIX + "STATUS";
    /**
     * Ignored when the FILENAME extra is the empty string.
     */
    private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING        = INTENT_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String ACTION_LOAD                     = INTENT_ACTION_PREFIX + "LOAD";
    private static final String ACTION_EXPAND                   = INTENT_ACTION_PREFIX + "EXPAND";
    private static final String ACTION_SAVE                     = INTENT_ACTION_PREFIX + "SAVE";
    private static final String ACTION_CANCEL                   = INTENT_ACTION_PREFIX + "CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED     = INTENT_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = INTENT_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED      = INTENT_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Its STATUS extra carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Carries the status set just before it is sent, plus FILENAME or PLAYLIST_ID only when they
     * are not null.
     */
    private static final String BROADCAST_ERROR               = INTENT_BROADCAST_PREFIX + "ERROR";

    /**
     * broadcastError reads this field, so every failure path sets the status first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Reassigned by every load and save; onDestroy and CANCEL act on the latest job.
     */
    private volatile PlaylistFile storage;
    /**
     * Set only during EXPAND and not cleared afterwards.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Static and shared by all instances and by callers of getCurrentPlaylist. EXPAND and SAVE
     * read it, so a LOAD or setCurrentPlaylist must come before them.
     */
    private static Playlist currentPlaylist;
    /**
     * volatile because CANCEL sets it on the main thread while the worker thread reads it. This
     * class never resets it.
     */
    private volatile boolean cancelled;

    public Audio62673_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super ("Audio62673_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is missing, unreadable or stale, or when the read job was
     * cancelled or failed; a failed read is ERROR_LOADING. A maxAge of zero or less skips the age
     * check. With the default of one day (86,400,000 ms), a file stamped 90,000,000 ms ago is
     * STALE. A timestamp in the future gives a negative age, which is also STALE.
     */
    private Playlist loadPlaylist (final String filename, final long maxAge) {
        Playlist playlist = null;

        // Stored in the field first so CANCEL can mark this read cancelled while it runs.
        storage = new PlaylistFile();

        if (storage != null) {
            try {
                // Sampled before the header is read, so read time does not add to the computed
                // age.
                long now = System.currentTimeMillis();

                // The body is read only once the header's timestamp passes the age check. A read
                // that is cancelled without failing sets no status and leaves LOADING in place.
                storage.readHeader(this, filename);

                // Skip if the loading was cancelled or failed in the mean time.
                if (! (storage.isCancelled() || storage.hasFailed())) {
                    long filetime = storage.timestamp;
                    long fileAge  = now - filetime;

                    if ((maxAge <= 0) || ((fileAge >= 0) && (fileAge <= maxAge))) {
                        playlist = storage.readPlaylist(this);
                        // Set only after readPlaylist returns normally; an exception from it leads
                        // to NOT_FOUND or ERROR_LOADING below.
                        setStatus (PlaylistStatus.FRESH);
                    }
                    else
                        setStatus (PlaylistStatus.STALE);
                }
                else if (storage.hasFailed())
                    setStatus (PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e) {
                // Must come before the IOException catch, since FileNotFoundException is an
                // IOException.
                setStatus (PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the committed preferences value, not the field, so it answers without a running
     * service, and gives UNKNOWN when nothing has been stored. valueOf throws
     * IllegalArgumentException for a string that names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus (final ContextWrapper ctx) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences (SHARED_PREF_FILE, MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(STATUS_PREFERENCE_KEY)) {
            String statusStr = prefs.getString (STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name());
            readStatus = PlaylistStatus.valueOf(statusStr);
        }

        return readStatus;
    }

    static void setCurrentPlaylist (final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING with an error
     * broadcast. After a successful write it returns right after the SAVED broadcast; an
     * IOException falls through to the error path.
     */
    private void savePlaylist (final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && (! "".equals (filename))) {
            // Set here as well because EXPAND calls this method directly while the status is
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so onDestroy sees a write job, which it leaves running while the
            // status is SAVING.
            storage = new PlaylistFile(playlist);

            if (storage == null)
                return;

            try {
                storage.write(this, filename);

                setStatus (PlaylistStatus.SAVED);

                Intent intent = new Intent ();
                intent.setAction (BROADCAST_PLAYLIST_SAVED);
                intent.addCategory (Intent.CATEGORY_DEFAULT);
                intent.putExtra (INTENT_EXTRA_FILENAME, filename);

                sendBroadcast (intent);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus (PlaylistStatus.ERROR_SAVING);
        broadcastError (filename, null);
    }

    /**
     * commit() stores the entry synchronously, so isExpanding and the other readers see the change
     * once this returns.
     */
    private void setStatus (final PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences (SHARED_PREF_FILE, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString (STATUS_PREFERENCE_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is always present; FILENAME and PLAYLIST_ID are optional.
     */
    private void broadcastError (final String filename, final String playlistID) {
        Intent intent = new Intent ();
        intent.setAction (BROADCAST_ERROR);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra (INTENT_EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra (INTENT_EXTRA_FILENAME, filename);

        if (playlistID != null)
            intent.putExtra (INTENT_EXTRA_PLAYLIST_ID, playlistID);

        sendBroadcast (intent);
    }

    /**
     * @return true if a playlist is currently being expanded.
     */
    static boolean isExpanding (final ContextWrapper ctx) {
        return (Audio62673_PlaylistManager.readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * @return true if a playlist is currently being loaded or expanded.
     */
    static boolean isLoadingOrExpanding (final ContextWrapper ctx) {
        final PlaylistStatus statusCopy = Audio62673_PlaylistManager.readStatus(ctx);
        // Reads the persisted value, so it reflects the last committed status, not the live field.
        return (  (statusCopy == PlaylistStatus.LOADING) || (statusCopy == PlaylistStatus.EXPANDING));
    }

    /**
     * @return true if a playlist is currently being saved or expanded.
     */
    static boolean isSavingOrExpanding (final ContextWrapper ctx) {
        final PlaylistStatus statusCopy = Audio62673_PlaylistManager.readStatus(ctx);
        return ((statusCopy == PlaylistStatus.SAVING) || (statusCopy == PlaylistStatus.EXPANDING));
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    @Override public void onDestroy() {
        // A save in progress is left to finish; other file jobs are cancelled only when waiting or
        // running.
        if (status != PlaylistStatus.SAVING) {
            if ((storage != null) && (storage.isWaiting() || storage.isRunning()))
                storage.state = JobState.CANCELLED;
        }

        if ((expander != null) && (expander.isWaiting() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Called on the IntentService's single worker thread, so intents are handled in order and
     * never overlap on this instance.
     */
    @Override protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals (action)) {
                // Committed before the filename check, so an invalid request still passes through
                // LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                // One day unless the caller overrides it; a value of 0 or less accepts any age.
                final long maxAge = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError (filename, null);
                }
                else {
                    // A cancel from any source (the flag, the file job or the builder) wins over
                    // the result and gives CANCELLED_LOADING, even when a playlist was read.
                    Playlist loadedPlaylist = loadPlaylist (filename, maxAge);

                    // The cancel button may be pressed in the mean time.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus (PlaylistStatus.CANCELLED_LOADING);
                        broadcastError (filename, null);
                    }
                    // If the playlist couldn't be loaded.
                    else if (loadedPlaylist == null) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        responseIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
                        responseIntent.putExtra(INTENT_EXTRA_FILENAME, filename);

                        sendBroadcast(responseIntent);
                    }
                    // Playlist loaded and no reason to cancel.
                    else if (loadedPlaylist != null) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set before broadcasting, so receivers can fetch the loaded playlist
                        // through getCurrentPlaylist.
                        Audio62673_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                        responseIntent.putExtra(INTENT_EXTRA_FILENAME, filename);

                        sendBroadcast(responseIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean shouldSave = false;
                // Reads the playlist stored by an earlier LOAD, EXPAND or setCurrentPlaylist. If
                // there is none, the request ends with ERROR_EXPANDING and an error broadcast that
                // has no filename or ID.
                final Playlist playlist = Audio62673_PlaylistManager.currentPlaylist;
                final String existingPlaylistID,
                             filename;
                final int filesResourceID,
                          titlesResourceID,
                          descriptionsResourceID,
                          trackTypesResourceID;
                String expandedPlaylistID;
                Playlist expandedPlaylist;

                if (playlist != null) {
                    existingPlaylistID   = playlist.getId();
                    filesResourceID      = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
                    titlesResourceID     = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
                    descriptionsResourceID = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResourceID = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename             = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                    // Example: filename "" gives false even with the flag set. A null filename
                    // with the flag set gives true, and savePlaylist then fails with ERROR_SAVING.
                    shouldSave           = (!("".equals(filename))) && intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                    return;
                }

                // A cancel that arrives before building starts ends the request here, and the
                // error broadcast carries the existing playlist ID.
                if (cancelled) {
                    setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                    expandedPlaylist = null;
                    broadcastError (null, playlist.getId());
                    return;
                }
                else if (playlist == null)
                    expandedPlaylist = null;
                else {
                    Resources resources = getResources();

                    if (resources == null)
                        expandedPlaylist = null;
                    // Rebuild the playlist with the tracks from the given resource arrays.
                    else {
                        // Kept in the field before build() so a CANCEL during the build can call
                        // expander.cancel().
                        expander = new PlaylistBuilder (playlist.getId(), playlist.getName());

                        if (expander == null)
                            expandedPlaylist = null;
                            else {
                            // Resources.getStringArray throws NotFoundException if an ID does not
                            // name a string-array resource.
                            String[] files = resources.getStringArray(filesResourceID);

                            String[] titles = resources.getStringArray (titlesResourceID);
                            String[] descriptions = resources.getStringArray (descriptionsResourceID);
                            String[] trackTypes = resources.getStringArray(trackTypesResourceID);

                            // The ID and name come from the constructor, and source, playlist
                            // mode, repeat mode and owner are copied. Only the tracks come from
                            // the resource arrays.
                            expandedPlaylist = expander.setSource(playlist.getSource())
                                               .setPlaylistMode(playlist.getPlaylistMode())
                                               .setRepeatMode(playlist.getRepeatMode())
                                               .setOwner(playlist.getOwner())
                                               .withTracks(files, titles, descriptions, trackTypes)
                                               .build();
                        }
                    }
                }

                // Cancelled by the cancel button.
                if ((expander != null) && expander.isCancelled()) {
                    // The cancel check runs first, so a finished build is still discarded once the
                    // builder reports that it was cancelled.
                    setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError (null, existingPlaylistID);
                }
                else if (expandedPlaylist == null) {
                    setStatus (PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, existingPlaylistID);
                }
                // Expanding was successful.
                else {
                    setStatus (PlaylistStatus.EXPANDED);

                    if (expandedPlaylist != null) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        expandedPlaylistID = expandedPlaylist.getId();

                        // Published before the broadcast, so receivers and later SAVE requests use
                        // the expanded playlist.
                        Audio62673_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                        responseIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylistID);

                        sendBroadcast(responseIntent);
                    }

                    // The save runs after the EXPANDED broadcast, so the status then goes through
                    // SAVING to SAVED or ERROR_SAVING.
                    if (shouldSave)
                        savePlaylist(expandedPlaylist, filename);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus (PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra (INTENT_EXTRA_FILENAME);
                // Writes the static current playlist; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist (Audio62673_PlaylistManager.currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Called on the main thread before IntentService queues the intent, so a CANCEL takes effect
     * while the worker thread is still busy with an earlier intent.
     */
    @Override public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals (action)) {
                cancelled = true;

                // Marks the file job cancelled whatever its state, including during a save, unlike
                // onDestroy.
                if (storage != null)
                    storage.state = JobState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // The cancel intent is still passed to super below; onHandleIntent takes no action
                // for it.
                this.stopSelf();
            }
        }

        return super.onStartCommand (intent, flags, startId);
    }
}
