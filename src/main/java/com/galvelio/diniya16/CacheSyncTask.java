package com.galvelio.diniya16;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Synchronizes the local cache with the visual playlist in the background.
final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Must be set before execute(). It is used without a null check.
	 */
	Audio62671 activity;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean runOnMobile = DataSettings.allowMobileData();
			boolean runInBackground = DataSettings.allowBackgroundDownload();
			
			if (activity.audioService != null) {
				// Get information about the currently active track if it is in the displayed playlist.
				boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				// With another list playing, currentTrack is the empty item and playingThisList is
				// false, so no row counts as current.
				AudioItem currentTrack = (playingThisList) ? activity.audioService.getCurrentItem() : AudioItem.getEmpty();
				
				int itemCount = activity.playlist.size();
				for (int index = 0; index < itemCount; ++index) {
					// Checked once per item. A cancelled run keeps changes already made to earlier
					// items.
					if (isCancelled()) { break; }
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						boolean isCurrentTrack = item.isSameTrack(currentTrack);
						
						// Mark complete cached items as incomplete when they fail the
						// current data usage check.
						if (activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							// A complete entry stays complete only if mobile data is allowed and
							// isTrackCached(uri) holds. With mobile data off, every complete
							// entry is reset.
							if (cacheItem.isComplete() && !(runOnMobile && activity.isTrackCached(uri))) {
								activity.audioCacheService.setComplete(uri, false);
								changed = true;
							}
							
							// Update the current status.
							CacheState currentState = cacheItem.getState();
							// Only a QUEUED item with background downloads allowed reaches the
							// download branch. Every other case gets the stop check.
							if (!runInBackground || currentState != CacheState.QUEUED) {
								// Stop this item if it is no longer playing.
								if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
									if (!playingThisList || !isCurrentTrack) {
										activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
										changed = true;
									}
								}
							} else if (item.isDownloadable() && !item.getMediaFile().exists()) {
								// A download request does not set changed, so on its own it never
								// refreshes the list.
								activity.audioCacheService.requestDownload(item.getUri(), false, false);
							}
						}
						
						// Mirror the player's state for the current track.
						if (playingThisList && isCurrentTrack) {
							// Runs even when the cache lacks the file. If the player is neither
							// playing nor paused, the status is left alone.
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(uri, CacheState.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService.setStatus(uri, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// The AudioService is not active.  Only the complete flags are checked.
				int itemCount = activity.playlist.size();
				for (int index = 0; index < itemCount; ++index) {
					if (isCancelled()) { break; }
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						
						// Look for cached items to mark as incomplete.
						if (activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							if (cacheItem.isComplete() && !(runOnMobile && activity.isTrackCached(uri))) {
								activity.audioCacheService.setComplete(uri, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		return changed;
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		if (!isCancelled() && changed) {
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
