/*
 * Handles each request intent on IntentService's worker thread. It picks the public directory for
 * the ringtone type, copies the item's audio there, registers the copy in MediaStore flagged for
 * that type and makes it the default for the type. Any exception in those steps, including a
 * missing item or an unknown type, is caught and reported with the ERROR broadcast instead of
 * RINGTONE_SET.
 */
package com.galvelio.diniya16;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a playlist item the default ringtone, notification or alarm sound: copies its audio to
 * external storage, adds the copy to MediaStore and sets it with RingtoneManager. Broadcasts
 * RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.galvelio.diniya16.SetRingtoneService.AUDIO_FOLDER");
        // A missing type reads as 0, which matches none of the three RingtoneManager constants and
        // so ends in ERROR.
        final int type = intent.getIntExtra("com.galvelio.diniya16.SetRingtoneService.RINGTONE_TYPE", 0);

        try {
            // The public directory of the type
            final String directory;
            if (type == RingtoneManager.TYPE_RINGTONE) {
                directory = Environment.DIRECTORY_RINGTONES;
            } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
                directory = Environment.DIRECTORY_NOTIFICATIONS;
            } else if (type == RingtoneManager.TYPE_ALARM) {
                directory = Environment.DIRECTORY_ALARMS;
            } else {
                throw new IllegalArgumentException("Unknown ringtone type " + type);
            }

            // Copy the audio: an asset from the playlist folder, a remote file from its URL, or a
            // local file
            final InputStream in;
            if (item.isAsset()) {
                String assetName = item.getUri();
                // A null or empty folder means the asset sits at the top of assets. For example,
                // uri a.mp3 in folder tones opens tones/a.mp3.
                if (folder != null && folder.length() > 0) assetName = folder + "/" + assetName;
                in = getAssets().open(assetName);
            } else if (item.isDownloadable()) {
                in = new URL(item.getUri()).openStream();
            } else {
                in = new FileInputStream(item.getUri());
            }
            // The result of mkdirs is not checked. If the directory still does not exist,
            // FileOutputStream throws and the catch reports ERROR.
            final File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            // The copy is named after the last path segment of the item's URI, so an existing file
            // with that name is overwritten.
            final File file = new File(dir, new File(item.getUri()).getName());
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }

            // Add it to MediaStore with the flag of the type
            final String path = file.getAbsolutePath();
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // Exactly one of the three flags is true, matching the type chosen above.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when no row was added; throwing sends that case to the ERROR
            // broadcast.
            if (uri == null) throw new IllegalStateException("Not added to MediaStore: " + path);

            // Takes the content Uri of the inserted row, not the file path.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            broadcast("com.galvelio.diniya16.SetRingtoneService.RINGTONE_SET");
        } catch (Exception e) {
            broadcast("com.galvelio.diniya16.SetRingtoneService.ERROR");
        }
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }
}
