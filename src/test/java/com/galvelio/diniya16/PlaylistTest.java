/*
 * Exercises Playlist, PlaylistBuilder, AudioItem and PlaylistAdapter directly under Robolectric.
 * The tests cover building from a screen's resource arrays or from plain arrays, moving the cursor
 * under repeat modes, shuffling, lookups, parceling and expanding a podcast feed served over local
 * HTTP. tracks() makes synthetic playlists whose items are "trackN.wav" assets titled "Track N".
 * Two calls with the same id and count therefore give separate playlists with equal content.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The titles array is passed twice, so each item's description equals its title.
     */
    private static Playlist tracks(String id, int count) {
        String[] files = new String[count], titles = new String[count], types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "track" + i + ".wav";
            titles[i] = "Track " + i;
            types[i] = "asset";
        }
        return new PlaylistBuilder(id, id).withTracks(files, titles, titles, types).build();
    }

    /**
     * Uses the 62673 screen's four arrays and its id, which also becomes the asset folder.
     */
    private Playlist screenPlaylist() {
        return new PlaylistBuilder(app).setId("Audio62673/playlist_468318_503402_62673")
                .setResources(app, R.array.Audio62673_track_files, R.array.Audio62673_track_titles,
                        R.array.Audio62673_track_descriptions, R.array.Audio62673_track_types)
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.galvelio.diniya16.Audio62673").build();
    }

    @Test
    public void buildsAScreenPlaylistFromItsArraysAndListsItsRows() {
        // The 62673 arrays report nothing to expand, so their three file entries stay three items.
        assertFalse(Playlist.isExpandable(app, R.array.Audio62673_track_types, R.array.Audio62673_track_files));
        Playlist playlist = screenPlaylist();
        assertEquals(3, playlist.size());
        assertEquals("Audio62673/playlist_468318_503402_62673", playlist.getFolder());
        AudioItem first = playlist.getItem(0);
        // Index 0 holds track1.wav, so resource file names count from 1 while item indexes count
        // from 0.
        assertEquals("track1.wav", first.getUri());
        assertTrue(first.isAsset() && !first.isDownloadable() && !first.getType().isLiveStream());

        playlist.setCurrentIndex(1);
        PlaylistAdapter adapter = new PlaylistAdapter(app, playlist, R.layout.audio_list_row_audio62673);
        FrameLayout parent = new FrameLayout(app);
        // A null convertView makes the adapter inflate a new row; position 1 is current, so its
        // title is bold.
        View row = adapter.getView(1, null, parent);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        // a recycled row loses the mark
        adapter.getView(0, row, parent);
        assertEquals(playlist.getItem(0).getTitle(), title.getText().toString());
        // A null typeface is accepted as well, since clearing the style may leave none.
        assertTrue(title.getTypeface() == null || title.getTypeface().getStyle() == Typeface.NORMAL);
        // A null playlist gives an empty adapter rather than an exception.
        adapter.setPlaylist(null);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void indexRulesAndMovingTheCursor() {
        Playlist playlist = tracks("p", 3);
        // A new playlist has no current item: index -1 and a null item.
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getCurrentItem());
        assertFalse(playlist.isValidIndex(-1));
        assertFalse(playlist.isValidIndex(3));
        assertNull(playlist.getItem(3));

        // From -1, next goes to 0; with repeat off, previous at 0 stays at 0 and next at the last
        // index stays at 2.
        playlist.moveToNext(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.moveToPrevious();
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        assertTrue(playlist.isCurrentIndex(2));
        playlist.moveToNext(AdvanceReason.MANUAL);
        assertEquals(2, playlist.getCurrentIndex());

        // ALL_TRACKS wraps both ways: from 2 next gives 0, and from 0 previous gives 2.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.moveToNext(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals("track2.wav", playlist.getCurrentItem().getUri());
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndTheSamePlaylist() {
        // With 20 tracks, a shuffle that returns the original order is so unlikely that the order
        // check can be asserted as false.
        Playlist playlist = tracks("p", 20);
        Playlist copy = tracks("p", 20);
        playlist.setCurrentIndex(5);
        AudioItem current = playlist.getCurrentItem();
        playlist.shuffle();
        assertTrue(AudioItem.isSameItem(current, playlist.getCurrentItem()));
        assertEquals(playlist.getCurrentIndex(), playlist.indexOf(current));
        // isSameAs ignores order and hasSameOrder checks it; isIdenticalTo fails for the same
        // items in another order and holds for the playlist against itself.
        assertTrue(playlist.isSameAs(copy));
        assertFalse(playlist.hasSameOrder(copy));
        assertTrue(copy.hasSameOrder(tracks("p", 20)));
        assertFalse(playlist.isIdenticalTo(copy));
        assertTrue(playlist.isIdenticalTo(playlist));
        assertFalse(playlist.isSameAs(null));
        // A different id or a different size each make isSameAs false.
        assertFalse(playlist.isSameAs(tracks("other", 20)));
        assertFalse(playlist.isSameAs(tracks("p", 19)));
    }

    @Test
    public void findsItemsByItemAndByUri() {
        Playlist playlist = tracks("p", 3);
        // The item comes from a separate playlist, so indexOf matches by content, not by
        // reference.
        AudioItem second = tracks("p", 3).getItem(1);
        assertEquals(1, playlist.indexOf(second));
        assertEquals(1, playlist.indexOfUri("track1.wav"));
        assertEquals("track1.wav", playlist.getUri(1));
        // Same uri with a different title is not found, so indexOf compares more than the uri,
        // while isSameTrack matches on the uri regardless of title and description.
        assertEquals(-1, playlist.indexOf(new AudioItem("track1.wav", "Other", "Track 1", TrackType.asset)));
        assertEquals(-1, playlist.indexOfUri("missing.wav"));
        assertTrue(second.isSameTrack(new AudioItem("track1.wav", "Other", "", TrackType.asset)));
        assertFalse(second.isSameTrack(null));
        assertFalse(second.isSameTrack(AudioItem.getEmpty()));
        // Two nulls count as the same item, but one null against an item does not.
        assertTrue(AudioItem.isSameItem(null, null));
        assertFalse(AudioItem.isSameItem(second, null));
    }

    @Test
    public void anItemSurvivesAParcel() {
        // A url-typed item reports itself downloadable and a web link, both before and after the
        // round trip.
        AudioItem item = new AudioItem("http://localhost/a.mp3", "A", "About A", TrackType.url);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // The read must start from the beginning, where the item was written.
        parcel.setDataPosition(0);
        // AudioItem's class loader lets the parcel resolve its creator.
        AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
        parcel.recycle();
        assertTrue(AudioItem.isSameItem(item, back));
        assertTrue(back.isDownloadable() && back.isWebLink());
    }

    @Test
    public void aPodcastEntryExpandsIntoTheFeedItems() throws Exception {
        // The feed has three entries, and the middle one has no enclosure.
        HttpServer server = AppHost.serve("/feed.xml", "application/rss+xml",
                "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
                    + "<item><title>Episode 2</title><description>Second</description>"
                    + "<enclosure url=\"http://localhost/e2.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
                    + "<item><title>Notes</title><description>No audio</description></item>"
                    + "<item><title>Episode 1</title><description><![CDATA[First <b>one</b>]]></description>"
                    + "<enclosure url=\"http://localhost/e1.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
                    + "</channel></rss>", null);
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            Playlist playlist = new PlaylistBuilder("p", "p").withTracks(
                    new String[] {"intro.wav", base + "/feed.xml"}, new String[] {"Intro", "Feed"},
                    new String[] {"The intro", "A feed"}, new String[] {"asset", "podcast"}).build();
            // The podcast entry is replaced by its two episodes with enclosures: intro plus two
            // gives 3, in feed order, and the entry without audio is dropped.
            assertEquals(3, playlist.size());
            assertEquals("intro.wav", playlist.getUri(0));
            AudioItem episode = playlist.getItem(1);
            assertEquals("http://localhost/e2.mp3", episode.getUri());
            assertEquals("Episode 2", episode.getTitle());
            assertEquals("Second", episode.getDescription());
            assertEquals(TrackType.url, episode.getType());
            // CDATA content keeps its markup as plain text in the description.
            assertEquals("First <b>one</b>", playlist.getItem(2).getDescription());

            PlaylistBuilder missing = new PlaylistBuilder("p", "p").withTracks(new String[] {base + "/none.xml"},
                    new String[] {"Feed"}, new String[] {"A feed"}, new String[] {"podcast"});
            // A feed path the server does not serve makes build return null, leaving the builder
            // neither running nor cancelled.
            assertNull(missing.build());
            assertFalse(missing.isRunning() || missing.isCancelled());
        } finally {
            // Stopping with delay 0 in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
