/*
 * Validates the typed name and email, gets an account from GoogleSignInAccount, and asks the
 * backend's LoginUser method for a user id on a background task. onPostExecute runs on the main
 * thread. When the answer is a number, it writes the sign-in preferences and closes the screen;
 * otherwise the message view asks the user to retry.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

/**
 * The sign-in screen. The user gives a name and an email; the sign-in service answers with the
 * account, the backend with the user's id (a new email gets a new user), and the preferences
 * that the other screens read when signed in are stored.
 */
public class Login extends Activity {

	private EditText firstname;
	private EditText lastname;
	private EditText email;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		firstname = (EditText) findViewById(R.id.firstname);
		lastname = (EditText) findViewById(R.id.lastname);
		email = (EditText) findViewById(R.id.email);
		message = (TextView) findViewById(R.id.tMessage);
		Button signIn = (Button) findViewById(R.id.btnSignIn);
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	/**
	 * Checks run in order: first name, email, then network. Each failure shows its text in message
	 * and stops before any request. The last name may be empty.
	 */
	void signIn() {
		String first = firstname.getText().toString().trim();
		String last = lastname.getText().toString().trim();
		String mail = email.getText().toString().trim();
		if (first.length() == 0) {
			message.setText("Please enter your first name!");
			return;
		}
		// Patterns.EMAIL_ADDRESS must match the whole trimmed text.
		if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
			message.setText("Please enter a valid email!");
			return;
		}
		if (!new MyUtilities().isNetworkAvailable(this)) {
			message.setText("No internet connection!");
			return;
		}
		final GoogleSignInAccount account = GoogleSignInAccount.signIn(first + " " + last, mail);
		// A missing photo becomes "", so the query and the stored GPhoto always get a string.
		final String photo = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
		// Each value is URL-encoded, so spaces or & in a name stay inside their own parameter.
		String params = "wsdl&method=LoginUser&FirstName=" + Uri.encode(first) + "&LastName=" + Uri.encode(last)
				+ "&Email=" + Uri.encode(mail) + "&GID=" + Uri.encode(account.getId()) + "&GPhoto=" + Uri.encode(photo);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... args) {
				try {
					// Trimmed so that spaces or a newline around the id still pass the digit
					// check.
					return new MyUtilities().getUrlHttpData(args[0], args[1]).trim();
				} catch (IOException e) {
					Log.e("Login", "" + e);
					// An empty answer fails the digit check in onPostExecute.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String userId) {
				// Only an answer made of digits alone counts as a user id: "1234" is stored, while
				// "" or an error text keeps the user here with a message.
				if (!userId.matches("\\d+")) {
					message.setText("Sign in failed, please try again!");
					return;
				}
				SharedPreferences.Editor editor = getSharedPreferences(Globals.logindatafile, MODE_PRIVATE).edit();
				editor.putString("access", "true");
				editor.putString("User_ID", userId);
				editor.putString("email", account.getEmail());
				// The email is stored under both the email key and the login key.
				editor.putString("login", account.getEmail());
				editor.putString("GID", account.getId());
				editor.putString("GPhoto", photo);
				// commit writes before finish, so the screen that comes back into view reads the
				// new values.
				editor.commit();
				finish();
			}
		}.execute(Globals.webservice_url + "mobile.cfc", params);
	}
}
