/*
 * Shows one playlist of audio tracks with transport controls and drives a bound AudioService
 * through its methods and through start-service intents carrying track indices. For expandable
 * track arrays, Audio69385_PlaylistManager loads, expands and saves the playlist; its broadcasts
 * come back through Audio69385_PlaylistManagerReceiver, which replaces the playlist field and
 * rebinds the adapter. Otherwise onCreate builds the playlist from resource arrays. Shuffle and
 * repeat modes are kept in a shared preferences file and applied to both the local playlist and
 * the service's. onStart binds the service and registers three receivers that onStop releases, and
 * track-info dialog state survives configuration changes through the saved bundle.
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
import android.content.res.AssetFileDescriptor;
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

public class Audio69385 extends SherlockListActivity implements View.OnClickListener {
   private static boolean enabledByDefault = true;
   /**
    * Shared by every instance; onCreate asks it whether the classic theme is active to choose the
    * action bar setup.
    */
   private static ThemeHelper themeHelper = new ThemeHelper();
   private Audio69385_PlaylistManagerReceiver playlistReceiver;
   private CacheStateSyncTask cacheSyncTask;
   private View trackInfoView;
   /**
    * Scroll offset of the track-info dialog's scroll view, captured in onSaveInstanceState and
    * saved under TrackInfoScrollY.
    */
   int infoScrollY;
   /**
    * Texts shown by the track-info dialog (id 2). onPrepareDialog hides each section whose value
    * is null or empty, and all six are saved in and restored from the instance-state bundle.
    */
   String infoTitle;
   String infoAlbum;
   String infoArtist;
   String infoYear;
   String infoShoutcast;
   String infoDescription;
   /**
    * Item whose details are being fetched for the track-info dialog. The context menu sets it,
    * onPrepareDialog reads it to pick a load task, and it is saved under GettingTrackInfo so a
    * restart can resume the fetch.
    */
   AudioItem pendingItem;
   /**
    * Running metadata load for pendingItem; onDestroy cancels it.
    */
   InfoTask loadTask;
   /**
    * True when the playlist comes from Audio69385_PlaylistManager; gates the reload in onRestart
    * and the save in onStop.
    */
   private boolean expandable;
   /**
    * When true, the next bindListAdapter call with a bound service may start track 0; that call
    * clears it again.
    */
   boolean needsSync;
   private boolean retainingConfig;
   /**
    * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
    */
   private Parcelable listState;
   /**
    * Refresh action item, or null before the options menu exists or when the menu omits it.
    */
   private MenuItem refreshItem;
   /**
    * Pending request to show the progress spinner, replayed by onCreateOptionsMenu once
    * refreshItem exists.
    */
   private boolean showProgress;
   /**
    * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
    * playlists.
    */
   private boolean needRefreshAction;
   /**
    * While true, onPrepareDialog fills the track-info dialog and onSaveInstanceState records its
    * scroll offset.
    */
   boolean showingTrackInfo;
   /**
    * Offset between list rows and playlist indices: row p is playlist index listOffset + p, and
    * the reverse is used when scrolling to the current track.
    */
   private int listOffset;
   /**
    * The playlist shown in the list; null until onCreate builds it or the playlist receiver
    * installs a loaded or expanded one.
    */
   Playlist playlist;
   CacheStore cacheStore;
   SeekBar seekBar;
   TextView timeCurrentView;
   private TextView timeTotalView;
   private TextView titleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Last title given to setTrackTitle, saved under StatusText and shown again when the activity
    * is recreated.
    */
   String statusText;
   /**
    * Bound player service; null after onDestroy and whenever no connection has set it.
    */
   AudioService audioService;
   private Audio69385_AudioServiceReceiver serviceReceiver;
   boolean cacheServiceBound;
   AudioCacheService cacheService;
   private Audio69385_SetRingtoneReceiver ringtoneReceiver;
   /**
    * -1 means not yet resolved; onCreate then reads the theme id from ThemeUtils.
    */
   int themeStyle = -1;
   /**
    * Refreshed from PodcastPreferences in every onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;
   private Toast toast = null;
   /**
    * isBound and bindRequested together keep onStart from binding twice; onStop unbinds when
    * either is set and clears both.
    */
   boolean isBound = false;
   private boolean bindRequested = false;
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean showShare = true;
   boolean blinkVisible = false;
   /**
    * Posts the info-load error and empty-item runnables from onPrepareDialog so they run after
    * dialog preparation returns.
    */
   private final Handler mainHandler = new Handler();
   /**
    * Display rotation recorded in onCreate; stays -1 when no display was returned.
    */
   private int rotation = -1;
   private ServiceConnection playerConnection = new AudioServiceConnection(this);
   private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
   /**
    * Started by the playlist receiver when the service is paused on this playlist after a reload.
    */
   PositionTicker progressTicker = new PositionTicker(new TickerCallback(this));
   Runnable progressUpdater = new ProgressUpdater2(this);

   /**
    * Builds the "listening to" text for an item. Title "Song", artist "A", year "1999" and no
    * album give "Song (A, 1999)", followed by " " and the URI when isWebLink() is true. Without a
    * title only the URI is used and no metadata is appended. A null item formats an empty string
    * into the resource.
    */
   private String describeItem(final AudioItem item) {
      String info = "";

      if(item != null) {
         info = item.getTitle();

         if(info == null || info.length() <= 0) {
            info = item.getUri();

            if(info != null && info.length() > 0) {
               info = item.getUri();
            }
            else {
               // Neither title nor URI: info stays an empty string rather than becoming null.
               info = "";
            }
         }
         else {
            final String artist = item.getArtist();
            final String album = item.getAlbum();
            final String year = item.getYear();
            final boolean hasArtist = artist != null && artist.length() > 0;
            final boolean hasAlbum = album != null && album.length() > 0;
            final boolean hasYear = year != null && year.length() > 0;

            // Example with only album B and year 2001: Song (B, 2001). With none of the three
            // parts the parentheses are left out entirely.
            if(hasArtist || hasAlbum || hasYear) {
               info += " (";

               if(hasArtist) {
                  info += artist;

                  if(hasAlbum) {
                     info += ", " + album;
                  }

                  if(hasYear) {
                     info += ", " + year;
                  }
               }
               else if(hasAlbum) {
                  info += album;

                  if(hasYear) {
                     info += ", " + year;
                  }
               }
               else if(hasYear) {
                  info += year;
               }

               info += ")";
            }

            // Web links append the URI after a space, but only on this titled path; untitled items
            // already consist of the URI.
            if(item.isWebLink()) {
               if(info.length() > 0) {
                  info += " ";
               }

               info += item.getUri();
            }
         }
      }

      return getString(R.string.listening_to, info);
   }

   /**
    * type must be RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, the codes
    * getRingtoneTypeName maps to ringtone, notification sound and alarm sound. Another value
    * throws from getRingtoneTypeName on the error paths. The copy is done by SetRingtoneService,
    * which reports back through SetRingtoneReceiver.
    */
   private void setAsRingtone(final int index, final int type) {
      // External storage must be mounted before anything else is examined; otherwise the toast
      // names the requested type.
      String state = Environment.getExternalStorageState();

      if(Environment.MEDIA_MOUNTED.equals(state)) {
         if(playlist != null) {
            AudioItem item = null;

            // An out-of-range index leaves item null and ends in the could-not-get-item toast.
            if(playlist.isValidIndex(index)) {
               item = playlist.getItem(index);
            }

            if(item != null) {
               String typeName;

               // Live streams are refused for every type, with the type's name in the message.
               if(item.getType().isLiveStream()) {
                  typeName = getRingtoneTypeName(type);
                  Toast.makeText(Audio69385.this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
               }
               else if(hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                  final Intent intent = new Intent(Audio69385.this, SetRingtoneService.class);
                  // The item, the playlist's folder and the type travel as extras to
                  // SetRingtoneService.
                  intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.galvelio.diniya16.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(intent);
               }
               else {
                  Toast.makeText(Audio69385.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
            }
            else {
               Toast.makeText(Audio69385.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(Audio69385.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         final String typeName = getRingtoneTypeName(type);
         Toast.makeText(Audio69385.this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks Audio69385_PlaylistManager to load the saved JSON playlist, passing maxAgeMillis
    * through. The answer comes back as a broadcast, where PLAYLIST_NOT_LOADED makes the receiver
    * fall back to expandPlaylist.
    */
   private void loadPlaylist(final long maxAgeMillis) {
      final Intent intent = new Intent("com.galvelio.diniya16.Audio69385.PlaylistManager.action.LOAD", null, Audio69385.this, Audio69385_PlaylistManager.class);
      intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69385_playlist.json");
      intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }

   /**
    * Shows the current playlist in the list, reusing the adapter when one exists so only its
    * playlist is swapped, then restores the scroll position saved by saveListPosition. Called from
    * onCreate for fixed playlists, from the playlist receiver after loading or expanding, and from
    * expandPlaylist when building fails.
    */
   void bindListAdapter(final ListView listView) {
      if(listView != null) {
         if(getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(Audio69385.this, playlist, R.layout.audio_list_row_audio69385));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // listIndex and listTop live in the activity's own preferences. Index 12 with top -30
         // puts row 12 back 30 pixels above the list's top edge, as saveListPosition recorded it.
         final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if(preferences != null) {
            final int index = preferences.getInt("listIndex", 0);
            final int top = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         if(needsSync && playlist != null && audioService != null) {
            boolean serviceHasPlaylist = playlist.isSameAs(audioService.getPlaylist());
            // && binds tighter than ||. Track 0 starts when the service has an autoplay pending,
            // or when it is idle and holds a different playlist.
            if(audioService.isAutoplayPending() || audioService.isIdle() && !serviceHasPlaylist) {
               playTrack(0);
            }

            // Cleared whether or not a track started, so the auto-start happens at most once per
            // time the flag is set.
            needsSync = false;
         }
      }
   }

   void updateShuffleIndicator(final PlaylistMode mode) {
      final ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
      if(indicator != null) {
         // SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
         switch(mode) {
            case SHUFFLE:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            case SEQUENTIAL:
            default:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
         }
      }
   }

   /**
    * Applies the mode to the local playlist, then to the service's playlist, then updates the icon
    * and stores the mode name under PLAYLIST_MODE, which getPlaylistMode reads back. A null or
    * empty message shows no toast; the options-menu paths pass null.
    */
   private void setPlaylistMode(final PlaylistMode mode, final String message) {
      if(playlist != null) {
         playlist.setPlaylistMode(mode);
         if(mode == PlaylistMode.SHUFFLE) {
            // Shuffling reorders the rows, so the adapter is told to redraw.
            playlist.shuffle();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }

      Playlist current = null;
      if(audioService != null) {
         current = audioService.getPlaylist();
      }

      if(current != null) {
         current.setPlaylistMode(mode);

         // The service playlist is reshuffled only when hasSameOrder says it differs from the
         // local one. A service holding the freshly shuffled list therefore keeps that order
         // instead of being shuffled a second time.
         if(mode == PlaylistMode.SHUFFLE) {
            boolean shuffle = true;
            if(playlist != null && current.hasSameOrder(playlist)) {
               shuffle = false;
            }

            if(shuffle) {
               current.shuffle();
            }
         }
      }

      updateShuffleIndicator(mode);
      SharedPreferences preferences = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         final SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         showToast(message);
      }
   }

   void updateRepeatIndicator(final RepeatMode mode) {
      final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
      if(indicator != null) {
         // Unknown modes fall back to the off icon, like OFF.
         switch(mode) {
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
    * Sets the mode on the service and on the local playlist, then the icon, then stores the name
    * under REPEAT_MODE for getRepeatMode. Either object may be absent and is then skipped.
    */
   private void setRepeatMode(final RepeatMode mode, final String message) {
      if(audioService != null) {
         audioService.setRepeatMode(mode);
      }

      if(playlist != null) {
         playlist.setRepeatMode(mode);
      }

      updateRepeatIndicator(mode);
      SharedPreferences preferences = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Reuses a single Toast, so repeated taps replace the text instead of queueing new toasts.
    */
   private void showToast(final String message) {
      if(message != null && message.length() > 0) {
         // Created once with empty text; later calls only change the text and show it again.
         if(toast == null) {
            toast = Toast.makeText(Audio69385.this, "", Toast.LENGTH_SHORT);
         }

         if(toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Exactly one of play and pause is visible. Pause shows only when playing is true and the
    * service holds this activity's playlist.
    */
   void updatePlayButtons(final boolean playing) {
      final boolean showPauseButton = playing && isServiceTrackActive();
      // Buttons are looked up lazily and cached; a missing view leaves its visibility unchanged.
      if(playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if(playButton != null) {
         if(showPauseButton) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }

      if(pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if(pauseButton != null) {
         if(showPauseButton) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }

      }
   }

   /**
    * True only when a cache service is bound, uri is non-empty and the file at the path the cache
    * service maps it to exists.
    */
   boolean isCached(final String uri) {
      return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
   }

   /**
    * Makes index current locally, hands the whole playlist to the service and sends its play
    * action with TRACK_INDEX. The adapter must already be set, because the item is read through
    * getListAdapter() without a null check. With no item or no service only the local index
    * changes.
    */
   void playTrack(final int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }

      final AudioItem item = (AudioItem)getListAdapter().getItem(index);
      if(item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.preparePlaylist();
         audioService.setAutoPlay(false);
         final Intent intent = new Intent(audioService.getPlayAction(), null, Audio69385.this, audioService.getClass());
         intent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", index);
         startService(intent);
         // Dropping the cached title view makes the next updateProgressUi look it up again and
         // refill it from the service's now-playing text.
         titleView = null;

         // When not yet bound, the same play intent is also used to bind; otherwise the seek bar
         // and times are refreshed at once.
         if(!isBound) {
            bindRequested = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            updateProgressUi();
         }
      }
   }

   // Hands the given playlist to the service, carrying over the service's current track when both hold the same tracks.
   void syncServicePlaylist(final Playlist newPlaylist) {
      if(audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if(servicePlaylist != null) {
            Playlist.resetMatching();
            // An identical playlist needs no index transfer; only the player state is copied
            // below.
            if(!servicePlaylist.isIdenticalTo(playlist)) {
               // A service holding different tracks keeps its own playlist and nothing is handed
               // over.
               if(!servicePlaylist.isSameAs(newPlaylist)) {
                  return;
               }

               // The service's index is kept when it points at the service's current item.
               // Otherwise that item is searched in the new playlist, first as an item and then by
               // URI. Example: service index -1 and a current item with URI x found at position 4
               // of the new list gives 4; not found either way gives -1.
               int currentTrack = servicePlaylist.getCurrentIndex();
               if(currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if(currentItem != null) {
                     currentTrack = newPlaylist.indexOf(currentItem);
                     if(currentTrack == -1) {
                        currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else {
                     currentTrack = -1;
                  }
               }

               // -1 or any other out-of-range index leaves the new playlist's own current index
               // unchanged.
               if(newPlaylist.isValidIndex(currentTrack)) {
                  newPlaylist.setCurrentIndex(currentTrack);
               }
            }

            newPlaylist.setPlayerState(audioService.getState());
         }

         // Also reached when the service has no playlist yet, in which case the new one is handed
         // over as it is.
         audioService.setPlaylist(newPlaylist);
         audioService.preparePlaylist();
      }
   }

   /**
    * Looks the view up once and caches it; onStop does not clear this one, unlike titleView and
    * seekBar.
    */
   private void setTotalTime(final String time) {
      if(timeTotalView == null) {
         timeTotalView = (TextView)findViewById(R.id.time_total);
      }

      if(timeTotalView != null) {
         timeTotalView.setText(time);
      }
   }

   /**
    * Accepts only RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Any other code
    * throws IllegalArgumentException.
    */
   private String getRingtoneTypeName(final int ringtoneType) {
      switch(ringtoneType) {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
   }

   void setCurrentTime(final String time) {
      if(timeCurrentView == null) {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }

      if(timeCurrentView != null) {
         timeCurrentView.setText(time);
      }
   }

   /**
    * Stores the text in statusText before touching the view, so the title is saved even while the
    * view is missing.
    */
   final void setTrackTitle(final String title) {
      statusText = title;

      if(titleView == null) {
         titleView = (TextView)findViewById(R.id.track_title);
      }

      if(titleView != null) {
         titleView.setText(title);
      }
   }

   /**
    * Builds an empty playlist shell with the screen's id, stored modes and owner, and hands it to
    * the manager through its static setter. It then asks the manager to fill the shell from the
    * four resource arrays and save it. The spinner shown here is hidden by the receiver on
    * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
    */
   final void expandPlaylist() {
      final Intent intent = new Intent("com.galvelio.diniya16.Audio69385.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69385_PlaylistManager.class);
      // This local playlist shadows the field, which keeps its old value until the receiver
      // replaces it.
      final Playlist playlist = new PlaylistBuilder(Audio69385.this).setId("Audio69385/playlist_468318_503402_69385").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
      if(playlist != null) {
         Audio69385_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69385_track_files);
         intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69385_track_titles);
         intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69385_track_descriptions);
         intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69385_track_types);
         intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69385_playlist.json");
         intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgressIndicator();
      }
      else {
         // If building fails, the currently held playlist is bound again so the list reflects it.
         Toast.makeText(Audio69385.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.bindListAdapter(getListView());
      }

   }

   /**
    * Reads the stored name, defaulting to OFF when none is stored. valueOf throws
    * IllegalArgumentException for an unknown name rather than returning null. The playlist,
    * service and OFF fallbacks are therefore reached only when no preferences object is returned.
    */
   final RepeatMode getRepeatMode() {
      SharedPreferences preferences = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
      RepeatMode repeatMode = null;
      if(preferences != null) {
         repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }

      if(repeatMode == null) {
         if(playlist != null) {
            repeatMode = playlist.getRepeatMode();
         }
         else {
            if(audioService != null) {
               repeatMode = audioService.getRepeatMode();
            }
            else {
               repeatMode = RepeatMode.OFF;
            }
         }
      }

      return repeatMode;
   }

   /**
    * Same scheme as getRepeatMode with SEQUENTIAL as default; with nothing stored the result is
    * SEQUENTIAL whatever the playlist or service hold.
    */
   final PlaylistMode getPlaylistMode() {
      SharedPreferences preferences = getSharedPreferences("com.galvelio.diniya16.AudioActivity", MODE_PRIVATE);
      PlaylistMode mode = null;
      if(preferences != null) {
         String modeName = preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
         mode = PlaylistMode.valueOf(modeName);
      }

      if(mode == null) {
         if(playlist != null) {
            mode = playlist.getPlaylistMode();
         }
         else {
            if(audioService != null) {
               mode = audioService.getPlaylistMode();
            }
            else {
               mode = PlaylistMode.SEQUENTIAL;
            }
         }
      }

      return mode;
   }

   /**
    * Records the first visible row and its pixel offset so bindListAdapter can restore a
    * part-scrolled list, plus the player state and current index. These go to the activity's own
    * preferences, a different file from the one holding the modes.
    */
   private void saveListPosition() {
      final int index = getListView().getFirstVisiblePosition();
      View itemView = getListView().getChildAt(0);
      // With no rows laid out the offset is 0.
      final int top = itemView == null ? 0 : itemView.getTop();
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if(playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }

   /**
    * True when the service holds a playlist that isSameAs this one; false while unbound or before
    * a playlist exists. Gates seeking, the pause button and whether prev and next go to the
    * service.
    */
   final boolean isServiceTrackActive() {
      return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
   }

   private boolean hasTelephony() {
      TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
      // A null manager counts as having telephony.
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * The share text prefers the active service's title, skipping the no_track placeholder, plus
    * the URI when isWebLink() is true. Next it tries the local current item, and finally the theme
    * name.
    */
   private Intent buildShareIntent() {
      String info = "";
      if(audioService != null && audioService.isActive()) {
         final String title = audioService.getNowPlayingText();
         if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            info = getString(R.string.listening_to, title);
         }

         final AudioItem item = audioService.getCurrentItem();
         if(item != null && item.isWebLink()) {
            if(info.length() > 0) {
               info = info + " ";
            }

            info = info + item.getUri();
         }
      }
      else {
         // Index -1 means no current track, leaving info empty for the theme-name fallback.
         if(playlist != null && playlist.getCurrentIndex() != -1) {
            final AudioItem item = playlist.getCurrentItem();
            info = describeItem(item);
         }
      }

      if(info.length() == 0) {
         info = getString(R.string.listening_to, ThemeUtils.getTitle(Audio69385.this, themeStyle));
      }

      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, info);
      return intent;
   }

   /**
    * Before onCreateOptionsMenu has produced refreshItem, the request is stored in showProgress
    * and replayed there; once shown, the flag is cleared.
    */
   private void showProgressIndicator() {
      if(refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         showProgress = false;
      }
      else {
         showProgress = true;
      }
   }

   /**
    * Also cancels any pending request, so a menu created later starts without the spinner.
    */
   final void hideProgressIndicator() {
      if(refreshItem != null) {
         refreshItem.setActionView(null);
      }

      showProgress = false;
   }

   /**
    * Refreshes the seek bar, times, title and play/pause buttons from the service. The seek bar is
    * looked up afresh each call and is enabled only while the service holds this playlist.
    */
   final void updateProgressUi() {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if(seekBar != null) {
         if(audioService != null && isServiceTrackActive()) {
            seekBar.setEnabled(true);
            if(audioService.isActive()) {
               seekBar.setMax(audioService.getDuration());
               if(titleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }

               final int position = audioService.getPosition();
               // -1 means the service reports no position, shown as 0:00; the same holds for the
               // duration below.
               if(position != -1) {
                  seekBar.setProgress(position);
                  setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }

               final int duration = audioService.getDuration();
               if(duration != -1) {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else {
                  setTotalTime("0:00");
               }

               // While playing, progressUpdater is posted to run one second later.
               if(audioService.isPlaying()) {
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            }
            else {
               seekBar.setProgress(0);
            }

            // A new listener replaces the previous one on every call.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
            updatePlayButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }

      }
   }

   /**
    * The playlist goes to the manager through its static setter, not the intent, so it is set
    * before the SAVE request starts. The result arrives as PLAYLIST_SAVED, which the receiver
    * takes no action on.
    */
   final void savePlaylist() {
      final Intent intent = new Intent("com.galvelio.diniya16.Audio69385.PlaylistManager.action.SAVE", null, Audio69385.this, Audio69385_PlaylistManager.class);
      intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69385_playlist.json");
      Audio69385_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
      super.onActivityResult(requestCode, resultCode, result);
   }

   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(Audio69385.this);
      super.onBackPressed();
   }

   /**
    * Transport buttons send actions to the service. prev and next move only the local playlist
    * when the service is not on this playlist. The shuffle box toggles the mode, and the repeat
    * box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
    */
   @Override
   public void onClick(final View v) {
      if(v != null) {
         switch(v.getId()) {
            case R.id.play:
               if(audioService != null) {
                  // Play hands over the playlist first and starts the current index, or 0 without
                  // a playlist.
                  audioService.setPlaylist(playlist);
                  audioService.preparePlaylist();
                  Intent intent = new Intent(audioService.getPlayAction(), null, Audio69385.this, audioService.getClass());
                  intent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                  intent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
                  startService(intent);
               }
               break;
            case R.id.pause:
               if(audioService != null) {
                  startService(new Intent(audioService.getPauseAction(), null, Audio69385.this, audioService.getClass()));
               }
               break;
            case R.id.stop:
               if(audioService != null) {
                  startService(new Intent(audioService.getStopAction(), null, Audio69385.this, audioService.getClass()));
               }
               break;
            case R.id.prev:
               if(isServiceTrackActive()) {
                  startService(new Intent(audioService.getPreviousAction(), null, Audio69385.this, audioService.getClass()));
               }
               else {
                  // Local-only move: the highlighted row changes but nothing plays.
                  if(playlist != null) {
                     playlist.moveToPrevious();
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if(adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
                  else {
                     Toast.makeText(Audio69385.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
               }
               break;
            case R.id.next:
               if(isServiceTrackActive()) {
                  startService(new Intent(audioService.getNextAction(), null, Audio69385.this, audioService.getClass()));
               }
               else {
                  if(playlist != null) {
                     playlist.moveToNext(AdvanceReason.MANUAL);
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if(adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
                  else {
                     Toast.makeText(Audio69385.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
               }
               break;
            case R.id.indicator_shuffle_box:
               if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                  setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
               }
               else {
                  setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
               }
               break;
            case R.id.indicator_repeat_box:
               RepeatMode repeatMode = getRepeatMode();
               switch(repeatMode) {
                  case OFF:
                     setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                     break;
                  case ONE_TRACK:
                     setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                     break;
                  case ALL_TRACKS:
                     setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
               }
         }
      }

   }

   /**
    * Menu item ids carry the list row and group ids select the action. 1 to 3 set ringtone,
    * notification or alarm sound, 4 shares and 6 fetches track info. 11 to 13 download or cancel,
    * 14 and 15 play, 16 to 18 pause, stop or rewind the active track, and 19 deletes the cached
    * copy.
    */
   @Override
   public boolean onContextItemSelected(final android.view.MenuItem item) {
      boolean result = true;
      final int id = item.getItemId();
      int index;
      AudioItem audioItem;
      // An id of -1 carries no row, so the superclass handles it.
      if(id != -1) {
         // Row id plus listOffset gives the playlist index, mirroring onCreateContextMenu.
         index = this.listOffset + id;
         audioItem = null;
         switch(item.getGroupId()) {
            case 1:
               if(ringtoneEnabled) {
                  setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if(notificationEnabled) {
                  setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if(alarmEnabled) {
                  // Alarm sounds are RingtoneManager.TYPE_ALARM, not the group id 3.
                  setAsRingtone(index, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               if(shareEnabled) {
                  Intent shareIntent = null;
                  if(playlist != null) {
                     AudioItem shareItem = playlist.getItem(index);
                     if(shareItem != null) {
                        // The text is built the same way as the share action's local-item case.
                        String shareText = describeItem(shareItem);

                        if(shareText.length() == 0) {
                           shareText = getString(R.string.listening_to, ThemeUtils.getTitle(Audio69385.this, this.themeStyle));
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                     }
                     else {
                        Toast.makeText(Audio69385.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     Toast.makeText(Audio69385.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }

                  if(shareIntent != null) {
                     startActivity(shareIntent);
                  }
               }
               break;
            case 6:
               if(playlist != null) {
                  audioItem = playlist.getItem(index);
                  if(audioItem != null) {
                     // Dialog 3 is the progress dialog; its onPrepareDialog starts loading info
                     // for pendingItem.
                     pendingItem = audioItem;
                     showDialog(3);
                  }
               }
               break;
            case 11:
               if(playlist != null) {
                  audioItem = playlist.getItem(index);
                  // Only downloadable items that are not live streams are fetched. Without a bound
                  // cache service the request goes as a DOWNLOAD intent with AUTOPLAY true.
                  if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                     if(cacheService != null) {
                        cacheService.requestDownload(audioItem.getUri(), false, true);
                     }
                     else {
                        Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;
            case 12:
               if(playlist != null) {
                  audioItem = playlist.getItem(index);
                  // Same as the previous group, but the fallback intent carries AUTOPLAY false.
                  if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                     if(cacheService != null) {
                        cacheService.requestDownload(audioItem.getUri(), false, false);
                     }
                     else {
                        Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            case 13:
               if(playlist != null && cacheService != null) {
                  audioItem = playlist.getItem(index);
                  if(audioItem != null) {
                     cacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;
            case 14:
               playTrack(index);
               break;
            case 15:
               playTrack(index);
               break;
            case 16:
               if(audioService != null && playlist != null) {
                  // Pause and stop act only when the row is the service's current track on this
                  // playlist.
                  boolean isActive = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                  if(isActive) {
                     audioService.preparePlaylist();
                     audioService.setAutoPlay(false);
                     startService(new Intent(audioService.getPauseAction(), null, Audio69385.this, audioService.getClass()));
                  }
               }
               break;
            case 17:
               if(audioService != null && playlist != null) {
                  boolean isActive = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                  if(isActive) {
                     audioService.preparePlaylist();
                     audioService.setAutoPlay(false);
                     startService(new Intent(audioService.getStopAction(), null, Audio69385.this, audioService.getClass()));
                  }
               }
               break;
            case 18:
               // isActive doubles as a changed flag. The active track is rewound and its cached
               // progress reset, another row only has its cached progress reset, and the list
               // redraws when either happened.
               if(audioService != null && playlist != null) {
                  boolean isActive = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                  if(isActive) {
                     audioService.preparePlaylist();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     if(cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                     }
                  }
                  else {
                     if(cacheService != null) {
                        isActive = true;
                        cacheService.setProgress(playlist.getUri(index), 0);
                     }
                  }

                  if(isActive) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if(adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case 19:
               if(playlist != null) {
                  audioItem = playlist.getItem(index);
                  if(audioItem != null) {
                     if(cacheService != null) {
                        // Deleting goes to the bound cache service or, when unbound, as a DELETE
                        // intent.
                        cacheService.deleteItem(audioItem.getUri());
                     }
                     else {
                        Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            default:
               result = super.onContextItemSelected(item);
         }
      }
      else {
         result = super.onContextItemSelected(item);
      }

      return result;
   }

   /**
    * Inflates the controls, wires the buttons, applies the theme and restores the info-dialog
    * state, then gets a playlist. When the manager is idle, an expandable playlist is loaded from
    * its saved file and a fixed one is built from the resource arrays and bound at once. When the
    * manager is busy, the load is left to its broadcasts.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      ViewStub stub;
      View inflated;
      TextView tv;

      stub = (ViewStub)findViewById(R.id.music_controls);
      if(stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // With View.NO_ID the inflated root keeps the id from music_controls.
         stub.setInflatedId(View.NO_ID);
         inflated = stub.inflate();
         if(inflated == null) {
            stub.setVisibility(View.GONE);
         }
         else {
            tv = (TextView)inflated.findViewById(R.id.track_title);
            if(tv != null) {
               try {
                  // A parse failure is ignored and the default text color stays.
                  tv.setTextColor(Color.parseColor("#bebebe"));
               }
               catch(final IllegalArgumentException e) {
               }
            }
         }
      }

      if(playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if(playButton != null) {
         playButton.setOnClickListener(this);
      }

      if(pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if(pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }

      final ImageButton prev = (ImageButton)findViewById(R.id.prev);
      if(prev != null) {
         prev.setOnClickListener(this);
      }

      final ImageButton next = (ImageButton)findViewById(R.id.next);
      if(next != null) {
         next.setOnClickListener(this);
      }

      final View shuffle = findViewById(R.id.indicator_shuffle_box);
      if(shuffle != null) {
         shuffle.setOnClickListener(this);
      }

      final View repeat = findViewById(R.id.indicator_repeat_box);
      if(repeat != null) {
         repeat.setOnClickListener(this);
      }

      // Resolved once; a value already set is kept.
      if(themeStyle == -1) {
         themeStyle = ThemeUtils.getThemeId(this);
      }

      ActionBar actionBar = getSupportActionBar();
      if(actionBar != null) {
         ThemeUtils.setupActionBar(actionBar, false, themeHelper.isTheme(this, "classic"));
         ThemeUtils.applyTheme(this, actionBar, themeStyle);
      }

      ListView listView = getListView();
      registerForContextMenu(listView);
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if(backgroundImage != null) {
         ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio69385_background_image);
      }

      View frosting = findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(0x7F333333);
      }

      // True when the info dialog was open or its data was still being fetched before the restart.
      boolean needsInfo = false;
      if(savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
         needsInfo = pendingItem != null || showingTrackInfo;
         infoTitle = savedInstanceState.getString("TrackInfoTitle");
         infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         infoArtist = savedInstanceState.getString("TrackInfoArtist");
         infoYear = savedInstanceState.getString("TrackInfoYear");
         infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         infoDescription = savedInstanceState.getString("TrackInfoDescription");
         infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if(statusText != null) {
            setTrackTitle(statusText);
         }

         showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // No auto-start of track 0 is requested from here.
      needsSync = false;
      if(!Audio69385_PlaylistManager.isLoadingOrExpanding(this)) {
         expandable = Playlist.isExpandable(this, R.array.Audio69385_track_types, R.array.Audio69385_track_files);
         if(expandable) {
            needRefreshAction = true;
            // The limit is one day. When the info dialog is being restored, 0 is passed instead.
            long maxAge = (!showingTrackInfo && !needsInfo) ? DateUtils.DAY_IN_MILLIS : 0;
            loadPlaylist(maxAge);
         }
         else {
            // Non-expandable: the playlist is built directly from the four resource arrays and
            // shown immediately.
            playlist = new PlaylistBuilder(Audio69385.this).setId("Audio69385/playlist_468318_503402_69385").setResources(this, R.array.Audio69385_track_files, R.array.Audio69385_track_titles, R.array.Audio69385_track_descriptions, R.array.Audio69385_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
            bindListAdapter(listView);
         }
      }
      else {
         // isExpandable is checked only on a fresh start; after a rotation the restored flags
         // are kept.
         if(savedInstanceState == null) {
            expandable = Playlist.isExpandable(this, R.array.Audio69385_track_types, R.array.Audio69385_track_files);
            needRefreshAction = expandable;
         }

         // A running expansion shows the spinner again, deferred until the menu exists if need be.
         if(Audio69385_PlaylistManager.isExpanding(this)) {
            showProgressIndicator();
         }
      }

      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(Audio69385.this);
      ActivityHelper.init(this);
      WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if(display != null) {
         rotation = display.getRotation();
      }

   }

   /**
    * Adds items only for rows that map to a valid playlist index. Each item id is the row, so
    * onContextItemSelected adds listOffset back. Track info appears only when an item exists, and
    * the ringtone entry only on devices with telephony.
    */
   @Override
   public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      AudioItem item = null;
      boolean hasIndex = false;
      int index = info.position + listOffset;
      if(playlist != null) {
         hasIndex = playlist.isValidIndex(index);
      }

      if(hasIndex) {
         item = playlist.getItem(index);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(ringtoneEnabled && hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(notificationEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(alarmEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Id 2 is the track-info dialog, whose view is kept in trackInfoView for onPrepareDialog and
    * onSaveInstanceState. Id 3 is the cancellable progress dialog shown while info loads, and id 0
    * is the about dialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      LayoutInflater inflater;
      AlertDialog.Builder builder;
      ProgressDialog progress;

      switch(id) {
         case 2:
            inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);
            builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this));
            builder.setOnCancelListener(new TrackInfoCancelListener2(this));
            dialog = builder.create();
            break;
         case 3:
            progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new ProgressCancelListener2(this));
            dialog = progress;
            break;
         case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         default:
            dialog = super.onCreateDialog(id);
      }

      return dialog;
   }

   /**
    * The share provider gets an intent built now, so it reflects the track at menu creation time.
    * The refresh item is kept only when needRefreshAction is set, and a deferred spinner request
    * is replayed once it exists.
    */
   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if(showShare) {
         final MenuItem share = menu.findItem(R.id.share);
         if(share != null) {
            final ShareActionProvider shareProvider = (ShareActionProvider)share.getActionProvider();
            if(shareProvider != null) {
               shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
               shareProvider.setShareIntent(this.buildShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      if(needRefreshAction) {
         refreshItem = menu.findItem(R.id.refresh);
         if(showProgress) {
            showProgressIndicator();
         }
      }
      else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels any info load, drops the service reference and clears the background drawables so the
    * image can be released.
    */
   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(Audio69385.this);
      super.onDestroy();
      if(loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }

      pendingItem = null;
      audioService = null;
      if(backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   /**
    * Row plus listOffset gives the playlist index; a negative result is ignored.
    */
   @Override
   protected void onListItemClick(final ListView listView, final View target, final int position, final long id) {
      final int index = listOffset + position;
      if(index >= 0) {
         playTrack(index);
      }

      super.onListItemClick(listView, target, position, id);
   }

   /**
    * Items left unhandled fall through to ThemeUtils.handleMenuItem and then the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      int id = item.getItemId();
      switch(id) {
         case R.id.stop:
            if(audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, Audio69385.this, audioService.getClass()));
            }
            break;
         case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            break;
         case R.id.share:
            startActivity(this.buildShareIntent());
            break;
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            // Reported as unhandled after applying the mode, so ThemeUtils and the superclass
            // still see the item.
            handled = false;
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
         case R.id.repeat_mode_off:
            // Repeat items apply only with a loaded playlist; otherwise they also fall through.
            if(playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
            }
            else {
               handled = false;
            }
            break;
         case R.id.repeat_mode_single:
            if(playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            else {
               handled = false;
            }
            break;
         case R.id.repeat_mode_all:
            if(playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            else {
               handled = false;
            }
            break;
         case R.id.goto_current_track:
            if(isServiceTrackActive() && playlist.getCurrentIndex() != -1) {
               // The playlist index minus listOffset gives the list row.
               getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            }
            else {
               Toast.makeText(Audio69385.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;
         default:
            handled = false;
      }

      if(!handled) {
         handled = ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * Saves the scroll position each time the screen leaves the foreground.
    */
   @Override
   protected void onPause() {
      ActivityTracker.onPause(Audio69385.this);
      super.onPause();
      saveListPosition();
      retainingConfig = false;
   }

   /**
    * For dialog 2, fills every section from the info fields, hiding heading, divider and text
    * together when a field is empty. For dialog 3, starts the load task matching the pending item:
    * remote metadata for live streams, an asset task for bundled files and a file task otherwise.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      View heading;
      TextView textView;
      ScrollView scrollView;

      switch(id) {
         case 2:
            if(showingTrackInfo && trackInfoView != null) {
               textView = (TextView)trackInfoView.findViewById(R.id.title_text);
               if(textView != null) {
                  if(infoTitle != null && infoTitle.length() > 0) {
                     textView.setText(infoTitle);
                  }
                  else {
                     textView.setText(getString(R.string.track_has_no_title));
                  }
               }

               heading = trackInfoView.findViewById(R.id.artist_heading);
               View artistLine = trackInfoView.findViewById(R.id.artist_line);
               textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if(infoArtist != null && infoArtist.length() > 0) {
                  if(heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if(artistLine != null) {
                     artistLine.setVisibility(View.VISIBLE);
                  }

                  if(textView != null) {
                     textView.setText(infoArtist);
                     textView.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if(heading != null) {
                     heading.setVisibility(View.GONE);
                  }

                  if(artistLine != null) {
                     artistLine.setVisibility(View.GONE);
                  }

                  if(textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.album_heading);
               View albumLine = trackInfoView.findViewById(R.id.album_line);
               textView = (TextView)trackInfoView.findViewById(R.id.album_text);
               if(infoAlbum != null && infoAlbum.length() > 0) {
                  if(heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if(albumLine != null) {
                     albumLine.setVisibility(View.VISIBLE);
                  }

                  if(textView != null) {
                     textView.setText(infoAlbum);
                     textView.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if(heading != null) {
                     heading.setVisibility(View.GONE);
                  }

                  if(albumLine != null) {
                     albumLine.setVisibility(View.GONE);
                  }

                  if(textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.year_heading);
               View yearLine = trackInfoView.findViewById(R.id.year_line);
               textView = (TextView)trackInfoView.findViewById(R.id.year_text);
               if(infoYear != null && infoYear.length() > 0) {
                  if(heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if(yearLine != null) {
                     yearLine.setVisibility(View.VISIBLE);
                  }

                  if(textView != null) {
                     textView.setText(infoYear);
                     textView.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if(heading != null) {
                     heading.setVisibility(View.GONE);
                  }

                  if(yearLine != null) {
                     yearLine.setVisibility(View.GONE);
                  }

                  if(textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
               textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if(infoShoutcast != null && infoShoutcast.length() > 0) {
                  if(heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if(shoutcastLine != null) {
                     shoutcastLine.setVisibility(View.VISIBLE);
                  }

                  if(textView != null) {
                     textView.setText(infoShoutcast);
                     textView.setVisibility(View.VISIBLE);
                  }
               }
               else {
                  if(heading != null) {
                     heading.setVisibility(View.GONE);
                  }

                  if(shoutcastLine != null) {
                     shoutcastLine.setVisibility(View.GONE);
                  }

                  if(textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }

               heading = trackInfoView.findViewById(R.id.description_heading);
               View descriptionLine = trackInfoView.findViewById(R.id.description_line);
               textView = (TextView)trackInfoView.findViewById(R.id.description_text);
               if(infoDescription != null && infoDescription.length() > 0) {
                  if(heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if(descriptionLine != null) {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }

                  if(textView != null) {
                     textView.setText(infoDescription);
                     textView.setVisibility(View.VISIBLE);
                     scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if(scrollView != null) {
                        // Posted, so it runs only after this preparation has returned.
                        scrollView.post(new SavedScrollRunnable(Audio69385.this, scrollView));
                     }
                  }
               }
               else {
                  if(heading != null) {
                     heading.setVisibility(View.GONE);
                  }

                  if(descriptionLine != null) {
                     descriptionLine.setVisibility(View.GONE);
                  }

                  if(textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }
            }
            break;
         case 3:
            if(pendingItem != null) {
               boolean isLiveStream = pendingItem.getType().isLiveStream();
               if(isLiveStream) {
                  AudioItem item = pendingItem;
                  MetadataLoadCallback callback = new MetadataLoadCallback(this, item);
                  loadTask = new RemoteLoadTask(callback);
                  ((RemoteLoadTask)loadTask).execute(new String[]{item.getUri()});
               }
               else {
                  AudioItem item = pendingItem;
                  AudioLoadCallback callback = new AudioLoadCallback(this, item);
                  if(item.isAsset()) {
                     loadTask = new AssetLoadTask(callback);

                     try {
                        String uri = item.getUri();
                        // Until the playlist has loaded, its folder is the id the screen gives it.
                        String folder = playlist != null ? playlist.getFolder() : "Audio69385/playlist_468318_503402_69385";
                        // Example: folder F and URI a.mp3 open the asset F/a.mp3; a null or empty
                        // folder leaves the URI as it is.
                        if(folder != null && !"".equals(folder)) {
                           uri = folder + "/" + uri;
                        }

                        AssetFileDescriptor fd = getAssets().openFd(uri);
                        ((AssetLoadTask)loadTask).execute(new AssetFileDescriptor[]{fd});
                     }
                     catch(final IOException e) {
                        // On failure the pending state is cleared and the error runnable is
                        // posted, so the error is reported after preparation returns.
                        e.printStackTrace();
                        loadTask = null;
                        pendingItem = null;
                        if(mainHandler != null) {
                           mainHandler.post(new ErrorPostRunnable(Audio69385.this, item));
                        }
                     }
                  }
                  else {
                     loadTask = new FileInfoTask(callback);
                     ((FileInfoTask)loadTask).execute(new String[]{item.getUri()});
                  }
               }
            }
            else {
               // With no pending item the empty runnable is posted instead of starting any load.
               if(mainHandler != null) {
                  mainHandler.post(new EmptyPostRunnable(Audio69385.this));
               }
            }
      }

   }

   /**
    * Checks the submenu items matching the stored shuffle and repeat modes each time the menu is
    * prepared.
    */
   @Override
   public boolean onPrepareOptionsMenu(final Menu menu) {
      final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
      if(shuffleModeItem != null) {
         final SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
         if(shuffleModeMenu != null) {
            MenuItem checkItem = shuffleModeMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

            if(checkItem != null) {
               checkItem.setChecked(true);
            }
         }
      }

      final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
      if(repeatModeItem != null) {
         final SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
         if(repeatModeMenu != null) {
            MenuItem checkItem = null;
            RepeatMode mode = getRepeatMode();
            switch(mode) {
               case OFF:
                  checkItem = repeatModeMenu.findItem(R.id.repeat_mode_off);
                  break;
               case ONE_TRACK:
                  checkItem = repeatModeMenu.findItem(R.id.repeat_mode_single);
                  break;
               case ALL_TRACKS:
                  checkItem = repeatModeMenu.findItem(R.id.repeat_mode_all);
                  break;
               default:
                  checkItem = repeatModeMenu.findItem(R.id.repeat_mode_off);
            }

            if(checkItem != null) {
               checkItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * For expandable playlists, reads the manager's last status. EXPANDED expands again, SAVED
    * reloads with a one-day age limit, and other statuses leave the playlist as it is.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if(expandable) {
         ActivityTracker.onRestart();
         final PlaylistStatus status = Audio69385_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else {
            if(status == PlaylistStatus.SAVED) {
               long maxAge = DateUtils.DAY_IN_MILLIS;
               loadPlaylist(maxAge);
            }
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(final Bundle inState) {
      super.onRestoreInstanceState(inState);
      listState = inState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityTracker.onResume(Audio69385.this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Saves the list scroll state, the pending info item, the dialog texts and scroll offset, the
    * spinner and menu flags and the status text, all read back in onCreate or
    * onRestoreInstanceState.
    */
   @Override
   public void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if(pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }

      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      View scrollView;
      // The scroll offset is refreshed only while the dialog is showing; otherwise the key is not
      // written and onCreate falls back to 0.
      if(showingTrackInfo && trackInfoView != null) {
         scrollView = trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            infoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", infoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", infoTitle);
      outState.putString("TrackInfoAlbum", infoAlbum);
      outState.putString("TrackInfoArtist", infoArtist);
      outState.putString("TrackInfoYear", infoYear);
      outState.putString("TrackInfoShoutcast", infoShoutcast);
      outState.putString("TrackInfoDescription", infoDescription);
      outState.putBoolean("StartProgressWhenActionReady", showProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", expandable);
      outState.putString("StatusText", statusText);
   }

   /**
    * Binds to the player service unless a bind is done or pending, registers the service, ringtone
    * and playlist receivers, and refreshes the progress UI.
    */
   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(Audio69385.this);
      ThemeUtils.refreshActionBar(getSupportActionBar(), themeStyle);
      playerType = PodcastPreferences.getPlayerType(this);
      Intent intent;
      if(!isBound && !bindRequested) {
         bindRequested = true;
         intent = new Intent("com.galvelio.diniya16.audio.action.START", null, Audio69385.this, AudioService.class);
         intent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
         bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      }

      IntentFilter filter;
      // Each receiver is created only when its field is null. onStop unregisters it and nulls the
      // field, so start/stop pairs do not register it twice.
      if(serviceReceiver == null) {
         filter = new IntentFilter("com.galvelio.diniya16.broadcast.STATE_CHANGED");
         filter.addAction("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.galvelio.diniya16.broadcast.POSITION_CHANGED");
         filter.addAction("com.galvelio.diniya16.broadcast.TRACK_CHANGED");
         filter.addAction("com.galvelio.diniya16.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         serviceReceiver = new Audio69385_AudioServiceReceiver(Audio69385.this);
         if(serviceReceiver != null) {
            registerReceiver(serviceReceiver, filter);
         }
      }

      if(ringtoneReceiver == null) {
         filter = new IntentFilter("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.galvelio.diniya16.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio69385_SetRingtoneReceiver(Audio69385.this);
         if(ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if(playlistReceiver == null) {
         filter = new IntentFilter("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.galvelio.diniya16.Audio69385.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio69385_PlaylistManagerReceiver(Audio69385.this);
         if(playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }

      updateProgressUi();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
    * the cache sync. It then unbinds, unregisters all three receivers and forgets the cached views
    * so onStart looks them up again.
    */
   @Override
   protected void onStop() {
      super.onStop();
      if(expandable) {
         if(!Audio69385_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
         }
      }

      if(cacheSyncTask != null) {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }

      // Unbinding also covers a bind still pending, since bindService was already called.
      if(isBound || bindRequested) {
         unbindService(playerConnection);
         isBound = false;
         bindRequested = false;
      }

      if(serviceReceiver != null) {
         unregisterReceiver(serviceReceiver);
         serviceReceiver = null;
      }

      if(ringtoneReceiver != null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }

      if(playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      titleView = null;
      seekBar = null;
      hideProgressIndicator();
      ActivityTracker.onStop(Audio69385.this);
   }

   @Override
   protected void onUserLeaveHint() {
   }
}
