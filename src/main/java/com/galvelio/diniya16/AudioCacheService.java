package com.galvelio.diniya16;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/*\
 |*|  AudioCacheService
 |*|
 |*|  Manages a file cache of audio files, in terms of determining which files are
 |*|  cached and which are not, and matching cached items to their online URIs.
 |*|
 |*|  Provides an easy interface to the process of checking if a file is downloaded,
 |*|  requesting to download a file, and getting a path to a cached file.
 |*|
\*/

public class AudioCacheService extends Service implements CacheStore {

    /**
     * Each receiver is created and registered once in onCreate, then unregistered and set back to
     * null in onDestroy. A null field means that receiver is not registered.
     */
    private AudioCacheService_FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService_AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService_AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();
    CacheListener listener;

    /**
     * Starts as a fresh map. A finished load replaces the whole map, and onDestroy sets it to
     * null. While it is null, every CacheStore method below returns "", false, CacheItem.empty()
     * or CacheState.NONE, and every setter does nothing.
     */
    CacheStore cache = new AudioCacheMap();
    /**
     * Tracks the one save in flight. startSave skips a repeat request for savingFileName, and the
     * saver receiver clears both fields on SAVED, CANCELLED or ERROR.
     */
    boolean saving;
    boolean loading;
    String savingFileName;
    String loadingFileName;
    /**
     * Names the cache file whose contents are now in cache. It stays empty until a load completes,
     * and startSave ignores an empty name.
     */
    String loadedFileName = "";
    /**
     * Holds the cache file that changeCache will load once the current save finishes. Empty means
     * no switch is waiting.
     */
    String pendingFileName = "";

    @Override
    public void onCreate() {
        // NetworkChecker and AudioCacheMap take the Context from here
        AppContext.context = getApplicationContext();
        // Create the cache
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        // The listener belongs to this particular map, so the loader receiver sets a new one
        // whenever it swaps in a loaded map.
        cache.setListener(new ServiceCacheListener(this));

        // Register for FileDownloader broadcasts
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galvelio.diniya16.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.galvelio.diniya16.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.galvelio.diniya16.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.galvelio.diniya16.FileDownloader.broadcast.ERROR");
            // An intent's categories must all appear in the filter. The broadcasts these receivers
            // expect carry CATEGORY_DEFAULT, so the filter declares it too.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService_FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        // Register for AudioCacheSaver broadcasts
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galvelio.diniya16.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.galvelio.diniya16.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.galvelio.diniya16.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService_AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Saving and loading state is reset only when the receiver is newly registered
                // here.
                saving = false;
                savingFileName = "";
            }
        }

        // Register for AudioCacheLoader broadcasts
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.galvelio.diniya16.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.galvelio.diniya16.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.galvelio.diniya16.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService_AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    // Register a receiver for broadcasts sent from within this app
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts from reaching
        // these receivers. Earlier versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregister from receiving FileDownloader broadcasts
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        // Unregister from receiving AudioCacheSaver broadcasts
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }

        // Unregister from receiving AudioCacheLoader broadcasts
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // Save cache to disk
        startSave(loadedFileName);

        // Clean up
        if (cache != null)
            cache.setListener(null);
        // Must come after startSave, which returns without saving once cache is null.
        cache = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();

        // Start
        if (action.equals("com.galvelio.diniya16.AudioCache.action.START")) {
            // Nothing to do
        }

        // Save cache
        else if (action.equals("com.galvelio.diniya16.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");
            // An absent or empty filename falls back to the default cache file.
            if (filename == null || filename.length() == 0) filename = "com.galvelio.diniya16_cache.dat";
            startSave(filename);
        }

        // Load cache
        else if (action.equals("com.galvelio.diniya16.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.galvelio.diniya16.extra.FILENAME");
            if (filename == null || filename.length() == 0) filename = "com.galvelio.diniya16_cache.dat";
            startLoad(filename);
        }

        // Update item status
        else if (action.equals("com.galvelio.diniya16.AudioCache.action.SET_ITEM")) {
            // Nothing to do
        }

        // Download file into cache
        else if (action.equals("com.galvelio.diniya16.AudioCache.action.DOWNLOAD")) {
            requestDownload(
                    intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI"),
                    intent.getBooleanExtra("com.galvelio.diniya16.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.galvelio.diniya16.extra.AUTOPLAY", false)
            );
        }

        // Delete file from cache
        else if (action.equals("com.galvelio.diniya16.AudioCache.action.DELETE")) {
            deleteItem(intent.getStringExtra("com.galvelio.diniya16.extra.FROM_URI"));
        }

        // If the process is killed, the system does not recreate the service until another start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    // Allocate a full path for a new file
    @Override
    public String allocatePath(String URI) {
        return cache != null ? cache.allocatePath(URI) : "";
    }

    @Override
    public boolean contains(String URI) {
        return cache != null && cache.contains(URI);
    }

    // Get full path of existing file in cache
    @Override
    public String getPath(String URI) {
        return cache != null ? cache.getPath(URI) : "";
    }

    // Get filename of existing file in cache
    @Override
    public String getFileName(String URI) {
        return cache != null ? cache.getFileName(URI) : "";
    }

    // Indicates the completed download status of the file in cache
    @Override
    public boolean isCached(String URI) {
        return cache != null && cache.isCached(URI);
    }

    // Update the download status of the file in cache
    @Override
    public void setComplete(String URI, boolean isComplete) {
        if (cache != null)
            cache.setComplete(URI, isComplete);
    }

    // Get directory containing cache files
    @Override
    public String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }

    // Get the cache item for the given URI
    @Override
    public CacheItem getItem(String URI) {
        return cache != null ? cache.getItem(URI) : CacheItem.empty();
    }

    // Set the download progress of the file in cache
    @Override
    public void setProgress(String URI, int percentComplete) {
        if (cache != null)
            cache.setProgress(URI, percentComplete);
    }

    // Update the cache status
    @Override
    public void setStatus(String URI, CacheState state) {
        if (cache != null)
            cache.setStatus(URI, state);
    }

    // Update the cache status
    @Override
    public void setItemStatus(String URI, int percentComplete, CacheState state) {
        if (cache != null)
            cache.setItemStatus(URI, percentComplete, state);
    }

    // Set the path of the file in cache
    @Override
    public void setPath(String URI, String mediaPath) {
        if (cache != null)
            cache.setPath(URI, mediaPath);
    }

    // Get the cache status
    @Override
    public CacheState getStatus(String URI) {
        return cache != null ? cache.getStatus(URI) : CacheState.NONE;
    }

    private void startSave(String filename) {
        if (filename == null || filename.length() == 0 || cache == null) return;
        // A save already in flight for the same file is not requested again. The saver receiver
        // clears savingFileName when that save ends.
        if (filename.equals(savingFileName)) return;

        // Save cache
        Intent saver = new Intent(this, AudioCacheSaver.class);
        // This cast needs cache to be an AudioCacheMap. The loader receiver stores the loaded map
        // as one.
        saver.putExtra("com.galvelio.diniya16.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        saver.putExtra("com.galvelio.diniya16.extra.FILENAME", filename);
        saving = true;
        savingFileName = filename;
        this.startService(saver);
    }

    void startLoad(String filename) {
        if (filename == null || filename.length() == 0 || cache == null) return;
        // A load already in flight for the same file is not requested again.
        if (filename.equals(loadingFileName)) return;

        // Load cache
        Intent loader = new Intent(this, AudioCacheLoader.class);
        loader.putExtra("com.galvelio.diniya16.extra.FILENAME", filename);
        loading = true;
        loadingFileName = filename;
        this.startService(loader);
        // Loading the pending file directly fulfils the waiting switch, so it is no longer
        // pending.
        if (filename.equals(pendingFileName)) pendingFileName = "";
    }

    // Switch to another cache file; a loaded cache is saved first and the new one is loaded afterwards
    public void changeCache(String filename) {
        if (filename == null || filename.length() == 0) return;

        // If nothing has been loaded yet, the file loads at once. Example: with loadedFileName
        // "a.dat", changeCache("b.dat") saves a.dat, and the saver receiver starts loading b.dat
        // when that save ends. Asking for the file already loaded drops any waiting switch.
        if (loadedFileName == null || loadedFileName.length() == 0) {
            startLoad(filename);
        } else if (!filename.equals(loadedFileName)) {
            pendingFileName = filename;
            startSave(loadedFileName);
        } else {
            pendingFileName = "";
        }
    }

    // Start downloading the given media URI
    public boolean requestDownload(final String URI, boolean overwrite, final boolean autoPlay) {
        // Don't try to download if URI is undefined
        if (cache == null || URI == null || URI.length() <= 0)
            return false;

        // Don't request download if the file is already in the cache, unless explicitly overwriting
        if (!overwrite && cache.isCached(URI)) {
            // The cached flag alone is not enough: the file must still exist on disk. If it is
            // missing, this falls through to a fresh download.
            final String localPath = cache.getPath(URI);
            final File file = new File(localPath);
            if (file.exists()) {
                // Reports READY and broadcasts the local path and autoplay flag, so listeners can
                // use the file with no download. This case still returns true.
                cache.setStatus(URI, CacheState.READY);

                Intent intent = new Intent();
                intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", URI);
                intent.putExtra("com.galvelio.diniya16.extra.TO_PATH", localPath);
                intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", autoPlay);
                sendBroadcast(intent);
                return true;
            }
        }

        // Don't try to download if the device has no connection
        if (!NetworkChecker.isConnected())
            return false;

        // Update the cache status to queue or overwrite the file download
        cache.setStatus(URI, CacheState.QUEUED);

        // Ensure cache directory exists before requesting download
        final File directory = new File(cache.getCacheDirectory());
        // The result is ignored; mkdirs also returns false when the directory already exists.
        directory.mkdirs();

        // Allocate a path for this file
        final String localPath = cache.allocatePath(URI);
        // The path is stored before the intent is built, because TO_PATH reads it back from the
        // cache.
        cache.setPath(URI, localPath);

        // Create the intent to request the download
        final Intent download = new Intent(this, FileDownloader.class);
        download.putExtra("com.galvelio.diniya16.extra.FROM_URI", URI);
        download.putExtra("com.galvelio.diniya16.extra.TO_PATH", cache.getPath(URI));
        download.putExtra("com.galvelio.diniya16.extra.ACCEPT_HEADER", "audio/*");
        download.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", autoPlay);
        // The downloader always receives false here. The caller's overwrite flag only decides
        // whether the cached-file check above is skipped.
        download.putExtra("com.galvelio.diniya16.extra.OVERWRITE", false);
        final ArrayList<String> unacceptable = new ArrayList<String>();
        unacceptable.add("text/html");
        download.putStringArrayListExtra("com.galvelio.diniya16.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

        // Request file download from the FileDownloader service
        this.startService(download);
        return true;
    }

    // Cancel downloading the given media URI
    public void cancelDownload(final String URI) {
        // Don't try to cancel if URI or cache is undefined
        if (cache == null || URI == null || URI.length() <= 0)
            return;

        // Request cancellation of URI only if it is currently downloading
        CacheState state = cache.getStatus(URI);
        // Only a DOWNLOADING item is sent a cancel request. QUEUED items and every other status
        // are left untouched.
        if (state == CacheState.QUEUED) {
            // Queued downloads are left as they are
        } else if (state == CacheState.DOWNLOADING) {
            final Intent intent = new Intent("com.galvelio.diniya16.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", URI);
            startService(intent);
        }
    }

    // Delete the local audio file cache for this URI
    public boolean deleteItem(final String URI) {
        // Don't try to delete if URI or cache is undefined, if device has no connection, or if the file is not cached
        if (cache == null || URI == null || URI.length() <= 0 || !NetworkChecker.isConnected() || !cache.isCached(URI))
            return false;

        // If the URI file exists locally, set to delete from cache directory
        final String localPath = cache.getPath(URI);
        // An empty path skips deletion but still returns true.
        if (localPath != null && localPath.length() > 0) {
            final File file = new File(localPath);

            if (file.exists()) {
                // Delete the file in the background
                new FileDeleteTask(new DeleteCallback(this, URI, localPath)).execute(localPath);
            } else {
                // If the local file does not exist, then it has already been deleted
                cache.setComplete(URI, false);
                // A missing file counts as already deleted: the item is marked incomplete and
                // READY.
                cache.setStatus(URI, CacheState.READY);
            }
        }
        // True means the deletion was started or found already done, not that it has finished.
        return true;
    }

    // Broadcast messages
    void broadcastErrorForFile(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.FILE", filename);
        sendBroadcast(intent);
    }
    void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FILE is empty here, which marks an error not tied to any one file.
        intent.putExtra("com.galvelio.diniya16.extra.FILE", "");
        sendBroadcast(intent);
    }
    void broadcastCancelled(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
    void broadcastLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
    void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
    void broadcastDeleted(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", fromUri);
        intent.putExtra("com.galvelio.diniya16.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }
    void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", fromUri);
        intent.putExtra("com.galvelio.diniya16.extra.TO_PATH", toPath);
        intent.putExtra("com.galvelio.diniya16.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }
    void broadcastDownloading(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.FROM_URI", fromUri);
        intent.putExtra("com.galvelio.diniya16.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }
    void broadcastStatus(String fromUri, CacheState status) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum name, so receivers need CacheState.valueOf to read it
        // back.
        intent.putExtra("com.galvelio.diniya16.extra.STATUS", status.name());
        intent.putExtra("com.galvelio.diniya16.extra.FILE", fromUri);
        sendBroadcast(intent);
    }
    void broadcastErrorMessage(String file, String message) {
        final Intent intent = new Intent();
        intent.setAction("com.galvelio.diniya16.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.galvelio.diniya16.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.galvelio.diniya16.extra.FILE", file);
        sendBroadcast(intent);
    }
}
