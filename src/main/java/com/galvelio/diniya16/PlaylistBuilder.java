package com.galvelio.diniya16;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The screens set an id (which is also the name and the asset folder), the
 * tracks from their four resource arrays, and the modes; the playlist managers start from the id
 * and name of the playlist they replace. Podcast entries are expanded while building: the feed
 * is fetched and each item's enclosure becomes a url track. build() runs as a job that
 * cancel() stops between entries.
 */
public class PlaylistBuilder {

    private String id;
    private String name;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    private PlaylistSource source;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;
    private volatile JobState state = JobState.WAITING;

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets the id, the name and the asset folder.
     */
    public PlaylistBuilder setId(String id) {
        this.id = id;
        this.name = id;
        return this;
    }

    /**
     * Takes the tracks from four parallel string arrays.
     */
    public PlaylistBuilder setResources(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        return withTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    public PlaylistBuilder withTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Returns the playlist, or null when a type is unknown, a feed cannot be read or the job was
     * cancelled before its last entry.
     */
    public Playlist build() {
        if (state == JobState.CANCELLED) {
            return null;
        }
        state = JobState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (int i = 0; i < files.length; i++) {
                if (isCancelled()) {
                    return null;
                }
                TrackType type = TrackType.valueOf(types[i]);
                if (type == TrackType.podcast) {
                    readFeed(files[i], items);
                } else {
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                }
            }
        } catch (IOException | XmlPullParserException | IllegalArgumentException e) {
            e.printStackTrace();
            state = JobState.FAILED;
            return null;
        }
        Playlist playlist = new Playlist(id, name, id, items);
        playlist.source = source;
        playlist.playlistMode = playlistMode;
        playlist.repeatMode = repeatMode;
        playlist.owner = owner;
        playlist.timestamp = System.currentTimeMillis();
        if (!isCancelled()) {
            state = JobState.DONE;
        }
        return playlist;
    }

    /**
     * Adds one url track per RSS item with an enclosure, titled and described as the item.
     */
    private void readFeed(String feedUrl, List<AudioItem> items)
            throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        try {
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String title = null;
            String description = null;
            String enclosure = null;
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("item".equals(tag)) {
                        inItem = true;
                        title = null;
                        description = null;
                        enclosure = null;
                    } else if (inItem && "title".equals(tag)) {
                        title = parser.nextText();
                    } else if (inItem && "description".equals(tag)) {
                        description = parser.nextText();
                    } else if (inItem && "enclosure".equals(tag)) {
                        enclosure = parser.getAttributeValue(null, "url");
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    inItem = false;
                    if (enclosure != null) {
                        items.add(new AudioItem(enclosure, title, description, TrackType.url));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public boolean isWaiting() {
        return state == JobState.WAITING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public void cancel() {
        state = JobState.CANCELLED;
    }
}
