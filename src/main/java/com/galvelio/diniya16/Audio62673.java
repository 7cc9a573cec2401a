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
 * Audio player activity showing the playlist with playback controls, shuffle and repeat
 * modes, and a context menu for setting tracks as ringtone, notification or alarm sound.
 */
public class Audio62673 extends SherlockListActivity implements View.OnClickListener {
	
	static private boolean debugEnabled = true;

	/**
	 * If true the playlist is expandable and is loaded and expanded by the playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 * Delegate class that helps with theme-specific operations.
	 */
	static private ThemeHelper themeHelper = new ThemeHelper();	
	
	/**
	 * Current display rotation (see {@link android.view.Display#getRotation()}).
	 */
	private int displayRotation = -1;
	
	/**
	 * Flag indicating if instance state is being retained on rotation.
	 */
	private boolean retainingInstance;
	
	/**
	 * Connection to the audio player service.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
	
	/**
	 * Theme ID.
	 */
	int themeId = -1;
	
	/**
	 * Current player type.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Background task cancelled when the activity stops.
	 */
	private CacheStateSyncTask cacheSyncTask;
	
	/**
	 * Registered in onStart and unregistered in onStop; it is null whenever no receiver is
	 * registered, and that prevents double registration.
	 */
	private Audio62673_PlaylistManagerReceiver playlistManagerReceiver;

		
	/**
	 * Active toast instance.
	 */
	private Toast toast = null;
	
	/**
	 * True if the player service is bound to the activity.
	 */
	boolean serviceBound = false;
	
	/**
	 * True if service binding has been started (may not have completed).
	 */
	private boolean bindRequested = false;
	
	/**
	 * True if ringtone is enabled in the context menu.
	 */
	private boolean ringtoneEnabled = true;
	
	/**
	 * True if notification sound option is enabled in the context menu.
	 */
	private boolean notificationSoundEnabled = true;
	
	/**
	 * True if alarm sound option is enabled in the context menu.
	 */
	private boolean alarmSoundEnabled = true;

	/**
	 * True if share option is enabled in the context menu.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * True to show share action, false to remove it from the menu.
	 */
	private boolean showShareAction = true;
	
	boolean blinkVisible = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so tasks posted to it run on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Offset added to list positions to get playlist indexes.
	 */
	private int playlistOffset;
	
	/**
	 * The playlist shown in the list.
	 */
	Playlist playlist;
	
	CacheStore cacheStore;
	
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/**
	 * Controls the current time display while paused.
	 */
	PositionTicker progressController = new PositionTicker(new BlinkTask(this));
	
	/**
	 * Posted to the seek bar to update the player progress.
	 */
	Runnable seekUpdater = new ProgressUpdater(this);
	
	/**
	 * State to be restored by onResume().
	 */
	private Parcelable listState;
	
	/**
	 * Menu item used to display the refresh status.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Flag indicating that progress display should be restored when the
	 * option menu is shown.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * Flag indicating that the refresh control is visible.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Flag indicating that the track information dialog is showing.
	 */
	boolean showingTrackInfo;
	
	/**
	 * SeekBar displays playback progress.
	 */
	SeekBar seekBar;
	
	/**
	 * TextView displays current play time.
	 */
	TextView currentTimeView;
	
	/**
	 * TextView displays total play time.
	 */
	private TextView totalTimeView;
	
	/**
	 * Displays the state of the player, or the active track name if playing.
	 */
	private TextView trackTitleView;

	/**
	 * Background image view.
	 */
	private ImageView backgroundImage;

	/**
	 * ImageButton for the Play control.
	 */
	private ImageButton playButton;
	
	/**
	 * ImageButton for the Pause control.
	 */
	private ImageButton pauseButton;
	
	/**
	 * Current status.
	 */
	String statusText;
	
	/**
	 * Audio player service.
	 */
	AudioService audioService;
	
	/**
	 * Receiver for audio player service broadcasts.
	 */
	private Audio62673_AudioServiceReceiver audioServiceReceiver;
	
	boolean cacheActive;
	
	/**
	 * Null while the cache service is not connected; cache actions then fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Created and registered in onStart, then unregistered and cleared in onStop.
	 */
	private Audio62673_SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Item waiting for getting track info.
	 */
	AudioItem pendingItem;
	
	/**
	 * Track info loader task.
	 */
	InfoTask infoTask;
	
	/**
	 * Track Title state for dialog.
	 */
	String trackInfoTitle;
	
	/**
	 * Track Album state for dialog.
	 */
	String trackInfoAlbum;
	
	/**
	 * Track Artist state for dialog.
	 */
	String trackInfoArtist;
	
	/**
	 * Track Year state for dialog.
	 */
	String trackInfoYear;
	
	/**
	 * Track Shoutcast state for dialog.
	 */
	String trackInfoShoutcast;
	
	/**
	 * Track Description state for dialog.
	 */
	String trackInfoDescription;
	
	/**
	 * Track Info scroll position.
	 */
	int trackInfoScrollY;
	
	/**
	 * Cached dialog view for updates.
	 */
	private View trackInfoView;
	
	/**
	 * Builds a label for a track, to be used in a share message.
	 * @param item
	 * @return
	 */
	private String buildTrackLabel(final AudioItem item) {
		// Always returns the listening_to string; a null item, or one with neither name nor file,
		// gives it an empty label.
		String trackInfo = "";
		if (item != null) {
			///////////////////////////////////////////////////////////////////////////////////////
			// The track name, or the file if there is no name.
			///////////////////////////////////////////////////////////////////////////////////////
			String base = item.getTitle();
			// Without a name the label is only the file, and neither metadata nor a link is added.
			if ((base == null) || (base.length() == 0)) {
				base = item.getUri();
				if ((base != null) && (base.length() > 0)) {
					trackInfo = item.getUri();
				} else {
					trackInfo = "";
				}
			} else {
				trackInfo = item.getTitle();
		
				///////////////////////////////////////////////////////////////////////////////////////
				// Extended metadata in parenthesis ("My Track (My Title, My Album, Some Artist)"
				///////////////////////////////////////////////////////////////////////////////////////
				final String title = item.getMetaTitle();
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				boolean haveTitle = (title != null) && (title.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				// Examples: title "T" and artist "A" give "Name (T, A)"; only album "B" gives
				// "Name (B)"; none of the three adds no parentheses.
				if (haveTitle || haveAlbum || haveArtist) {
					trackInfo += " (";
					if (haveTitle) {
						trackInfo += title;
						if (haveAlbum) {
							trackInfo += ", " + album;
						}
						if (haveArtist) {
							trackInfo += ", " + artist;
						}
					} else if (haveAlbum) {
						trackInfo += album;
						if (haveArtist) {
							trackInfo += ", " + artist;
						}
					} else if (haveArtist) {
						trackInfo += artist;
					}
					trackInfo += ")";
				}
		
				///////////////////////////////////////////////////////////////////////////////////////
				// Appended link to the track.
				///////////////////////////////////////////////////////////////////////////////////////
				if (item.isWebLink()) {
					// A link item also gets its file appended after one space, e.g. "Name (T)
					// file".
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackInfo);
	}	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
	}	
	
	/**
	 * Sends the specified playlist item to the SetRingtoneService
	 * to set it as ringtone, notification or alarm sound.
	 * @param ringtoneType the ringtone type. One of
	 * {@link android.media.RingtoneManager#TYPE_RINGTONE},
	 * {@link android.media.RingtoneManager#TYPE_NOTIFICATION}, or
	 * {@link android.media.RingtoneManager#TYPE_ALARM}.
	 */
	private void setAsRingtone(final int index, final int ringtoneType) {
		// Checks run in this order: external storage mounted, playlist present, index valid, item
		// not a live stream. Each failure shows its own toast and nothing is sent. The index is
		// already a playlist index that includes playlistOffset.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// A live stream can't be set.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// The ringtone type is refused when hasTelephony returns false, that is
						// when the device reports no phone radio. Notification and alarm sounds
						// are not affected by this check.
						if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// These extra keys must match the ones SetRingtoneService reads.
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.galvelio.diniya16.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();	
		}
	}
	
	/**
	 * Loads the playlist.
	 * @param maxAgeMillis maximum age of the stored playlist before refreshing
	 * it. 
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		// The file name must be the same one used by savePlaylist and expandPlaylist so all three
		// work on one stored playlist. A maxAgeMillis of 0 makes the manager accept a stored copy
		// of any age. The result arrives as a PlaylistManager broadcast.
		Intent intent = new Intent("com.galvelio.diniya16.Audio62673.PlaylistManager.action.LOAD", null, this, Audio62673_PlaylistManager.class);
		intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio62673_playlist.json");
		intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);	
		startService(intent);
	}
	
	/**
	 * Updates the playlist and its adapter.
	 */
	void updateListAdapter(final ListView lv) {
		if (lv != null) {
			// The adapter is created once; later calls only swap its playlist, so the ListView
			// keeps the same adapter.
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio62673));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// These keys are written by saveListPosition to this activity's private preferences,
			// which are separate from the shared "AudioActivity" preferences that hold the modes.
			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Restore previous scroll position.
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			/////////////////////////////////////////////////////////////////////////////
			// Restart the player from the first track if the service needs it.
			/////////////////////////////////////////////////////////////////////////////
			if (this.needsSelectionRestore && (this.playlist != null) && (this.audioService != null)) {
				// Playback restarts at track 0 only if the service has an autoplay pending, or is
				// idle with a different playlist. The flag is cleared only when playlist and
				// service are both available, so a later call can retry.
				final boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isAutoplayPending() || (this.audioService.isIdle() && !samePlaylist)) {
					this.playTrack(0);
				}
				this.needsSelectionRestore = false;
			}
		}
	}
	
	/**
	 * Flag indicates that we need to restore the selected item if possible.
	 */
	boolean needsSelectionRestore;
	
	/**
	 * Updates the shuffle indicator.
	 */
	void updateShuffleIndicator(final PlaylistMode mode) {
		// Any mode other than SHUFFLE shows the off icon.
		final ImageView shuffleImageButton = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImageButton != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the shuffle mode, either on or off.
	 * @param toast toast message to display, if any. 
	 */
	private void setShuffleMode(final PlaylistMode mode, final String toast) {
		      
		/////////////////////////////////////////////////////////////////////////////
		// Set the mode on the activity playlist.
		/////////////////////////////////////////////////////////////////////////////
		if (playlist != null) {
			// The activity playlist is reshuffled on every switch to SHUFFLE, so each toggle
			// produces a new order.
			playlist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}	
		}
		
		Playlist backgroundPlaylist = null;
		if (audioService != null) {
			// The current background service playlist may have a shuffle state different from
			// the foreground playlist.
			backgroundPlaylist = audioService.getPlaylist();
		}
		if (backgroundPlaylist != null) {
			backgroundPlaylist.setPlaylistMode(mode);
			
			/////////////////////////////////////////////////////////////////////////////
			// Shuffle the background playlist unless it matches the activity playlist.
			/////////////////////////////////////////////////////////////////////////////
			if (mode == PlaylistMode.SHUFFLE) {
				// Skipping the shuffle when the orders already match keeps the service and the
				// list in step. Shuffling each one on its own could leave them in different
				// orders.
				if (playlist != null) {
					if (!backgroundPlaylist.hasSameOrder(playlist)) {
						backgroundPlaylist.shuffle(); 
					}
				} else {
					backgroundPlaylist.shuffle();
				}
			}	
		}

		
		/////////////////////////////////////////////////////////////////////////////
		// Update the shuffle indicator to reflect the new shuffle state.
		/////////////////////////////////////////////////////////////////////////////
		updateShuffleIndicator(mode);
		
		/////////////////////////////////////////////////////////////////////////////
		// Store shuffle mode.
		/////////////////////////////////////////////////////////////////////////////
		final SharedPreferences prefs = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The mode is stored as the enum name and read back with PlaylistMode.valueOf.
				// Renaming a constant makes the stored value unreadable, because valueOf throws
				// IllegalArgumentException. commit() writes before returning.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();				
			}
		}
		
		/////////////////////////////////////////////////////////////////////////////
		// Show toast message, if any.
		/////////////////////////////////////////////////////////////////////////////
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
	}
	
	/**
	 * Updates the repeat indicator.
	 */
	void updateRepeatIndicator(final RepeatMode mode) {
		// Any unknown mode falls back to the off icon.
		final ImageView repeatImageButton = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImageButton != null) {
			switch (mode) {
			case OFF:
				repeatImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;				
			case ONE_TRACK:
				repeatImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;			
			default:
				repeatImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Set repeat mode to the desired next state, with a prompt.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toast) {
		// Service, playlist, indicator and stored preference are all updated. This keeps later
		// getRepeatMode calls, which read the preference first, in agreement with the player.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// getRepeatMode parses this value with RepeatMode.valueOf, so it must stay an enum
				// constant name.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		/////////////////////////////////////////////////////////////////////////////
		// Show toast message, if any.
		/////////////////////////////////////////////////////////////////////////////
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}			
	}
	
	/**
	 * Display a toast.
	 * @param text the text to display as a toast.
	 */
	private void showToast(final String text) {
		if ((text != null) && (text.length() > 0)) {
			// One Toast instance is kept and only its text is replaced, so repeated calls reuse a
			// single toast.
			if (toast == null) {
				toast = Toast.makeText(this, "" , Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates the play and pause button visibility.
	 * 
	 * @param playing If true the player is playing, false otherwise.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		
		// Pause is shown only while the service plays this activity's playlist; if it plays
		// another playlist, Play is shown here. Exactly one of the two buttons is visible.
		final boolean show = playing && this.isPlayingPlaylist();
		
		/////////////////////////////////////////////////////////////////////////////
		// Show the play control when the player is not playing and vice-versa.
		/////////////////////////////////////////////////////////////////////////////
		if (playButton == null) {
			// Looked up lazily because the controls come from the ViewStub inflated in onCreate.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);					
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Plays the specified track.
	 * @param trackIndex
	 */
	void playTrack(final int trackIndex) {
		
		/////////////////////////////////////////////////////////////////////////////
		// Make track index at the specified location the active index.
		/////////////////////////////////////////////////////////////////////////////
		if (playlist != null) {
			// The index is made current before the playlist is handed over, so the service
			// receives a playlist already pointing at this track.
			playlist.setCurrentIndex(trackIndex);
		}		
		
		final AudioItem item = (AudioItem)(this.getListAdapter().getItem(trackIndex));
		if ((item != null) && (audioService != null)) {
			
			/////////////////////////////////////////////////////////////////////////////
			// Setup the service with the current playlist.
			/////////////////////////////////////////////////////////////////////////////
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			/////////////////////////////////////////////////////////////////////////////
			// Tell the service to play the now current item.
			/////////////////////////////////////////////////////////////////////////////
			audioService.setAutoPlay(false);			
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// Clearing the cached title view makes the next updateSeekBar call look it up again
			// and set the now-playing title.
			trackTitleView = null;
			
			/////////////////////////////////////////////////////////////////////////////
			// Make sure the background service is bound; this will take place
			// asynchronously.
			/////////////////////////////////////////////////////////////////////////////
			if (!this.serviceBound) {
				// Binding is asynchronous. bindRequested stops onStart from issuing a second bind
				// while this one is still pending.
				this.bindRequested = true;
				this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.updateSeekBar();
			}
		}
	}
	
	/**
	 * Hands the new playlist to the player service, keeping the current track and
	 * state when the service is playing the same playlist.
	 */
	void applyPlaylist(final Playlist playlist) {
		// Three outcomes. If the service already has the activity playlist, its state is copied
		// and the playlist replaced. If it has an equivalent playlist, its current track position
		// is carried over first. If it has an unrelated playlist, nothing changes and it keeps
		// playing its own.
		if (audioService != null) {
			if (playlist != null) {
				
				// With no background playlist the checks are skipped, and the new playlist is
				// handed over without any copied state.
				final Playlist background = audioService.getPlaylist();
				if (background != null) {
					Playlist.resetMatching();
					if (!background.isIdenticalTo(this.playlist))	{
						if (background.isSameAs(playlist)) {
							// A position of -1 means there is no current track. The index is also
							// not trusted when its item differs from the item the service is
							// actually playing.
							int position = background.getCurrentIndex();
							if ((position == -1) || !AudioItem.isSameItem(background.getItem(position), audioService.getCurrentItem())) {
								final AudioItem current = audioService.getCurrentItem();
								if (current != null) {
									// The lookup matches by item first and falls back to the file
									// path when no equal item is found.
									position = playlist.indexOf(current);
									if (position == -1) {
										position = playlist.indexOfUri(current.getUri());
									}
								} else {
									position = -1;
								}
							}
							
							/////////////////////////////////////////////////////////////////////////////
							// Restore positions on the new playlist.
							/////////////////////////////////////////////////////////////////////////////
							if (playlist.isValidIndex(position)) {
								// Reached only for a valid index; a position that is still -1 or
								// out of range leaves the new playlist's own current index
								// unchanged.
								playlist.setCurrentIndex(position);
							}
						} else {
							return;
						}
					} 
					// Also reached when the service's playlist is identical to the activity
					// playlist.
					playlist.setPlayerState(audioService.getState());
				}
					
				/////////////////////////////////////////////////////////////////////////////
				// Replace the background playlist.
				/////////////////////////////////////////////////////////////////////////////
				audioService.setPlaylist(playlist);	
				audioService.preparePlaylist();
			}
		}
	}
	
	/**
	 * Returns true if the audio cache service holds a cached file for the item.
	 */
	boolean isCached(final String location) {
		// Returns false whenever the cache service is not connected, even if a cached file exists.
		return (audioCacheService != null) && (location != null) && (location.length() > 0)
				&& new File(audioCacheService.getPath(location)).exists();
	}
	
	/**
	 * Sets total time text. (e.g. "4:32")
	 */
	private void setTotalTimeText(final String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	/**
	 * Returns the display name specified by type.
	 * @param ringtoneType one of {@link android.media.RingtoneManager#TYPE_RINGTONE}, {@link android.media.RingtoneManager#TYPE_ALARM}, or
	 * {@link android.media.RingtoneManager#TYPE_NOTIFICATION}.
	 * @return the display name specified by type, localized.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String name = "";
		// Any value other than the three RingtoneManager types throws IllegalArgumentException;
		// callers here pass only those constants.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	/**
	 * Sets current time text. (e.g. "2:14")
	 */	
	void setCurrentTimeText(final String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * Sets the current track name.
	 * @param trackTitle
	 */
	final void setTrackTitle(final String trackTitle) {
		// statusText is saved in onSaveInstanceState and reapplied in onCreate, so the title
		// survives recreation.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist and shows the refresh progress.
	 */
	final void expandPlaylist() {
		// An empty playlist carrying the current modes is placed in the manager's static field
		// before the service starts, so it is there when the EXPAND action is handled.
		final Intent intent = new Intent("com.galvelio.diniya16.Audio62673.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio62673_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio62673/playlist_468318_503402_62673").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Audio62673_PlaylistManager.setCurrentPlaylist(newPlaylist);
			// These four resource arrays are the same ones onCreate uses to build the playlist
			// locally.
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILES_RES_ID", R.array.Audio62673_track_files);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio62673_track_titles);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio62673_track_descriptions);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio62673_track_types);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio62673_playlist.json");
			// The manager saves the result itself, so the PLAYLIST_EXPANDED handler does not save
			// it again.
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			// The progress indicator stays until a PLAYLIST_EXPANDED broadcast or an
			// ERROR_EXPANDING status arrives.
			showRefreshProgress();
		} else {
			// On failure the current playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(this.getListView());
		}
	}
	
	/**
	 * Gets the repeat mode from the saved preference, falling
	 * back to the current playlist, the active audio service, or OFF.
	 * @return
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// The stored preference wins, with OFF's name as the default. An unknown stored name makes
		// valueOf throw IllegalArgumentException rather than return null.
		final SharedPreferences prefs = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Restore previous repeat mode.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// This fallback chain is reached only when no preferences object is returned.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Gets the shuffle mode, using the saved preference, or current shuffle
	 * mode of the main playlist or active audio service, there
	 * being none, or SEQUENTIAL.
	 * @return
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		// The stored preference wins, with SEQUENTIAL's name as the default. An unknown stored
		// name makes valueOf throw IllegalArgumentException.
		final SharedPreferences prefs = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		// This fallback chain is reached only when no preferences object is returned.
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}	
		return playlistMode;
	}
	
	/**
	 * Stores the list view index and offset, and the playlist state.
	 */
	private void saveListPosition() {
		// Example: with row 5 at the top, scrolled 20 px past the edge, this stores listIndex 5
		// and listTop -20. setSelectionFromTop(5, -20) in updateListAdapter then restores the same
		// partial scroll.
		final int position = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		// An empty list has no child at 0, so the offset defaults to 0.
		final int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Store the scroll position.
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				
				// Store the player state and position.
				if (playlist != null) {
					// The player state is stored by enum name; the current index is -1 when no
					// track is selected.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns true if the player is playing the full playlist, false otherwise
	 * @return
	 */
	final boolean isPlayingPlaylist() {
		// False while the service is not yet connected or holds a playlist that is not the same as
		// the activity's.
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}
	
	/**
	 * Returns true unless the device reports that it has no phone radio.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the result is true.
		boolean hasTelephony = telephony == null;
		if (telephony != null) {
			final int phoneType = telephony.getPhoneType();
			hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}		
		return hasTelephony;
	}
	
	/**
	 * Builds a track share intent.
	 * @return an {@link android.content.Intent} containing the share intent. The intent should be started using {@link 
	 * android.app.Activity#startActivity(Intent)}.
	 */
	private Intent buildShareIntent() {
		String trackInfo = "";
		// The active service's track takes priority; the activity playlist is used only while the
		// service is inactive.
		if ((audioService != null) && audioService.isActive()) {
			// Share the active service track.
			final String track = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a track name.
			if ((track != null) && (track.length() > 0) && !track.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, track);
			}
			final AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isWebLink()) {
				if (trackInfo.length() > 0) {
					trackInfo += " ";
				}
				trackInfo += item.getUri();
			}
		} else {			
			// Fall back to playlist position only if the audioService is not active.
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				trackInfo = buildTrackLabel(playlist.getCurrentItem()); 
			}
		}	

		// Make sure we always get something to share.
		if (trackInfo.length() == 0) {
			// Reached when no track text was found, for example with no playlist, or an index of
			// -1, while the service is inactive.
			trackInfo = getString(R.string.listening_to, ThemeUtils.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return intent;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Refresh progress support
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Displays a progress indicator in the refresh menu item, or remembers to
	 * do so once the menu item exists.
	 */
	private void showRefreshProgress() {
		// refreshMenuItem exists only after onCreateOptionsMenu. Until then the request is
		// remembered in startProgressWhenReady and replayed there. The flag is also saved across
		// recreation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Clears the progress indicator. 
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a deferred progress request is dropped too.
		startProgressWhenReady = false;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Audio support
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Enables seek bar and updates its progress based on the player state.
	 */
	final void updateSeekBar() {
		// Looked up again on every call because onStop clears seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isActive()) {
					// The bar's max and progress both come from the service, so the position maps
					// directly onto the bar.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A value of -1 from the service means unknown, and the label then shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The progress updater is posted one second ahead, and only while the
						// service is playing.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}		
				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disabled while no service is connected or it plays another playlist, so the bar
				// cannot seek another playlist's track.
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.galvelio.diniya16.Audio62673.PlaylistManager.action.SAVE", null, this, Audio62673_PlaylistManager.class);
		intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio62673_playlist.json");
		// The manager receives the playlist through this static field, so it must be set before
		// startService.
		Audio62673_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			// Play hands the activity playlist to the service and starts at its current index, or
			// at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays another playlist, prev and next only move the activity's
				// current index and redraw the rows; nothing starts playing.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					
					/////////////////////////////////////////////////////////////////////////////
					// Refresh the list.
					/////////////////////////////////////////////////////////////////////////////
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}	
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(intent);
				} else if (playlist != null) {
					
					//////////////////////////////////////////////////////////////////////////////
					// Advance and refresh the list.
					//////////////////////////////////////////////////////////////////////////////
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles based on the stored mode, not the playlist's own mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
				
				/////////////////////////////////////////////////////////////////////////////
				// Cycle OFF -> ONE_TRACK -> ALL_TRACKS -> OFF.
				/////////////////////////////////////////////////////////////////////////////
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
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = false;
		// Item ids are list positions set in onCreateContextMenu; adding playlistOffset turns them
		// into playlist indexes.
		int index = item.getItemId();
		if (index != -1) {
			result = true;
			index = playlistOffset + index;
			// Group ids are the ones added in onCreateContextMenu.
			switch (item.getGroupId()) {
			case 1: // Ringtone.
				// The enable flags are checked here as well as when the menu is built.
				if (ringtoneEnabled) {
					this.setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound.
				if (notificationSoundEnabled) {
					this.setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound.
				if (alarmSoundEnabled) {
					this.setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}				
				break;
			case 4: // Share.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(index);

						if (selectedItem != null) {
							String trackInfo = buildTrackLabel(selectedItem);
							if (trackInfo.length() == 0) {
								trackInfo = getString(R.string.listening_to, ThemeUtils.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Groups 14 and 15 both start playback of the selected track.
			case 14:
				this.playTrack(index);
				break;
			case 15:
				this.playTrack(index);
				break;	
			case 16:
				// Pause, stop and rewind act on the service only when the selected track is the
				// current track of the playlist the service is playing.
				if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.preparePlaylist();
					audioService.setAutoPlay(false);
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.preparePlaylist();
					audioService.setAutoPlay(false);					
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}							
				break;
			case 18:
				boolean changed = false;
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						// Rewind the background service.
						audioService.preparePlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						// Reset the progress for the source item.
						if (audioCacheService != null) {
							// Resets the cache service's stored progress for this item to 0.
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						changed = true;	
					} else if (audioCacheService != null) {
						// Reset the progress for the source item.
						audioCacheService.setProgress(playlist.getUri(index), 0);
						// For a track that is not current, only the stored progress is reset, and
						// only when the cache service is connected.
						changed = true;	
					}
				}
				if (changed) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}		
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Calls the connected cache service directly; without it, the same request
						// is sent as an intent to AudioCacheService.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						} else {
							final Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", selectedItem.getUri());
							this.startService(intent);							
						}
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Downloads are offered only for downloadable, non-live items. Group 11
						// passes true for the third argument and AUTOPLAY; group 12 passes false.
						if (selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(selectedItem.getUri(), false, true);
							} else {
								final Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(selectedItem.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
				}
				break;	
			case 13:
				// Cancelling needs the connected cache service; without it the request is ignored.
				if ((playlist != null) && (audioCacheService != null)) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 6: // Track info.
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// The item is kept in pendingItem. Showing dialog 3 makes onPrepareDialog
						// start the matching info loader for it.
						pendingItem = selectedItem;
						this.showDialog(3);
					}
				}
				break;		
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}	
		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		/////////////////////////////////////////////////////////////////////////////
		// Inflate the music controls view stub.
		/////////////////////////////////////////////////////////////////////////////
		final ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		// The stub is inflated once here. With setInflatedId(View.NO_ID) the inflated layout root
		// keeps its own id.
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			final View musicControls = musicControlsStub.inflate();
			if (musicControls == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// An unparsable colour leaves the default text colour in place.
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}				
			}
		}		
		
		/////////////////////////////////////////////////////////////////////////////
		// Set click handlers.
		/////////////////////////////////////////////////////////////////////////////
		if (playButton == null) {
			// The buttons come from the inflated stub, so they can only be found after the
			// inflation above.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		/////////////////////////////////////////////////////////////////////////////
		// Set shuffle and repeat mode click handlers.
		/////////////////////////////////////////////////////////////////////////////
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}		
		
		////////////////////////////////////////////////////////
		// Save the theme ID if a theme wasn't specified.
		////////////////////////////////////////////////////////
		if (themeId == -1) {
			// A themeId of -1 means no theme was set before onCreate.
			themeId = ThemeUtils.getThemeId(this);
		}		
		
		////////////////////////////////////////////////////////
		// Apply theme properties to action bar.
		////////////////////////////////////////////////////////
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeUtils.setupActionBar(bar, false, themeHelper.isTheme(this, "classic"));
			ThemeUtils.applyTheme(this, bar, themeId);
		}		
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio62673_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7f (127 of 255, about half opaque) over grey 0x333333, laid over
			// the background image.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		/////////////////////////////////////////////////////////////////////////////
		// Restore the saved state, if any.
		/////////////////////////////////////////////////////////////////////////////
		boolean waitingForTrackInfo;
		// These keys must match onSaveInstanceState exactly; absent keys read back as null, false
		// or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			// A pending track info lookup counts as showing track info.
			waitingForTrackInfo = (pendingItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			waitingForTrackInfo = false;
		}
		
		needsSelectionRestore = false;	
		// The activity starts a load itself only when the manager is idle; otherwise the pending
		// broadcast delivers the playlist.
		if (!Audio62673_PlaylistManager.isLoadingOrExpanding(this)) {
			
			/////////////////////////////////////////////////////////////////////////////
			// If we have expandables, let the playlist manager load the playlist.
			/////////////////////////////////////////////////////////////////////////////
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio62673_track_types, R.array.Audio62673_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// When track info is shown or pending after recreation, a max age of 0 is passed
				// instead, and the manager then accepts a stored copy of any age.
				if (!showingTrackInfo && !waitingForTrackInfo) {
					// Accept a stored playlist up to a day old.
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
				} else {
					// Accept a stored playlist of any age.
					loadPlaylist(0);
				}				
			} else {
				/////////////////////////////////////////////////////////////////////////////
				// Build the playlist locally from the resource arrays.
				/////////////////////////////////////////////////////////////////////////////
				final Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio62673/playlist_468318_503402_62673")
						
						.setResources(this, R.array.Audio62673_track_files, R.array.Audio62673_track_titles,	R.array.Audio62673_track_descriptions,
								R.array.Audio62673_track_types)
						
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
				// A locally built playlist is shown at once, and no manager broadcast follows.
				playlist = newPlaylist;	
				updateListAdapter(listView);
			}
		} else {
			/////////////////////////////////////////////////////////////////////////////
			// The playlist manager is busy; its broadcasts deliver the playlist.
			/////////////////////////////////////////////////////////////////////////////
			if (savedInstanceState == null) {
				// With saved state these flags were already restored above.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio62673_track_types, R.array.Audio62673_track_files);
				needRefreshAction = playlistExpandable;
			}			
			
			/////////////////////////////////////////////////////////////////////////////
			// Show the refresh as a progress indication while expanding.
			/////////////////////////////////////////////////////////////////////////////
			if (Audio62673_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityHelper.init(this);
		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// displayRotation stays -1 if no display is returned.
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is registered on the ListView, so menuInfo is an AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// itemIndex is the playlist index. The menu item ids stay list positions, and
		// onContextItemSelected adds the offset again.
		final int itemIndex = info.position + playlistOffset;		
		if (playlist != null) {
			if (playlist.isValidIndex(itemIndex)) {
				final AudioItem item = playlist.getItem(itemIndex);
				if (item != null) {
					// The track info entry (group 6) is added only for a non-null item.
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry appears only when hasTelephony is true, matching the
				// refusal in setAsRingtone.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}				
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);	
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		// Dialog ids: 0 is about, 2 is track info, 3 is getting track info. showDialog creates
		// each dialog once per activity, and onPrepareDialog refills it on every show.
		switch (id) {
		case 0: // About.
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2: // Track info.
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's fields.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
				.setOnCancelListener(new OnCancelResetFlagListener(this))
				.create();
			break;
		case 3: // Getting track info.
			final ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog goes through CancelTaskListener.
			pd.setOnCancelListener(new CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Options menu support
	///////////////////////////////////////////////////////////////////////////////	
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		/////////////////////////////////////////////////////////////////////////////
		// Inflate options menu list.
		/////////////////////////////////////////////////////////////////////////////
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		/////////////////////////////////////////////////////////////////////////////
		// Conditionally configure the share action.
		/////////////////////////////////////////////////////////////////////////////
		if (showShareAction) {
			// The share intent is built when the menu is created, so it reflects the track playing
			// at that moment.
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
					shareActionProvider.setShareIntent(this.buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		/////////////////////////////////////////////////////////////////////////////
		// If there are expandables, show the refresh button, with the progress
		// indicator if it was requested before the menu existed.
		/////////////////////////////////////////////////////////////////////////////
		if (needRefreshAction) {
			// Captured here so that progress requested before the menu existed can now be shown.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}			
		} else {
			// Clearing the field keeps later progress calls away from the removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		// A still-running track info load is cancelled together with the activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;
		audioService = null;
		
		// Releasing the drawables drops the view's references to the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}
	
	/**
	 * Click handler called by the framework to handle a selected item.
	 * @param l the source ListView
	 * @param v the view
	 * @param position the position
	 * @param id the id
	 */	
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {	
		// Negative indexes after the offset is applied are ignored.
		final int trackIndex = playlistOffset + position;
		if (trackIndex >= 0) {
			this.playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		// Items that leave result false, including both shuffle items, also pass on to
		// ThemeUtils.handleMenuItem and then to super.
		switch (item.getItemId()) {
		case (R.id.stop):
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;					
		case (R.id.refresh):
			// The list position is saved first so it can be restored when the expanded list
			// arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case (R.id.share):
			startActivity(buildShareIntent());
			result = true;
			break;
		case (R.id.shuffle_mode_on):
			this.setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case (R.id.shuffle_mode_off):
			this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case (R.id.repeat_mode_off):
			// Repeat items are handled only when a playlist exists; without one they fall through
			// to the theme and super handlers.
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case (R.id.repeat_mode_single):
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}			
			break;
		case (R.id.repeat_mode_all):
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}			
			break;			
		case (R.id.goto_current_track):
			// Selects the current track's row while the service plays this playlist, else shows
			// the no_current_track toast.
			if (isPlayingPlaylist() && (playlist.getCurrentIndex() != -1)) {
				getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;			
		default:
			break;
		}
		if (!result) {
			result = ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	
		///////////////////////////////////////////////////////////////////////////////////
		// Save list view position for later orientation change or resume.
		///////////////////////////////////////////////////////////////////////////////////
		saveListPosition();
		
		// Reset here; onRetainNonConfigurationInstance sets it again during a configuration
		// change.
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo fields, which survive recreation through the saved
		// state.
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView;
				View lineView;
				View headingView;
				
				// Title tag.
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
	
				// Artist tag.
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each optional field hides its heading, divider line and text together when
				// empty, so no bare heading is left.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
					if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (headingView != null) { headingView.setVisibility(View.GONE); }
					if (lineView != null) { lineView.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }					
				}
				
				// Album Tag.
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
					if (lineView != null) { lineView.setVisibility(View.VISIBLE); }					
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (headingView != null) { headingView.setVisibility(View.GONE); }
					if (lineView != null) { lineView.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }					
				}
				
				// Year / Date Tag.
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
					if (lineView != null) { lineView.setVisibility(View.VISIBLE); }					
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (headingView != null) { headingView.setVisibility(View.GONE); }
					if (lineView != null) { lineView.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }					
				}
				
				// Shoutcast tag.
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
					if (lineView != null) { lineView.setVisibility(View.VISIBLE); }					
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (headingView != null) { headingView.setVisibility(View.GONE); }
					if (lineView != null) { lineView.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }
				}
				
				// Description tag.
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
					if (lineView != null) { lineView.setVisibility(View.VISIBLE); }					
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);	
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted rather than run now, so it executes after the new text has
							// been laid out.
							sv.post(new ScrollToPositionTask(this, sv));
						}
					}
				} else {
					if (headingView != null) { headingView.setVisibility(View.GONE); }
					if (lineView != null) { lineView.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }
				}
			}
		} else if (id == 3) {
			
			// pendingItem stays set while loading, and onSaveInstanceState saves it so a recreated
			// activity can restart the lookup.
			final AudioItem item = pendingItem;
			if (item != null) {
				// Live streams get their metadata remotely; assets and plain files are read
				// locally.
				if (item.getType().isLiveStream()) {
					
					// Get the track info of the stream remotely.
					final RadioMetadataListener listener = new RadioMetadataListener(this, item);
					final RemoteLoadTask task = new RemoteLoadTask(listener);
					// Each task is stored in infoTask so onDestroy can cancel it.
					infoTask = task;
					task.execute(item.getUri());
				} else {
					final TrackInfoLoadedHandler listener = new TrackInfoLoadedHandler(this, item);

					if (item.isAsset()) {
						final AssetLoadTask task = new AssetLoadTask(listener);
						infoTask = task;
						
						// Read the track info from the asset, inside the playlist folder if any.
						try {
							String assetName = item.getUri();
							// Example: folder "music" and file "a.mp3" open "music/a.mp3"; a null
							// or empty folder uses the file name alone.
							// Until the playlist has loaded, its folder is the id the screen gives it.
							final String assetFolder = (this.playlist != null) ? this.playlist.getFolder()
									: "Audio62673/playlist_468318_503402_62673";
							if ((assetFolder != null) && !"".equals(assetFolder)) {
								assetName = assetFolder + "/" + assetName;
							}
							task.execute(this.getAssets().openFd(assetName));
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the pending state is cleared and defaults are posted, so
							// they apply after this method returns.
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoDefaultsTask(this, item));
							}
						}
					} else {
						final FileInfoTask task = new FileInfoTask(listener);
						infoTask = task;
						task.execute(item.getUri());
					}

				}
			} else {
				// With no pending item, an error task is posted instead of starting a load.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}	
	
	/**
	 * Handler that updates menu items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the sub-menu entry matching the stored mode each time the menu is prepared.
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		PlaylistMode playlistMode;
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				playlistMode = getPlaylistMode();
				final MenuItem checkedItem = subMenu.findItem((playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		RepeatMode repeatMode;
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				repeatMode = getRepeatMode();
				int id;
				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;					
				}
				final MenuItem checkedItem = subMenu.findItem(id);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		/////////////////////////////////////////////////////////////////////////////
		// Reload or re-expand an expandable playlist depending on the manager status.
		/////////////////////////////////////////////////////////////////////////////
		if (playlistExpandable) {
			// Only expandable playlists are refreshed. Status EXPANDED re-expands, SAVED reloads
			// with a one-day limit, and any other status leaves the list as it is.
			ActivityTracker.onRestart();
			final PlaylistStatus status = Audio62673_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Restores the list view state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, after onCreate has set the adapter.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/////////////////////////////////////////////////////////////////////////////
		// Restore list position state if the activity was recreated.
		/////////////////////////////////////////////////////////////////////////////		
		if (listState != null) {
			// Cleared after use so a later resume does not jump back to this position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a restart caused by a configuration change; onPause resets the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}	
	
	/**
	 * Stores the list view and track info dialog state.
	 * 
	 * @param saveState The bundle where state will be saved.
	 */	
	@Override
	public void onSaveInstanceState(final Bundle saveState) {
		super.onSaveInstanceState(saveState);
		
		// Also kept in listState so onResume can apply it.
		listState = getListView().onSaveInstanceState();
		saveState.putParcelable("listState", listState);
		
		// Save last displayed track and related info.
		if (pendingItem != null) {
			// Written only when non-null; otherwise getParcelable returns null in onCreate.
			saveState.putParcelable("GettingTrackInfo", pendingItem);
		}
		saveState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// Captured only while the dialog is showing; otherwise no scroll value is stored
				// and onCreate reads 0.
				trackInfoScrollY = sv.getScrollY();
				saveState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		saveState.putString("TrackInfoTitle", trackInfoTitle);
		saveState.putString("TrackInfoAlbum", trackInfoAlbum);
		saveState.putString("TrackInfoArtist", trackInfoArtist);
		saveState.putString("TrackInfoYear", trackInfoYear);
		saveState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		saveState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Persist this so the progress indicator can be drawn when restored.
		saveState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		saveState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		saveState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		saveState.putString("StatusText", this.statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
			
		ActivityTracker.onStart(this);
		
		/////////////////////////////////////////////////////////////////////////////
		// Apply the theme reference color.
		/////////////////////////////////////////////////////////////////////////////
		ThemeUtils.refreshActionBar(getSupportActionBar(), themeId);
		
		//////////////////////////////////////////////////////////////////////////////
		// Update the player type in case it has changed.
		/////////////////////////////////////////////////////////////////////////////
		this.playerType = PodcastPreferences.getPlayerType(this);
		
		/////////////////////////////////////////////////////////////////////////////
		// Bind to the audio playback service.
		/////////////////////////////////////////////////////////////////////////////
		if (!this.serviceBound && !this.bindRequested) {
			// bindRequested prevents a second bind while the first is pending. onStop resets both
			// flags after unbinding.
			bindRequested = true;
			final Intent intent = new Intent("com.galvelio.diniya16.audio.action.START", null, this, AudioService.class);
			// PLAYER_TYPE 0 is the same value the Play button sends.
			intent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
			this.bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		/////////////////////////////////////////////////////////////////////////////
		// Register broadcast receivers for the service state.
		/////////////////////////////////////////////////////////////////////////////
		if (audioServiceReceiver == null) {
			// These actions must match the service's broadcasts. Each receiver is registered here
			// and unregistered in onStop; the null check prevents registering it twice.
			final IntentFilter filter = new IntentFilter("com.galvelio.diniya16.broadcast.STATE_CHANGED");
			filter.addAction("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.galvelio.diniya16.broadcast.POSITION_CHANGED");
			filter.addAction("com.galvelio.diniya16.broadcast.TRACK_CHANGED");
			filter.addAction("com.galvelio.diniya16.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio62673_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.galvelio.diniya16.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio62673_SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}
		
		if (this.playlistManagerReceiver == null) {
			final IntentFilter playlistManagerFilter = new IntentFilter("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.galvelio.diniya16.Audio62673.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio62673_PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
			}			
		}			
		
		/////////////////////////////////////////////////////////////////////////////
		// Update and connect the seek bar.
		/////////////////////////////////////////////////////////////////////////////
		updateSeekBar();		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		/////////////////////////////////////////////////////////////////////////////
		// Save the playlist unless the manager is already saving or expanding it.
		/////////////////////////////////////////////////////////////////////////////
		if (playlistExpandable) {
			// Skipped while the manager is already saving or expanding the same file.
			if (!Audio62673_PlaylistManager.isSavingOrExpanding(this)) {
				this.savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Both flags are cleared only after an unbind, so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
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

		// The views are cleared so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		// Also drops any deferred progress request.
		this.hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}	
}
