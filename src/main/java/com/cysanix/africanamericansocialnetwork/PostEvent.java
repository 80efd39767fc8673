/*
 * An Android screen collects an event listing, checks it and posts it to a server, optionally with
 * one photo. onCreate fills the spinners, fetches the main categories over HTTP, prefills fields
 * from shared preferences and the phone's line number, and wires the click handlers. Spinner
 * choices land in string fields through onItemSelected. Picking a main category fetches its
 * subcategories into a multi-choice dialog, and the chosen names are shown as the category
 * button's text. The submit handler builds an encoded query and checks the required fields in
 * order. sendAddBusiness then starts postHTML, or postfileHTML when openImageIntent and
 * onActivityResult have attached an image, and getProcessReturn handles the server's reply.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnItemSelectedListener for all five spinners, so onItemSelected tells
 * them apart by the parent view's id.
 */
public class PostEvent extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Request code passed to startActivityForResult; onActivityResult does not compare against it
     * and only checks that requestCode is non-negative.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * completeresult is static and is overwritten by both upload tasks with the latest reply.
     * logindatafile names the shared preferences file that holds the login data, sound setting,
     * locale and saved image path.
     */
    public static String completeresult, logindatafile = "mySharedLoginDataFile";
    MyUtilities ultilities;
    Button upload, bsendaddbusiness, bsendnext1, bsendnext2, bsendnext3, bsendprevious1, bsendprevious2, bsendprevious3;
    Spinner spinnerstate, spinnercountry, spinnermaincategory, spinner, age, occurrence;

    ImageView imgView;
    ViewFlipper flip;

    TextView itxtmessage, iphotoattachment, lblDateAndTime;
    EditText businessName, businessAddress, city, zip, keywords, phone, email, description, inote;
    EditText website, price, venue, btnStartDate, btnStartTime, btnEndDate, btnEndTime;
    /**
     * The i-prefixed strings are a snapshot taken when the form is submitted. The exceptions are
     * istate, icountry, imaincategory, iage and ioccurrence, which the spinner callbacks write.
     */
    String icode, icallerid;
    String ibusinessName, ibusinessAddress, icity, izip, istate, icountry, iemail, iwebsite, idescription;
    String ikeywords, iphone, ivenue, iprice, imaincategory, iage, ioccurrence, ibtnStartDate, ibtnEndDate, ibtnStartTime, ibtnEndTime;
    String qryparams;
    SharedPreferences preferences;
    /**
     * Works as a flag: it is 0 until the main-category spinner reports its first selection, then
     * it is set to 1. This lets that automatic first callback skip opening the subcategory dialog.
     */
    int LastMainSpinnerSelectedPosition = 0;
    String[] countries, states;
    String myaccess, selPos, submitSpinner, submitNote;
    MediaPlayer bellbutton, openapp, rewardsound, savesound;
    Context context;
    /**
     * Set to true by any successful activity result. sendAddBusiness uses it to choose the
     * file-upload task, then resets it.
     */
    Boolean fileuploaded = false;
    /**
     * These flags record whether the attached image came from the gallery or from the camera.
     * sendAddBusiness reads isMyGallery to decide whether to resolve a content URI or to use
     * sdImageMainDirectory directly.
     */
    Boolean isMyGallery = false, isMyCamera = false;
    String galleryfilepath;
    Uri selectedImageUri;

    String UserID;

    public Button selectCategoryButton;
    /* Set default categories here */
    public CharSequence[] categories = {};
    String PUserID;
    /**
     * Rebuilt from the category button's text each time the dialog opens, and then edited live as
     * items are checked or unchecked.
     */
    public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();
    DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
    /**
     * Formats in 12-hour clock with a marker, so 14:05 is shown as 02:05 PM, even though the time
     * pickers open in 24-hour mode.
     */
    SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a");
    SimpleDateFormat dateformater = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * One calendar is shared by all four pickers. After a start date is picked, the end-date
     * dialog opens on that same date, and both time pickers edit the same hour and minute.
     */
    Calendar myCalendar = Calendar.getInstance();

    // the home button closes this screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // The home icon is enabled as an Up button in onCreate, so tapping it ends this screen
            // instead of navigating up to a parent activity.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the whole form. The main categories are fetched here, before the spinner adapters are
     * created, because the adapter needs the resulting array and ckeys must line up with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addevents);
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setIcon(R.drawable.icon_72);
        this.getActionBar().setTitle("Events"); //sets the title
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

        getIntent();
        context = PostEvent.this;

        ultilities = new MyUtilities();

        // setSelection below uses length - 1, so both arrays must be non-empty.
        states = ultilities.getStates();
        countries = ultilities.getCountries();
        new MyUtilities().checkUserAccess(PostEvent.this);

        // Also fills ckeys as a side effect. Index i of ckeys holds the server id for
        // maincategories[i], and onItemSelected relies on that match.
        maincategories = getMainCategories();

        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The line number prefills the phone field and is sent again as callerid in every
        // submission.
        mPhoneNumber = tMgr.getLine1Number();

        savesound = MediaPlayer.create(PostEvent.this, R.raw.blubup);
        bellbutton = MediaPlayer.create(PostEvent.this, R.raw.bellbutton);
        rewardsound = MediaPlayer.create(PostEvent.this, R.raw.rewardsound);
        preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
        UserID = preferences.getString("User_ID", "");
        PUserID = preferences.getString("PUser_ID", "");

        itxtmessage = (TextView) findViewById(R.id.tMessage);
        iphotoattachment = (TextView) findViewById(R.id.photoattachment);

        businessName = (EditText) findViewById(R.id.businessName);
        businessAddress = (EditText) findViewById(R.id.businessAddress);
        city = (EditText) findViewById(R.id.city);
        zip = (EditText) findViewById(R.id.zip);
        description = (EditText) findViewById(R.id.description);
        keywords = (EditText) findViewById(R.id.keywords);
        phone = (EditText) findViewById(R.id.phone);
        phone.setText(mPhoneNumber);
        email = (EditText) findViewById(R.id.email);
        website = (EditText) findViewById(R.id.website);
        // Stored values prefill the form. The website field is written back to preferences only
        // after a submission passes every check.
        city.setText(preferences.getString("city", ""));
        zip.setText(preferences.getString("zip", ""));
        email.setText(preferences.getString("login", ""));
        website.setText(preferences.getString("website", ""));

        ArrayAdapter<String> adapterstate = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
        adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
        adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adaptermaincategories =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maincategories);
        adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        age = (Spinner) findViewById(R.id.spinnerage);
        occurrence = (Spinner) findViewById(R.id.spinnerOccurrence);

        spinnerstate = (Spinner) findViewById(R.id.spinnerstate);
        spinnerstate.setAdapter(adapterstate);
        // Preselects the last entry of each list. On submit, the state and country checks reject
        // an empty value or the exact placeholder text, compared without regard to case.
        spinnerstate.setSelection(states.length - 1);

        spinnercountry = (Spinner) findViewById(R.id.spinnercountry);
        spinnercountry.setAdapter(adaptercountry);
        spinnercountry.setSelection(countries.length - 1);

        spinnermaincategory = (Spinner) findViewById(R.id.select_main_category);
        // Setting the adapter makes the spinner report an initial selection at position 0.
        // LastMainSpinnerSelectedPosition absorbs that first callback.
        spinnermaincategory.setAdapter(adaptermaincategories);

        // istate, icountry, imaincategory, iage and ioccurrence are assigned only by these
        // callbacks, and the submit handler reads all five.
        spinnerstate.setOnItemSelectedListener(this);
        spinnercountry.setOnItemSelectedListener(this);
        spinnermaincategory.setOnItemSelectedListener(this);
        age.setOnItemSelectedListener(this);
        occurrence.setOnItemSelectedListener(this);

        bsendaddbusiness = (Button) findViewById(R.id.bsendaddbusiness);

        price = (EditText) findViewById(R.id.price);
        venue = (EditText) findViewById(R.id.venue);

        btnStartDate = (EditText) findViewById(R.id.btnStartDate);
        btnEndDate = (EditText) findViewById(R.id.btnEndDate);

        btnStartTime = (EditText) findViewById(R.id.btnStartTime);
        btnEndTime = (EditText) findViewById(R.id.btnEndTime);

        // All four fields start at the moment the screen was created, in MM/dd/yyyy and hh:mm a
        // form.
        btnStartDate.setText(dateformater.format(myCalendar.getTime()));
        btnEndDate.setText(dateformater.format(myCalendar.getTime()));

        btnStartTime.setText(timeformater.format(myCalendar.getTime()));
        btnEndTime.setText(timeformater.format(myCalendar.getTime()));

        imgView = (ImageView) findViewById(R.id.ImageView);
        upload = (Button) findViewById(R.id.uploadButton);
        // Opens one chooser that offers gallery apps and every camera app found.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
            }
        });

        selectCategoryButton = (Button) findViewById(R.id.select_category);
        selectCategoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.select_category:
                        showSelectCategoryDialog(categories);
                        break;
                }
            }
        });

        // Trims each field into its snapshot string. The query is built before any check runs,
        // then the checks are tried in a fixed order. Only the first failure is reported: its
        // message is shown, the bell plays where coded, and that field gets focus. For example, if
        // both name and city are empty, only the name message appears.
        bsendaddbusiness.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ibusinessName = businessName.getText().toString().trim();
                ibusinessAddress = businessAddress.getText().toString().trim();
                icity = city.getText().toString().trim();
                izip = zip.getText().toString().trim();
                idescription = description.getText().toString().trim();
                ikeywords = keywords.getText().toString().trim();

                iphone = phone.getText().toString().trim();
                iemail = email.getText().toString().trim();
                iwebsite = website.getText().toString().trim();
                iprice = price.getText().toString().trim();
                ivenue = venue.getText().toString().trim();

                ibtnStartDate = btnStartDate.getText().toString().trim();
                ibtnEndDate = btnEndDate.getText().toString().trim();
                ibtnStartTime = btnStartTime.getText().toString().trim();
                ibtnEndTime = btnEndTime.getText().toString().trim();

                // Each value is URI-encoded. An empty website is sent as the literal word null.
                // The category value is the button label: choosing Music and Art gives "Music,
                // Art, ", which trims to "Music, Art,", so a trailing comma is sent.
                qryparams =
                        "Name=" + Uri.encode(ibusinessName.trim()) + "&Address="
                                + Uri.encode(ibusinessAddress.trim()) + "&city="
                                + Uri.encode(icity.trim()) + "&zip=" + Uri.encode(izip.trim()) + "&state=" + Uri.encode(istate) + "&country="
                                + Uri.encode(icountry) + "&maincategory=" + Uri.encode(imaincategory.trim()) + "&category="
                                + Uri.encode(selectCategoryButton.getText().toString().trim()) + "&description="
                                + Uri.encode(idescription.trim()) + "&keywords="
                                + Uri.encode(ikeywords.trim()) + "&phone=" + Uri.encode(iphone.trim()) + "&email=" + Uri.encode(iemail.trim())
                                + "&website=" + (iwebsite.trim().equals("") ? "null" : Uri.encode(iwebsite.trim())) + "&price=" + Uri.encode(iprice.trim()) + "&venue="
                                + Uri.encode(ivenue.trim()) + "&age=" + Uri.encode(iage) + "&occurrence=" + Uri.encode(ioccurrence)
                                + "&StartDate=" + Uri.encode(ibtnStartDate) + "&EndDate=" + Uri.encode(ibtnEndDate) + "&StartTime=" + Uri.encode(ibtnStartTime)
                                + "&EndTime=" + Uri.encode(ibtnEndTime) + "&locale="
                                + Uri.encode(preferences.getString("locale", "us").trim()) + "&callerid=" + Uri.encode(mPhoneNumber) + "&User_ID="
                                + Uri.encode(UserID);

                if (ibusinessName.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter the event name!");
                    businessName.requestFocus();
                } else if (ibusinessAddress.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter the address!");
                    businessAddress.requestFocus();
                } else if (icity.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter a city!");
                    city.requestFocus();
                } else if (izip.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter a zip!");
                    zip.requestFocus();
                } else if (istate.equals("") || istate.equalsIgnoreCase("--- Select State ---")) {
                    bellbutton.start();
                    itxtmessage.setText("You must select a state!");
                } else if (icountry.equals("") || icountry.equalsIgnoreCase("--- Select Country ---")) {
                    bellbutton.start();
                    itxtmessage.setText("You must select a country!");
                } else if (selectCategoryButton.getText().toString().trim().equals("-- Select Sub Category --")) {
                    itxtmessage.setText("You must select one or more categories!");
                } else if (idescription.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter a description!");
                    description.requestFocus();
                } else if (ikeywords.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter your search keywords!");
                    keywords.requestFocus();
                } else if (iphone.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter your contact phone!");
                    phone.requestFocus();
                } else if (iemail.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter your contact email!");
                    email.requestFocus();
                } else if (iprice.equals("") || !(new MyUtilities().validateFloat(iprice))) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter valid price. Enter 0.00 if free!");
                    price.requestFocus();
                } else if (ivenue.equals("")) {
                    bellbutton.start();
                    itxtmessage.setText("You must enter a venue!");
                    venue.requestFocus();
                } else {
                    // Reached only when every check passes. The website is remembered for next
                    // time before the request is sent.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("website", "" + iwebsite);
                    editor.commit();
                    sendAddBusiness(qryparams);
                }

            }
        });

        // Opens a picker seeded from the shared calendar and records which field was tapped. The
        // dialog's callback runs after this method returns, so dfieldclicked is already set when
        // updateLabel reads it.
        btnStartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(v.getContext(), dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

                dfieldclicked = "btnStartDate";
            }
        });

        btnEndDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(v.getContext(), dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                dfieldclicked = "btnEndDate";
            }
        });

        btnStartTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last argument opens the picker in 24-hour mode, while the field is filled
                // using the 12-hour timeformater.
                new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                        true).show();
                dfieldclicked = "btnStartTime";
            }
        });

        btnEndTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                        true).show();
                dfieldclicked = "btnEndTime";
            }
        });
    }

    /**
     * Writes the picked date into the shared calendar and keeps its hour and minute, then lets
     * updateLabel refresh only the field that was tapped.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    /**
     * Writes hour and minute into the shared calendar and keeps its date, so a later date pick
     * starts from the updated calendar.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendar.set(Calendar.MINUTE, minute);

            updateLabel();
        }
    };

    /**
     * Holds the name of the last date or time field tapped. It is null until then, but the
     * listeners that call updateLabel only fire from dialogs opened by those clicks.
     */
    String dfieldclicked;

    /**
     * Exactly one branch matches, because dfieldclicked holds a single field name. Date fields get
     * the date formatter and time fields get the time formatter.
     */
    private void updateLabel() {

        if (dfieldclicked.equals("btnStartDate")) {
            btnStartDate.setText(dateformater.format(myCalendar.getTime()));
        }

        if (dfieldclicked.equals("btnEndDate")) {
            btnEndDate.setText(dateformater.format(myCalendar.getTime()));
        }

        if (dfieldclicked.equals("btnStartTime")) {
            btnStartTime.setText(timeformater.format(myCalendar.getTime()));
        }

        if (dfieldclicked.equals("btnEndTime")) {
            btnEndTime.setText(timeformater.format(myCalendar.getTime()));
        }

    }

    Bitmap bitmap;
    public String sd_ImageMainDirectory;
    File sdImageMainDirectory;

    String mPhoneNumber;

    /**
     * The server's reply is treated as the new event's id when it parses fully as a number, for
     * example "123". In that case EventManage opens on that id and this screen finishes. Any other
     * text, such as an error message, is shown with "Process failed!". A null reply, which means
     * the task caught an exception, shows only the failure text.
     */
    public void getProcessReturn(String CVID) {
        if (CVID != null) {
            if (isNumeric(CVID.trim())) {
                itxtmessage.setText("Process complete!");
                ultilities.showDialog(PostEvent.this, "MESSAGE", "Process complete!");

                Intent i = new Intent(PostEvent.this, EventManage.class);
                i.putExtra("tabname", "Events");
                i.putExtra("id", CVID.trim().toString());
                startActivity(i);
                finish();

            } else {
                itxtmessage.setText(CVID + ". Process failed!");

            }
        } else {
            itxtmessage.setText("Process failed!");
        }
    }

    /**
     * The file that camera apps are asked to write to. It is read back in onActivityResult when
     * the result comes from a camera.
     */
    private Uri outputFileUri;

    /**
     * The photo file name is "i" plus the current HHmmss time plus ".jpg"; at 14:05:09 this gives
     * i140509.jpg. Two photos taken in the same second get the same name. The gallery GET_CONTENT
     * intent is wrapped in a chooser, and one capture intent per camera activity is added as extra
     * initial choices.
     */
    private void openImageIntent() {

        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        final String fname = "i" + timeStamp + ".jpg";

        /************** Camera Intents ****************/

        if (froyoOrNewer()) { // use android API
            // On releases that pass froyoOrNewer, the public Pictures directory API is used.
            // Otherwise a Pictures folder is created under the external storage root.
            sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fname);
        } else {
            File root =
                    new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator);
            root.mkdirs();
            sdImageMainDirectory = new File(root, fname);
        }
        // Set before the chooser starts, so that a camera result can find the file again through
        // outputFileUri or sdImageMainDirectory.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

        // Camera Gets its own set of apps
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every activity that handles image capture gets its own copy of the intent. Each copy is
        // pinned to that app by component and package and carries the output URI.
        final List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
        Intent intentcam;
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            intentcam = new Intent(captureIntent);
            intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentcam.setPackage(packageName);
            intentcam.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            intentcam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intentcam);
        }

        /*************** Filesystem Intents ************/

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
        /************************************************************/

        startActivityForResult(chooserIntent, PICK_IMAGE);
    }

    /**
     * A cancelled or failed result clears sdImageMainDirectory. On success, the code first decides
     * whether the image came from the camera or the gallery, then shows a preview and marks an
     * image as attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdImageMainDirectory = sdImageMainDirectory;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode >= 0) {
                fileuploaded = true;
                // Camera detection: no data intent means camera. A data intent with no action
                // counts as camera only when it carries no data URI. Otherwise the action must
                // equal ACTION_IMAGE_CAPTURE.
                final boolean isCamera;
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = data.getData() == null;
                    } else {
                        isCamera = (action.equals(MediaStore.ACTION_IMAGE_CAPTURE));
                    }
                }

                if (isCamera) {
                    isMyCamera = true;
                    selectedImageUri = outputFileUri;
                    // onActivityResult runs before onResume. If the activity was recreated while
                    // the camera app ran, this field is still null, so the path saved by onPause
                    // is read back from preferences.
                    if (sdImageMainDirectory == null) {
                        sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
                        selectedImageUri = Uri.fromFile(sdImageMainDirectory);
                        imgView.setImageURI(Uri.parse(sdImageMainDirectory + ""));
                    }

                    // Broadcasts a media scan so that the new photo file is indexed and shows up
                    // in gallery apps.
                    if (selectedImageUri != null) {
                        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(selectedImageUri);
                        this.sendBroadcast(mediaScanIntent);
                    }
                    String selectedastring = selectedImageUri + "";
                    if (selectedImageUri != null) {
                        if ((selectedImageUri + "").toLowerCase().contains("mnt")) {
                            bitmap = null;
                            imgView.setImageBitmap(null);
                            iphotoattachment.setText("Photo has been attached!");
                            imgView.setImageBitmap(
                                    decodeSampledBitmapFromUri(selectedImageUri.getPath() + "", 100, 100));

                        } else {
                            String path = selectedImageUri + "";
                            path = path.replace("file://", "");
                            imgView.setImageURI(Uri.parse(path));
                        }
                    }

                } else {
                    // A gallery pick returns a content URI. getPath turns it into a file path for
                    // the downsampled preview, and sendAddBusiness resolves it the same way when
                    // uploading.
                    isMyGallery = true;
                    selectedImageUri = data == null ? null : data.getData();
                    if (selectedImageUri != null) {
                        imgView.setImageBitmap(
                                decodeSampledBitmapFromUri(getPath(selectedImageUri) + "", 100, 100));
                    }
                }
            }
        } else {
            sdImageMainDirectory = null;
        }

    }

    /**
     * Resolves a content URI to a file path using one of three strategies chosen by API level.
     * Below 11 it queries the resolver directly and falls back to the URI's own path when no
     * cursor comes back. From 11 to 18 it runs a CursorLoader synchronously on the calling thread
     * and returns null without a cursor. From 19 on it delegates to MyUtilities.getPath.
     */
    public String getPath(Uri uri) {
        String selectedImagePath;
        // pick the lookup method by API level
        if (Build.VERSION.SDK_INT < 11) {
            Log.i("BUILD", "SDK < API11");
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                selectedImagePath = uri.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(ImageColumns.DATA);
                selectedImagePath = cursor.getString(idx);
                cursor.close();
            }
        } else if (Build.VERSION.SDK_INT < 19) {
            Log.i("BUILD", "SDK >= 11 && SDK < 19");
            // Below API19
            String[] proj = { MediaStore.Images.Media.DATA };
            CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                selectedImagePath = cursor.getString(column_index);
                cursor.close();
            } else {
                selectedImagePath = null;
            }
        } else {
            Log.i("BUILD", "(Android 4.4)");
            selectedImagePath = new MyUtilities().getPath(getApplicationContext(), uri);
        }
        return selectedImagePath;
    }

    /**
     * Upload task used when an image is attached. params[0] is the image file path, params[1] the
     * URL and params[2] the encoded query. Any exception in the background step becomes a null
     * result, which getProcessReturn reports as a failure.
     */
    public class postfileHTML extends AsyncTask<String, Integer, String> {
        /**
         * Created together with the task on the UI thread, using the activity as its context.
         */
        public ProgressDialog Dialog = new ProgressDialog(context);
        public String getvalue;

        AsyncCallback callback;

        public postfileHTML(AsyncCallback callback) {
            this.callback = callback;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Dialog.setMessage("Processing..");
            // onPreExecute already runs on the UI thread, so runOnUiThread runs this immediately
            // instead of posting it.
            runOnUiThread(new Runnable() {
                public void run() {
                    Dialog.show();
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            String results;
            try {
                results =
                        ultilities.do_file_http_postdata(new File(params[0]), params[1], params[2]);
                // The result is stored in the shared static field from the background thread, and
                // onPostExecute stores it again.
                completeresult = results;

            } catch (Exception e) {
                e.printStackTrace();
                results = null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The callback runs first. Both callbacks passed by sendAddBusiness return the result
            // unchanged, and the return value is ignored here.
            this.callback.run(result);
            Dialog.dismiss();
            getProcessReturn(result);
            completeresult = result;
        }

    }

    /**
     * Text-only counterpart of postfileHTML, used when no image is attached. params[0] is the URL
     * and params[1] the encoded query.
     */
    public class postHTML extends AsyncTask<String, Integer, String> {
        public ProgressDialog Dialog = new ProgressDialog(context);
        public String getvalue;

        public postHTML() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Dialog.setMessage("Processing..");
            runOnUiThread(new Runnable() {
                public void run() {
                    Dialog.show();
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            String results;
            try {
                results = ultilities.do_http_postdata(params[0], params[1]);
                completeresult = results;

            } catch (Exception e) {
                e.printStackTrace();
                results = null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            getProcessReturn(result);
            completeresult = result;
        }

    }

    /**
     * Sends the same media-scan broadcast that onActivityResult sends inline for camera photos,
     * using the current selectedImageUri.
     */
    public void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(selectedImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Stores the chosen item's text for the matching spinner. For the main category it also
     * fetches that category's subcategories by ckeys[pos], replaces the categories field, and
     * opens the dialog for every selection after the first. The message line is cleared after any
     * spinner change.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            case R.id.spinnerage:
                iage = parent.getItemAtPosition(pos).toString();

                break;

            case R.id.spinnerOccurrence:
                ioccurrence = parent.getItemAtPosition(pos).toString();
                break;

            case R.id.spinnerstate:
                istate = parent.getItemAtPosition(pos).toString();
                break;
            case R.id.spinnercountry:
                icountry = parent.getItemAtPosition(pos).toString();
                break;
            case R.id.select_main_category:
            {
                imaincategory = parent.getItemAtPosition(pos).toString();
                // getSubCategories returns null on any failure, and showSelectCategoryDialog
                // returns early on null, so a failed fetch opens no dialog.
                CharSequence[] s = categories = getSubCategories(ckeys[pos]);
                // the first selection comes from the initial layout, not from the user
                if (LastMainSpinnerSelectedPosition == 0) {
                    LastMainSpinnerSelectedPosition = 1;
                } else {
                    showSelectCategoryDialog(s);
                }
            }
            break;

        }

        itxtmessage.setText("");

    }

    /**
     * Clears the image preview and selectedImageUri when any of the spinners loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        selectedImageUri = null;
        imgView.setImageURI(null);
    }

    /**
     * Vibrates for 500 ms and starts one of the two tasks. The returned message only reflects
     * failures to start a task, because the reply arrives later through getProcessReturn; the
     * click handler ignores the return value. After a task starts, the preview and image flags are
     * reset; the task has already received its path strings.
     */
    private String sendAddBusiness(String params) {
        String message = "Events data Sent!";
        String urlstring = "https://www.appserver.example/cfc/android_events.cfm";
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

        itxtmessage.setText("Sending data... ");

        Log.i("sendAddBusiness Error", "params: " + params);
        if (!fileuploaded) {
            postHTML taskp1;
            taskp1 = new postHTML();

            try {

                taskp1.execute(urlstring, params);

            } catch (Exception e) {
                message = e.getMessage();
                e.printStackTrace();
            }
        } else {
            postfileHTML taskp2;
            try {
                if (isMyGallery) {
                    taskp2 = new postfileHTML(new AsyncCallback() {
                        public String run(String result) {
                            return result;
                        }
                    });

                    // Gallery images are resolved from their content URI to a file path at send
                    // time.
                    taskp2.execute(getPath(selectedImageUri), urlstring, params);

                } else {
                    taskp2 =
                            new postfileHTML(new AsyncCallback() {
                                public String run(String result) {
                                    return result;
                                }
                            });
                    // Camera images are sent from the stored file, converted to its path text.
                    taskp2.execute("" + sdImageMainDirectory, urlstring, params);

                }
            } catch (ParseException pe) {
                message = pe.getMessage();
                Log.i("sendAddBusiness Error", "Eror isMyGallery");
            } catch (Exception ep) {
                message = ep.getMessage();
                Log.i("sendAddBusiness Error", "Eror isMyGallery 3" + ep.getMessage());
                itxtmessage.setText("Process failed!");
                // Returns before the reset below, so the preview and image flags stay as they were
                // for a retry.
                return message;

            }
        }

        imgView.setImageURI(null);
        iphotoattachment.setText("");
        imgView.setImageBitmap(null);

        fileuploaded = false;
        isMyCamera = false;
        isMyGallery = false;

        return message;

    }

    /**
     * Parallel arrays filled by getMainCategories: ckeys[i] is the server id of maincategories[i].
     */
    public String[] maincategories;
    public Integer[] ckeys;

    /*
     * Called from the category dialog whenever an item is checked or unchecked; shows the selected categories on the
     * category button.
     */
    protected void onChangeSelectedCategories() {

        StringBuilder stringBuilder = new StringBuilder();
        for (CharSequence cat : selectedCategories) {
            stringBuilder.append(cat + ", ");
        }

        if (stringBuilder.toString().trim().equals("")) {
            selectCategoryButton.setText("-- Select Sub Category --");
        } else {
            selectCategoryButton.setText(stringBuilder.toString());
        }
    }

    /**
     * Rebuilds the selection from the button label and keeps only the names present in the given
     * list. Example: label "Music, Art, " with the list {Art, Food} leaves only Art selected, and
     * the label is rewritten to "Art, ". Changing the main category therefore drops subcategories
     * that do not belong to it. The contains check stops duplicates.
     */
    protected void showSelectCategoryDialog(CharSequence[] categories) {
        if (categories == null) {
            return;
        }
        boolean[] checkedCategories = new boolean[categories.length];
        int count = categories.length;
        selectedCategories.clear();
        for (String current : selectCategoryButton.getText().toString().split(",")) {
            for (CharSequence cat : categories) {
                if (cat.toString().equals(current.trim()) && !selectedCategories.contains(cat)) {
                    selectedCategories.add(cat);
                }
            }
        }
        onChangeSelectedCategories();

        for (int i = 0; i < count; i++)
            checkedCategories[i] = selectedCategories.contains(categories[i]);
        // Changes are applied as each box is toggled, so the label is already current when the
        // dialog closes. The SELECT button only dismisses the dialog.
        DialogInterface.OnMultiChoiceClickListener categoryDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked)
                    selectedCategories.add(categories[which]);
                else
                    selectedCategories.remove(categories[which]);
                onChangeSelectedCategories(); // update the category button label
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Categories");
        builder.setMultiChoiceItems(categories, checkedCategories, categoryDialogListener);
        builder.setPositiveButton("SELECT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Reads the stream line by line and joins the lines without separators. The stream is closed
     * in the finally block. An IOException is printed, and whatever text was read so far is
     * returned.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Decides by the release string. Releases starting with "1.", "2.0" or "2.1" give false; "2.2"
     * and later give true.
     */
    public static boolean froyoOrNewer() {
        // Checks the version release
        return !(Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2.0") || Build.VERSION.RELEASE
                .startsWith("2.1"));
    }

    public static int getAPILevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Parses with the default locale's NumberFormat and counts the string as numeric only if it is
     * non-empty and the parser consumed every character. "123" passes. "12a" fails because parsing
     * stops at index 2. In a locale with comma grouping, "1,234" passes.
     */
    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() > 0 && str.length() == pos.getIndex();
    }

    /**
     * Scales by the shorter side's ratio to the requested size, or returns 1 when the image
     * already fits. A 4000x3000 image with a 100x100 request gives round(3000/100) = 30.
     * BitmapFactory itself rounds this down to a power of two when decoding.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth and
     * outHeight. The second pass decodes using the computed sample size. If the file cannot be
     * decoded, the result is null.
     */
    public static Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth, int reqHeight) {
        Bitmap bm = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(filepath, options);
        return bm;
    }

    // Start this activity
    @Override
    protected void onStart() {
        // A fresh player is created on every start and released in onStop, so each create has a
        // matching release. It plays only when the "sounds" preference equals "true".
        openapp = MediaPlayer.create(PostEvent.this, R.raw.openapp);
        if (preferences.getString("sounds", "").equals("true")) {
            openapp.start();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        openapp.release();
        openapp = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // These three players are created once in onCreate, so they are released once here and not
        // in onStop.
        if (savesound != null) savesound.release();
        if (bellbutton != null) bellbutton.release();
        if (rewardsound != null) rewardsound.release();
        super.onDestroy();
    }

    // When u leave this activity
    @Override
    protected void onPause() {
        // Saves the camera target path so that a recreated activity can find the photo in
        // onActivityResult. A null field is written as the text "null".
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sd_ImageMainDirectory", "" + sdImageMainDirectory);
        editor.commit();

        super.onPause();

    }

    @Override
    protected void onResume() {
        // Runs after onActivityResult, so it replaces whatever that method set with the saved
        // path.
        sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
        super.onResume();
    }

    /**
     * Expects a reply with COLUMNS, a list of column names, and DATA, a list of rows. Column names
     * are mapped to their positions. Each row's id is read from position 0 and its name from the
     * NAME column; for example, columns ["ID","NAME"] and row [5,"Concerts"] give ckeys 5 and name
     * "Concerts". Any exception yields an empty array, and ckeys may then be unset or partly
     * filled.
     */
    private String[] getMainCategories() {

        JSONArray json_dataArray;
        JSONArray json_columnArray;
        String[] names = null;
        try {
            String params = "wsdl&method=getEventsCategories";
            String urlstring = "http://www.appserver.example:80/cfc/android.cfc";
            JSONObject json = ultilities.getJsonHttpDataWithTask(urlstring, params);
            json_dataArray = (JSONArray) json.get("DATA");
            json_columnArray = (JSONArray) json.get("COLUMNS");

            HashMap<String, String> columns = new HashMap<String, String>();
            for (int i = 0; i < json_columnArray.length(); i++) {
                String value = i + "";
                String name = json_columnArray.getString(i) + "";
                columns.put(name, value);
            }

            Log.i("Return Categories", json_dataArray + "");
            names = new String[json_dataArray.length()];
            ckeys = new Integer[json_dataArray.length()];

            for (int i = 0; i < json_dataArray.length(); i++) {
                String CID = json_dataArray.getJSONArray(i).getString(0);
                String CName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
                ckeys[i] = Integer.parseInt(CID);
                names[i] = CName + "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            names = new String[0];
        }

        return names;
    }

    /**
     * Reads the same COLUMNS and DATA shape as getMainCategories, but keeps only the NAME values.
     * It returns null on any exception, and showSelectCategoryDialog ignores a null list.
     */
    private CharSequence[] getSubCategories(int cid) {
        String params = "wsdl&method=getEventsSubCategories&CategoryID=" + cid;
        String[] names = null;
        try {
            String urlstring = "http://www.appserver.example:80/cfc/android.cfc";
            JSONObject json = ultilities.getJsonHttpDataWithTask(urlstring, params);
            JSONArray json_dataArray = (JSONArray) json.get("DATA");
            JSONArray json_columnArray = (JSONArray) json.get("COLUMNS");

            HashMap<String, String> columns = new HashMap<String, String>();
            for (int i = 0; i < json_columnArray.length(); i++) {
                String value = i + "";
                String name = json_columnArray.getString(i) + "";
                columns.put(name, value);
            }

            Log.i("Return Categories", json_dataArray + "");
            names = new String[json_dataArray.length()];
            for (int i = 0; i < json_dataArray.length(); i++) {
                // The id at position 0 is read and discarded; only the names are kept.
                json_dataArray.getJSONArray(i).getString(0);
                String CSName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
                names[i] = CSName + "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            names = null;
        }

        return names;
    }

}
