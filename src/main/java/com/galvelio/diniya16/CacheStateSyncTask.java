/*
 * Reconciles the cache service's per-track records with the playlist and the player on a
 * background thread, then refreshes the list if anything changed. doInBackground walks the
 * playlist, clearing complete marks that no longer hold, requesting downloads for queued items,
 * stopping stale playing or streaming states and copying the player's state onto the current
 * track; the walk stops early once the task is cancelled. onPostExecute reads the returned Boolean
 * and notifies the activity's list adapter. The audioActivity field must be set before execute,
 * since it is read without a null check.
 */
package com.galvelio.diniya16;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask<Object, Object, Object>
{

	Audio62673 audioActivity;

	CacheStateSyncTask()
	{
	}

	protected final Object doInBackground( Object params[] )
	{

		boolean changed;
		// Without a playlist or a cache service nothing is checked and false is returned.
		if ( audioActivity.playlist != null && audioActivity.audioCacheService != null )
		{
			boolean mobileDataAllowed = DataSettings.allowMobileData();
			boolean backgroundDownloadAllowed = DataSettings.allowBackgroundDownload();
			if ( audioActivity.audioService != null )
			{
				// When the player holds another playlist, every playing or streaming record here
				// is stopped and no state is copied from the player.
				boolean inCurrentPlaylist = audioActivity.playlist.isSameAs( audioActivity.audioService.getPlaylist() );
				AudioItem item;
				if ( inCurrentPlaylist )
				{
					item = audioActivity.audioService.getCurrentItem();
				}
				else
				{
					item = AudioItem.getEmpty();
				}
				changed = false;
				int count = audioActivity.playlist.size();
				int index = 0;
				while ( index < count && !isCancelled() )
				{
					AudioItem audioItem = audioActivity.playlist.getItem( index );
					if ( audioItem != null )
					{
						String key = audioItem.getUri();
						boolean isCurrent = audioItem.isSameTrack( item );
						if ( audioActivity.audioCacheService.contains( key ) )
						{
							CacheItem cacheItem = audioActivity.audioCacheService.getItem( key );
							// A complete item loses that mark unless mobile data is allowed and
							// its cached file exists.
							if ( cacheItem.isComplete() && (!mobileDataAllowed || !audioActivity.isCached( key )) )
							{
								audioActivity.audioCacheService.setComplete( key, false );
								changed = true;
							}
							CacheState cacheState = cacheItem.getState();
							// When background downloads are allowed, queued items that are
							// downloadable and whose media file does not exist are requested for
							// download.
							if ( backgroundDownloadAllowed && cacheState == CacheState.QUEUED )
							{
								if ( audioItem.isDownloadable() && !audioItem.getMediaFile().exists() )
								{
									audioActivity.audioCacheService.requestDownload( audioItem.getUri(), false, false );
								}
							}
							else if ( (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!inCurrentPlaylist || !isCurrent) )
							{
								audioActivity.audioCacheService.setStatus( key, CacheState.STOPPED );
								changed = true;
							}
						}
						// The current track follows the player: streaming or playing while
						// playing, paused while paused, untouched otherwise. This runs even when
						// the key has no cache record, and it sets changed each time, so the list
						// refreshes on every pass while the current track plays or is paused.
						if ( inCurrentPlaylist && isCurrent )
						{
							if ( audioActivity.audioService.isPlaying() )
							{
								if ( audioActivity.audioService.isStreaming() )
								{
									audioActivity.audioCacheService.setStatus( key, CacheState.STREAMING );
									changed = true;
								}
								else
								{
									audioActivity.audioCacheService.setStatus( key, CacheState.PLAYING );
									changed = true;
								}
							}
							else if ( audioActivity.audioService.isPaused() )
							{
								audioActivity.audioCacheService.setStatus( key, CacheState.PAUSED );
								changed = true;
							}
						}
					}
					index++;
				}
			}
			else
			{
				// Without a player service only the complete marks are checked, by the same rule
				// as above.
				changed = false;
				int count = audioActivity.playlist.size();
				int index = 0;
				while ( index < count && !isCancelled() )
				{
					AudioItem audioItem = audioActivity.playlist.getItem( index );
					if ( audioItem != null )
					{
						String key = audioItem.getUri();
						if ( audioActivity.audioCacheService.contains( key )
							&& audioActivity.audioCacheService.getItem( key ).isComplete()
							&& (!mobileDataAllowed || !audioActivity.isCached( key )) )
						{
							audioActivity.audioCacheService.setComplete( key, false );
							changed = true;
						}
					}
					index++;
				}
			}
		}
		else
		{
			changed = false;
		}
		return changed;
	}

	@Override protected final void onCancelled()
	{

	}

	protected final void onPostExecute(Object result)
	{

		Boolean changed = (Boolean)result;
		// A cancelled task or a false result leaves the list untouched.
		if ( !isCancelled() && changed )
		{
			BaseAdapter adapter = (BaseAdapter)audioActivity.getListAdapter();
			if ( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
