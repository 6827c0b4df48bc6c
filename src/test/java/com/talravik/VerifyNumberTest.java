package com.talravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class VerifyNumberTest extends ServiceTest {

	private <T extends Activity> T open(Class<T> screen, String login) {
		return start(screen, login).get();
	}

	/** Sends the code to +15550102030; the screen must finish canceled with this message. */
	private void assertStartCanceled(VerifyNumber activity, String message) throws Exception {
		type(activity, R.id.txtTextCallerId, "+15550102030");
		click(activity, "Send code");
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(message, shadowOf(activity).getResultIntent().getStringExtra("ErrorMessage"));
	}

	@Test
	public void startStoresThePhoneAndSendsTheCode() throws Exception {
		VerifyNumber activity = open(VerifyNumber.class, DEMO);
		type(activity, R.id.txtTextCallerId, "555010203");
		click(activity, "Send code");
		assertEquals("Please provide a valid phone number!", message(awaitDialog()));
		type(activity, R.id.txtTextCallerId, "1-555-010-2030");
		click(activity, "Send code");
		assertEquals("The phone number must contain plusg sign and digits!", message(awaitDialog()));

		type(activity, R.id.txtTextCallerId, "+15550102030");
		click(activity, "Send code");
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("15550102030", new Settings(activity).getItem("PhoneForVerification"));
		assertNotNull(service.verificationCode(DEMO));
	}

	@Test
	public void startRefusedFinishesCanceledWithTheMessage() throws Exception {
		assertStartCanceled(open(VerifyNumber.class, "nobody@mail.example"), "Unknown account");
	}

	@Test
	public void endVerifiesTheStoredPhoneWithTheSentCode() throws Exception {
		new Helpers().StartVerification(DEMO, "15550102030");
		VerifyNumberEnd activity = open(VerifyNumberEnd.class, DEMO);
		new Settings(activity).setItem("PhoneForVerification", "15550102030");

		type(activity, R.id.txtEndVerificationCode, "12");
		click(activity, "Verify");
		assertEquals("Verification code is not right!", message(awaitDialog()));
		type(activity, R.id.txtEndVerificationCode, "99999");
		click(activity, "Verify");
		assertEquals("The verification code is not right", message(awaitDialog()));
		assertFalse(activity.isFinishing());

		type(activity, R.id.txtEndVerificationCode, service.verificationCode(DEMO));
		click(activity, "Verify");
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, new Helpers().isPhoneVerifiedForTexting(DEMO)._return);
	}

	@Test
	public void noConnectionReportsItsErrorAndDestroyTakesTheProgressDialog() throws Exception {
		service.stop();
		assertStartCanceled(open(VerifyNumber.class, DEMO), "Error on Connecting to server!");

		ActivityController<VerifyNumberEnd> end = start(VerifyNumberEnd.class, DEMO);
		type(end.get(), R.id.txtEndVerificationCode, "1234");
		click(end.get(), "Verify");
		assertEquals("Error on Connecting to server!", message(awaitDialog()));
		assertFalse(end.get().isFinishing());

		click(end.get(), "Verify");
		destroyWhileLoading(end);
		ActivityController<VerifyNumber> start = start(VerifyNumber.class, DEMO);
		type(start.get(), R.id.txtTextCallerId, "+15550102030");
		click(start.get(), "Send code");
		destroyWhileLoading(start);
	}
}
