/*
 * Runs the screen where a user writes a trade-wall post: a title of more than three characters,
 * plus either a photo from the camera or gallery, or a YouTube thumbnail and id passed in as
 * intent extras. The camera button records the target slot in the isPhoto flags and opens a
 * chooser, and onActivityResult reads those flags to decode the chosen image into b_photoBtn1 and
 * the preview. Submit saves the image paths to shared preferences, builds an '&'-joined field
 * string and hands it to SendHttpRequestTask. That task posts the fields and any slot bitmaps as a
 * multipart request and closes the activity when a response comes back.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostTradeWall extends Activity {

    /**
     * Opened in onCreate from the login data file; besides the login values it also receives
     * image1 to image3 on submit and sd_ImageMainDirectory when the chooser opens.
     */
    SharedPreferences preferences;
    /**
     * Name of the shared preferences file read for the user's id, phone, GID and locale.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    /**
     * Read once in onCreate and is "" when no User_ID is stored; the submit query re-reads the
     * preference rather than this field.
     */
    String User_ID;
    public static String completeresult;

    Bitmap bitmap;
    ImageButton photoBtn1;
    ImageButton photoBtn2;
    ImageButton photoBtn3;

    ImageButton btn_youtube;
    ImageView selected_image_view;
    TextView txt_media_preview;
    Button btn_submit;
    EditText title;
    ImageView showImageView;

    /**
     * File path of the image chosen for each slot, taken from the picked URI; on submit each is
     * saved as image1 to image3, or "" when null.
     */
    String photoBtn1Link;
    String photoBtn2Link;
    String photoBtn3Link;

    /**
     * Bitmaps uploaded as userfile, userfile2 and userfile3 when non-null; each is decoded with a
     * sample size aimed at 640x640, and b_photoBtn1 is also filled by ImageDownloader.
     */
    Bitmap b_photoBtn1;
    Bitmap b_photoBtn2;
    Bitmap b_photoBtn3;

    public String sd_ImageMainDirectory;
    /**
     * Target file for a camera capture, set by openImageIntent and set to null again when a pick
     * is cancelled.
     */
    File sdImageMainDirectory;

    /**
     * File URI given to every camera app as EXTRA_OUTPUT, so a capture can be found even when the
     * result intent is null.
     */
    private Uri outputFileUri;
    /**
     * Request code for the chooser; onActivityResult accepts any code of zero or more.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * URI of the image currently being decoded, from the camera output file or from the gallery
     * result.
     */
    Uri selectedImageUri;

    String galleryfilepath;
    String myaccess;

    Boolean fileuploaded = false;
    Boolean isMyGallery = false;
    Boolean isMyCamera = false;

    /**
     * Which slot the pending pick fills; set before the chooser opens and read when it returns,
     * and a cancelled pick clears them.
     */
    Boolean isPhoto1 = false;
    Boolean isPhoto2 = false;
    Boolean isPhoto3 = false;

    /**
     * Sent as the video and youtube form fields; a postback sets youtube to "1" and video to the
     * YouTube id, and picking photo 1 resets them to "0" and "".
     */
    String video = "";
    String youtube = "0";

    /**
     * Intent extras filled in when the screen is reopened with a YouTube selection; each is null
     * if its extra is absent.
     */
    String postback_title;
    String postback_image;
    String postback_youtube_link;
    String postback_youtubeid;

    /**
     * The up/home button closes the screen; other items go to the superclass, and its answer is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected (item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_trade_wall);

        // Mode 0 is the private mode, so only this app reads the file.
        preferences = getSharedPreferences(logindatafile, 0);
        User_ID = preferences.getString("User_ID", "");
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("Post Trade Wall");
        // Opaque ARGB colour for the action bar background.
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

        // Only postback_image decides below whether the postback values are applied; the other
        // extras may be null.
        Intent getvars = getIntent();
        postback_title = getvars.getStringExtra("postback_title");
        postback_image = getvars.getStringExtra("postback_image");
        postback_youtube_link = getvars.getStringExtra("postback_youtube_link");
        postback_youtubeid = getvars.getStringExtra("postback_youtubeid");

        title = (EditText) findViewById(R.id.txt_title);
        showImageView = (ImageView) findViewById(R.id.showImageView);
        txt_media_preview = (TextView) findViewById(R.id.txt_media_preview);

        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hide the keyboard once the title loses focus
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Trimmed length must exceed 3, so "  abc " (3 after trimming) gets the alert
                // while "abcd" is sent.
                if (title.getText().toString().trim().length() > 3) {

                    Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v1.vibrate(500);

                    // The three paths are written with commit, which saves them before the request
                    // starts.
                    SharedPreferences.Editor e = preferences.edit();
                    if (photoBtn1Link != null) {
                        e.putString("image1", "" + photoBtn1Link.toString().trim());
                    } else {
                        e.putString("image1", "");
                    }
                    if (photoBtn2Link != null) {
                        e.putString("image2", "" + photoBtn2Link.toString().trim());
                    } else {
                        e.putString("image2", "");
                    }
                    if (photoBtn3Link != null) {
                        e.putString("image3", "" + photoBtn3Link.toString().trim());
                    } else {
                        e.putString("image3", "");
                    }
                    e.commit();

                    // The endpoint is the shared web service base URL plus the page name.
                    Globals globals = new Globals();
                    String url = globals.webservice_url + "post_wall_request.cfm";
                    // The callback hands the result back unchanged; onPostExecute ignores what it
                    // returns and does the closing or alerting itself.
                    SendHttpRequestTask t = new SendHttpRequestTask(new AsyncCallback() {
                        @Override
                        public String run(String result) {

                            return (result);
                        }
                    });

                    // This string is split on '&' and '=' in doInBackground before it is sent, so
                    // no value may carry a raw '&'. The title and locale go through Uri.encode,
                    // and phone and SocialID have '&' and spaces replaced by hand.
                    String qryparams = "UserID=" + preferences.getString("User_ID", "").trim()
                            + "&phone=" + preferences.getString("Phone", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim()
                            + "&SocialID=" + preferences.getString("GID", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim()
                            + "&text=" + Uri.encode(title.getText().toString().trim())
                            + "&video=" + video
                            + "&youtube=" + youtube
                            + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim())
                            + "&os=Android&network=CysaNix";

                    // The task reads params[0] as the URL and params[1] as the field string.
                    String[] params = {url, qryparams};

                    // Runs the upload off the UI thread; the screen stays open with a progress
                    // dialog until onPostExecute.
                    t.execute(params);

                } else {

                    showAlert("You must enter a title, caption or description!");

                }

            }


        });

        // Only this button opens the picker, and it always targets slot 1, the big preview.
        photoBtn1 = (ImageButton) findViewById(R.id.btn_camera);
        photoBtn1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPhoto1 = true;
                isPhoto2 = false;
                isPhoto3 = false;
                openImageIntent();

            }
        });


        btn_youtube = (ImageButton) findViewById(R.id.btn_youtube);
        btn_youtube.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The YouTube query screen gets the title typed so far and "PostTradeWall" as
                // PostBackService.
                startActivity(new Intent(getApplicationContext(), YoutubeVideoQuery.class).putExtra("Title", "" + title.getText().toString()).putExtra("PostBackService", "PostTradeWall"));
            }
        });


        // Hidden at start, so the listener above can only run if the button is shown again.
        btn_youtube.setVisibility(View.GONE);


        // A postback image URL is downloaded into the preview, and ImageDownloader also stores it
        // in b_photoBtn1, so the thumbnail is uploaded as userfile along with youtube "1" and the
        // video id.
        if (postback_image != null && !postback_image.equals(null)) {

            Log.i("REREEEE", " " + postback_title);
            Log.i("REREEEE", " " + postback_image);
            Log.i("REREEEE", " " + postback_youtube_link);
            Log.i("REREEEE", " " + postback_youtubeid);

            new ImageDownloader(showImageView).execute(postback_image.trim());
            youtube = "1";

            video = postback_youtubeid;

            // When the postback_title extra is missing, the concatenation puts the text "null" in
            // the title box.
            title.setText("" + postback_title);

        }


    }//onCreate bundle

    /**
     * Closes the activity. onPostExecute calls it only with a non-null result.
     */
    public void finishrequest(String data) {

        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v1.vibrate(500);
        finish();

    }

    /**
     * Shows a cancelable dialog whose single OK button dismisses it, then vibrates 100 ms, shorter
     * than the 500 ms used on submit and on success.
     */
    public void showAlert(String m) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("" + m);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v1.vibrate(100);
    }

    /**
     * Hides the soft keyboard
     *
     * @param view - View whose window the keyboard is attached to
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public boolean isValidEmail(String email) {

        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Opens dialog picker, so the user can select an image from the gallery or
     * take one with the camera. The result is returned in the method
     * <code>onActivityResult()</code>
     */
    private void openImageIntent() {


        // The name holds the date and time of day, for example 2014-03-02 14:05:09 gives
        // "i20140302140509.jpg".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = dateFormat.format(new Date());
        String fname = "i" + timeStamp + ".jpg";
        // Determine Uri of camera image to save.
        if (froyoOrNewer()) {
            // The public Pictures directory is used from version 2.2 on; older releases build the
            // same folder path by hand and create it with mkdirs.
            sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fname);
        } else {
            File root = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Pictures" + File.separator);
            root.mkdirs();
            sdImageMainDirectory = new File(root, fname);
        }

        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        // Saving the path lets onActivityResult rebuild the capture location when
        // sdImageMainDirectory is null, such as after the activity was recreated while the camera
        // app was open.
        preferences.edit().putString("sd_ImageMainDirectory", sdImageMainDirectory.getPath()).commit();

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("android.intent.extra.screenOrientation", 1);
        final PackageManager packageManager = getPackageManager();
        // Each camera app found gets its own explicit copy of the capture intent carrying
        // EXTRA_OUTPUT; with no camera app the list is empty and the chooser offers only gallery
        // sources.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intentcam = new Intent(captureIntent);
            intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentcam.setPackage(packageName);
            intentcam.putExtra("android.intent.extra.screenOrientation", 1);
            intentcam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intentcam);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        // The camera intents added as EXTRA_INITIAL_INTENTS appear next to the gallery sources in
        // one chooser, and either kind of result comes back to onActivityResult.
        startActivityForResult(chooserIntent, PICK_IMAGE);
    }

    /**
     * Single-use upload task: onPreExecute shows the dialog, doInBackground sends the request, and
     * onPostExecute dismisses the dialog and either closes the screen or shows an alert.
     */
    private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
        AsyncCallback callback;
        public String getvalue;

        public SendHttpRequestTask(AsyncCallback callback) {

            this.callback = callback;

        }

        /**
         * Built when the task is constructed, which happens in the submit click handler on the UI
         * thread.
         */
        public ProgressDialog Dialog = new ProgressDialog(PostTradeWall.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Processing..");
            // onPreExecute already runs on the UI thread, so runOnUiThread runs the show call at
            // once.
            PostTradeWall.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog.show();
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];


            try {

                Log.i("SSSSSSSSSSSSSSSSS", "Starting upload");
                // The connection is opened for multipart first, then form parts, then file parts,
                // then finishMultipart and getResponse, in that order.
                HttpClient client = new HttpClient(url);
                client.connectForMultipart();

                // PARSE PARAMS
                String[] posts = params[1].split("&");
                Log.i("THEEEEE Split:", " " + posts);
                Log.i("params:", " " + params[1]);

                // Splitting on '&' gives one "name=value" pair per field, for example
                // "UserID=7&video=&os=Android" gives three pairs.
                for (int i = 0, max = posts.length; i < max; i++) {

                    Log.i("posts[i]:", " " + posts[i]);

                    // The limit -1 keeps trailing empty strings, so "video=" splits to "video" and
                    // "" and kv[1] exists; without it the array would have one element and kv[1]
                    // would throw. Only kv[0] and kv[1] are read.
                    String[] kv = posts[i].split("=", -1);
                    // Empty values go out as they are; others are passed through Uri.decode, which
                    // reverses the %26, %20 and Uri.encode escapes so the server receives the
                    // original text.
                    if (TextUtils.isEmpty(kv[1])) {
                        client.addFormPart(kv[0], kv[1]);
                        Log.i("crazy", " " + kv[0] + ",");
                    } else {

                        client.addFormPart(kv[0], Uri.decode(kv[1]));
                        Log.i("crazy00", " " + kv[0] + "," + kv[1]);

                    }

                }


                // Each filled slot is compressed to JPEG at quality 100 in memory and attached
                // under its own field name; null slots add no part.
                if (b_photoBtn1 != null) {
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    b_photoBtn1.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                    client.addFilePart("userfile", "userfile.jpg", stream1.toByteArray());
                }

                if (b_photoBtn2 != null) {
                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    b_photoBtn2.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
                    client.addFilePart("userfile2", "userfile2.jpg", stream2.toByteArray());
                }

                if (b_photoBtn3 != null) {
                    ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
                    b_photoBtn3.compress(Bitmap.CompressFormat.JPEG, 100, stream3);
                    client.addFilePart("userfile3", "userfile3.jpg", stream3.toByteArray());
                }


                client.finishMultipart();
                String data = client.getResponse();


                Log.i("REREEEE", " " + data);
                // The trimmed body is the result, and an empty body still counts as success in
                // onPostExecute.
                return (data.trim() + "");

            } catch (Throwable t) {
                // Any failure here, from the connection to running out of memory while
                // compressing, is logged and becomes a null result, which onPostExecute reports
                // with an alert.
                t.printStackTrace();
            }

            return null;
        }

        /**
         * The dialog is dismissed before anything else; a null result keeps the screen open with
         * an alert, and any non-null result, even "", vibrates and closes it.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }
            callback.run(result);
            if (result == null) {
                showAlert("Your post could not be sent. Please try again.");
                return;
            }
            finishrequest(result);
            Log.i("logREEEREEREE post exe2:", result + "");

        }
    }//HTTP POST REQUEST

    /**
     * Tests the release string's prefix, so "2.2" or "4.4" gives true while "1.6", "2.0.1" and
     * "2.1" give false.
     */
    public static boolean froyoOrNewer() {


        return !(Build.VERSION.RELEASE.startsWith("1.")
                || Build.VERSION.RELEASE.startsWith("2.0")
                || Build.VERSION.RELEASE.startsWith("2.1"));


    }

    /**
     * Parses with the default locale's number format from index 0 and is true only if parsing
     * consumed the whole string. With a US locale "12.5" stops at 4 and is true, "12a" stops at 2
     * and is false, and "" is true because both length and index are 0.
     */
    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // The sample size comes from the shorter side's ratio, rounded. A 3264x2448 image with a
        // 640x640 request gives round(2448/640) = round(3.83) = 4, decoding to 816x612. A 700x300
        // image gives round(300/640) = 0, which BitmapFactory treats like 1.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes at the computed sample size; a path that cannot be decoded, such
        // as the text "null", returns null.
        return BitmapFactory.decodeFile(filepath, options);
    }

    /**
     * Resolves a picked image URI to a file path, with one branch per API level. On 19 and up a
     * document URI's id looks like "image:1234", and other URIs use their last path segment as the
     * id. The part after the colon is
     * looked up as an _ID in external images, and "" comes back when no row matches.
     */
    public String getPath(Uri uri) {
        String filePath;
        // Below API 11 the URI is queried directly for all columns, and with no cursor its own
        // path is used.
        if (Build.VERSION.SDK_INT < 11) // HONEYCOMB
        {
            // Das ist die alte Art, um den Real Path zu kriegen
            Log.i("BUILD", "SDK < API11");
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {
                filePath = uri.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = cursor.getString(idx);
                cursor.close();
            }

        }
        // Android 3.0
        else if (Build.VERSION.SDK_INT < 19) // KITKAT

        {
            // Für 3.0 bis 4.3
            Log.i("BUILD", "SDK >= 11 && SDK < 19");
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null, null, null);
            // loadInBackground is called directly, so the query runs on the calling thread.
            Cursor cursor = cursorLoader.loadInBackground();

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
                cursor.close();
            } else
                filePath = null;
        } else {
            // Android 4.4 (nochmlas was anderes)
            Log.i("BUILD", "(Android 4.4)");

            filePath = "";
            String wholeID = DocumentsContract.isDocumentUri(this, uri) ? DocumentsContract.getDocumentId(uri) : "";

            // Split at colon, use second item in the array, or else the URI's last path segment
            String[] idParts = wholeID.split(":");
            String id = idParts.length > 1 ? idParts[1] : uri.getLastPathSegment();

            String[] column = {MediaStore.Images.Media.DATA};

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            // When no row matches, filePath stays "".
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);

            }

            cursor.close();
        }
        return filePath;
    }

    /**
     * Broadcasts a media scanner request for selectedImageUri so a new photo shows up in the
     * gallery; onActivityResult sends the same broadcast itself.
     */
    public void galleryAddPic() {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(selectedImageUri);
        this.sendBroadcast(mediaScanIntent);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == Activity.RESULT_OK) {

            // Any request code of zero or more is accepted, PICK_IMAGE included.
            if (requestCode >= 0) {

                fileuploaded = true;
                final boolean isCamera;

                // Picking photo 1 clears any YouTube postback values, so the post is sent as a
                // plain image.
                if (isPhoto1) {

                    isPhoto1 = true;
                    isPhoto2 = false;
                    isPhoto3 = false;

                    youtube = "0";
                    video = "";

                }

                if (isPhoto2) {
                    isPhoto2 = true;
                    isPhoto1 = false;
                    isPhoto3 = false;
                }

                if (isPhoto3) {
                    isPhoto3 = true;
                    isPhoto1 = false;
                    isPhoto2 = false;
                }

                // A null result intent is taken as a camera capture, with the photo at
                // outputFileUri. An intent without an action is taken as a gallery pick when it
                // holds a URI.
                if (data == null) {

                    isCamera = true;

                } else {

                    if (data.getAction() == null) {
                        isCamera = data.getData() == null;

                    } else {
                        // With an action set, only ACTION_IMAGE_CAPTURE counts as a camera result.
                        isCamera = data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }

                }


                if (isCamera) {

                    isMyCamera = true;
                    // The camera wrote its photo to the file passed as EXTRA_OUTPUT.
                    selectedImageUri = outputFileUri;

                    if (sdImageMainDirectory == null) {

                        // When the field was reset, the path saved by openImageIntent replaces
                        // outputFileUri as the image location.
                        sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));

                        selectedImageUri = Uri.fromFile(sdImageMainDirectory);

                        if (isPhoto1) {
                        } else if (isPhoto2) {
                        } else if (isPhoto3) {
                        }
                    }


                    // The scan request makes the new capture visible to the gallery and other
                    // media apps.
                    if (selectedImageUri != null) {

                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(selectedImageUri);
                        this.sendBroadcast(mediaScanIntent);

                    }

                    String select = "" + selectedImageUri;

                    if (selectedImageUri != null) {

                        if (("" + selectedImageUri).toLowerCase().contains("mnt")) {

                            bitmap = null;
                            if (isPhoto1) {

                                // b_photoBtn1 holds the upload bitmap; the preview decodes again
                                // and extractThumbnail scales and centre-crops it to 640x640, so
                                // an 816x612 decode becomes 853x640 and then 640x640.
                                b_photoBtn1 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                                showImageView.setImageBitmap(null);
                                showImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640), 640, 640));

                            } else if (isPhoto2) {
                                photoBtn2.setImageBitmap(null);
                                photoBtn2.setImageBitmap(decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100, 100));
                                b_photoBtn2 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            } else if (isPhoto3) {
                                photoBtn3.setImageBitmap(null);
                                photoBtn3.setImageBitmap(decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100, 100));
                                b_photoBtn3 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }

                        } else {

                            String imgStrAgain = "" + selectedImageUri;

                            if (isPhoto1) {

                                b_photoBtn1 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                                showImageView.setImageBitmap(null);
                                showImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640), 640, 640));
                            } else if (isPhoto2) {

                                photoBtn2.setImageBitmap(null);
                                photoBtn2.setImageBitmap(decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100, 100));
                                b_photoBtn2 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);

                            } else if (isPhoto3) {
                                photoBtn3.setImageBitmap(null);
                                photoBtn3.setImageBitmap(decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100, 100));
                                b_photoBtn3 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }
                        }

                    }


                    // The stored link is the file path taken from the capture URI.
                    if (isPhoto1) {

                        photoBtn1Link = selectedImageUri.getPath();

                    }

                    if (isPhoto2) {
                        photoBtn2Link = selectedImageUri.getPath();
                    }

                    if (isPhoto3) {
                        photoBtn3Link = selectedImageUri.getPath();
                    }

                } else {

                    // Gallery was selected
                    isMyGallery = true;
                    // data is never null here, because a null intent was taken as a camera result
                    // above.
                    selectedImageUri = data == null ? null : data.getData();

                    if (selectedImageUri != null) {

                        if (isPhoto1) {
                            // getPath turns the content URI into a file path; a null path becomes
                            // the text "null", decodeFile cannot open it, and the slot stays null.
                            b_photoBtn1 = decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 640, 640);
                            showImageView.setImageBitmap(null);
                            showImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 640, 640), 640, 640));

                        } else if (isPhoto2) {
                            photoBtn2.setImageBitmap(decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 100, 100));
                            b_photoBtn2 = decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 640, 640);
                        } else if (isPhoto3) {
                            photoBtn3.setImageBitmap(decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 100, 100));
                            b_photoBtn3 = decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 640, 640);
                        }

                    }

                    if (isPhoto1 && selectedImageUri != null) {
                        photoBtn1Link = selectedImageUri.getPath();

                    }

                    if (isPhoto2 && selectedImageUri != null) {
                        photoBtn2Link = selectedImageUri.getPath();
                    }

                    if (isPhoto3 && selectedImageUri != null) {
                        photoBtn3Link = selectedImageUri.getPath();
                    }

                }

            }


        } else {

            // A cancelled or failed pick resets the slot being filled, clearing its link and
            // bitmap so nothing is uploaded for it, and restores the camera icon on photo 1. Photo
            // 1's block clears every flag, so the later blocks are skipped.
            sdImageMainDirectory = null;

            if (isPhoto1) {

                isPhoto1 = false;
                isPhoto2 = false;
                isPhoto3 = false;

                photoBtn1.setImageBitmap(null);
                showImageView.setImageBitmap(null);
                photoBtn1.setImageResource(R.drawable.ic_tab_camera_selected);
                photoBtn1Link = null;
                b_photoBtn1 = null;
            }

            if (isPhoto2) {
                isPhoto2 = false;
                isPhoto3 = false;

                photoBtn2.setImageBitmap(null);
                photoBtn3.setImageBitmap(null);
                photoBtn3.setVisibility(View.GONE);
                photoBtn2Link = null;
                b_photoBtn2 = null;
            }


            if (isPhoto3) {
                isPhoto3 = false;

                photoBtn3.setImageBitmap(null);
                photoBtn3Link = null;
                b_photoBtn3 = null;
            }

        }

    }

    /**
     * Fetches one image URL off the UI thread and, on completion, puts the bitmap into the given
     * view and into slot 1 for upload.
     */
    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public ImageDownloader(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            // A failed open or decode is logged and leaves mIcon11 null, so slot 1 and the view
            // are cleared.
            try {
                in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            } finally {
                // The stream is closed whether decoding worked or not, and an error while closing
                // is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // Storing the result here makes the downloaded thumbnail the userfile part of the
            // post.
            b_photoBtn1 = result;
            bmImage.setImageBitmap(result);
        }
    }

}
