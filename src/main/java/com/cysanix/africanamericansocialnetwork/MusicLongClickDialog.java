/*
 * Offers a list dialog of actions for one audio file path. Three of the actions register the file
 * in the MediaStore and make it the default ringtone, notification or alarm sound, and the fourth
 * shares it through a chooser. showDialog builds the list and registers this object as its click
 * listener. onItemClick maps the row position to useToneAs flags or to shareRingtone, then
 * dismisses the dialog in every case. useToneAs first tries to insert a new media row and falls
 * back to findExistingUri when the insert yields no Uri, so a file that is already indexed can
 * still be used.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

public class MusicLongClickDialog implements AdapterView.OnItemClickListener {
    AlertDialog.Builder builder;
    AlertDialog dialog;
    String filepath;
    Activity act;
    /**
     * Row order matters: onItemClick maps positions 0 to 3 to these labels in this order, so
     * reordering or adding entries needs a matching change to its switch.
     */
    String[] options = {"Set as Ringtone", "Set as Notification",
            "Set as Alarm", "Share", };

    public MusicLongClickDialog(Activity activity, String filepath) {
        this.act = activity;
        builder = new AlertDialog.Builder(activity);
        this.filepath = filepath;
    }

    public void showDialog() {
        ListView lv = new ListView(act);
        // A fresh AlertDialog is created from the shared builder on each call, and the no-title
        // feature is requested before show so the list fills the window.
        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(lv);
        lv.setAdapter(new ArrayAdapter(act, android.R.layout.simple_list_item_1,
                options));
        dialog.show();
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (position) {
        case 0: // use as ringtone
            useToneAs(true, false, false);
            break;
        case 1: // use as Notification
            useToneAs(false, true, false);
            break;
        case 2: // use as Alarm
            useToneAs(false, false, true);
            break;
        case 3: // Share Ringtone
            shareRingtone();
            break;
        default:
            break;
        }
        dialog.dismiss();
    }

    public void shareRingtone() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
        act.startActivity(Intent.createChooser(share, "Share Via"));

    }

    /**
     * Only the first true flag is applied, checked in the order ring, notification, alarm; with
     * all three false the row is still inserted and "Set" is still shown.
     */
    public void useToneAs(boolean ring, boolean notification, boolean alarm) {
        Uri newUri;
        File ringFile;
        ringFile = new File(filepath);
        if (ringFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA,
                    ringFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, "ring");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, ringFile.length());
            // The artist is "tone" plus the milliseconds since boot, e.g. "tone5234871", so each
            // call writes a different artist value.
            values.put(MediaStore.Audio.Media.ARTIST, "tone"
                    + SystemClock.elapsedRealtime());
            // All three sound-type flags are stored as true whatever the arguments, so the row is
            // listed under each type; the arguments only decide which default is changed.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The target table is picked from where the path lives, and findExistingUri queries
            // that same table.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile
                    .getAbsolutePath());
            newUri = act.getContentResolver().insert(uri, values);
            // When the insert gives no Uri, the lookup reuses an existing row for the same path,
            // if there is one.
            if (newUri == null) {
                newUri = findExistingUri(uri, ringFile.getAbsolutePath());
            }
            if (newUri == null) {
                Toast.makeText(act, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (ring) {

                    RingtoneManager.setActualDefaultRingtoneUri(act,
                            RingtoneManager.TYPE_RINGTONE, newUri);
                    Log.i("ring_path", "" + ringFile.getAbsolutePath());
                } else if (notification) {
                    RingtoneManager.setActualDefaultRingtoneUri(act,
                            RingtoneManager.TYPE_NOTIFICATION, newUri);

                    Log.i("notification_path", "" + ringFile.getAbsolutePath());
                } else if (alarm) {
                    RingtoneManager.setActualDefaultRingtoneUri(act,
                            RingtoneManager.TYPE_ALARM, newUri);

                    Log.i("alarm_path", "" + ringFile.getAbsolutePath());
                }
            } catch (Throwable t) {
                t.printStackTrace();
                Toast.makeText(act, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(act, "Set", Toast.LENGTH_SHORT).show();
        } else {
            Log.i("file path", "" + ringFile.getAbsolutePath());
            Toast.makeText(act, "Error--404", Toast.LENGTH_SHORT).show();
        }
    }

    private Uri findExistingUri(Uri uri, String path) {
        Cursor c = act.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
        if (c == null) {
            return null;
        }
        try {
            // Takes the first match only: an _ID of 42 gives the table Uri with "/42" appended,
            // and no match returns null. The cursor is closed in every case.
            return c.moveToFirst() ? ContentUris.withAppendedId(uri, c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }
}
