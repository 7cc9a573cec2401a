package com.galvelio.diniya16;

/**
 * Receives the Shoutcast status a RemoteLoadTask read, or ShoutcastMetadata.getEmpty().
 */
public interface MetadataCallback {

    void onMetadata(ShoutcastMetadata metadata);

}
