/*
 * Shows one playlist as a list with transport controls and drives playback through a bound
 * AudioService. The playlist either comes straight from resource arrays in onCreate or, when it is
 * expandable, through Audio62671_PlaylistManager. loadPlaylist, expandPlaylist and savePlaylist
 * send that manager intents, the playlist itself passes through the manager's static
 * current-playlist slot, and Audio62671_PlaylistManagerReceiver installs each result and calls
 * syncServicePlaylist and updateListAdapter. Playback commands are intents whose actions come from
 * the bound service, while Audio62671_AudioServiceReceiver and updateSeekBar, which posts
 * seekUpdater every second during playback, keep the buttons, title and seek bar current.
 * Context-menu entries and dialogs cover ringtones, sharing, cache downloads, bookmarks and
 * track-info loading, and the playlist field, audioService and pendingSync are the state they all
 * share.
 */
package com.galvelio.diniya16;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists the tracks of one playlist and drives AudioService for playback. It binds to
 * the service and registers three broadcast receivers in onStart, and drops all of them in onStop.
 * Shuffle and repeat modes are stored in the shared preferences file
 * "com.galvelio.diniya16.AudioActivity", so they survive restarts and are reapplied to every
 * playlist this screen loads.
 */
public class Audio62671 extends SherlockListActivity
        implements
            View.OnClickListener {

    /**
     * Shared by every instance; onCreate only uses it to tell ThemeUtils.setupActionBar whether
     * the "classic" theme is active.
     */
    private static ThemeHelper themeProvider = new ThemeHelper();
    /**
     * -1 means not yet chosen, and only then does onCreate fill it from ThemeUtils.getThemeId. The
     * value styles the action bar in onCreate and onStart and picks the fallback share title.
     */
    int theme = -1;
    /**
     * Null until onCreate builds it from resources or Audio62671_PlaylistManagerReceiver installs
     * a loaded or expanded one, so code that reads it must allow for null.
     */
    Playlist playlist = null;
    /**
     * Reloaded from PodcastPreferences.getPlayerType on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Inflated once by onCreateDialog(2) and kept, so onPrepareDialog can fill the same views each
     * time the dialog shows and onSaveInstanceState can read its scroll offset; null before that
     * dialog exists.
     */
    private View trackInfoView = null;
    /**
     * Registered in onStart only while null and set back to null in onStop, so each start
     * registers exactly one instance.
     */
    private Audio62671_PlaylistManagerReceiver playlistManagerReceiver = null;
    /**
     * Added to list positions to get playlist indexes, and subtracted again for
     * goto_current_track. No statement in this class assigns it, so while it stays 0 a list
     * position and a playlist index are the same number.
     */
    private int playlistOffset = 0;
    /**
     * Computed by Playlist.isExpandable from the track type and file arrays. When true, the
     * playlist is loaded and expanded through the manager service, saved on stop and reloaded in
     * onRestart. It survives recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * True when showRefreshProgress ran before refreshMenuItem existed, and onCreateOptionsMenu
     * then shows the spinner. It is saved as "StartProgressWhenActionReady", so a spinner
     * requested before a rotation reappears.
     */
    private boolean refreshProgressPending = false;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it follows
     * playlistExpandable and is saved as "NeedRefreshAction".
     */
    private boolean needRefreshAction = false;
    /**
     * Set only while needRefreshAction holds; its action view is switched between the progress
     * layout and null.
     */
    private MenuItem refreshMenuItem = null;
    /**
     * Cancelled with interruption and cleared in onStop when present.
     */
    private CacheSyncTask cacheSyncTask = null;
    /**
     * One Toast reused by showToast, so quick repeated taps replace its text instead of queuing
     * new toasts.
     */
    private Toast toast = null;
    /**
     * Set by StreamServiceConnection; onStop unbinds while it or bindRequested is true.
     */
    boolean serviceConnected = false;
    /**
     * Null before the service connection delivers it and again after onDestroy. Playback paths
     * test it before sending intents, because the action strings come from this object.
     */
    AudioService audioService = null;
    /**
     * Set as soon as bindService is called, before any connection arrives. It keeps onStart from
     * binding twice and lets onStop unbind a bind that has not connected yet.
     */
    private boolean bindRequested = false;
    /**
     * Follows the same pattern as the playlist manager receiver: registered in onStart while null,
     * and unregistered and cleared in onStop.
     */
    private Audio62671_AudioServiceReceiver audioServiceReceiver = null;
    /**
     * Scroll offset of the track info dialog's scroll view. onSaveInstanceState captures it while
     * that dialog is shown, and onCreate reads it back. onPrepareDialog then posts
     * ScrollRestoreRunnable, which is handed this activity, when a description is shown.
     */
    int trackInfoScrollY = 0;
    private boolean retainingConfig = false;
    /**
     * These six texts feed dialog 2 and are saved and restored with the instance state. An empty
     * or null artist, album, year, shoutcast or description hides its section, and an empty title
     * shows the track_has_no_title string instead.
     */
    String trackInfoTitle = null;
    String trackInfoAlbum = null;
    String trackInfoArtist = null;
    String trackInfoYear = null;
    String trackInfoShoutcast = null;
    String trackInfoDescription = null;
    /**
     * When non-null, the download, remove, bookmark and delete actions call it directly. Otherwise
     * download and delete fall back to intents that start AudioCacheService, and isTrackCached
     * answers false.
     */
    AudioCacheService audioCacheService = null;
    boolean cacheServiceBound;
    /**
     * The item whose info dialog 3 loads; it must be set before showDialog(3), because
     * onPrepareDialog reads it there. It survives recreation as "GettingTrackInfo" and is cleared
     * in onDestroy or when an asset cannot be opened.
     */
    AudioItem pendingTrack = null;
    /**
     * The loader that dialog 3 started, kept so onDestroy can cancel it with interruption.
     */
    InfoTask trackInfoTask = null;
    CacheStore cacheStore;
    /**
     * True while dialog 2 is meant to show its fields, and onPrepareDialog fills them only then. A
     * restored true value also makes onCreate pass 0 as the load age.
     */
    boolean showingTrackInfo = false;

    /**
     * These flags gate the context-menu entries and their matching handlers; no statement in this
     * class changes them from true. shareVisible alone controls the share action in the options
     * menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;

    boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
     * on that thread after the dialog preparation returns.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Consumed by updateListAdapter, which may start track 0 and then clears it once both a
     * playlist and the service exist; onCreate resets it to false.
     */
    boolean pendingSync = false;
    private int displayRotation = -1;
    private Audio62671_SetRingtoneReceiver setRingtoneReceiver = null;
    /**
     * Carries the list's scroll state from onRestoreInstanceState to onResume, which applies it
     * once and clears it.
     */
    private Parcelable listState = null;

    /**
     * The same object must go to bindService and unbindService, so it is created once per
     * activity.
     */
    private ServiceConnection serviceConnection = new StreamServiceConnection(this);

    private ServiceConnection cacheConnection = new StreamCacheConnection(this);

    /**
     * Started when AudioServiceReceiver sees Paused, or when a loaded playlist finds paused
     * playback. It is stopped on Preparing, Playing and Stopped, after which currentTimeView is
     * made visible again.
     */
    PositionTicker blinkTicker = new PositionTicker(new StreamBlinkRunnable(this));

    /**
     * updateSeekBar posts this with a 1000 ms delay while audioService.isPlaying() is true.
     */
    Runnable seekUpdater = new StreamProgressRunnable(this);

    /**
     * seekBar and the text views below are cached lookups; onStop nulls seekBar and trackTitleView
     * so the next use finds them again.
     */
    SeekBar seekBar = null;
    TextView currentTimeView = null;
    private TextView totalTimeView = null;
    private TextView trackTitleView = null;
    private ImageView backgroundImage = null;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    /**
     * The last text passed to setTrackTitle. It is saved as "StatusText" and compared with the
     * no_track string by the service receiver before the title is blanked.
     */
    String statusText = null;

    private static boolean freshStart = true;

    /**
     * Builds the "listening to" text for one item. Example: getTitle() "Song", title "T", no album,
     * artist "A" gives "Song (T, A)". When isWebLink() is true, " " plus getUri() is appended. A
     * null item, or an item with empty getTitle() and getUri(), still yields R.string.listening_to
     * formatted with "".
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String itemTitle = item.getTitle();
            if (itemTitle != null && itemTitle.length() > 0) {
                text = itemTitle;
                String title = item.getMetaTitle(),
                        album = item.getAlbum(),
                        artist = item.getArtist();
                boolean showTitle = false,
                        showAlbum = false,
                        showArtist = false;
                if (title != null
                        && title.length() > 0) {
                    showTitle = true;
                }
                if (album != null
                        && album.length() > 0) {
                    showAlbum = true;
                }
                if (artist != null
                        && artist.length() > 0) {
                    showArtist = true;
                }
                // Parentheses appear only when some field is non-empty, and commas join only the
                // present ones. For example, no title, album "B" and artist "A" give "Song (B,
                // A)", while no fields at all give just "Song".
                if (showTitle || showAlbum || showArtist) {
                    text += " (";
                    if (showTitle) {
                        text += title;
                        if (showAlbum) {
                            text += ", " + album;
                        }
                        if (showArtist) {
                            text += ", " + artist;
                        }
                    } else if (showAlbum) {
                        text += album;
                        if (showArtist) {
                            text += ", " + artist;
                        }
                    } else if (showArtist) {
                        text += artist;
                    }
                    text += ")";
                }
                if (item.isWebLink()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // Without getTitle() text, getUri() is used alone, and left "" when it is empty
                // too.
                String trackUri = item.getUri();
                if (trackUri != null && trackUri.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks run in order: external storage mounted, playlist present, item found at the position,
     * item not refused by getType().isLiveStream(). The work itself runs in SetRingtoneService; its
     * result comes back as a broadcast to SetRingtoneReceiver. Each failed check shows its own long
     * toast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // When isValidIndex(position) is false the item stays null and the "could not get
                // selected item" toast appears.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService receives the item, the playlist's folder and the type
                        // as extras.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.galvelio.diniya16.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio62671_PlaylistManager to load the playlist saved as "Audio62671_playlist.json",
     * passing maxAgeMillis along; onCreate passes 0 or one day, and onRestart passes one day. The
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and on the second one
     * the receiver falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistIntent = new Intent("com.galvelio.diniya16.Audio62671.PlaylistManager.action.LOAD", null, this,
                Audio62671_PlaylistManager.class);
        playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio62671_playlist.json");
        playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(playlistIntent);
    }

    /**
     * The first call creates the adapter; later calls hand the current playlist to the existing
     * adapter. The list scroll saved by saveListPosition is then restored. A null listView
     * skips everything, including the pendingSync step.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio62671));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Both keys come from saveListPosition in the activity's own preferences; with nothing
            // saved, 0 and 0 put the first row at the top. This runs on every call, so a reload
            // also returns the list to the last saved spot.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Starts track 0 once both the playlist and the service exist. Because && binds tighter
            // than ||, this happens when isAutoplayPending() is true, or when isIdle() is true and
            // the service is not already on this playlist.
            if (pendingSync && playlist != null && audioService != null) {
                boolean alreadyPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isAutoplayPending() || audioService.isIdle() && !alreadyPlaying) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * SEQUENTIAL, and any other mode besides SHUFFLE, shows the off icon; if the layout has no
     * indicator, nothing happens.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist first and then to the service's playlist. It then
     * updates the indicator, stores the mode name under "PLAYLIST_MODE" and toasts a non-empty
     * message. This method calls shuffle() only for SHUFFLE; choosing SEQUENTIAL only sets the
     * mode.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
                // The list is redrawn so the rows show the new order.
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        Playlist playingPlaylist = null;
        if (audioService != null) {
            playingPlaylist = audioService.getPlaylist();
        }
        if (playingPlaylist != null) {
            playingPlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service playlist gets shuffle() only when hasSameOrder(playlist) is false, or
                // always when this screen has no playlist.
                boolean playWasShuffled = true;
                if (playlist != null) {
                    playWasShuffled = !playingPlaylist.hasSameOrder(playlist);
                }
                if (playWasShuffled) {
                    playingPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        // getPlaylistMode reads this key back, so the next tap on the shuffle box in onClick
        // toggles from the stored mode rather than from either playlist.
        SharedPreferences settings = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Each of the three repeat modes has its own icon; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Unlike shuffle, repeat goes to the service itself through
     * audioService.setRepeatMode(repeatMode), not to the service's playlist. The mode is stored as
     * name() under "REPEAT_MODE".
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        // Stored in the same shared file as the shuffle mode, so getRepeatMode and the next
        // playlist built in onCreate or expandPlaylist pick it up.
        SharedPreferences settings = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Null or empty text shows nothing. Otherwise the single cached toast is created on first use
     * and its text is replaced.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. Pause shows only when playing is true
     * and the service is on this playlist, so this screen still offers play while another playlist
     * plays. The buttons are looked up on first use and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing) {
            showPause = isPlayingThisPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * trackIndex is a playlist index (list position plus playlistOffset). The list adapter must
     * already be set. Before the service is bound, only playlist.setCurrentIndex(trackIndex) takes
     * effect.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // Reads the item through the adapter with the same index. A null item skips the rest,
        // although the playlist's current index has already changed.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.preparePlaylist();
                audioService.setAutoPlay(false);
                Intent bindIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                bindIntent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", trackIndex);
                // Starting the service, not only binding to it, keeps playback running after
                // onStop unbinds.
                startService(bindIntent);
                // Clearing the cached title view makes updateSeekBar write the service's
                // now-playing text again.
                trackTitleView = null;
                // Before the connection exists, the same intent is used to bind; once connected,
                // the seek bar is refreshed at once.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the given playlist to the service; when the service plays the same
    // playlist, its current track is carried over.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or with a null newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.resetMatching();
                // This compares against the current playlist field, not newPlaylist. When
                // isIdenticalTo(playlist) is true, the index carry-over is skipped and
                // only getState() is copied.
                if (!activePlaylist.isIdenticalTo(playlist)) {
                    // When isSameAs(newPlaylist) is false, nothing is handed over and the service
                    // keeps its current playlist.
                    if (!activePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = activePlaylist.getCurrentIndex();
                    // The active index is kept only when it is set and its item matches
                    // audioService.getCurrentItem(). Otherwise newPlaylist is searched for that
                    // item, first by item and then by its getUri() value. The index stays -1 when
                    // neither search finds it or getCurrentItem() is null.
                    if (index == -1 || !AudioItem.isSameItem(activePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem reference = audioService.getCurrentItem();
                        if (reference != null) {
                            index = newPlaylist.indexOf(reference);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(reference.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // isValidIndex(index) guards the call, so -1 or any index outside newPlaylist
                    // leaves its position unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's getState() value into newPlaylist before the handover.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no playlist yet; newPlaylist is then handed over
            // without any index carry-over.
            audioService.setPlaylist(newPlaylist);
            audioService.preparePlaylist();
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Supplies the labels used in the ringtone toasts. Any value other than the three
     * RingtoneManager types throws IllegalArgumentException, and the callers here pass only those
     * three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so saved state and the service
     * receiver's no_track checks see the latest text.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a new playlist with the fixed id, the stored modes and this class as owner, and
     * publishes it through the manager's static setter. It then asks the manager to expand it from
     * the four track arrays and save the result to the json file. The spinner shows until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If build() returns null, a toast
     * appears and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent playlistIntent = new Intent("com.galvelio.diniya16.Audio62671.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio62671_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio62671/playlist_468318_503402_62671")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            // The new playlist reaches the manager through this static slot, not through an intent
            // extra.
            Audio62671_PlaylistManager.setCurrentPlaylist(newPlaylist);
            playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILES_RES_ID", R.array.Audio62671_track_files);
            playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio62671_track_titles);
            playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio62671_track_descriptions);
            playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio62671_track_types);
            playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio62671_playlist.json");
            playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * A missing "REPEAT_MODE" key yields OFF, and valueOf turns the stored name back into the
     * enum. The playlist and service fallbacks apply only when no value came from preferences.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode value = null;
        SharedPreferences settings = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String repeat = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
            value = RepeatMode.valueOf(repeat);
        }
        if (value == null) {
            if (playlist != null) {
                value = playlist.getRepeatMode();
            } else if (audioService != null) {
                value = audioService.getRepeatMode();
            } else {
                value = RepeatMode.OFF;
            }
        }
        return value;
    }

    /**
     * Follows the same pattern as getRepeatMode, with "PLAYLIST_MODE" as the key and SEQUENTIAL as
     * the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode value = null;
        SharedPreferences settings = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String shuffle = settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            value = PlaylistMode.valueOf(shuffle);
        }
        if (value == null) {
            if (playlist != null) {
                value = playlist.getPlaylistMode();
            } else if (audioService != null) {
                value = audioService.getPlaylistMode();
            } else {
                value = PlaylistMode.SEQUENTIAL;
            }
        }
        return value;
    }

    /**
     * Records the first visible row and its pixel offset. For example, row 12 scrolled 30 px above
     * the top stores listIndex 12 and listTop -30, which setSelectionFromTop in updateListAdapter
     * restores. With a playlist, it also records the player state name and the current index. It
     * is called from onPause and before a refresh.
     */
    private void saveListPosition() {
        int pos = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = 0;
        if (firstView != null) {
            top = firstView.getTop();
        }
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service and a playlist both exist and playlist.isSameAs(...) matches the
     * service's playlist. The service receiver ignores every broadcast unless this holds.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * False while the cache service is unbound or the uri is null or empty. Otherwise it checks
     * whether the file at audioCacheService.getPath(uri) exists.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * A missing TelephonyManager counts as telephony present, and only PHONE_TYPE_NONE counts as
     * no phone. No phone hides the ringtone menu entry and makes setAsRingtone refuse
     * TYPE_RINGTONE.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in this order. First, the service's current title, skipping the
     * no_track placeholder, with getUri() appended when the item's isWebLink() is true. Next, this
     * playlist's current item when getCurrentIndex() is not -1. Last, the ThemeUtils.getTitle
     * fallback.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null
                    && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isWebLink()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                title = getNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ThemeUtils.getTitle(this, theme));
        }

        // The result is a plain-text ACTION_SEND whose EXTRA_TEXT is the chosen title.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    /**
     * Before onCreateOptionsMenu has set refreshMenuItem, the request is only remembered;
     * onCreateOptionsMenu calls this again once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }
    /**
     * The pending flag is cleared even without a menu item, so a spinner requested earlier does
     * not appear after the work has ended.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Looks up the seek bar again on every call because onStop nulls it. The bar is enabled only
     * while the service plays this playlist. -1 from getPosition() or getDuration() shows as
     * "0:00". The max is set from getDuration() before progress so progress is not clamped against
     * an old max.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null
                    && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isActive()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int sec = audioService.getPosition();
                    if (sec != -1) {
                        seekBar.setProgress(sec);
                        setCurrentTimeText(TimeFormatter.format(sec));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    sec = audioService.getDuration();
                    if (sec != -1) {
                        setTotalTimeText(TimeFormatter.format(sec));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Self-rescheduling: seekUpdater is posted again only while isPlaying() is
                    // true.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    // An inactive service leaves the bar enabled at 0, without touching the time
                    // texts.
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the current playlist through the manager's static setter and asks the manager to
     * write it to the json file; the receiver ignores the PLAYLIST_SAVED answer. It is called on
     * stop and after each load.
     */
    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.galvelio.diniya16.Audio62671.PlaylistManager.action.SAVE", null, this,
                Audio62671_PlaylistManager.class);
        playlistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio62671_playlist.json");
        // Set before startService, so the playlist is in place before the intent is sent.
        Audio62671_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat boxes; views with other ids are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    // Play hands this playlist to the service and starts it at the playlist's
                    // current index, or at 0 without a playlist, with PLAYER_TYPE 0. Pause and
                    // stop only send their action.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.preparePlaylist();
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        playIntent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.prev:
                    // When the service is unbound or on another playlist, prev and next only move
                    // this playlist's current index and redraw the list, without starting
                    // playback.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Toggles from the stored mode: SEQUENTIAL becomes SHUFFLE, and any other mode
                    // becomes SEQUENTIAL.
                    PlaylistMode playlistMode = getPlaylistMode();
                    if (playlistMode == PlaylistMode.SEQUENTIAL) {
                        setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                    // step.
                    RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The group id picks the action, and the item id holds the list position, so pos is a playlist
     * index once playlistOffset is added. Item id -1 and unknown groups go to super and return its
     * answer; handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = true;
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            int pos = playlistOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1: // set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        // Shares the long-pressed item's text rather than the playing track,
                        // through a direct ACTION_SEND.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(pos);
                            if (item != null) {
                                String title = getNowPlayingText(item);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ThemeUtils.getTitle(this, theme));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            // Stored before showDialog(3), because onPrepareDialog reads
                            // pendingTrack to choose and start the loader.
                            pendingTrack = item;
                            showDialog(3);
                        }
                    }
                    break;
                // Only items with isDownloadable() true and getType().isLiveStream() false are
                // downloaded. The bound cache service is called directly; otherwise an intent
                // starts it. The last argument and the AUTOPLAY extra both say whether playback
                // follows.
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null && item.isDownloadable()) {
                            if (!item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(item.getUri(), false, true);
                                } else {
                                    Intent cacheIntent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.galvelio.diniya16.extra.FROM_URI", item.getUri());
                                    cacheIntent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", true);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12: // download
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null && item.isDownloadable()) {
                            if (!item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(item.getUri(), false, false);
                                } else {
                                    Intent cacheIntent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.galvelio.diniya16.extra.FROM_URI", item.getUri());
                                    cacheIntent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13: // remove download
                    // Removing a download needs the bound cache service; without it, nothing
                    // happens.
                    if (playlist != null
                            && audioCacheService != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the track at pos.
                case 14:
                    playTrack(pos);
                    break;
                case 15:
                    playTrack(pos);
                    break;
                case 16: // pause
                    // Pause and stop act only when the service is on this playlist and
                    // isCurrentIndex(pos) holds; otherwise they do nothing.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos)) {
                        audioService.preparePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos)) {
                        audioService.preparePlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18: // bookmark
                    // Resets the item's saved progress to 0 through the cache service. When the
                    // item is the one this playlist's service is playing, the service also seeks
                    // to 0. The list is redrawn whenever something was reset.
                    if (audioService != null && playlist != null) {
                        boolean bookmarkThisTrack = false;
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos)) {
                            bookmarkThisTrack = true;
                        }
                        boolean bookmarkInitialized = false;
                        if (bookmarkThisTrack) {
                            audioService.preparePlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(pos), 0);
                            }
                            bookmarkInitialized = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                            bookmarkInitialized = true;
                        }
                        if (bookmarkInitialized) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete bookmark
                    // Deletes the cached item for pos, directly when the cache service is bound,
                    // and otherwise by starting AudioCacheService with a DELETE intent.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent cacheIntent = new Intent("com.galvelio.diniya16.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.galvelio.diniya16.extra.FROM_URI", item.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(menuItem);
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated root keeps the id set in its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A colour Color.parseColor rejects leaves the default text colour.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignoreMe) { /* Ignore */ }
                }
            }
        }
        // Click listeners go on whichever controls the layout contains; any missing one is
        // skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View boxView = findViewById(R.id.indicator_shuffle_box);
        if (boxView != null) {
            boxView.setOnClickListener(this);
        }
        boxView = findViewById(R.id.indicator_repeat_box);
        if (boxView != null) {
            boxView.setOnClickListener(this);
        }

        if (theme == -1) {
            theme = ThemeUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeUtils.setupActionBar(actionBar, false, themeProvider.isTheme(this, "classic"));
            ThemeUtils.applyTheme(this, actionBar, theme);
        }

        ListView listView = getListView();
        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // onDestroy clears this drawable again.
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio62671_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // A saved pending info request or a shown info dialog marks this start as a restore, which
        // later makes the playlist load with age 0.
        boolean restoring = false;
        if (savedInstanceState != null) {
            restoring = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoring;
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                restoring = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored title is written back to the view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These restored flags let onCreateOptionsMenu rebuild the refresh item and its
            // spinner as they were.
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;
        // When isLoadingOrExpanding(this) is false, the playlist is loaded or built now. When it is
        // true, only the expandable flag is recomputed on a fresh start, and the spinner is shown
        // when isExpanding(this) holds.
        if (!Audio62671_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio62671_track_types, R.array.Audio62671_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 0;
                // A restored or info-showing start passes 0; otherwise the age is one day.
                if (!showingTrackInfo
                        && !restoring) {
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the stored modes, and the list is filled right away without the manager service.
                playlist = new PlaylistBuilder(this).setId("Audio62671/playlist_468318_503402_62671")
                        .setResources(this, R.array.Audio62671_track_files, R.array.Audio62671_track_titles,
                                R.array.Audio62671_track_descriptions, R.array.Audio62671_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio62671_track_types, R.array.Audio62671_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio62671_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys then adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHelper.init(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The entries use the raw list position as their item ID, which onContextItemSelected offsets
     * again. When isValidIndex(pos) is false, no entries are added. Track info is offered only for
     * a non-null item, and the ringtone entry only when hasTelephony() is true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because onCreate registers only the list view for the context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position;
        pos += playlistOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box and 2 the track info view; 3 is an indeterminate "getting track
     * info" progress whose cancel goes to PlayerCancelTaskListener. Any other id goes to super.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case 0: // about
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2: // track info
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated without a parent and kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerDismissListener(this))
                        .setOnCancelListener(new PlayerCancelListener(this))
                        .create();
                break;
            case 3: // getting track info
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new PlayerCancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    /**
     * The audio menu is inflated before the default one. With shareVisible, the share provider
     * gets an intent built now, so its text reflects the track at menu creation; otherwise the
     * share item is removed. The refresh item is kept only when needRefreshAction holds, and a
     * spinner requested earlier is then shown on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info loader and drops the references to the service, the pending item and
     * the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Converts the row position to a playlist index and plays it; a negative index is skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int pos = position + playlistOffset;
        if (pos >= 0) {
            playTrack(pos);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop goes to the service even when it plays another playlist, unlike prev and next.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saving the scroll position first lets updateListAdapter return to it when the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                // Builds a fresh intent at tap time, unlike the provider's intent, which was set
                // at menu creation.
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so the item is still offered to
            // ThemeUtils.handleMenuItem and super.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Without a playlist, the repeat items change nothing here and stay unhandled.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;  
                }
                break;
            case R.id.goto_current_track:
                if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
                    // Subtracting playlistOffset turns the playlist index back into a list
                    // position.
                    getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Each pause saves the scroll position and player state, so the next updateListAdapter
     * restores them.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills the title and then the artist, album, year, shoutcast and description
     * sections from the trackInfo fields; dialog 3 starts a loader for pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            if (showingTrackInfo
                    && trackInfoView != null) {
                View headingView = null,
                        ruleView = null;
                TextView itemView = null;

                // The title row is never hidden; a null or empty title shows track_has_no_title.
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist, album, year, shoutcast and description each follow one rule. A non-empty
                // field fills and shows its text along with its heading and rule; otherwise all
                // three are hidden.
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                ruleView = trackInfoView.findViewById(R.id.artist_line);
                itemView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoArtist);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                ruleView = trackInfoView.findViewById(R.id.album_line);
                itemView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoAlbum);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                ruleView = trackInfoView.findViewById(R.id.year_line);
                itemView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoYear);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                ruleView = trackInfoView.findViewById(R.id.shoutcast_line);
                itemView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoShoutcast);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                ruleView = trackInfoView.findViewById(R.id.description_line);
                itemView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoDescription);
                        itemView.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted, so the saved offset is applied after this preparation
                            // returns and the text is in place.
                            scroller.post(new ScrollRestoreRunnable(this, scroller));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruleView != null) {
                        ruleView.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogId == 3) {
            // Dialog 3 starts one loader, chosen in order: RemoteLoadTask when
            // getType().isLiveStream() is true, AssetLoadTask when isAsset() is true, FileInfoTask
            // otherwise. Each one is stored in trackInfoTask so onDestroy can cancel it.
            AudioItem item = pendingTrack;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    StreamMetadataListener callback = new StreamMetadataListener(this, item);
                    RemoteLoadTask task = new RemoteLoadTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    TrackInfoListener callback = new TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        trackInfoTask = task;
                        try {
                            // Until the playlist has loaded, its folder is the id the screen
                            // gives it.
                            String assetPath = item.getUri(),
                                    trackFolder = playlist != null ? playlist.getFolder()
                                            : "Audio62671/playlist_468318_503402_62671";
                            // A non-empty playlist folder prefixes the asset name; for example,
                            // folder "f" and getUri() "t.mp3" open "f/t.mp3".
                            if (trackFolder != null && !"".equals(trackFolder)) {
                                assetPath = trackFolder + "/" + assetPath;
                            }
                            // A missing asset throws IOException here and lands in the catch
                            // below.
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            // On failure, the task and the pending item are cleared and
                            // TrackInfoUpdater is posted with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoUpdater(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, TrackInfoErrorNotifier is posted instead of starting a
                // loader.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorNotifier(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes before the menu shows; any shuffle
     * mode other than SEQUENTIAL checks the "on" item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem modeMenuItem = null;
                PlaylistMode playlistMode = getPlaylistMode();
                switch (playlistMode) {
                    case SEQUENTIAL:
                        modeMenuItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
                        break;
                    default:
                        modeMenuItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
                        break;
                }
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                MenuItem modeMenuItem = null;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        modeMenuItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        modeMenuItem = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        modeMenuItem = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        modeMenuItem = repeatMenu.findItem(R.id.repeat_mode_off);
                }
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for an expandable playlist. The manager's saved status then decides whether to
     * expand again (EXPANDED) or reload with a one-day age (SAVED); any other status leaves the
     * current playlist.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio62671_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, so it is applied after the list has been set up again.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is updated as well as the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the info dialog is shown; otherwise
        // the field keeps its last value and nothing is written under that key.
        if (showingTrackInfo
                && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ThemeUtils.refreshActionBar(getSupportActionBar(), theme);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with the START action and PLAYER_TYPE 0 unless already connected or a bind is
        // pending. onStop clears both flags, so each start after a stop binds again.
        if (!serviceConnected) {
            if (!bindRequested) {
                bindRequested = true;
                Intent bindIntent = new Intent("com.galvelio.diniya16.audio.action.START", null, this, AudioService.class);
                bindIntent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
                bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        }

        // Each receiver is registered only while its field is null, which matches the
        // unregister-and-null step in onStop.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galvelio.diniya16.broadcast.STATE_CHANGED");
            filter.addAction("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.galvelio.diniya16.broadcast.POSITION_CHANGED");
            filter.addAction("com.galvelio.diniya16.broadcast.TRACK_CHANGED");
            filter.addAction("com.galvelio.diniya16.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio62671_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.galvelio.diniya16.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio62671_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.galvelio.diniya16.Audio62671.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio62671_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs last, so the controls match the service state; until the connection arrives, the
        // bar stays disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on every stop unless isSavingOrExpanding(this) holds.
        if (playlistExpandable) {
            if (!Audio62671_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds while connected or still connecting, and clears bindRequested so the next onStart
        // binds again.
        if (serviceConnected || bindRequested) {
            unbindService(serviceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;

        // Any refresh spinner is removed and its pending request dropped.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
