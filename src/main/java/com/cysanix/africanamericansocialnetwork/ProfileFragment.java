/*
 * Shows the signed-in user's profile as an editable form and sends changes back to the web
 * service. onCreateView reads User_ID from the login preferences, fetches the profile through
 * getListingDetailsData, copies the first returned row into the text fields and spinners, and only
 * then wires the spinner, birthday and submit listeners. Spinner choices land in icountry,
 * iGender, iInterest, iRelationship and iEntrepreneur through onItemSelected, and the submit
 * handler reads those fields together with the text boxes. The birthday box is filled either from
 * the server date or from a DatePickerDialog that writes through the shared myCalendar and
 * updateLabel.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the item listener for all five spinners, so one onItemSelected routes every
 * selection by view id.
 */
public class ProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener{

	Spinner spinner, spinnercountry;
	Spinner Gender, Interest, Relationship, Entrepreneur;
	/**
	 * Hold the text of the last selected spinner item; each stays null until onItemSelected fires
	 * for its spinner, and the submit handler prefixes them with "", so an unset one goes out as
	 * the text null.
	 */
	String iGender, iInterest, iRelationship, iEntrepreneur;	
	Button btnSubmit;
	String [] countries;
	String [] states;
	/**
	 * Read from preferences with "0" as the default when no login is stored; UserID keys both the
	 * profile fetch and the update request.
	 */
	String UserID, PUserID;
	EditText companyname, firstname, lastname, email, phone, city, zipcode, BirthDay;
	Button settingsButton, appointmentsButton, infoButton, myprofileButton, homeButton, securityButton, mylocationButton, myrequestButton, howitworksButton;
	String ifirstname, ilastname, icity, izipcode, icountry, iemail, iBirthDay;
	/**
	 * dfieldclicked names the field a picker should write; updateLabel calls equals on it, so it
	 * must be set before either picker listener runs.
	 */
	String selPos, barTitle, alerttext, submitSpinner, submitNote, mPhoneNumber, dfieldclicked;
	public String sd_ImageMainDirectory;
	TextView itxtmessage;
	MyUtilities ultilities;
	SharedPreferences preferences;
	String myaccess;	
	DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
	SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a"); 
	/**
	 * Display and submit format for the birthday; both the server date and picked dates are
	 * rendered through it, giving text such as 03/07/1985.
	 */
	SimpleDateFormat dateformater = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	/**
	 * Matches the birthday text the profile service returns. This parser uses Locale.US to read
	 * its English month names.
	 */
	SimpleDateFormat dateparser = new SimpleDateFormat("MMM, dd yyyy H:mm:ss", Locale.US);
	public static String completeresult;
	/**
	 * Rows from getListingDetailsData; stays null when offline, not logged in, or when the JSON
	 * fails to parse, and then the form is left unfilled and the submit button gets no listener.
	 */
	List<Map> idata;
	/**
	 * Name of the private SharedPreferences file holding User_ID, PUser_ID and GPhoto.
	 */
	public static String logindatafile = "mySharedLoginDataFile";	
    /**
     * Starts at the current date and time and is not seeded from the loaded birthday, so the
     * picker first opens on today; each pick updates it, and later opens resume from that date.
     */
    Calendar myCalendar = Calendar.getInstance();
    
    /**
     * Runs when the user confirms the date picker: writes year, 0-based month and day into
     * myCalendar, then updateLabel renders it. For example, picking 1990, month 0, day 5 shows
     * 01/05/1990.
     */
    DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
	     
		}
    };
    
    /**
     * Sets only hour and minute in the same myCalendar, so it combines with a date set through d;
     * updateLabel still shows just the date part.
     */
    TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			myCalendar.set(Calendar.MINUTE, minute);	
			updateLabel();
           
		}
	};     

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {			

		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);	
	    TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string; the value is sent unchanged as the
		// cell parameter, with null turning into the text null through string concatenation.
		mPhoneNumber = tMgr.getLine1Number();		
		barTitle = "Profile";
		preferences = getActivity().getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
		UserID = preferences.getString("User_ID", "0");
		PUserID = preferences.getString("PUser_ID", "0");
		countries = new MyUtilities().getCountries();
		// The photo URL is the trimmed GPhoto preference, loaded at 120 by 120.
		Bitmap myIcon = new MyUtilities().getBitmapFromUrl(""+preferences.getString("GPhoto", "").trim(), "120","120");
		ImageView imgProfilePic = (ImageView) rootView.findViewById(R.id.imgProfilePic);
		imgProfilePic.setImageBitmap(myIcon);
		btnSubmit = (Button)rootView.findViewById(R.id.btnSubmit);
		companyname = (EditText)rootView.findViewById(R.id.companyname);
		firstname = (EditText)rootView.findViewById(R.id.firstname);
		lastname = (EditText)rootView.findViewById(R.id.lastname);
		email = (EditText)rootView.findViewById(R.id.email);
		phone = (EditText)rootView.findViewById(R.id.phone);
		city = (EditText)rootView.findViewById(R.id.city);
		zipcode = (EditText)rootView.findViewById(R.id.zipcode);
		BirthDay = (EditText)rootView.findViewById(R.id.birthday);
		
		// Each text field hides the soft keyboard when it loses focus, passing itself to
		// hideKeyboard for its window token.
		companyname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(companyname);
		        }
			}
		});	
		
		firstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(firstname);
		        }
			}
		});		
	
		lastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(lastname);
		        }
			}
		});		

		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(email);
		        }
			}
		});			
		
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(phone);
		        }
			}
		});		
 
		city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(city);
		        }
			}
		});	

		zipcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(zipcode);
		        }
			}
		});		
 
		BirthDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		        	hideKeyboard(BirthDay);
		        }
			}
		});
		
		// Offline shows a toast and opens Nointernet; not logged in opens Login with
		// FLAG_ACTIVITY_NO_HISTORY so it is not kept on the back stack. In both cases idata stays
		// null and the fill block below is skipped.
		if(!new MyUtilities().isNetworkAvailable(getActivity())){
			Toast.makeText(getActivity(), "Attention: No network activity available!" , Toast.LENGTH_SHORT).show();
			startActivity(new Intent(getActivity(), Nointernet.class));
		}else{
			if(new MyUtilities().isLoggedIn(getActivity())){
				idata = getListingDetailsData(UserID);										
			}else{
				startActivity(new Intent(getActivity(), Login.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			}
		}
		
		// Only the first row is used. Each value is trimmed and every occurrence of the text null
		// is removed, so a JSON null that getString turned into "null" shows as an empty box.
		if(idata!=null && idata.size()>0){								
			companyname.setText(""+idata.get(0).get("CompanyName").toString().trim().replace("null", ""));
			firstname.setText(""+idata.get(0).get("FirstName").toString().trim().replace("null", ""));
			lastname.setText(""+idata.get(0).get("LastName").toString().trim().replace("null", ""));
			email.setText(""+idata.get(0).get("Email").toString().trim().replace("null", ""));
			phone.setText(""+idata.get(0).get("Phone").toString().trim().replace("null", ""));
			city.setText(""+idata.get(0).get("City").toString().trim().replace("null", ""));	
			zipcode.setText(""+idata.get(0).get("ZipCode").toString().trim().replace("null", ""));
			try {
					// Reformats the server date for display using the parser pattern "MMM, dd yyyy
					// H:mm:ss". For example, "January, 05 1990 00:00:00" becomes "01/05/1990". The
					// parser uses Locale.US, so English month names parse on any device. A
					// ParseException leaves the field as laid out, while an
					// IllegalArgumentException clears it.
					BirthDay.setText(dateformater.format(dateparser.parse(""+idata.get(0).get("BirthDay"))));
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch(IllegalArgumentException e){
					BirthDay.setText("");
					e.getStackTrace();
				}				
			ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countries);
	 		adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	 		
	 		Gender = (Spinner)rootView.findViewById(R.id.spinner_gender);
	 		Interest = (Spinner)rootView.findViewById(R.id.spinner_interest);
	 		Relationship = (Spinner)rootView.findViewById(R.id.spinner_relationship);
	 		Entrepreneur = (Spinner)rootView.findViewById(R.id.spinner_entrepreneur);	 		   

	 		// Create an ArrayAdapter using the string array and a default spinner layout
	 		ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(getActivity(), R.array.array_gender,	android.R.layout.simple_spinner_item);
	 		// getPosition looks up the server text in the resource array by equality; a value not
	 		// in the array gives -1.
	 		Gender.setSelection(adapterGender.getPosition(""+idata.get(0).get("Gender")));
            
            ArrayAdapter<CharSequence> adapterInterest = ArrayAdapter.createFromResource(getActivity(), R.array.array_interest,	android.R.layout.simple_spinner_item);
            Interest.setSelection(adapterInterest.getPosition(""+idata.get(0).get("Interest")));
						
            ArrayAdapter<CharSequence> adapterRelationship = ArrayAdapter.createFromResource(getActivity(), R.array.array_relationship,	android.R.layout.simple_spinner_item);
            Relationship.setSelection(adapterRelationship.getPosition(""+idata.get(0).get("Relationship")));
	
            ArrayAdapter<CharSequence> adapterEntrepreneur = ArrayAdapter.createFromResource(getActivity(), R.array.array_entrepreneur,	android.R.layout.simple_spinner_item);
            // The server flag is text: "true" in any letter case selects YES, and anything else,
            // including a missing value that concatenates to "null", selects NO.
            if((""+idata.get(0).get("Entrepreneur")).equalsIgnoreCase("true")){
            	Entrepreneur.setSelection(adapterEntrepreneur.getPosition("YES"));
            }else{
            	Entrepreneur.setSelection(adapterEntrepreneur.getPosition("NO"));
            }     
            Log.i("YEAHA", ""+idata.get(0).get("Entrepreneur"));
	 		
	 		spinnercountry = (Spinner) rootView.findViewById(R.id.spinnercountry);				 		
	 		spinnercountry.setAdapter(adaptercountry);
	 		
	 		// An empty country falls back to United States. A missing key concatenates to "null",
	 		// which is non-empty and so is looked up as is.
	 		if((""+idata.get(0).get("Country")).length()>0){
	 			spinnercountry.setSelection(adaptercountry.getPosition(""+idata.get(0).get("Country")));		
	 		}else{
	 			spinnercountry.setSelection(adaptercountry.getPosition("United States"));	
	 		}
	 		
			
	 		// Listeners are attached after the initial setSelection calls; the i-prefixed fields
	 		// are filled only through onItemSelected callbacks.
	 		spinnercountry.setOnItemSelectedListener(this);	
	 		Gender.setOnItemSelectedListener(this);	
	 		Interest.setOnItemSelectedListener(this);	
	 		Relationship.setOnItemSelectedListener(this);	 
	 		Entrepreneur.setOnItemSelectedListener(this);	 
	 		
	 		spinnercountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(!hasFocus) {
			        	hideKeyboard(spinnercountry);
			        }
				}
			});	
	 				
	 		BirthDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the picker at myCalendar's date. dfieldclicked is set right after
					// show(), which is before the user can confirm a date, so updateLabel sees
					// "BirthDay".
					new DatePickerDialog(v.getContext(), d, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
					dfieldclicked = "BirthDay";
				}
			});
			
			Gender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(!hasFocus) {
			        	hideKeyboard(Gender);
			        }
				}
			});
			
			Interest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(!hasFocus) {
			        	hideKeyboard(Interest);
			        }
				}
			});
			
			Relationship.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(!hasFocus) {
			        	hideKeyboard(Relationship);
			        }
				}
			});
			
			Entrepreneur.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			        if(!hasFocus) {
			        	hideKeyboard(Entrepreneur);
			        }
				}
			});
	 		
			// Checks fields in the order first name, last name, city, zip code, email; the first
			// failing one gets an alert and focus, and nothing is sent. Company name and phone are
			// optional.
			btnSubmit.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {														
					
					ifirstname = firstname.getText().toString().trim();
					ilastname = lastname.getText().toString().trim();
					iemail = email.getText().toString().trim();
					icity = city.getText().toString().trim();
					izipcode = zipcode.getText().toString().trim();				
					iBirthDay = BirthDay.getText().toString().trim();
					if(ifirstname.equals("") || ifirstname==null){
						alerttext = "You must enter a first name!";	
						showAlert(""+alerttext);
						firstname.requestFocus();
					}else{ 
						if(ilastname.equals("") || ilastname==null){
							alerttext = "You must enter your last name!";	
							showAlert(""+alerttext);
							lastname.requestFocus();
						}else{
							if(icity.equals("") || icity==null){
								alerttext = "You must enter a city!";	
								showAlert(""+alerttext);
								city.requestFocus();
								
							}else{															
								if(izipcode.toString().equals("") || zipcode.getText()==null){
									alerttext = "You must enter a zip code!";	
									showAlert(""+alerttext);
									zipcode.requestFocus();															
								}else{
									// The email must be non-empty and match validateEmail; both
									// failures show the same message.
									if(iemail.toString().trim().equals("") || !validateEmail(iemail.toString().trim())){
										alerttext = "You must enter an email!";	
										showAlert(""+alerttext);
										email.requestFocus();
									}else{							
									// Each entered value passes through Uri.encode, so spaces and
									// ampersands cannot split the query; for example, city "New
									// York" becomes city=New%20York. User_ID is appended as read
									// from preferences, and BirthDay goes out as the MM/dd/yyyy
									// text in the box.
									String qryparams="wsdl&method=updateUser&FirstName="+Uri.encode(ifirstname)+"&LastName="+Uri.encode(ilastname)+"&city="+Uri.encode(icity)+"&zip="+Uri.encode(izipcode)+"&companyname="+Uri.encode(""+companyname.getText())+"&country="+Uri.encode(icountry)+"&phone="+Uri.encode(""+phone.getText())+"&Gender="+Uri.encode(""+iGender)+"&BirthDay="+Uri.encode(""+iBirthDay)+"&Interest="+Uri.encode(""+iInterest)+"&Relationship="+Uri.encode(""+iRelationship)+"&Entrepreneur="+Uri.encode(""+iEntrepreneur)+"&cell="+Uri.encode(""+mPhoneNumber)+"&email="+Uri.encode(iemail)+"&User_ID="+UserID+"&Action=edit";															
									Globals global = new Globals();									 
				    				String urlstring = global.webservice_url+"mobile.cfc";																		
				    				try{										  											    									    											    													
					    				// The vibration, toast and alert follow whenever this call
					    				// returns without throwing; its return value is not read,
					    				// and any exception skips all three.
					    				new MyUtilities().getdataHTMLWithTask(urlstring, qryparams);										   							
					    				Log.i("Return qryparams", ""+qryparams);
					    				Vibrator v1 = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
										v1.vibrate(500);
										Toast.makeText(getActivity(), " Information Saved! " , Toast.LENGTH_SHORT).show();
										showAlert(" Information Saved! ");
									}catch(Exception e){
										e.getStackTrace();
									}									
									}				
								}
							}		
						}
				  	}							
				}
			});			
		}		
		return rootView;
	}
	
	/**
	 * Writes only the date part of myCalendar into BirthDay, and only when the picker was opened
	 * from that field.
	 */
	private void updateLabel() {
		if(dfieldclicked.equals("BirthDay")){
			BirthDay.setText(dateformater.format(myCalendar.getTime()));
		}	
	}
	
    @Override
    public void onResume() {
      super.onResume();
      // Sets the action bar title each time the fragment returns to the foreground.
      getActivity().getActionBar().setTitle(barTitle);
    }
    
	@Override
	public void onClick(View v) {
    	
    }
	
    /**
     * Routes by the spinner's view id and stores the chosen item's text; a spinner id not listed
     * here is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {  
       // On selecting a spinner item
   	   switch(parent.getId()){
   	   case R.id.spinnercountry:
   		   	icountry = parent.getItemAtPosition(pos).toString();
   		   	break;	  
   	   case R.id.spinner_gender:
	   		iGender = parent.getItemAtPosition(pos).toString();
	   		break;
   	   case R.id.spinner_interest:
   		   iInterest = parent.getItemAtPosition(pos).toString();
   		   break;
   	   case R.id.spinner_relationship:   		   	 		   
   		   	iRelationship = parent.getItemAtPosition(pos).toString();
   		   	break;   	   
   	   case R.id.spinner_entrepreneur:
	   		iEntrepreneur = parent.getItemAtPosition(pos).toString();
	   		break;
     }    	 	
    }  
   
   /**
    * Keeps the last stored value when the selection is cleared.
    */
   @Override
   public void onNothingSelected(AdapterView<?> arg0) {  
   } 
   
   public boolean validateEmail(String email) {
       
       String EMAIL_PATTERN_M="^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

       Pattern pattern = Pattern.compile(EMAIL_PATTERN_M);
       Matcher matcher = pattern.matcher(email);
       return matcher.matches();
   }
   
	/**
	 * Cancelable message dialog with one OK button that only dismisses it; used for validation
	 * errors and the save confirmation.
	 */
	public void showAlert(String m){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(""+m);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
						}
					});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();		
	}	 
	
	/**
	 * Closes the soft keyboard for the window that holds v.
	 */
	private void hideKeyboard(View v) {
		 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}	
	
	/**
	 * Expects a JSON object with COLUMNS, an array of column names, and DATA, an array of row
	 * arrays. Column names are mapped to their index as text, then each row becomes a map keyed by
	 * this screen's own field names. For example, COLUMNS ["UID","COMPANYNAME","FIRSTNAME"] maps
	 * FIRSTNAME to "2", so FirstName comes from row.getString(2).
	 */
	public List<Map> getListingDetailsData(String userid){
		String params = "wsdl&method=getUserProfile&UserID="+userid.trim();				
		Globals global = new Globals();
		String urlstring = global.webservice_url+"mobile.cfc";				
		String name, value;
		JSONObject j;
		JSONArray json_columnArray;
		JSONArray json_dataArray;
		Map<String, String> map  =  null;			
		List<Map> list = null;	
		try {
			ultilities = new MyUtilities();
			j = ultilities.getJsonHttpDataWithTask(urlstring, params);				
			json_dataArray = (JSONArray) j.get("DATA");
			json_columnArray = (JSONArray) j.get("COLUMNS");				
			HashMap<String, String> columns = new HashMap<String, String>();
			for(int i = 0; i < json_columnArray.length(); i++){				 
				value = ""+i;
				name = ""+json_columnArray.getString(i);
				columns.put(name, value);
			}			  
			Log.i("Return SubCategories",""+json_dataArray);				
			list = new ArrayList<Map>();
			map = new HashMap<String, String>();	
			for (int i = 0; i < json_dataArray.length(); i++) {		        				
				map = new HashMap<String, String>();
				// UID is read from index 0 directly rather than through the column map.
				map.put("UID", json_dataArray.getJSONArray(i).getString(0));
				// A name absent from COLUMNS yields null from the map, and Integer.parseInt(null)
				// throws NumberFormatException, which the JSONException handler below does not
				// catch.
				map.put("CompanyName", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMPANYNAME"))));	
				map.put("FirstName", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FIRSTNAME"))));
				map.put("LastName", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LASTNAME"))));				
				map.put("Email", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
				map.put("Phone", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
				map.put("City", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
				map.put("ZipCode", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
				map.put("Country", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COUNTRY"))));				
				map.put("BirthDay", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("BIRTHDAY"))));	
				map.put("Gender", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("GENDER"))));	
				map.put("Interest", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("INTEREST"))));	
				map.put("Relationship", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RELATIONSHIP"))));
				map.put("Entrepreneur", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENTREPRENEUR"))));	
				list.add(map);
			}  
		}catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}				
		return list;
	}
	
}
