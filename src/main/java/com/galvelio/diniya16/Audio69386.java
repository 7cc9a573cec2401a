/*
 * Shows a track list and mirrors the state of a bound audio playback service, sending it play,
 * pause, stop, next and previous requests as service intents. The playlist is either built at once
 * from resource arrays or, when expandable, loaded, expanded and saved by a playlist manager
 * service that answers through broadcasts. The receiver classes handle those broadcasts and the
 * service's state, position and text updates by calling back into the package-private fields and
 * static helpers here. Binding and receiver registration happen in onStart and are undone in
 * onStop, and most code checks audioService for null because it starts null and onDestroy clears
 * it. Shuffle and repeat modes are stored in shared preferences and applied to both the screen's
 * playlist and the service's playlist.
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

/**
 * An activity that shows the audio playlist and controls playback through the audio service.
 */
public class Audio69386 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean					adControllerCreated	= true;
	/**
	 * Static, so every instance of this screen shares it; onCreate only asks it whether the
	 * classic theme is active when setting up the action bar.
	 */
	private static ThemeHelper				themeProvider		= new ThemeHelper();

	/**
	 * -1 means not yet resolved: onCreate fills it from ThemeUtils only in that case, and the
	 * share text falls back to the title of this theme when nothing else is available.
	 */
	int										themeId				= -1;
	/**
	 * Overwritten from PodcastPreferences on every onStart, so the STREAM default only holds
	 * before the first start.
	 */
	private PlayerType						playerType			= PlayerType.STREAM;
	/**
	 * Created lazily by showToast and then reused, so successive messages set new text on one
	 * Toast object instead of making a new one each time.
	 */
	private Toast							toast				= null;

	private ImageView						backgroundImage		= null;

	// Now playing
	private ImageButton						playButton			= null;
	private ImageButton						pauseButton			= null;
	/**
	 * Package-private, like seekBar, so the static helpers and receivers can reach it;
	 * stopProgressTicker only acts once this view has been looked up.
	 */
	TextView								currentTimeView		= null;
	private TextView						totalTimeView		= null;
	/**
	 * Doubles as a flag: refreshSeekBar writes the service's now-playing text into the title only
	 * while this is null, which is why playTrack and onStop clear it.
	 */
	private TextView						trackTitleView		= null;
	/**
	 * Reassigned by refreshSeekBar on every call and nulled in onStop; the receivers skip seek
	 * updates while it is null.
	 */
	SeekBar									seekBar				= null;

	// Services
	InfoTask								infoTask			= null;
	/**
	 * Every use here checks for null first, because it starts null and onDestroy sets it back to
	 * null.
	 */
	AudioService							audioService		= null;
	AudioCacheService						cacheService		= null;
	/**
	 * onStart binds only when neither serviceBound nor bindRequested is set; onStop unbinds when
	 * either is set and then clears both, so the next start binds again.
	 */
	boolean									serviceBound		= false;
	boolean									cacheServiceBound	= false;
	/**
	 * Marks a bindService call whose connection may not have reported back yet, so onStart does
	 * not issue a second bind in that window.
	 */
	private boolean							bindRequested		= false;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStateSyncTask				cacheSyncTask		= null;

	// Service helpers
	PositionTicker							progressTicker		= new PositionTicker(new ProgressTickerCallback(this));
	/**
	 * Posted on the seek bar one second ahead by refreshSeekBar whenever the service is playing
	 * this playlist.
	 */
	Runnable								positionUpdater		= new PositionUpdater(this);
	CacheStore								cacheStore			= null;

	// Playlist stuff
	private Audio69386_PlaylistManagerReceiver	playlistManagerReceiver		= null;
	/**
	 * Replaced wholesale by the playlist manager receiver when a load or expansion finishes; for
	 * an expandable playlist it stays null until then, so callers check it.
	 */
	Playlist				playlist					= null;
	/**
	 * Saved across recreation; decides whether onRestart reloads or re-expands, and whether onStop
	 * writes the playlist file.
	 */
	private boolean							playlistExpandable			= false;
	/**
	 * When set, the next refreshListAdapter with both a playlist and a service may start track 0,
	 * and then clears it.
	 */
	boolean									needsListRefresh			= false;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared again in onPause.
	 */
	private boolean							retainingConfig				= false;
	/**
	 * Carries the list view's saved state from onRestoreInstanceState to onResume, where it is
	 * applied once and then dropped.
	 */
	private Parcelable						listState					= null;

	// Action bar & menus
	private MenuItem						refreshMenuItem				= null;
	/**
	 * Records a request to show the refresh spinner made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it, and it is saved across recreation.
	 */
	private boolean							refreshProgressPending		= false;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
	 * is expandable.
	 */
	private boolean							refreshAction				= false;
	/**
	 * These flags gate the context menu entries in onCreateContextMenu and their handling in
	 * onContextItemSelected; shareActionEnabled separately chooses between the action bar share
	 * provider and removing the share item.
	 */
	private boolean							ringtoneEnabled				= true;
	private boolean							notificationEnabled			= true;
	private boolean							alarmEnabled				= true;
	private boolean							shareEnabled				= true;
	private boolean							shareActionEnabled			= true;

	// Dialogs
	boolean									showingTrackInfo			= false;
	private View							trackInfoView				= null;
	/**
	 * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState
	 * while the dialog shows and restored in onCreate, defaulting to 0.
	 */
	int										trackInfoScrollY			= 0;
	/**
	 * The track info fields below are shown by onPrepareDialog, each only when non-empty, and all
	 * of them survive recreation through the instance state.
	 */
	String									trackInfoTitle				= null;
	String									trackInfoAlbum				= null;
	String									trackInfoArtist				= null;
	String									trackInfoYear				= null;
	String									trackInfoShoutcast			= null;
	String									trackInfoDescription		= null;
	/**
	 * The item whose info is being fetched: set before showDialog(3), read by onPrepareDialog to
	 * start a loader, and saved in the instance state so a recreated screen knows a fetch was
	 * under way.
	 */
	AudioItem				pendingTrackInfoItem		= null;
	boolean									blinkVisible				= false;
	private Audio69386_AudioServiceReceiver	audioServiceReceiver		= null;
	private Audio69386_SetRingtoneReceiver	ringtoneReceiver			= null;

	/**
	 * Bound to the looper of the thread that constructs the activity; onPrepareDialog posts its
	 * info error runnables through it.
	 */
	private final Handler					handler						= new Handler();
	/**
	 * Added to a list row position to get a playlist index and subtracted for the reverse, in the
	 * context menu, list clicks and the go-to-current-track action.
	 */
	private int								playlistOffset				= 0;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int								lastRotation				= -1;

	/**
	 * Last text given to setTrackTitle, kept even when the title view cannot be found, and saved
	 * in the instance state so onCreate can put it back.
	 */
	String									statusText					= null;

	/**
	 * Audio service connection.
	 */
	private ServiceConnection				audioConnection				= new AudioConnection(this);

	/**
	 * Audio cache service connection.
	 */
	private ServiceConnection				cacheConnection				= new CacheConnection(this);

	/**
	 * Return a formatted status string for the given item: its title followed by
	 * any of the three detail fields in parentheses, and its source if the item asks for it.
	 * 
	 * @param item
	 *            The item to generate text for.
	 * @return A description of the given item.
	 */
	private String describeItem(AudioItem item)
	{
		String itemDescription = "";
		if (item != null)
		{
			String baseTitle = item.getTitle();
			// Without a title the URI alone is used, or an empty string if there is none; artist,
			// album, year and the web link are then all skipped.
			if ((baseTitle == null) || (baseTitle.length() <= 0))
			{
				baseTitle = item.getUri();
				if ((baseTitle != null) && (baseTitle.length() > 0))
					itemDescription = item.getUri();
				else
					itemDescription = "";
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				itemDescription = baseTitle;
				// Example: title Song with album Live and year 1999 but no artist gives Song
				// (Live, 1999); artist Band and year 1999 alone gives Song (Band, 1999); no
				// details leaves just Song.
				if (haveArtist || haveAlbum || haveYear)
				{
					itemDescription += " (";
					if (haveArtist)
					{
						itemDescription += artist;
						if (haveAlbum)
							itemDescription += ", " + album;
						if (haveYear)
							itemDescription += ", " + year;
					}
					else if (haveAlbum)
					{
						itemDescription += album;
						if (haveYear)
							itemDescription += ", " + year;
					}
					else if (haveYear)
					{
						itemDescription += year;
					}
					itemDescription += ")";
				}
				// A web link adds its URI after a space, so the example above becomes Song (Live,
				// 1999) followed by the URI.
				if (item.isWebLink())
				{
					if (itemDescription.length() > 0)
						itemDescription += " ";
					itemDescription += item.getUri();
				}
			}
		}
		// The result is always passed through the listening_to format, even when the description
		// is empty.
		return getString(R.string.listening_to, itemDescription);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the position resolves
	 * to an item, the item is not a live stream and, for the ringtone type only, that the device
	 * has telephony. Each failed check shows a long toast, and only when all pass is
	 * SetRingtoneService started with the item, the playlist folder and the type. type must be one
	 * of the three RingtoneManager types, because ringtoneTypeName throws on anything else while
	 * building the error messages.
	 */
	private void setRingtoneFor(int position, int type)
	{
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				// An invalid position leaves item null, which falls through to the
				// could-not-get-item toast.
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);

				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent svc = new Intent(this, SetRingtoneService.class);
							svc.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_ITEM", item);
							svc.putExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							svc.putExtra("com.galvelio.diniya16.SetRingtoneService.RINGTONE_TYPE", type);
							startService(svc);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Kicks off the process of loading the playlist.
	 * 
	 * @param maxAgeMilliSecs
	 *            The maximum age, in milliseconds, passed to the playlist manager.
	 */
	private void loadPlaylist(long maxAgeMilliSecs)
	{
		// The manager answers by broadcast, PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
		// Audio69386_PlaylistManagerReceiver handles.
		Intent loadPlaylistIntent = new Intent("com.galvelio.diniya16.Audio69386.PlaylistManager.action.LOAD", null, this,
				Audio69386_PlaylistManager.class);
		// savePlaylistFile and expandPlaylist pass this same file name to the manager.
		loadPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69386_playlist.json");
		loadPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(loadPlaylistIntent);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into the existing
	 * one, then scrolls to the row and offset saved by saveListPosition. When needsListRefresh is
	 * set and both the playlist and the service exist, it starts track 0 if the service has
	 * autoplay pending, or if the service is idle on a different playlist, and clears the flag
	 * once that check has run.
	 */
	private void refreshListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69386));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences saved = getPreferences(MODE_PRIVATE);
			if (saved != null)
			{
				// With nothing saved yet, 0 and 0 scroll the list to its top.
				int listIndex = saved.getInt("listIndex", 0);
				int listTop = saved.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsListRefresh && (playlist != null) && (audioService != null))
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean onServicePlaylist = playlist.isSameAs(servicePlaylist);
				if (audioService.isAutoplayPending() || (audioService.isIdle() && !onServicePlaylist))
					playTrack(0);
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode shuffleMode)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the screen's playlist first, reshuffling it and redrawing the list when
	 * shuffle is turned on, and then to the service's playlist. It updates the indicator, stores
	 * the mode name under PLAYLIST_MODE, where getShuffleMode reads it, and shows the toast when
	 * one is given. Turning shuffle off only changes the mode and reorders neither playlist here.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		Playlist audioPlaylist = null;
		if (audioService != null)
			audioPlaylist = audioService.getPlaylist();
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE)
			{
				// Shuffle the service's playlist unless it shares its items with this one
				if ((playlist == null) || !audioPlaylist.hasSameOrder(playlist))
					audioPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(shuffleMode);

		SharedPreferences saved = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (saved != null)
		{
			SharedPreferences.Editor edit = saved.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", shuffleMode.name());
				edit.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0))
			showToast(toastMessage);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Unlike shuffle, the repeat mode is set on the service itself as well as on the screen's
	 * playlist, then stored under REPEAT_MODE for getRepeatMode; a null or empty toast message
	 * shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);

		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		updateRepeatIndicator(repeatMode);

		SharedPreferences saved = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (saved != null)
		{
			SharedPreferences.Editor edit = saved.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0))
			showToast(toastMessage);
	}

	/**
	 * Shows a toast message.
	 * 
	 * @param message
	 *            The message to show.
	 */
	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Show the play or pause buttons, depending on playback state.
	 * 
	 * @param isPlaying
	 *            True if playback active, false if paused or stopped.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause is shown only while playing and while the service is on this screen's playlist, so
		// a service playing some other playlist still shows Play here. When both buttons exist,
		// they always have opposite visibility.
		boolean usePause = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (usePause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (usePause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Moves the playlist cursor and then, if the adapter has an item at that index and the service
	 * exists, hands this playlist to the service, turns autoplay off and starts the service with
	 * its play action and the track index. The cursor moves even when the service is null, in
	 * which case nothing is played.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.preparePlaylist();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", index);
				startService(intent);

				// Clearing the cached view makes the next refreshSeekBar set the title from the
				// service's now-playing text.
				trackTitleView = null;
				// Before the connection has been made, binds with the same play intent; once
				// bound, refreshes the seek bar at once.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshSeekBar();
				}
			}
		}
	}

	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	/**
	 * Accepts only the three RingtoneManager types; any other value throws, including when the
	 * error toasts in setRingtoneFor build their message.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String name = "";
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * statusText is updated before the view lookup, so the text is still saved across recreation
	 * when the title view cannot be found.
	 */
	final void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Builds a playlist with this screen's id and the stored modes but without resource arrays,
	 * publishes it as the manager's current playlist, and asks the manager to fill it from the
	 * four arrays and save it afterwards. The spinner stays until the receiver sees EXPANDED or an
	 * expansion error. If the builder returns null, a toast is shown and the list is redrawn with
	 * whatever playlist is already held.
	 */
	final void expandPlaylist()
	{
		Intent expandPlaylistIntent = new Intent("com.galvelio.diniya16.Audio69386.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio69386_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio69386/playlist_468318_503402_69386").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null)
		{
			Audio69386_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69386_track_files);
			expandPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69386_track_titles);
			expandPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio69386_track_descriptions);
			expandPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69386_track_types);
			expandPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69386_playlist.json");
			expandPlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Reads the stored name and uses OFF when nothing is stored; the stored text must match a
	 * RepeatMode constant name, since valueOf throws otherwise. The playlist, service and OFF
	 * fallbacks below apply only when result is still null after that read.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;
		SharedPreferences saved = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (saved != null)
			result = RepeatMode.valueOf(saved.getString("REPEAT_MODE", RepeatMode.OFF.name()));

		if (result == null)
		{
			if (playlist != null)
				result = playlist.getRepeatMode();
			else if (audioService != null)
				result = audioService.getRepeatMode();
			else
				result = RepeatMode.OFF;
		}
		return result;
	}

	/**
	 * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default and the
	 * same valueOf rule.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode result = null;
		SharedPreferences saved = getSharedPreferences("com.galvelio.diniya16.AudioActivity", Context.MODE_PRIVATE);
		if (saved != null)
			result = PlaylistMode.valueOf(saved.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));

		if (result == null)
		{
			if (playlist != null)
				result = playlist.getPlaylistMode();
			else if (audioService != null)
				result = audioService.getPlaylistMode();
			else
				result = PlaylistMode.SEQUENTIAL;
		}
		return result;
	}

	/** Saves current playlist position & state. */
	private void saveListPosition()
	{
		// Stores the first visible row and the pixel offset of its top edge. For example, row 12
		// scrolled 30 pixels out of view stores listIndex 12 and listTop -30, which
		// refreshListAdapter feeds back to setSelectionFromTop. These go to the activity's own
		// preferences, not to the file holding the modes.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null ? 0 : topView.getTop());

		SharedPreferences saved = getPreferences(MODE_PRIVATE);
		if (saved != null)
		{
			SharedPreferences.Editor edit = saved.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				// Player state and current track are added only when a playlist exists.
				if (playlist != null)
				{
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist()
	{
		// False whenever either side is missing; otherwise the answer comes from Playlist.isSameAs
		// against the service's current playlist.
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports
		// none, which hides the ringtone entry and blocks ringtone requests.
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent()
	{
		// Chooses the share text in order: while the service is active, its now-playing text
		// unless it equals the no_track text, plus the URI of a web link item; otherwise the
		// description of the playlist's current item; and, when the result is still empty, the
		// listening_to text with this theme's title.
		String displayText = "";
		if ((audioService != null) && audioService.isActive())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)
					&& !nowPlaying.equals(getString(R.string.no_track)))
				displayText = getString(R.string.listening_to, nowPlaying);

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isWebLink())
			{
				if (displayText.length() > 0)
					displayText += " ";
				displayText += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			displayText = describeItem(playlist.getCurrentItem());

		if (displayText.length() == 0)
			displayText = getString(R.string.listening_to, ThemeUtils.getTitle(this, themeId));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, displayText);
		return shareIntent;
	}

	/**
	 * Without the menu item yet, only records the request, which onCreateOptionsMenu acts on once
	 * the item exists.
	 */
	private void showRefreshIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}

	final void hideRefreshIndicator()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshProgressPending = false;
	}

	/**
	 * Enables and fills the seek bar only when the service is on this playlist. With an active
	 * service it sets the maximum to the duration, sets the progress and both time labels, with -1
	 * from the service shown as 0:00, and schedules positionUpdater one second later while
	 * playing. It also installs the change listener and syncs the play and pause buttons; on any
	 * other playlist the bar is only disabled.
	 */
	final void refreshSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if ((audioService != null) && isPlayingThisPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.isActive())
				{
					seekBar.setMax(audioService.getDuration());

					// Only when the title view has not been looked up yet, as after playTrack or
					// onStop clear it.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00");

					if (audioService.isPlaying())
						seekBar.postDelayed(positionUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes this screen's playlist to the manager before sending the SAVE request, because the
	 * request itself carries only the file name.
	 */
	final void savePlaylistFile()
	{
		Intent savePlaylistIntent = new Intent("com.galvelio.diniya16.Audio69386.PlaylistManager.action.SAVE", null,
				this, Audio69386_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", "Audio69386_playlist.json");
		Audio69386_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	// Helpers used by the receiver, connection and callback classes.

	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	static void refreshListAdapterOf(Audio69386 activity, ListView listView)
	{
		activity.refreshListAdapter(listView);
	}

	/**
	 * True only with a bound cache service and a non-empty source whose cache path exists as a
	 * file.
	 */
	static boolean isCachedFile(Audio69386 activity, String source)
	{
		return (activity.cacheService != null) && (source != null) && (source.length() > 0)
				&& new File(activity.cacheService.getPath(source)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service on the
	 * track it is playing now when the service was playing the same playlist.
	 */
	static void syncServicePlaylist(Audio69386 activity, Playlist cached)
	{
		if ((activity.audioService != null) && (cached != null))
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// Example: the service playlist is the same as cached but not identical to the
				// screen's playlist, its cursor is 4, and the item at 4 is not the one the service
				// is playing. The playing item is then looked up in cached, first as an item and
				// then by URI, and the index found becomes cached's cursor if it is valid.
				Playlist.resetMatching();
				if (!servicePlaylist.isIdenticalTo(activity.playlist))
				{
					// A service on some other playlist is left alone: the method returns before
					// handing cached over.
					if (!servicePlaylist.isSameAs(cached))
						return;

					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1)
							|| !AudioItem.isSameItem(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
					{
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null)
						{
							index = cached.indexOf(item);
							if (index == -1)
								index = cached.indexOfUri(item.getUri());
						}
						else
							index = -1;
					}

					if (cached.isValidIndex(index))
						cached.setCurrentIndex(index);
				}
				// The player state is copied whenever the service had a playlist, the identical
				// case included.
				cached.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(cached);
			activity.audioService.preparePlaylist();
		}
	}

	static void updatePlayPauseButtonsOf(Audio69386 activity, boolean isPlaying)
	{
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * This helper and the other clear and reset helpers below each return the value they just
	 * stored.
	 */
	static AudioItem clearPendingTrackInfoItem(Audio69386 activity)
	{
		activity.pendingTrackInfoItem = null;
		return null;
	}

	static int resetTrackInfoScrollY(Audio69386 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static InfoTask clearInfoTask(Audio69386 activity)
	{
		activity.infoTask = null;
		return null;
	}

	static void setCurrentTimeTextOf(Audio69386 activity, String text)
	{
		activity.setCurrentTimeText(text);
	}

	/**
	 * Does nothing until the current-time view has been looked up; otherwise stops the ticker and
	 * leaves that view visible.
	 */
	static void stopProgressTicker(Audio69386 activity)
	{
		if ((activity.progressTicker != null) && (activity.currentTimeView != null))
		{
			activity.progressTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio69386 activity)
	{
		// Looks the seek bar up again if onStop cleared it, then zeroes both the bar and the
		// current-time label.
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setCurrentTimeText("0:00");
	}

	static void startProgressTicker(Audio69386 activity)
	{
		if (activity.progressTicker != null)
			activity.progressTicker.start();
	}

	static void updateModeIndicators(Audio69386 activity)
	{
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio69386 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearNeedsListRefresh(Audio69386 activity)
	{
		activity.needsListRefresh = false;
		return false;
	}

	static CacheStore clearCacheStore(Audio69386 activity)
	{
		activity.cacheStore = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		// Play hands this playlist to the service and starts it at the playlist's current index,
		// or at 0 without a playlist. Pause and stop are sent to the service whichever playlist it
		// is on.
		if (view != null)
		{
			int viewId = view.getId();
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.galvelio.diniya16.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex()
							: 0));
					playIntent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pause);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
			}
			else if (viewId == R.id.prev)
			{
				// Previous and next go to the service only when it is playing this playlist;
				// otherwise they move this playlist's cursor and redraw the list without starting
				// playback.
				if (isPlayingThisPlaylist())
				{
					Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prev);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(next);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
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
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Menu items carry the list row as their item id and the action as their group id, and the
		// row plus playlistOffset is the playlist index. Groups handled here are reported as
		// handled even when their guard fails, so they are consumed; unknown groups and an item id
		// of -1 go to the superclass.
		boolean handled = false;
		int position = item.getItemId();
		if (position != -1)
		{
			position += playlistOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1: // Ringtone
					if (ringtoneEnabled)
						setRingtoneFor(position, RingtoneManager.TYPE_RINGTONE);
					handled = true;
					break;
				case 2: // Notification sound
					if (notificationEnabled)
						setRingtoneFor(position, RingtoneManager.TYPE_NOTIFICATION);
					handled = true;
					break;
				case 3: // Alarm sound
					if (alarmEnabled)
						setRingtoneFor(position, RingtoneManager.TYPE_ALARM);
					handled = true;
					break;
				case 4: // Share
					Intent shareIntent = null;
					if (shareEnabled)
					{
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
								String displayText = describeItem(audioItem);
								if (displayText.length() == 0)
									displayText = getString(R.string.listening_to, ThemeUtils.getTitle(this, themeId));

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, displayText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					handled = true;
					break;
				case 6: // Track info
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					handled = true;
					break;
				// A download request goes straight to a bound cache service when there is one, and
				// otherwise starts AudioCacheService with a DOWNLOAD intent carrying the URI and
				// the autoplay flag. Live streams and items that are not downloadable are skipped.
				case 11: // Download and play
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.requestDownload(audioItem.getUri(), false, true);
							}
							else
							{
								Intent downloadIntent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.galvelio.diniya16.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					handled = true;
					break;
				case 12: // Download only
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.requestDownload(audioItem.getUri(), false, false);
							}
							else
							{
								Intent downloadIntent = new Intent("com.galvelio.diniya16.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.galvelio.diniya16.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					handled = true;
					break;
				case 13: // Stop download
					// Cancelling needs a bound cache service; without one, nothing happens.
					if ((playlist != null) && (cacheService != null))
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;
				case 14: // Play from phone
					playTrack(position);
					handled = true;
					break;
				case 15: // Play web stream
					playTrack(position);
					handled = true;
					break;
				case 16: // Pause
					// Declared here and reused by the stop and purge cases, since the whole switch
					// shares one scope. Pause and stop act only on the row that is the current
					// track of the playlist the service is playing; other rows are ignored.
					boolean forPlayer = true;
					if ((audioService != null) && (playlist != null))
					{
						forPlayer = playlist.isSameAs(audioService.getPlaylist());
						forPlayer = (forPlayer && playlist.isCurrentIndex(position));
						if (forPlayer)
						{
							audioService.preparePlaylist();
							audioService.setAutoPlay(false);
							Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pause);
						}
					}
					handled = true;
					break;
				case 17: // Stop
					forPlayer = true;
					if ((audioService != null) && (playlist != null))
					{
						forPlayer = playlist.isSameAs(audioService.getPlaylist());
						forPlayer = (forPlayer && playlist.isCurrentIndex(position));
						if (forPlayer)
						{
							audioService.preparePlaylist();
							audioService.setAutoPlay(false);
							Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stop);
						}
					}
					handled = true;
					break;
				case 18: // Purge
					if ((audioService != null) && (playlist != null))
					{
						forPlayer = playlist.isSameAs(audioService.getPlaylist());
						forPlayer = (forPlayer && playlist.isCurrentIndex(position));
						if (forPlayer)
						{
							audioService.preparePlaylist();
							audioService.setAutoPlay(false);
							// The current track is rewound to 0 before its stored progress is reset
							// to 0, then the list redraws.
							audioService.seekTo(0);
							if (cacheService != null)
								cacheService.setProgress(playlist.getUri(position), 0);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						else
						{
							// Any other track only has its stored progress reset, and only when a
							// cache service is bound.
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getUri(position), 0);
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null)
									adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 19: // Delete cache file
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								Intent deleteIntent = new Intent("com.galvelio.diniya16.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.galvelio.diniya16.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep the root id from their own layout.
			controlStub.setInflatedId(View.NO_ID);
			// A null view hides the stub, so the screen shows the list without controls.
			View controlView = controlStub.inflate();

			if (controlView == null)
			{
				controlStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitleText = (TextView) controlView.findViewById(R.id.track_title);
				if (trackTitleText != null)
				{
					try
					{
						trackTitleText.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// No changes needed for default
					}
				}
			}
		}

		// Play and pause are kept in fields for updatePlayPauseButtons; previous, next and the two
		// mode boxes only need this activity as their click listener.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null)
			shuffleIndicator.setOnClickListener(this);

		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null)
			repeatIndicator.setOnClickListener(this);

		if (themeId == -1)
			themeId = ThemeUtils.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ThemeUtils.setupActionBar(actionBar, false, themeProvider.isTheme(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Makes long presses on rows call onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio69386_background_image);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7F333333);

		boolean gettingInfoWhenRotated = false;
		// Restores the track info and title state written by onSaveInstanceState; an info dialog
		// that was showing or still loading also changes the playlist age accepted below.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingInfoWhenRotated = (pendingTrackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is already loading or expanding, no new request is sent. Expandability
		// is then recomputed only on a fresh start, and the spinner is shown if an expansion is
		// under way.
		needsListRefresh = false;
		if (!Audio69386_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio69386_track_types, R.array.Audio69386_track_files);
			if (playlistExpandable)
			{
				refreshAction = true;

				long maxPlaylistAge = 0;
				// Accepts a saved playlist up to one day old. With the info dialog open or
				// loading, 0 is passed instead.
				if (!showingTrackInfo && !gettingInfoWhenRotated)
					maxPlaylistAge = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxPlaylistAge);
			}
			else
			{
				// A non-expandable playlist is built at once from the four resource arrays, so the
				// list fills without waiting on the manager.
				playlist = new PlaylistBuilder(this).setId("Audio69386/playlist_468318_503402_69386")
						.setResources(this, R.array.Audio69386_track_files,
								R.array.Audio69386_track_titles, R.array.Audio69386_track_descriptions,
								R.array.Audio69386_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio69386_track_types, R.array.Audio69386_track_files);
				refreshAction = playlistExpandable;
			}
			if (Audio69386_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHelper.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// info.position is the visible row; it goes into each item id so that
		// onContextItemSelected can add playlistOffset again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + playlistOffset;

		// A row outside the playlist gets no entries at all; the info entry needs a non-null item,
		// and the ringtone entry also needs telephony.
		if ((playlist != null) && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog 3 is the indeterminate progress shown while info loads, and dialog 2 is the info
		// view itself. The inflated view is kept in trackInfoView so onPrepareDialog and
		// onSaveInstanceState can reach its fields.
		Dialog dialog = null;
		switch (id)
		{
			case 0: // About
				dialog = AboutDialogs.createAboutDialog(this);
				break;

			case 3: // Getting track info
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new InfoProgressCancelListener(this));
				break;

			case 2: // Track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
						R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
						android.R.string.ok, new InfoPositiveListener(this)).setOnCancelListener(
						new InfoCancelListener(this));
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built here from the playback state at the moment the menu is
		// created.
		if (shareActionEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is looked up only when refresh is enabled, and a spinner requested
		// earlier is shown now that the item exists.
		if (refreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
				showRefreshIndicator();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		// Cancels any running info loader and clears the background image's drawables after the
		// superclass has been destroyed.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A tap plays the tapped track; a negative index, possible only with a negative offset, is
		// ignored.
		int index = position + playlistOffset;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean handled = false;
		switch (menuItem.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so refreshListAdapter can restore
				// it when the new playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle choices leave handled false, so ThemeUtils and the superclass are still
			// asked about the item afterwards.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat choices take effect only once a playlist exists; before that, they
				// fall through to ThemeUtils and the superclass.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (isPlayingThisPlaylist() && (playlist.getCurrentIndex() != -1))
				{
					// Example: current index 7 with offset 0 selects row 7.
					getListView().setSelection(playlist.getCurrentIndex() - playlistOffset);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			default:
				break;
		}

		if (!handled)
			handled = ThemeUtils.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);

		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();
		// Stores the scroll position, player state and current track on every pause.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Each of the five optional sections shows its heading, rule line and text only when
			// its field is non-empty, and the title falls back to the track_has_no_title text.
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView bodyText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (bodyText != null)
					{
						bodyText.setText(trackInfoArtist);
						bodyText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (bodyText != null)
					{
						bodyText.setText(trackInfoAlbum);
						bodyText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (bodyText != null)
					{
						bodyText.setText(trackInfoYear);
						bodyText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (bodyText != null)
					{
						bodyText.setText(trackInfoShoutcast);
						bodyText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (bodyText != null)
					{
						bodyText.setText(trackInfoDescription);
						bodyText.setVisibility(View.VISIBLE);

						// The scroll restore is posted, so it runs after this method returns, and
						// only when there is a description to scroll.
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
							scroller.post(new ScrollPositionRunnable(this, scroller));
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (bodyText != null)
						bodyText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// Starting the progress dialog picks a loader by item kind: live streams are fetched
			// remotely by URI, assets are read through a file descriptor under the playlist
			// folder, and other files are loaded by URI. infoTask holds the loader so onDestroy
			// can cancel it.
			AudioItem item = pendingTrackInfoItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// Load track info for a live stream
					InfoLoadCallback callback = new InfoLoadCallback(this, item);
					RemoteLoadTask task = new RemoteLoadTask(callback);
					infoTask = task;
					task.execute(item.getUri());
				}
				else
				{
					// Load track info for an asset or file
					InfoResultCallback callback = new InfoResultCallback(this, item);
					if (item.isAsset())
					{
						AssetLoadTask task = new AssetLoadTask(callback);
						infoTask = task;
						try
						{
							String fileName = item.getUri();
							// Until the playlist has loaded, its folder is the id the screen
							// gives it.
							String assetFolder = (playlist != null) ? playlist.getFolder()
									: "Audio69386/playlist_468318_503402_69386";
							// Example: folder F and URI a.mp3 open F/a.mp3; an empty or null
							// folder uses the URI alone.
							if ((assetFolder != null) && !"".equals(assetFolder))
								fileName = assetFolder + "/" + fileName;
							AssetFileDescriptor assetFd = getAssets().openFd(fileName);
							task.execute(assetFd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;

							// When the asset cannot be opened, the state is cleared and the error
							// is reported from a posted runnable that runs after onPrepareDialog
							// returns.
							if (handler != null)
							{
								handler.post(new InfoErrorRunnable(this, item));
							}
						}
					}
					else
					{
						FileInfoTask task = new FileInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// A null pending item is likewise reported through a posted runnable.
				if (handler != null)
					handler.post(new InfoNullRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Each time the menu opens, checks the submenu entries that match the stored modes; any
		// shuffle mode other than SEQUENTIAL checks the on entry.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null)
			{
				MenuItem item = shuffleMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null)
			{
				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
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
				MenuItem item = repeatMenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, acts on the manager's last recorded status. EXPANDED starts a new
	 * expansion; SAVED reloads, accepting a file up to one day old.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();

			PlaylistStatus status = Audio69386_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The list view's own state is saved next to the keys that onCreate reads back. The
		// dialog's scroll offset is saved only while the info dialog shows; otherwise the key is
		// left out and onCreate reads 0.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null)
			{
				trackInfoScrollY = scroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);
		ThemeUtils.refreshActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		// Binds with a START intent; bindRequested stops a second bind before the connection
		// reports back.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.galvelio.diniya16.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.galvelio.diniya16.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Register for broadcasts from audio service
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.galvelio.diniya16.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.galvelio.diniya16.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.galvelio.diniya16.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.galvelio.diniya16.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.galvelio.diniya16.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio69386_AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.galvelio.diniya16.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio69386_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.galvelio.diniya16.Audio69386.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio69386_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Runs last, after binding and registration, so the bar reflects any service already set.
		refreshSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audio69386_PlaylistManager.isSavingOrExpanding(this))
			savePlaylistFile();

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || bindRequested)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so they are looked up again, and the spinner is removed from
		// the refresh item.
		trackTitleView = null;
		seekBar = null;

		hideRefreshIndicator();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
