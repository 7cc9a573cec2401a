package com.galvelio.diniya16;

/**
 * Ends AudioCacheService.deleteItem once FileDeleteTask is done: the item is marked not complete
 * and READY with a DELETED broadcast, or an ERROR broadcast tells of the failure.
 */
public class DeleteCallback {

    private final AudioCacheService service;
    private final String uri;
    private final String path;

    public DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setComplete(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, "Cannot delete " + path);
        }
    }
}
