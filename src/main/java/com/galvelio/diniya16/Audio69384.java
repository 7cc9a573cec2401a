/*
 * Shows a list of audio tracks and controls their playback through a separately bound audio
 * service. Commands go to the service as start intents whose actions the service supplies, and the
 * seek bar, time labels, title and play/pause buttons mirror the service's state. The playlist is
 * either built directly from array resources or, when expandable, loaded, expanded and saved
 * asynchronously by a playlist manager service; its broadcasts, handled by a receiver, replace the
 * `playlist` field and push it into the audio service. Shuffle and repeat modes persist in one
 * shared preferences file and are applied to both the activity's and the service's playlist.
 * Service binding and all receivers are set up in onStart and torn down in onStop.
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
 * The main activity for playing audio files. Also displays a list of audio files
 * and allows the user to play them in various modes and to set ringtones,
 * notification sounds, or alarm sounds.
 */
public class Audio69384 extends SherlockListActivity implements View.OnClickListener {

	/*
	 * Used when displaying track information.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The background task started by onPrepareDialog for the track-info dialog; onDestroy cancels
	 * it.
	 */
	InfoTask trackInfoTask;
	/**
	 * Saved and restored across recreation; while true, onCreate loads the playlist with a max age
	 * of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while that
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean autoStartEnabled = true;
	
	/*
	 * The id for the modal DIALOG that shows the about box.
	 */
	private static final int DIALOG_ABOUT = 0;
	
	/*
	 * The id for the modal DIALOG that shows information about a track.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	
	/*
	 * The id for the modal DIALOG that indicates progress of getting track info.
	 */
	private static final int DIALOG_PROGRESS = 3;
	
	/**
	 * Looked up lazily and cached. playTrack and onStop set it back to null, and updateControls
	 * reloads the title from the service only while it is null.
	 */
	private TextView trackTitleView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Set by onRestoreInstanceState and applied once, then cleared, in onResume.
	 */
	private Parcelable listState;
	/**
	 * True when the track resources describe an expandable playlist; this decides whether loading,
	 * refreshing and saving go through the playlist manager.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When true, updateList may start track 0. It is cleared there only once both the playlist and
	 * the service exist, so a later call can try again.
	 */
	boolean playlistPendingSync;
	
	/*
	 * Menu items that should not always be visible
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its provider.
	 */
	private boolean showShareAction = true;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null when there is no refresh
	 * action; the spinner methods then only record the request.
	 */
	private MenuItem refreshMenuItem;
	boolean blinkVisible = false;
	/**
	 * Records that a spinner was requested before the refresh item existed. onCreateOptionsMenu
	 * replays the request, and the flag is saved across recreation.
	 */
	private boolean progressWhenReady;
	
	/*
	 * Receiver that listens for broadcasts from the set ringtone service.
	 */
	private Audio69384_SetRingtoneReceiver setRingtoneReceiver;
	
	/*
	 * Receiver that listens for broadcasts from the playlist manager.
	 */
	private Audio69384_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateSyncTask cacheSyncTask;
	
	/*
	 * The audio service.
	 */
	AudioService audioService;
	
	/*
	 * Receiver that listens for broadcasts from the audio service.
	 */
	private Audio69384_AudioServiceReceiver audioServiceReceiver;
	
	/*
	 * Indicates whether the activity is bound to the service.
	 */
	boolean serviceBound = false;
	
	/*
	 * Indicates whether we are in the process of binding to the service.
	 */
	private boolean bindPending = false;

	/**
	 * Added to a list position to get a playlist index, and subtracted for the reverse. Nothing in
	 * this class assigns it, so it stays 0.
	 */
	private int listOffset;
	/**
	 * The playlist shown in the list. The playlist manager receiver replaces it; the service may
	 * hold the same source or a different one.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	
	/**
	 * When null, the cache actions in the context menu fall back to start intents for
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing; it is saved across
	 * recreation and compared to the no-track text by the audio service receiver.
	 */
	String statusText;
	
	/**
	 * -1 until onCreate looks up the theme.
	 */
	int themeId = -1;
	
	/*
	 * The current player type that this activity is using.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * One Toast reused by showToast, so each new message replaces the text of the same toast.
	 */
	private Toast statusToast = null;
	
	boolean cacheServiceBound;
	
	/**
	 * The same connection is passed to bindService in onStart and playTrack and to unbindService
	 * in onStop.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);

	/**
	 * Created with the activity, so runnables posted from the track-info code run on its thread.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * Runs BlinkTaskAlt while playback is paused; showCurrentTime stops it.
	 */
	PositionTicker blinkTicker = new PositionTicker(new BlinkTaskAlt(this));

	/**
	 * Posted on the seek bar with a 1000 ms delay by updateControls while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdaterAlt(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Reports to ActivityTracker before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * A click handler that responds to everything not handled by anything else.
	 */
	@Override
	public void onClick(View v) {
		// A null view is ignored.
		if (v == null)
			return;

		int id = v.getId();
		

		// Pause and stop need a bound service, because the service supplies both the action and
		// its own class; without one the click does nothing.
		if (id == R.id.pause) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (id == R.id.prev) {			
			// When the service holds this playlist, the service moves to the other track.
			// Otherwise only the activity's playlist cursor moves, and the list redraws to show
			// the new current row.
			if (isPlaylistPlaying()) {
				Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistPlaying()) {
				Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.play) {
			// Hands this playlist to the service before the play intent. The index is the
			// playlist's current index, or 0 without a playlist, and the player type extra is 0.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
				startService(serviceIntent);
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Each click moves the cycle one step: OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			RepeatMode mode = getRepeatMode();
			switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:

					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds "title (artist, album, year)" and leaves out empty parts. For example, title "Song",
	 * no artist, album "A" and year "1999" give "Song (A, 1999)". A web link gets its URI
	 * appended, and a track with no title is shown by its URI alone. The result is wrapped in the
	 * listening_to string, even when empty.
	 */
	private String getTrackDescription(AudioItem track) {
		String title;

		if (track != null) {
			title = track.getTitle();

			if (title != null && title.length() > 0) {
				boolean hasYear = false;
				boolean hasArtist = false;
				boolean hasAlbum = false;
				String infoArtist = track.getArtist();
				if (infoArtist != null && infoArtist.length() > 0) {
					hasArtist = true;
				}
				String infoAlbum = track.getAlbum();
				if (infoAlbum != null && infoAlbum.length() > 0) {
					hasAlbum = true;
				}
				String year = track.getYear();
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				// The parentheses are added only when at least one of artist, album or year is
				// present.
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += infoArtist;
						if (hasAlbum)
							title += ", " + infoAlbum;
						if (hasYear)
							title += ", " + year;
					} else if (hasAlbum) {
						title += infoAlbum;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (track.isWebLink()) {
					if (title.length() > 0)
						title += " ";
					title += track.getUri();
				}
			} else {
				// Without a title the URI is the whole description, so a web link's URI is not
				// added twice.
				String filename = track.getUri();
				if (filename != null && filename.length() > 0)
					title = track.getUri();
				else
					title = "";
			}
		} else {
			title = "";
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks in this order: external storage mounted, a playlist, a valid index, not a live
	 * stream, and telephony when the type is a ringtone. Each failure shows its own toast. The
	 * file is set by SetRingtoneService, whose result broadcasts reach setRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the RingtoneManager type travel to the
						// service as extras.
						Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
						setRingtoneService.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneService.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneService.putExtra("com.galvelio.diniya16.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneService);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only the three RingtoneManager types used by setRingtone and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getRingtoneTypeName(int type) {
		String ringType;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				ringType = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringType = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringType = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringType;
	}
	
	/**
	 * Loads the playlist asynchronously. Can force the system to refresh the playlist
	 * if it is older than the max age.
	 * @param maxAgeMilliseconds
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		// The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// playlistManagerReceiver. The same file name is used by savePlaylist and expandPlaylist.
		Intent intent = new Intent("com.galvelio.diniya16.Audio69384.PlaylistManager.action.LOAD",
				null, this, Audio69384_PlaylistManager.class);
		intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69384_playlist.json");
		intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Updates the list to reflect the new playlist data.
	 * @param list
	 */
	void updateList(ListView list) {
		// The first call creates the adapter; later calls swap the new playlist into the existing
		// adapter so the list keeps its view.
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69384));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset written by savePlaylistState. Both read and write
			// use getPreferences(MODE_PRIVATE).
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
			// The playlist starts from track 0 only when the service has an autoplay pending, or is
			// idle with a different source. Otherwise the service keeps playing what it has.
			if (playlistPendingSync) {
				if (playlist != null && audioService != null) {
					boolean playerUsingMasterPlaylist = playlist.isSameAs(
							audioService.getPlaylist());
					if (audioService.isAutoplayPending()
							|| (audioService.isIdle()
									&& !playerUsingMasterPlaylist)) {
						playTrack(0);
					}
					// Clearing happens only inside this branch, so the check runs again on the
					// next call if the playlist or the service was missing.
					playlistPendingSync = false;
				}
			}
		}
	}

	/**
	 * Updates the shuffle indicator on the screen to reflect the current mode.
	 * Does not change the state of the playlist or audio service.
	 * @param mode
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		// Modes other than SHUFFLE are drawn with the shuffle-off icon.
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleView.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleView.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the playlist mode and updates the indicator and music player to the new
	 * playlist mode.
	 * @param mode
	 * @param toastMessage An optional toast message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// The activity's playlist changes first, then the service's, then the icon, the stored
		// preference and the optional toast.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Shuffling reorders the activity's playlist, so the list must redraw.
				playlist.shuffle();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// If the service's playlist already has the same order as the just-shuffled
				// activity playlist it is left as it is; otherwise it gets its own shuffle.
				boolean playerMatchesCurrent = playlist != null && servicePlaylist.hasSameOrder(playlist);
				if (!playerMatchesCurrent) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// getPlaylistMode reads this value back, so the stored name is the single source of the
		// current mode; commit writes it synchronously.
		SharedPreferences audioPlayerSettings = getSharedPreferences("com.galvelio.diniya16.AudioActivity",
				MODE_PRIVATE);
		if (audioPlayerSettings != null) {
			SharedPreferences.Editor editor = audioPlayerSettings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Updates the repeat indicator to reflect the new repeat mode.
	 * Does not change the state of the playlist or audio service.
	 * @param mode
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
				case OFF:
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatView.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the repeat mode on the audio service and the playlist, and updates the indicator.
	 * @param mode
	 * @param toastMessage An optional toast message.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Unlike shuffle, nothing is reordered: the mode is applied to the service and the
		// playlist, then stored under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences audioPlayerSettings = getSharedPreferences("com.galvelio.diniya16.AudioActivity",
				MODE_PRIVATE);
		if (audioPlayerSettings != null) {
			SharedPreferences.Editor editor = audioPlayerSettings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Displays a message in a Toast notification.
	 * @param message
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Updates the Play/Pause buttons.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when the caller reports playing and the service holds this playlist;
		// in every other case play is shown. Exactly one of the two buttons ends up visible.
		boolean playing = false;
		if (isPlaying && isPlaylistPlaying()) {
			playing = true;
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			// Swap play altogether with pause
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Plays a specific track index in the playlist.
	 * @param index
	 */
	void playTrack(int index) {
		// The track is read from the adapter at the same index that is set on the playlist.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(index);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			// Auto-play is turned off before the explicit play intent, so the service plays the
			// chosen index.
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			serviceIntent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Dropping the cached title view makes the next updateControls load the title from the
			// service.
			trackTitleView = null;
			// An unbound activity binds with the same intent and marks the bind pending; the
			// controls are refreshed here only when already bound.
			if (!serviceBound) {
				bindPending = true;
				bindService(serviceIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	/**
	 * Brings the service's playlist in line with the given playlist, keeping the
	 * service's current track selected when it belongs to the same source.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens. With no service playlist the
		// service simply adopts the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetMatching();
				// When the service already holds the activity's current playlist, index matching
				// is skipped and only the player state is copied.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					// A service playing a different source keeps its own playlist untouched.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept while its item still matches the item being
					// played. Otherwise the playing item is looked up in the new playlist, first
					// as an item and then by URI. For example, a track at index 3 that sits at
					// index 5 after a reload makes 5 current.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// See if we can match the item itself, then its uri.
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// If we got a match, change selection.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes the player state, so rows can show what is playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.preparePlaylist();
		}
	}

	/**
	 * False without a cache service or with a null or empty URI; otherwise true only if the file
	 * exists at the cache path the service gives for that URI.
	 */
	final boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Stops the current time from blinking and shows it.
	 */
	final void showCurrentTime() {
		if (blinkTicker != null && currentTimeView != null) {
			blinkTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the current time blink.
	 */
	final void blinkCurrentTime() {
		if (blinkTicker != null) {
			blinkTicker.start();
		}
	}

	/**
	 * Finds the seek bar if it was dropped, then sets the bar and the current time back to zero.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Both modes are read from preferences, not from the playlist.
	 */
	final void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	private void setTotalTime(String text) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	void setCurrentTime(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * statusText is updated even when the view cannot be found, so the title survives recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.galvelio.diniya16.Audio69384.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio69384_PlaylistManager.class);
		
		// A new playlist with the same id and the stored modes but no tracks. The manager fills it
		// from the four resource arrays and saves it, then answers with PLAYLIST_EXPANDED or
		// ERROR, and both hide the spinner.
		Playlist newPlaylist = new PlaylistBuilder(this)
		.setId("Audio69384/playlist_468318_503402_69384")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(this.getClass().getName())
		.build();
		
		if (newPlaylist != null) {
			Audio69384_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio69384_track_files);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio69384_track_titles);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio69384_track_descriptions);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio69384_track_types);
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69384_playlist.json");
			intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the existing list is redrawn as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateList(list);
		}
	}

	/**
	 * Reads REPEAT_MODE from preferences with OFF as the default; a stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences audioPlayerSettings = getSharedPreferences("com.galvelio.diniya16.AudioActivity",
				MODE_PRIVATE);
		if (audioPlayerSettings != null) {
			mode = RepeatMode.valueOf(audioPlayerSettings.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}
	
	/**
	 * Reads PLAYLIST_MODE with SEQUENTIAL as the default, in the same way as getRepeatMode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences audioPlayerSettings = getSharedPreferences("com.galvelio.diniya16.AudioActivity",
				MODE_PRIVATE);
		if (audioPlayerSettings != null) {
			mode = PlaylistMode.valueOf(audioPlayerSettings.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel top for updateList. For example, row 12 scrolled
	 * 30 px above the top gives listIndex 12 and listTop -30. The player state and current track
	 * index are stored too when a playlist exists.
	 */
	private void savePlaylistState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		// An empty list has no first child, so the offset is 0.
		int listTop = firstRow == null ? 0 : firstRow.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				} 
				editor.commit();
			}
		}
	}

	/**
	 * True when the service is bound and holds the same playlist source as the activity, whether
	 * or not audio is currently playing.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.isSameAs(
						audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE rules it
	 * out.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text comes from the first source that has it: the active service's now-playing text (ignored
	 * when it is the no-track text), plus a web link's URI; then the activity's current track;
	 * then "listening to" the screen title.
	 */
	private Intent createShareIntent() {
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		String trackName = "";
		if (audioService != null && audioService.isActive()) {
			String serviceTitle = audioService.getNowPlayingText();
			if (serviceTitle != null && serviceTitle.length() > 0
					&& !serviceTitle.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, serviceTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isWebLink()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += item.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				trackName = getTrackDescription(playlist.getCurrentItem());
			}
		}
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to,
					ThemeUtils.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackName);
		return intent;
	}

	/**
	 * Shows a spinner in the action bar.
	 */
	private void showRefreshProgress() {
		// Without a refresh item yet, the request is recorded for onCreateOptionsMenu to replay.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Hides the spinner in the action bar.
	 */
	final void hideRefreshProgress() {
		// Clears any deferred request as well.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		// An id of -1 is passed to the default handling.
		if (itemId != -1) {
			int trackIndex = listOffset + itemId;
			// The group tells which action was chosen; the id is the list position.
			switch (item.getGroupId()) {
				case 1:
					// The enable flags are checked again because they decide what is allowed, not
					// only what is shown.
					if (ringtoneEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem track = playlist.getItem(trackIndex);
							if (track != null) {
								String description = getTrackDescription(track);
								String text = description.length() == 0
										? getString(R.string.listening_to, ThemeUtils.getTitle(this, themeId))
										: description;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							// The item is kept for onPrepareDialog, which starts the lookup once
							// the progress dialog is shown.
							pendingTrackInfoItem = track;
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						// Only downloadable tracks that are not live streams are requested. The
						// AUTOPLAY extra in the intent fallback is true here and false for group
						// 12.
						if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(track.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", track.getUri());
								intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(track.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", track.getUri());
								intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				// Groups 14 and 15 both play the track at that index.
				case 14:
					playTrack(trackIndex);
					break;
				case 15:
					playTrack(trackIndex);
					break;
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service holds.
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.preparePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.preparePlaylist();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// For the current track the service seeks to 0 and the cached progress resets. For
				// any other row only the cached progress resets, which needs the cache service.
				// The list redraws only when something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.preparePlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(track.getUri());
							} else {
								Intent intent = new Intent("com.galvelio.diniya16.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups return the default result directly.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; NO_ID lets the inflated view keep its own
		// id, so findViewById can find the controls inside it.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {	
				TextView titleView = (TextView)view.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string; the title
						// then keeps its default color.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {}
				}
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null)
			shuffle.setOnClickListener(this);
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null)
			repeat.setOnClickListener(this);

		if (themeId == -1)
			themeId = ThemeUtils.getThemeId(this);
		
		// We use the ActionBarSherlock support library to support older versions of Android.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.setupActionBar(actionBar, false, themeHelper.isTheme(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		// Populate the list.
		ListView list = getListView();

		// Long clicks on list items pop up a context menu.
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio69384_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// True when a track-info query or dialog was in progress before recreation; it makes the
		// load below reuse a saved playlist of any age.
		boolean gettingTrackInfo = false;
		if (icicle != null) {
			// If we have this data available after a rotation change, we don't have to do the
			// heavy query.
			showingTrackInfo = gettingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			// Present only if a track-info query was pending, because onSaveInstanceState writes
			// the key only then.
			pendingTrackInfoItem = icicle.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		
		playlistPendingSync = false;
		// When the manager is idle, the playlist kind is decided now. When it is still loading or
		// expanding, the playlist arrives later through its broadcast.
		if (!Audio69384_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio69384_track_types,
					R.array.Audio69384_track_files);
			if (playlistIsExpandable) {
				// Expandable playlists get the refresh action and are loaded asynchronously. While
				// track info is shown or pending, the max age is 0, so a saved copy of any age is
				// reused; otherwise the limit is one day.
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			} else { // static playlist
				// A static playlist is built directly from the resources and shown right away.
				playlist = new PlaylistBuilder(this)
				.setId("Audio69384/playlist_468318_503402_69384")
				.setResources(this, R.array.Audio69384_track_files, R.array.Audio69384_track_titles,
						R.array.Audio69384_track_descriptions, R.array.Audio69384_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
				updateList(list);
			}
		} else {
			// A fresh start derives the flags again; after recreation the restored values are
			// kept.
			if (icicle == null)
				playlistIsExpandable = needRefreshAction = Playlist.isExpandable(this,
						R.array.Audio69384_track_types, R.array.Audio69384_track_files);
			if (Audio69384_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Stores the display rotation at creation.
			lastRotation = display.getRotation();
		}
	}
	
	private int lastRotation = -1;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu item ids are list positions; onContextItemSelected adds listOffset back to get
		// the playlist index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem track = playlist.getItem(trackIndex);
			// Track info is offered only for a row that has an item.
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// We use the id as the list position, and the group as the action.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1,
						info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id) {
			case DIALOG_PROGRESS:
				// The cancel listener handles a user cancelling the track-info query.
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new ProgressCancelListener(this));
				break;
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this));
				dialog = builder.create();
				break;
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built at menu creation, so it shows the track that is current at
		// that moment.
		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// Get the provider and hold onto it to set/change the share intent.
				ShareActionProvider shareActionProvider =
						(ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);	
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The shared options menu is inflated after the screen's own items.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner request made before the menu existed.
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			// With no refresh action the field is cleared, so the spinner methods only record
			// requests.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// A running track-info task is cancelled, since its callback refers to this activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		
		audioService = null;
		
		// The background image drops its drawables so they are not held after destroy.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indexes are ignored.
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, because expansion ends in updateList, which
				// restores it.
				savePlaylistState();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			// The shuffle choices leave result false, so the item is still passed to ThemeUtils
			// and super.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat choices count as handled only when a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				// Jumps to the current track's row only when the service holds this playlist and a
				// track is current.
				if (isPlaylistPlaying() && playlist.getCurrentIndex() != -1) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				result = true;
				break;
		}
		if (!result) {
			if (ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item))
				result = true;
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		
		// Saving here keeps the scroll position and current track across every pause.
		savePlaylistState();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// Each optional field shows its heading, divider line and text together, or hides all
			// three when the value is empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv =
					(TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading;
				View line;
				
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView sv =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							sv.post(new ScrollToPositionRunnable(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			// Live streams get remote metadata, assets are read through an asset file descriptor,
			// and any other track is read as a file. Each path stores its task in trackInfoTask
			// for onDestroy.
			if (pendingTrackInfoItem != null) {
				final AudioItem item = pendingTrackInfoItem;
				if (item.getType().isLiveStream()) {
					RemoteLoadTask remoteTask =
							new RemoteLoadTask(new OnlineMetadataCallback(this, item));
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					TrackInfoListener2 callback = new TrackInfoListener2(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						trackInfoTask = assetTask;
						try {
							String uriStr = item.getUri();
							// Asset paths are relative to the playlist folder. Folder "audio" with
							// URI "a.mp3" opens "audio/a.mp3". A null or empty folder uses the URI
							// as it is.
							// Until the playlist has loaded, its folder is the id the screen
							// gives it.
							String folder = playlist != null ? playlist.getFolder()
									: "Audio69384/playlist_468318_503402_69384";
							if (folder != null && !"".equals(folder)) {
								uriStr = folder + "/" + uriStr;
							}
							assetTask.execute(getAssets().openFd(uriStr));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				handler.post(new ShowErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item =
				menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu item that matches the mode stored in preferences.
				int id = getPlaylistMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				
				MenuItem itemMode = subMenu.findItem(id);
				if (itemMode != null)
					itemMode.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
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
				MenuItem itemMode = subMenu.findItem(id);
				if (itemMode != null)
					itemMode.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed. An EXPANDED status expands again, a SAVED
		// status loads, and any other status does nothing.
		if (playlistIsExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio69384_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist, refreshing it if it is older than one day.
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		listState = icicle.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The state is applied once so later resumes do not jump back.
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null; // Only restore once
		}

		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags that the upcoming pause belongs to a configuration change; onPause resets it.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// The key is written only while a query is pending, so onCreate reads null otherwise.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					// The scroll offset is read only while the dialog is showing; otherwise the
					// last captured value is saved.
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ThemeUtils.refreshActionBar(getSupportActionBar(), themeId);

		// The player type is read from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// bindPending stops a second bind while one is still in flight; onStop unbinds in either
		// state.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent bindIntent = new Intent("com.galvelio.diniya16.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start and set to null in onStop, so the null checks
		// pair every register with an unregister.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter =
					new IntentFilter("com.galvelio.diniya16.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.galvelio.diniya16.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.galvelio.diniya16.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.galvelio.diniya16.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69384_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.galvelio.diniya16.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69384_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio69384_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		
		// Brings the controls up to date with whatever the service is doing now.
		updateControls();
	}
	
	final void updateControls() {
		// The seek bar is found again on each call, because onStop drops it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds this playlist.
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.isActive()) {
					// The bar's maximum is the service's duration, and progress uses its
					// positions, so the two share one unit.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// A position of -1 shows as 0:00, as does a duration of -1 below.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// The first progress update is posted for one second later, and only while
						// audio is playing.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on each call.
				seekBar.setOnSeekBarChangeListener(
						new SeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistIsExpandable) {
			if (!Audio69384_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also covers a bind that has not connected yet.
		if (serviceBound || bindPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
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

		// The views are dropped so the next start finds them again and reloads the title.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	/**
	 * The manager saves its static current playlist, so that is set before the save intent starts.
	 * The PLAYLIST_SAVED reply is ignored by the receiver.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.galvelio.diniya16.Audio69384.PlaylistManager.action.SAVE", null, this,
				Audio69384_PlaylistManager.class);
		intent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69384_playlist.json");
		Audio69384_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
