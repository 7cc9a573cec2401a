/*
 * Keeps one playlist job as JSON in app-private storage and tracks its progress in a volatile
 * state that starts at WAITING. Reading takes two calls in order: readHeader loads the whole file
 * and keeps the parsed object and its timestamp, then readPlaylist builds a Playlist from that
 * kept object. Writing serialises the playlist passed to the constructor under a top-level
 * timestamp and replaces the file.
 */
package com.galvelio.diniya16;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's private files. The timestamp comes first and is the
 * playlist's expansion time, so saving it again does not make a copy look fresh.
 */
public class PlaylistFile {

    /** Expansion time of the saved playlist (epoch ms), set by readHeader. */
    long timestamp;
    /**
     * Volatile so that another thread polling isWaiting, isRunning, isCancelled or hasFailed sees
     * the latest value. readHeader and write move it to RUNNING, then to DONE or FAILED.
     */
    volatile JobState state = JobState.WAITING;
    private final Playlist playlist;
    /**
     * Parsed file kept by readHeader for readPlaylist. It stays null until readHeader has parsed a
     * file.
     */
    private JSONObject json;

    /**
     * A file to read.
     */
    public PlaylistFile() {
        // No playlist is kept, so this instance serves readHeader and readPlaylist.
        this(null);
    }

    /**
     * A file to write the playlist to.
     */
    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file and its timestamp. Content that is not a saved playlist fails the job
     * without throwing.
     */
    public void readHeader(Context context, String filename) throws IOException {
        // A job cancelled before it starts neither opens the file nor changes state.
        if (isCancelled()) {
            return;
        }
        state = JobState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole file is read into memory in 4096-byte chunks before any parsing.
        FileInputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            // Text that is not JSON, or JSON without a numeric timestamp, lands in the catch and
            // marks the job FAILED instead of throwing.
            json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
        } catch (JSONException e) {
            state = JobState.FAILED;
            return;
        }
        // A cancel that arrives during the read keeps CANCELLED instead of being overwritten by
        // DONE.
        if (!isCancelled()) {
            state = JobState.DONE;
        }
    }

    /**
     * Builds the playlist that readHeader read.
     */
    public Playlist readPlaylist(Context context) throws IOException {
        try {
            // Uses the object kept by readHeader, so readHeader must have parsed the file first.
            JSONObject playlistJson = json.getJSONObject("playlist");
            JSONArray tracks = playlistJson.getJSONArray("tracks");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                // title and description may be absent and then become null. uri and type are
                // required, and type must name a TrackType constant.
                items.add(new AudioItem(track.getString("uri"), track.optString("title", null),
                        track.optString("description", null),
                        TrackType.valueOf(track.getString("type"))));
            }
            Playlist playlist = new Playlist(playlistJson.getString("id"),
                    playlistJson.getString("name"), playlistJson.getString("folder"), items);
            // source is optional; when it is absent, the Playlist keeps whatever source its
            // constructor gave it.
            if (playlistJson.has("source")) {
                playlist.source = PlaylistSource.valueOf(playlistJson.getString("source"));
            }
            playlist.playlistMode = PlaylistMode.valueOf(playlistJson.getString("playlistMode"));
            playlist.repeatMode = RepeatMode.valueOf(playlistJson.getString("repeatMode"));
            playlist.owner = playlistJson.optString("owner", null);
            playlist.currentIndex = playlistJson.getInt("currentIndex");
            playlist.playerState = PlayerState.valueOf(playlistJson.getString("playerState"));
            // Uses the file's timestamp, not the current time, so a reloaded playlist keeps its
            // original expansion time.
            playlist.timestamp = timestamp;
            return playlist;
        } catch (JSONException | IllegalArgumentException e) {
            // Missing keys and enum names that valueOf rejects both surface as one IOException,
            // and this method never changes state.
            throw new IOException(e);
        }
    }

    /**
     * Saves the playlist given to the constructor, replacing the file.
     */
    public void write(Context context, String filename) throws IOException {
        state = JobState.RUNNING;
        String text;
        try {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name()));
            }
            JSONObject playlistJson = new JSONObject().put("id", playlist.id).put("name", playlist.name)
                    .put("folder", playlist.folder).put("source", playlist.source)
                    .put("playlistMode", playlist.playlistMode.name())
                    .put("repeatMode", playlist.repeatMode.name()).put("owner", playlist.owner)
                    .put("currentIndex", playlist.currentIndex)
                    .put("playerState", playlist.playerState.name()).put("tracks", tracks);
            // The layout is {timestamp, playlist:{id, name, folder, source, playlistMode,
            // repeatMode, owner, currentIndex, playerState, tracks:[{uri, title, description,
            // type}]}}, the keys readHeader and readPlaylist expect. A null title, description or
            // owner is left out by put, and readPlaylist's optString turns it back into null.
            text = new JSONObject().put("timestamp", playlist.timestamp).put("playlist", playlistJson)
                    .toString();
        } catch (JSONException e) {
            state = JobState.FAILED;
            throw new IOException(e);
        }
        // MODE_PRIVATE truncates any existing file, so the text is fully built before the file is
        // opened. A JSON failure above therefore leaves the old file untouched.
        FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            state = JobState.FAILED;
            throw e;
        } finally {
            // Runs on success and failure alike, so the stream is closed before the state settles.
            out.close();
        }
        // Reached only after the bytes are written and the stream has closed.
        state = JobState.DONE;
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

    public boolean hasFailed() {
        return state == JobState.FAILED;
    }
}
