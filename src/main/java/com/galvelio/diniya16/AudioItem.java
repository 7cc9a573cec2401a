package com.galvelio.diniya16;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist: its URI (an asset name under the playlist folder, a local path or a
 * remote URL), title, description and type.
 */
public class AudioItem implements Parcelable {

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.file);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    /** Metadata of the track; nothing in the app sets them, so they are null. */
    private String metaTitle;
    private String album;
    private String artist;
    private String year;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    private AudioItem(Parcel in) {
        uri = in.readString();
        title = in.readString();
        description = in.readString();
        type = TrackType.valueOf(in.readString());
        metaTitle = in.readString();
        album = in.readString();
        artist = in.readString();
        year = in.readString();
    }

    /**
     * Shared empty item that matches no real track.
     */
    public static AudioItem getEmpty() {
        return EMPTY;
    }

    /**
     * True when both are null, or both have the same URI, title, description and type.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.isSameTrack(b) && equal(a.title, b.title) && equal(a.description, b.description)
                && a.type == b.type;
    }

    static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getType() {
        return type;
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    /**
     * True for remote tracks, whose URI is a web address worth sharing.
     */
    public boolean isWebLink() {
        return type == TrackType.url || type == TrackType.stream;
    }

    public boolean isAsset() {
        return type == TrackType.asset;
    }

    public boolean isDownloadable() {
        return type == TrackType.url;
    }

    /**
     * The track as a local file; a remote track's file does not exist.
     */
    public File getMediaFile() {
        return new File(uri);
    }

    /**
     * True when the other item has the same URI; false for null.
     */
    public boolean isSameTrack(AudioItem other) {
        return other != null && equal(uri, other.uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(metaTitle);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
