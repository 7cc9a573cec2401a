package com.galvelio.diniya16;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a cursor (the current index, -1 for none), the playing and
 * repeat modes, and the player state copied from AudioService.
 * Playlists are made by PlaylistBuilder and PlaylistFile.
 */
public class Playlist {

    final String id;
    final String name;
    /** Asset folder: asset paths are folder + "/" + uri. */
    final String folder;
    final List<AudioItem> items;
    PlaylistSource source;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    String owner;
    int currentIndex = -1;
    PlayerState playerState = PlayerState.Stopped;
    /** When the tracks were expanded (epoch ms); PlaylistFile saves it as the file's timestamp. */
    long timestamp;

    Playlist(String id, String name, String folder, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        this.items = items;
    }

    /**
     * True if any entry of the track types array is a podcast, which the playlist manager
     * expands.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        for (String type : context.getResources().getStringArray(typesResId)) {
            if (TrackType.podcast.name().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before the same-playlist checks. They keep no state between calls, so there is
     * nothing to reset.
     */
    public static void resetMatching() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public PlaylistSource getSource() {
        return source;
    }

    public String getOwner() {
        return owner;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Returns null for an index out of range.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * URI of the item at the index, or null.
     */
    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves the cursor one track back. Before the first track it goes to the last one under
     * ALL_TRACKS and stays on the first otherwise.
     */
    public void moveToPrevious() {
        if (items.isEmpty()) {
            return;
        }
        if (currentIndex > 0) {
            currentIndex--;
        } else {
            currentIndex = (repeatMode == RepeatMode.ALL_TRACKS) ? items.size() - 1 : 0;
        }
    }

    /**
     * Moves the cursor one track on. After the last track it goes to the first one under
     * ALL_TRACKS and stays on the last otherwise.
     */
    public void moveToNext(AdvanceReason reason) {
        if (items.isEmpty()) {
            return;
        }
        if (currentIndex < items.size() - 1) {
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /**
     * Sets the mode only; shuffle() reorders the tracks.
     */
    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * Reorders the tracks at random. The current track stays current at its new index.
     */
    public void shuffle() {
        AudioItem current = getCurrentItem();
        Collections.shuffle(items);
        if (current != null) {
            currentIndex = items.indexOf(current);
        }
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /**
     * Index of the first item equal to the given one (AudioItem.isSameItem), or -1.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSameItem(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first item with that URI, or -1.
     */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the other playlist has the same id and folder and the same tracks, in any order;
     * false for null.
     */
    public boolean isSameAs(Playlist other) {
        if (other == null || !AudioItem.equal(id, other.id)
                || !AudioItem.equal(folder, other.folder) || items.size() != other.items.size()) {
            return false;
        }
        for (AudioItem item : items) {
            if (other.indexOf(item) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the other playlist holds the same tracks in the same order.
     */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || items.size() != other.items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.isSameItem(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the argument is this very playlist object.
     */
    public boolean isIdenticalTo(Object other) {
        return this == other;
    }
}
