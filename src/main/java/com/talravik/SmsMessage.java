/*
 * Sends a text message through the app's server. On the send click, the number that was typed or
 * filled in by the contact picker is normalized and checked, and so is the message.
 * SendSMSAsyncCaller then calls Helpers.SendSMS with the stored login off the UI thread and
 * reports the outcome. A -100 result offers Tapjoy offers to earn credits. onResume and onPause
 * switch Tapjoy ad refresh and session tracking on and off to follow the screen's visibility.
 */
package com.talravik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talravik.Entities.SimpleResult;
import com.tapjoy.TapjoyConnect;

public class SmsMessage extends Activity {
	private Settings settings = null;
	EditText txtSMSPhoneNo = null;
	EditText txtSMSMessage = null;
	private String phoneTo = null;
	private String message = null;
	
	/**
	 * Request code that onActivityResult matches to recognize the contact picker's reply.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	private static final String DEBUG_TAG = "011Now";
	private String uid;
	/**
	 * Null until the first send; kept so onDestroy can dismiss the task's progress dialog.
	 */
	private SendSMSAsyncCaller sendSMSAsyncCaller = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sms_message);

		this.txtSMSPhoneNo = (EditText) findViewById(R.id.txtSMSPhoneNo);
		this.txtSMSMessage = (EditText) findViewById(R.id.txtSMSMessage);

		settings = new Settings(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Ad refresh is on only while the screen is visible; onPause turns it off and calls
        // appPause to pair with this appResume.
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
        TapjoyConnect.getTapjoyConnectInstance().appResume();
    }
	
	@Override
    protected void onPause() {
		super.onPause();
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
        TapjoyConnect.getTapjoyConnectInstance().appPause();
    }
	
	/**
	 * A progress dialog still showing would leak with this screen's window.
	 */
	@Override
	protected void onDestroy() {
		// Guarded because the task exists only after a message has been sent.
		if (sendSMSAsyncCaller != null)
			sendSMSAsyncCaller.pdLoading.dismiss();
		super.onDestroy();
	}
	
	public void onSendSMSMessageClick(View view) {
		
		// The number is trimmed first, so leading spaces cannot hide a "011" prefix; only a
		// leading "011" is removed.
		this.phoneTo = this.txtSMSPhoneNo.getText().toString().trim();
		
		//Remove '011' from dialed phone number
		if (this.phoneTo.startsWith("011"))
			this.phoneTo = this.phoneTo.substring(3);

		// Plus signs, parentheses, hyphens and spaces are removed anywhere, e.g. "+1 (555)
		// 123-4567" becomes "15551234567", which has 11 digits and passes the length check.
		this.phoneTo = this.phoneTo.replace("+", "");
		this.phoneTo = this.phoneTo.replace("(", "");
		this.phoneTo = this.phoneTo.replace(")", "");
		this.phoneTo = this.phoneTo.replace("-", "");
		this.phoneTo = this.phoneTo.replace(" ", "");
		
		// Checks run in order: digits only, then at least 11 digits, then a non-empty message.
		// Only the first failing check is shown, and nothing is sent.
		if (!new Helpers().isNumeric(this.phoneTo)) {
			new Helpers().ShowError(SmsMessage.this, "The phone number must contain only digits!");
		} else if (this.phoneTo.length() < 11) {
			new Helpers().ShowError(SmsMessage.this, "This phone number is too short. It must include country code and area code.");
		} else {
			this.message = this.txtSMSMessage.getText().toString().trim();
			
			if (this.message.length() < 1) {
				new Helpers().ShowError(SmsMessage.this, "Message is empty!");
			} else {
				// A message longer than 160 characters is cut to its first 160 without a warning,
				// e.g. a 200-character message loses its last 40.
				if (this.message.length() > 160) {
					// Truncate message to 160 characters
					this.message = this.message.substring(0, 160);
				}
					
				// A new task is created on each send because an AsyncTask can run only once; the
				// field replaces any earlier task.
				sendSMSAsyncCaller = new SendSMSAsyncCaller();
				sendSMSAsyncCaller.execute();
			}
		}
		
	}
	
	public void doLaunchContactPicker(View view) {
	    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
	            ContactsContract.Contacts.CONTENT_URI);
	    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           // A cancelled pick leaves the phone field unchanged.
           if (resultCode == RESULT_OK) {
                   switch (requestCode) {
                   case CONTACT_PICKER_RESULT :     
                           Cursor cur = null; 
                           String phone = "";                          
                           try {                              
                                   // The picked contact's URI ends with its contact id, which is
                                   // used to query that contact's phone rows; only the first row
                                   // is used.
                                   Uri result = data.getData();
                    Log.v(DEBUG_TAG, "Got a contact result: "
                     + result.toString());

                   // get the contact id from the Uri
                   String id = result.getLastPathSegment();

                   // query for everything phone
                   cur = getContentResolver().query(Phone.CONTENT_URI, null,
                     Phone.CONTACT_ID + "=?", new String[] { id }, null);

                   // get the column index for phone number
                   int phoneIdx = cur.getColumnIndex(Phone.DATA);

                   // move the cursor to the first item
                   if (cur.moveToFirst()) {
                    // retrieve the phone number
                    phone = cur.getString(phoneIdx);
                    Log.v(DEBUG_TAG, "Got email: " + phone);
                   } else {
                    Log.w(DEBUG_TAG, "No results");
                   }                    
                  } catch(Exception e) {
                   Log.e(DEBUG_TAG, "Failed to get email data", e);
                  } finally {
                   if (cur != null) {
                    cur.close();
                   }
                   
                   // Runs in finally, so a failed or empty lookup still sets the field to "" and
                   // shows the toast.
                   txtSMSPhoneNo.setText(phone);
                   if (phone.length() == 0) {
                    Toast.makeText(this, "No phone number found for contact.",
                      Toast.LENGTH_LONG).show();
                   }                 
                  }                 
                  break;
                 }
               }
              }
	
private class SendSMSAsyncCaller extends AsyncTask<Void, Void, Void> 
	{
		/**
		 * Created with the activity as context when the task is constructed on the UI thread.
		 */
		ProgressDialog pdLoading = new ProgressDialog(SmsMessage.this);
		SimpleResult ret = null;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			pdLoading.setMessage("\tSending SMS...");
			pdLoading.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				// Runs off the UI thread and reads the phoneTo and message fields as the click
				// handler left them.
				ret = new Helpers().SendSMS(settings.getLogin(), phoneTo, message);
			}
			catch(Exception e)
			{
				// ret stays null; onPostExecute shows the error on the UI thread.
			}

			return null;
		}

	  @Override
	  protected void onPostExecute(Void result) 
	  {
	    super.onPostExecute(result);

	    pdLoading.dismiss();
	    if (ret == null) // No reply: the request failed.
	    {
	    	ret = new SimpleResult();
	    	ret.message = "Error on Connecting to server!";
	    }
	    if (ret._return == 1) //Successfull
	    {
	    		new Helpers().ShowMessage(SmsMessage.this, "Success", "The message has been sent.");	    	
	    }
	    else //Error occured
	    {
	    	// A result of -100 opens the low-funds dialog; any other result that is not 1 shows
	    	// the server's message.
	    	if(ret._return == -100)
			{
				new AlertDialog.Builder(SmsMessage.this)  
				.setTitle("Low funds")
				.setMessage("You don't have enough credits to send SMS. Would you like to earn free credits?") 
				.setPositiveButton("Yes",  
				new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dlg, int which) {
							// Uses the telephony device id as the Tapjoy user id and falls back to
							// Secure.ANDROID_ID when getDeviceId returns null.
							TelephonyManager mTelephony = (TelephonyManager)SmsMessage.this.getSystemService(Context.TELEPHONY_SERVICE);
	 					    if (mTelephony.getDeviceId() != null){
	 					        uid = mTelephony.getDeviceId();
	 					     }
	 					     else{
	 					    	 uid = Secure.getString(getApplicationContext().getContentResolver(),Secure.ANDROID_ID); 
	 					     }
	 					    TapjoyConnect.getTapjoyConnectInstance().setUserID(uid);
	 					   // Opens the offer list only after the user id is set.
	 					   TapjoyConnect.getTapjoyConnectInstance().showOffers();
						} })  
				.setNegativeButton("No",  
							new DialogInterface.OnClickListener() {  
								// "No" only closes the dialog.
								public void onClick(DialogInterface dlg, int which) {
									
								} }).show();
			}
			else
	    		new Helpers().ShowError(SmsMessage.this, ret.message);
	    	
	    }
	 }
	}
}
