package com.galvelio.diniya16;

/**
 * The figures of a Shoutcast server's status page. getEmpty() is the one shared instance that
 * stands for "no status"; callers compare it with ==.
 */
public class ShoutcastMetadata {

    private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata(0, 0, 0, 0, 0, 0, "");

    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    ShoutcastMetadata(int status, int currentListeners, int uniqueListeners, int peakListeners,
            int maxListeners, int bitrate, String songTitle) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static ShoutcastMetadata getEmpty() {
        return EMPTY;
    }

    /** The current song, "" when the server names none. */
    public String getSongTitle() {
        return songTitle;
    }

    /** Non-zero while the server has a source. */
    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    /** In kbps. */
    public int getBitrate() {
        return bitrate;
    }

}
