package com.talravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.tapjoy.TapjoyConnect;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SmsMessageTest extends ServiceTest {
	private ActivityController<SmsMessage> controller;

	private SmsMessage open(String login) {
		controller = start(SmsMessage.class, login);
		return controller.get();
	}

	private AlertDialog send(SmsMessage activity, String phone, String message) throws Exception {
		type(activity, R.id.txtSMSPhoneNo, phone);
		type(activity, R.id.txtSMSMessage, message);
		click(activity, "Send");
		return awaitDialog();
	}

	private static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsTheCleanedNumberAndTheMessageCutAt160() throws Exception {
		SmsMessage activity = open(DEMO);
		assertEquals("This phone number is too short. It must include country code and area code.",
				message(send(activity, "555 0102", "Hi")));
		assertEquals("The phone number must contain only digits!", message(send(activity, "1555O102030", "Hi")));
		assertEquals("Message is empty!", message(send(activity, "15550102030", "  ")));
		assertEquals(Collections.emptyList(), service.texts());

		char[] text = new char[170];
		Arrays.fill(text, 'a');
		AlertDialog sent = send(activity, "+1 (555) 010-2030", new String(text));
		assertEquals("Success", shadowOf(sent).getTitle().toString());
		assertEquals(Collections.singletonList("15550102030: " + new String(text, 0, 160)), service.texts());
	}

	@Test
	public void lowFundsOffersTheOfferWallWithTheDeviceIdAndAdsRefreshOnlyWhileResumed() throws Exception {
		SmsMessage activity = open("broke@mail.example");
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		assertTrue(tapjoy.isDisplayAdAutoRefresh());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		android.provider.Settings.Secure.putString(activity.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "android-id-1");

		AlertDialog lowFunds = send(activity, "15550102030", "Hi");
		assertEquals("Low funds", shadowOf(lowFunds).getTitle().toString());
		yes(lowFunds);
		assertEquals("android-id-1", tapjoy.getUserID());
		assertTrue(tapjoy.isOffersShown());

		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		yes(send(activity, "15550102030", "Hi"));
		assertEquals("356938035643809", tapjoy.getUserID());
		assertEquals(Collections.emptyList(), service.texts());

		controller.pause();
		assertFalse(tapjoy.isDisplayAdAutoRefresh());
		assertTrue(tapjoy.isPaused());
		controller.resume();
		assertTrue(tapjoy.isDisplayAdAutoRefresh());
	}

	@Test
	public void noConnectionShowsItsErrorAndDestroyTakesTheProgressDialog() throws Exception {
		service.stop();
		SmsMessage activity = open(DEMO);
		assertEquals("Error on Connecting to server!", message(send(activity, "15550102030", "Hi")));

		click(activity, "Send");
		destroyWhileLoading(controller);
	}

	@Test
	public void pickedContactFillsTheNumberOrShowsAToast() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SmsMessage activity = open(DEMO);
		ShadowActivity screen = shadowOf(activity);

		click(activity, "Contacts");
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

		screen.receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("+44 20 7946 0000", activity.txtSMSPhoneNo.getText().toString());

		screen.receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8)));
		assertEquals("", activity.txtSMSPhoneNo.getText().toString());
		assertEquals("No phone number found for contact.", ShadowToast.getTextOfLatestToast());
	}

	/** Plays the contacts provider: contact 7 has a phone number, others have none. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DATA});
			if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=?").equals(selection) && "7".equals(args[0])) {
				cursor.addRow(new Object[] {"+44 20 7946 0000"});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
