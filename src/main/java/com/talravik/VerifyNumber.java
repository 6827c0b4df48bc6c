/*
 * First step of phone verification. The user enters a number, which is stripped of plus signs,
 * checked, saved under PhoneForVerification, and sent with the stored login by
 * StartVerifyAsyncCaller. The screen reports back only through its result: RESULT_OK on success,
 * otherwise RESULT_CANCELED with an ErrorMessage extra. It finishes in both cases. VerifyNumberEnd
 * later reads the saved number.
 */
package com.talravik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talravik.Entities.SimpleResult;

public class VerifyNumber extends Activity {

	Settings settings;
	private EditText txtTextCallerId;
	private String phoneNumber = "";
	private StartVerifyAsyncCaller startVerifyAsyncCaller = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_number);
		
		this.txtTextCallerId = (EditText) findViewById(R.id.txtTextCallerId);
		this.settings = new Settings(this);
	}
	
	/**
	 * A progress dialog still showing would leak with this screen's window.
	 */
	@Override
	protected void onDestroy() {
		if (startVerifyAsyncCaller != null)
			startVerifyAsyncCaller.pdLoading.dismiss();
		super.onDestroy();
	}
	
	public void onSendCodeClick(View view) {
		phoneNumber = txtTextCallerId.getText().toString().trim();
		// Only plus signs are removed, e.g. "+15551234567" becomes "15551234567"; at least 10
		// characters must remain.
		phoneNumber = phoneNumber.replace("+", "");
		
		if (!new Helpers().isNumeric(phoneNumber)) {
			new Helpers().ShowError(VerifyNumber.this, "The phone number must contain plusg sign and digits!");
		} else if (phoneNumber.length() < 10) {
			new Helpers().ShowError(VerifyNumber.this, "Please provide a valid phone number!");
		} else {
			// Saved before the request starts, so the number stays stored even if verification
			// fails.
			settings.setItem("PhoneForVerification", phoneNumber);
			startVerifyAsyncCaller = new StartVerifyAsyncCaller();
			// A new task is created per click because an AsyncTask runs only once; the field lets
			// onDestroy dismiss its dialog.
			startVerifyAsyncCaller.execute();
		}
	}
	

private class StartVerifyAsyncCaller extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog pdLoading = new ProgressDialog(VerifyNumber.this);
		SimpleResult ret = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pdLoading.setMessage("\tSending verification code......");
			pdLoading.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try
			{
				ret = new Helpers().StartVerification(settings.getLogin(),
						phoneNumber);
			}
			catch(Exception e)
			{
				// ret stays null; onPostExecute hands the error to the caller.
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
	    
	    // Failures are not shown on this screen; the message travels to the caller in the
	    // ErrorMessage extra.
	    if (ret._return == 1) {
	    	VerifyNumber.this.setResult(RESULT_OK);
	    }  else {
	    	Intent data = new Intent();
	    	data.putExtra("ErrorMessage", ret.message);
	    	VerifyNumber.this.setResult(RESULT_CANCELED, data);
	    }
	    
	    // Finishes on both success and failure, so each attempt returns to the calling screen.
	    VerifyNumber.this.finish();
	    	
	 }
	}
}
