/*
 * Keeps one mutable CacheItem per URI string behind the CacheStore interface. The mutating setters
 * create an entry on first use through item(), while readers fall back to CacheItem.empty()
 * without adding one. write/read and writeToParcel/CREATOR move the same fields in the same order,
 * so each pair must change together. Only status changes, through setStatus or setItemStatus,
 * reach the listener.
 */
package com.galvelio.diniya16;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory audio cache index (URI to CacheItem). It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable; the listener is not part of it.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    // Marks "no cache"; AudioCacheService.onCreate replaces it with a new map
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * item() reuses an existing entry, so each URI has at most one item.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    // Directory of the cached files; set on first use and kept with the map
    private String directory;
    /**
     * When null, setStatus stores the state without notifying anyone.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    // A file in the cache directory named after the URI's hash and its last path segment
    @Override
    public String allocatePath(String URI) {
        // The hex hash of the whole URI comes first, and characters other than letters, digits,
        // underscore, dot and hyphen become underscores; a last segment "my song.mp3" gives the
        // suffix "_my_song.mp3", and a URI with no path segment gets no suffix.
        final String name = Uri.parse(URI).getLastPathSegment();
        final String suffix = name != null ? "_" + name.replaceAll("[^\\w.-]", "_") : "";
        return new File(getCacheDirectory(), Integer.toHexString(URI.hashCode()) + suffix).getPath();
    }

    @Override
    public boolean contains(String URI) {
        return items.containsKey(URI);
    }

    @Override
    public String getPath(String URI) {
        // An unknown URI yields the path of CacheItem.empty(), not of a stored entry.
        return getItem(URI).path;
    }

    @Override
    public String getFileName(String URI) {
        return new File(getPath(URI)).getName();
    }

    @Override
    public boolean isCached(String URI) {
        return getItem(URI).complete;
    }

    @Override
    public void setComplete(String URI, boolean isComplete) {
        item(URI).complete = isComplete;
    }

    // External app files, else internal files, under audio_cache
    @Override
    public String getCacheDirectory() {
        // AppContext.context must be set before the first call on a map whose directory is still
        // null.
        if (directory == null) {
            final Context context = AppContext.context;
            File base = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is unavailable, so internal
            // files are used instead.
            if (base == null) base = context.getFilesDir();
            directory = new File(base, "audio_cache").getPath();
        }
        return directory;
    }

    @Override
    public CacheItem getItem(String URI) {
        final CacheItem item = items.get(URI);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setProgress(String URI, int percentComplete) {
        item(URI).progress = percentComplete;
    }

    @Override
    public void setStatus(String URI, CacheState state) {
        // The state is stored before the listener runs, so a listener that calls getStatus sees
        // the new value.
        item(URI).state = state;
        if (listener != null)
            listener.onStatusChanged(URI, state);
    }

    @Override
    public void setItemStatus(String URI, int percentComplete, CacheState state) {
        // Progress is set first so the listener notified by setStatus already sees the new
        // percentage.
        setProgress(URI, percentComplete);
        setStatus(URI, state);
    }

    @Override
    public void setPath(String URI, String mediaPath) {
        item(URI).path = mediaPath;
    }

    @Override
    public CacheState getStatus(String URI) {
        return getItem(URI).state;
    }

    // The entry for the URI, created when absent
    private CacheItem item(String URI) {
        CacheItem item = items.get(URI);
        if (item == null) {
            item = new CacheItem();
            items.put(URI, item);
        }
        return item;
    }

    // Cache index file format: directory, entry count, then each entry's fields
    void write(DataOutputStream out) throws IOException {
        // Goes through getCacheDirectory rather than the field, so a map never used yet still
        // writes a concrete directory.
        out.writeUTF(getCacheDirectory());
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            final CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeBoolean(item.complete);
            out.writeInt(item.progress);
            // writeUTF rejects null, so every entry needs a non-null path and state before saving.
            out.writeUTF(item.state.name());
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException {
        final AudioCacheMap map = new AudioCacheMap();
        // Fields are read in the order write emits them; a stored state name that is not a
        // CacheState constant makes valueOf throw IllegalArgumentException.
        map.directory = in.readUTF();
        for (int count = in.readInt(); count > 0; count--) {
            // Going through item() means a repeated URI overwrites the earlier entry instead of
            // adding a second.
            final CacheItem item = map.item(in.readUTF());
            item.path = in.readUTF();
            item.complete = in.readBoolean();
            item.progress = in.readInt();
            item.state = CacheState.valueOf(in.readUTF());
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a map whose directory was never computed arrives with a
        // null directory and computes it on first use.
        dest.writeString(directory);
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            final CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.path);
            // Booleans travel as ints, and any non-zero value reads back as true.
            dest.writeInt(item.complete ? 1 : 0);
            dest.writeInt(item.progress);
            dest.writeString(item.state.name());
        }
    }

    /**
     * A map built here starts with no listener.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            final AudioCacheMap map = new AudioCacheMap();
            map.directory = source.readString();
            for (int count = source.readInt(); count > 0; count--) {
                final CacheItem item = map.item(source.readString());
                item.path = source.readString();
                item.complete = source.readInt() != 0;
                item.progress = source.readInt();
                item.state = CacheState.valueOf(source.readString());
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
