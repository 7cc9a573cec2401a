package com.galvelio.diniya16;

/**
 * The audio cache index: maps each media URI to its cached file, download mark and status.
 */
public interface CacheStore {

    void setListener(CacheListener listener);

    String allocatePath(String URI);

    boolean contains(String URI);

    String getPath(String URI);

    String getFileName(String URI);

    boolean isCached(String URI);

    void setComplete(String URI, boolean isComplete);

    String getCacheDirectory();

    CacheItem getItem(String URI);

    void setProgress(String URI, int percentComplete);

    void setStatus(String URI, CacheState state);

    void setItemStatus(String URI, int percentComplete, CacheState state);

    void setPath(String URI, String mediaPath);

    CacheState getStatus(String URI);
}
