package com.talravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each group of Helpers' web calls, through the service stand-in. */
public class HelpersTest extends ServiceTest {
	private final Helpers helpers = new Helpers();

	@Test
	public void ratesTakeTheLongestPrefixAndTheCountrysDestinations() {
		assertArrayEquals(new String[] {"United Kingdom - London", "1.5"}, helpers.getRates("442079460000"));
		assertArrayEquals(new String[] {"United Kingdom", "1.9"}, helpers.getRates("441632960000"));
		assertEquals("Error:No rate for 999", helpers.getRates("999")[0]);
		assertArrayEquals(new String[] {"Mexico,3.2", "Mexico - Mobile,5.9", "Mexico - Mexico City,1.8"},
				helpers.getRatesByCountry("Mexico"));
	}

	@Test
	public void balanceByLoginAndByDevice() {
		assertArrayEquals(new String[] {"5.00"}, helpers.getBalance(DEMO, "secret"));
		assertEquals("Error:Wrong login or password", helpers.getBalance(DEMO, "wrong")[0]);
		assertArrayEquals(new String[] {DEMO, "5.00"}, helpers.getBalanceNew("device-1", "android-1"));
		assertArrayEquals(new String[] {"Error", "Unknown account"}, helpers.getBalanceNew("device-9", "android-1"));
	}

	@Test
	public void callHistory() {
		String[] calls = helpers.getCallHistory(DEMO, "secret");
		assertEquals(2, calls.length);
		assertEquals("2026-11-30 10:15,442079460000,3:12,0.06", calls[0]);
		assertEquals("Error:Wrong login or password", helpers.getCallHistory(DEMO, "wrong")[0]);
	}

	@Test
	public void callerIdsAreAddedListedAndRemoved() {
		assertArrayEquals(new String[] {"15551234567"}, helpers.addRegisterNumber(DEMO, "secret", "15551234567"));
		assertEquals("Error:Caller ID 15551234567 is already registered",
				helpers.addRegisterNumber(DEMO, "secret", "15551234567")[0]);
		assertArrayEquals(new String[] {"15551234567", "15557654321"},
				helpers.addRegisterNumber(DEMO, "secret", "15557654321"));
		assertArrayEquals(new String[] {"15557654321"}, helpers.removeCallerID(DEMO, "secret", "15551234567"));
		assertArrayEquals(new String[] {"15557654321"}, helpers.getYourNumbers(DEMO, "secret"));
		assertEquals("Error:Caller ID 15551234567 is not registered",
				helpers.removeCallerID(DEMO, "secret", "15551234567")[0]);
		assertEquals("Error:Wrong login or password", helpers.getYourNumbers(DEMO, "wrong")[0]);
	}

	@Test
	public void newAccountGetsTheBonusCredit() {
		assertArrayEquals(new String[] {"OK,new@mail.example,0.50"},
				helpers.registerAccount("new@mail.example", "pw", "15553334444", "device-7"));
		assertEquals("Error:The login new@mail.example is not available",
				helpers.registerAccount("new@mail.example", "pw", "15553334444", "device-7")[0]);
		String[] history = helpers.getTransactionHistory("new@mail.example", "pw");
		assertEquals(5, history.length);
		assertEquals("Balance Increase (Bonus Credit)", history[1]);
		assertEquals("0.50", history[4]);
		assertArrayEquals(new String[] {"new@mail.example", "0.50"}, helpers.getBalanceNew("device-7", "android-7"));
	}

	@Test
	public void redirectNumber() {
		assertArrayEquals(new String[] {"OK,442079460000"}, helpers.addRedirectNumber(DEMO, "secret", "442079460000"));
		assertEquals("Error:Wrong login or password", helpers.addRedirectNumber(DEMO, "wrong", "442079460000")[0]);
	}

	@Test
	public void passwordReminderFindsTheAccountByEmailOrPhone() {
		assertArrayEquals(new String[] {"OK," + DEMO}, helpers.remindByEmail(DEMO));
		assertEquals("Error:No account with this e-mail", helpers.remindByEmail("nobody@mail.example")[0]);
		assertArrayEquals(new String[] {"OK,15550102030"}, helpers.remindBySMS("carrier", "15550102030"));
		assertEquals("Error:No account with this phone number", helpers.remindBySMS("carrier", "15559999999")[0]);
	}

	@Test
	public void inviteFriend() {
		assertArrayEquals(new String[] {"OK,ann@mail.example"}, helpers.inviteFriend("Ann", "Lee", "ann@mail.example", DEMO));
		assertEquals("Error:Unknown account", helpers.inviteFriend("Ann", "Lee", "ann@mail.example", "nobody")[0]);
	}

	@Test
	public void textingStatusFollowsVerification() {
		assertEquals(0, helpers.isPhoneVerifiedForTexting(DEMO)._return);
		assertEquals(-1, helpers.isPhoneVerifiedForTexting("nobody@mail.example")._return);
		assertEquals(1, helpers.StartVerification(DEMO, "15550102030")._return);
		assertEquals(1, helpers.EndVerification(DEMO, "15550102030", service.verificationCode(DEMO))._return);
		assertEquals(1, helpers.isPhoneVerifiedForTexting(DEMO)._return);
	}
}
