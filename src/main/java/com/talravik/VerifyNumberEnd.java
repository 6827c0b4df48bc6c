/*
 * Second step of phone verification. The user types the code they received, and
 * EndVerifyAsyncCaller sends it with the stored login and the number VerifyNumber saved under
 * PhoneForVerification. On success the screen returns RESULT_OK and closes. On failure it shows
 * the server's or the connection error and stays open for another try.
 */
package com.talravik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talravik.Entities.SimpleResult;

public class VerifyNumberEnd extends Activity {
private Settings settings = null;
private String verificationCode = null;
private EndVerifyAsyncCaller endVerifyAsyncCaller = null;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.verify_number_end);
	
	settings = new Settings(this);
}

/**
 * A progress dialog still showing would leak with this screen's window.
 */
@Override
protected void onDestroy() {
	if (endVerifyAsyncCaller != null)
		endVerifyAsyncCaller.pdLoading.dismiss();
	super.onDestroy();
}

public void onEndVerificationClick(View view) {
	EditText txtEndVerificationCode = (EditText)findViewById(R.id.txtEndVerificationCode);
	verificationCode = txtEndVerificationCode.getText().toString().trim();
		
	// A code must pass isNumeric and be at least 3 characters long; both failures show the same
	// message and send nothing.
	if (!new Helpers().isNumeric(verificationCode)) {
		new Helpers().ShowError(this, "Verification code is not right!");
	} else if (verificationCode.length() < 3) {
		new Helpers().ShowError(this, "Verification code is not right!");
	} else {					
		// A new task is created per click because an AsyncTask runs only once; the field lets
		// onDestroy dismiss its dialog.
		endVerifyAsyncCaller = new EndVerifyAsyncCaller();
		endVerifyAsyncCaller.execute();
	}
}

private class EndVerifyAsyncCaller extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog pdLoading = new ProgressDialog(VerifyNumberEnd.this);
		SimpleResult ret = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pdLoading.setMessage("\tVerifying......");
			pdLoading.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// PhoneForVerification reads as "" if VerifyNumber never stored a number.
				ret = new Helpers().EndVerification(settings.getLogin(),
						settings.getItem("PhoneForVerification"), verificationCode);
			}
			catch(Exception e)
			{
				// ret stays null; onPostExecute shows the error on the UI thread.
			}

			return null;
		}

	  @Override
	  protected void onPostExecute(Void unused) {
	    super.onPostExecute(unused);

	    pdLoading.dismiss();
	    if (ret == null) { // No reply: the request failed.
	    	ret = new SimpleResult();
	    	ret.message = "Error on Connecting to server!";
	    }
	    
	    // Only success sets a result and closes the screen.
	    if (ret._return == 1) {
	    	VerifyNumberEnd.this.setResult(RESULT_OK);
	    	VerifyNumberEnd.this.finish();
	    	return;
	    }
	    
	    // On failure the screen stays open so the user can correct the code and retry.
	    new Helpers().ShowError(VerifyNumberEnd.this, ret.message);
	 }
	}
}
