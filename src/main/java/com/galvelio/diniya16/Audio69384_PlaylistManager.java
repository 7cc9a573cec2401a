package com.galvelio.diniya16;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles the LOAD, EXPAND, SAVE and CANCEL actions. IntentService runs onHandleIntent on one
 * worker thread, one intent at a time. onStartCommand runs on the main thread, so the fields
 * shared between the two are volatile.
 */
public class Audio69384_PlaylistManager extends IntentService {

	// Playlist currently in memory.
	private static Playlist currentPlaylist;
	
	/**
	 * currentPlaylist is static, so every instance in the process shares it and it outlives the
	 * service. EXPAND and SAVE both read it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private volatile PlaylistFile playlistStore; 	// Reference to playlistStore
													// object being used to save or
													// load, used to stop the save
													// or load activity.
	
	private volatile PlaylistBuilder playlistExpander; // Reference to playlistExpander
													// object being expanding, used to
													// stop expanding activity.

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // Status of the
													// most recent operation.
	
	private volatile boolean cancelled;				// Set by onStartCommand()
													// if it receives CANCEL
													// command.

	public Audio69384_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio69384_PlaylistManager");
	}

	// Get status of PlaylistManager class.
	static PlaylistStatus readStatus(ContextWrapper callingActivity) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
				
		// The preference file name and the "STATUS" key must match those written in setStatus, or
		// callers always read UNKNOWN.
		SharedPreferences sp = callingActivity.getSharedPreferences("com.galvelio.diniya16.Audio69384.PlaylistManager", MODE_PRIVATE); 
		if (sp != null && sp.contains("STATUS")) {
			// valueOf throws IllegalArgumentException when the stored text is not a constant name.
			// Renaming a PlaylistStatus constant therefore breaks reading a value written earlier.
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	// Convenience method: is a load or an expand running?
	static boolean isLoadingOrExpanding(ContextWrapper callingActivity) {
		
		PlaylistStatus status = readStatus(callingActivity);
		
		
		return  status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	// Convenience method: is an expand running?
	static boolean isExpanding(ContextWrapper callingActivity) {
		
		return  readStatus(callingActivity) == PlaylistStatus.EXPANDING;
		
	}
	
	// Convenience method: is a save or an expand running?
	static boolean isSavingOrExpanding(ContextWrapper callingActivity) {
		
		PlaylistStatus status = readStatus(callingActivity);
		
		return  status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING;
	}

	// Load playlist. Only when no error occurred is playlist returned,
	// or else null is returned.
	private Playlist loadPlaylist(final String filename,
			long maxPlaylistAge) {
		
		Playlist playlist = null;
		
		// Kept in the field before loading so onStartCommand or onDestroy can cancel it from the
		// main thread.
		playlistStore = new PlaylistFile();

		if (playlistStore !=  null) {

			try {
				// Load playlist.
				long currentTimeMillis = System.currentTimeMillis();
				// The clock is read before the load, so age is measured from when loading started.
				playlistStore.readHeader(this, filename);

				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) { // No I/O error or aborted.
					// How old is the playlist?
					long playlistAge = (currentTimeMillis - (playlistStore.timestamp));
					// A maxPlaylistAge of zero or less turns the age check off. Otherwise the age
					// must fall within 0..maxPlaylistAge, and a timestamp later than the clock
					// reading gives a negative age and counts as STALE. For example, with the
					// 86,400,000 ms default, a timestamp 90,000,000 ms old is STALE.
					if (maxPlaylistAge <= 0
							|| (playlistAge >= 0 
									&& playlistAge 
										<= maxPlaylistAge)) {
						// Create and return playlist.
						playlist = playlistStore.readPlaylist(this);
						// Save status.
						setStatus(PlaylistStatus.FRESH);
					} else {
						// Save status.
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					// Save status.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException fnfe) {
				// Save status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				// Log error.
				ioe.printStackTrace();
				// Save status.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		return playlist;
	}

	// Save playlist and broadcast the result.
	private void savePlaylist(final Playlist playlist,
			                  final String filename) {
		if (playlist != null) {
			
			// Validate filename.
			if (filename != null && !"".equals(filename)) {

				// Save status.
				setStatus(PlaylistStatus.SAVING);

				// Save playlist.
				playlistStore = new PlaylistFile(playlist);
				
				if (playlistStore == null) {
					return;
				}
				try {

					// SAVED is set only if write returns without throwing. An IOException falls
					// through to ERROR_SAVING.
					playlistStore.write(this, filename);
					// Playlist saved successfully. Update status.
					setStatus(PlaylistStatus.SAVED);
					// Inform receiver that playlist was saved.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return;	// Successful!
				} catch (IOException ioe) {
					// Log I/O error.
					ioe.printStackTrace();
				}				
			}
		}
		// Playlist wasn't successfully saved.
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Inform receiver of error.
		broadcastError(filename, null);
	}

	/**
	 * Every change is also written to SharedPreferences so other components can poll it through
	 * readStatus without binding to the service.
	 */
	private void setStatus(PlaylistStatus status) {
		
		// Save status in instance field. 
		this.status =  status;
		
		// Persist status in SharedPreferences.
		SharedPreferences sp = getSharedPreferences("com.galvelio.diniya16.Audio69384.PlaylistManager", MODE_PRIVATE); 
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the new value is readable once this returns,
				// before any broadcast that follows.
				editor.commit();
			}
		}
	}
	
	// Inform receiver of error.
	private void broadcastError(String filename, String playlistId) {
		
		// Inform receiver that there was an error.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports this.status, so setStatus must run before this method.
		broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);

    }


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		
		// Cancel the playlistStore.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isWaiting() || playlistStore.isRunning())) {
			
			// Because of the SAVING test above, destroying the service leaves a save running. Only
			// an explicit CANCEL aborts a save.
			playlistStore.state = JobState.CANCELLED;		// Abort save or load operation;
		}
		// Cancel the expander.
		if (playlistExpander != null && (playlistExpander.isWaiting() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.galvelio.diniya16.Audio69384.PlaylistManager.action.LOAD".equals(action)) {
				// Save status.
				setStatus(PlaylistStatus.LOADING);

				// Received intent to load playlist from file.
				final String filename = intent.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME");
				// Get instruction to check age of playlist or not.
				long maxPlaylistAge = intent.getLongExtra(
						"com.galvelio.diniya16.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS); // 24 hrs default

				// An absent or empty filename fails before any file access. A null filename is
				// left out of the error broadcast.
				if (filename == null || "".equals(filename)) {
					// Save status.
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Inform receiver of error.
					broadcastError(filename, null);
					return;
				}
				// Load playlist.
				Playlist playlist = loadPlaylist(filename, maxPlaylistAge);

				// Cancellation wins over the load result. The expander test also catches an
				// expander cancelled during an earlier EXPAND on this instance. Nothing here
				// resets cancelled, so later intents on this instance are reported as cancelled
				// too.
				if (cancelled
						|| (playlistStore != null && playlistStore.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					// Save status.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					// Inform receiver of error.
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					// Inform receiver that playlist was loaded.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before broadcasting so a receiver calling getCurrentPlaylist sees
					// the loaded playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return;	// Successful!
				} else {
					// Inform receiver that playlist wasn't loaded.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// STATUS holds what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
					broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return; // Unsuccessful playlist load.
				}
			} else if ("com.galvelio.diniya16.Audio69384.PlaylistManager.action.EXPAND".equals(action)) {
				// Save status.
				setStatus(PlaylistStatus.EXPANDING);
				// Expand playlist with the string arrays from the resources.
				
				// First get playlist object currently in memory.
				Playlist sourcePlaylist = currentPlaylist;
				String playlistId = null;
				
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.getId();
				}
				else {
					// Save status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Inform receiver of error.
					broadcastError(null, null);
					return;
				}

				// A missing id extra defaults to 0. Each id must name a string array, or
				// getStringArray throws Resources.NotFoundException.
				final int fileArrayResourceId = intent.getIntExtra(
						"com.galvelio.diniya16.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titleArrayResourceId = intent.getIntExtra(
						"com.galvelio.diniya16.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionArrayResourceId = intent
						.getIntExtra(
								"com.galvelio.diniya16.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								0);
				final int trackTypeArrayResourceId = intent
						.getIntExtra(
								"com.galvelio.diniya16.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								0);
				String filename = intent
						.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME");
				boolean saveAfterExpanding = false;
				// A null filename passes this test, and savePlaylist then rejects it with
				// ERROR_SAVING.
				if (!"".equals(filename))
					{
					saveAfterExpanding = intent.getBooleanExtra(
							"com.galvelio.diniya16.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);
					}
				Playlist expandedPlaylist = null;
				Resources res;
				if (cancelled) {
					// Save status.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// Inform receiver of error.
					broadcastError(null, sourcePlaylist.getId());
					return;
				} else if (sourcePlaylist == null
						|| ((res = getResources()) == null)) {
					expandedPlaylist = null;
				} else {
					// Stored in the field before building so a CANCEL arriving mid-build can reach
					// it.
					playlistExpander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
					if (playlistExpander != null) {
					String[] file = res.getStringArray(fileArrayResourceId);
					String[] title = res.getStringArray(titleArrayResourceId);
					String[] description = res
							.getStringArray(descriptionArrayResourceId);
					String[] trackType = res
							.getStringArray(trackTypeArrayResourceId);

					expandedPlaylist = playlistExpander
												.setSource(sourcePlaylist.getSource())
												.setPlaylistMode(
														sourcePlaylist.getPlaylistMode())
												.setRepeatMode(
														sourcePlaylist.getRepeatMode())
												.setOwner(
														sourcePlaylist.getOwner())
												.withTracks(file, title,
														description, trackType).build();
					}
				}
				// Tested before the result, so a cancelled build is reported as
				// CANCELLED_EXPANDING even if build returned a playlist.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					// Save status.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// Inform receiver of error.
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					// Playlist expanded successfully. Update status.
					setStatus(PlaylistStatus.EXPANDED);
					// Inform receiver that playlist was expanded.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.galvelio.diniya16.Audio69384.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra("com.galvelio.diniya16.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
					sendBroadcast(broadcastIntent);
					// Runs after the EXPANDED broadcast, then overwrites the status with SAVING
					// and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
						// Save status is updated in savePlaylist().
					}
				} else {
					// Save status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Inform receiver of error.
					broadcastError(null, playlistId);
					return; // Unsuccessful playlist expansion.
				}
			} else if ("com.galvelio.diniya16.Audio69384.PlaylistManager.action.SAVE".equals(action)) {
				// Save status.
				setStatus(PlaylistStatus.SAVING);
				// Received intent to save playlist to file.
				Playlist playlist = currentPlaylist;
				String filename = intent
						.getStringExtra("com.galvelio.diniya16.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
				// Save status is updated in savePlaylist().
			} else if ("com.galvelio.diniya16.Audio69384.PlaylistManager.action.CANCEL".equals(action)) {
				// Received intent to cancel load or save playlist. Nothing to
				// do
				// in this method.
			}
		}
	}

	@Override public
	int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			// CANCEL is acted on here because onHandleIntent would only reach it after the running
			// job returns.
			if ("com.galvelio.diniya16.Audio69384.PlaylistManager.action.CANCEL".equals(action)) {
				// Received intent to cancel load or save playlist.
				cancelled = true;
				
				// Cancel the load or save in progress.
				if (playlistStore != null) {
					playlistStore.state = JobState.CANCELLED;				// Abort save or load operation;
				}
				// Cancel the expander.
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
