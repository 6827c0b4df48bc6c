package com.talravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Test
	public void whatIsSetIsReadBackAndLoginNeedsBoth() {
		Settings settings = new Settings(Robolectric.buildActivity(VerifyNumber.class).get());
		assertFalse(settings.willTryLogin());
		settings.setLogin(ServiceTest.DEMO);
		assertFalse(settings.willTryLogin());
		settings.setPwd("secret");
		settings.setCallerID("15550102030");
		settings.setBalance("5.00");
		settings.setLastName("Lee");

		Settings other = new Settings(Robolectric.buildActivity(SmsMessage.class).get());
		assertTrue(other.willTryLogin());
		assertEquals(ServiceTest.DEMO, other.getLogin());
		assertEquals("secret", other.getPwd());
		assertEquals("15550102030", other.getCallerID());
		assertEquals("5.00", other.getBalance());
		assertEquals("Lee", other.getLastName());
		assertEquals("011now.com:5090", other.getItem("pref_domain_key"));
		assertEquals("", other.getItem("missing"));
	}
}
