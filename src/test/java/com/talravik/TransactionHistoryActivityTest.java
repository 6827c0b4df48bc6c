package com.talravik;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TransactionHistoryActivityTest extends ServiceTest {

	private ActivityController<TransactionHistoryActivity> controller;

	private TransactionHistoryActivity open(String login, String password) {
		controller = Robolectric.buildActivity(TransactionHistoryActivity.class);
		Settings settings = new Settings(controller.get());
		settings.setLogin(login);
		settings.setPwd(password);
		return controller.setup().get();
	}

	@Test
	public void listsTheTransactionsAndShowsTheBonusCreditByItsString() throws Exception {
		new Helpers().registerAccount("new@mail.example", "pw", "15553334444", "device-7");
		new Helpers().SendSMS("new@mail.example", "442079460000", "Hello");
		TransactionHistoryActivity activity = open("new@mail.example", "pw");
		await(() -> activity.getListAdapter() != null);

		ListAdapter adapter = activity.getListAdapter();
		ListView list = activity.getListView();
		assertEquals(2, adapter.getCount());
		View bonus = adapter.getView(0, null, list);
		assertEquals(activity.getString(R.string.get_balance_increase), text(bonus, R.id.lblResult));
		assertEquals("0.50", text(bonus, R.id.lblAmount));
		View sms = adapter.getView(1, null, list);
		assertEquals("SMS to 442079460000", text(sms, R.id.lblResult));
		assertEquals("0:00", text(sms, R.id.lblDuration));
		assertEquals("-0.05", text(sms, R.id.lblAmount));
		assertEquals("0.45", text(sms, R.id.lblBalance));
		assertEquals(adapter.getItem(1), text(sms, R.id.lblTransDate));
	}

	@Test
	public void wrongPasswordShowsTheErrorReply() throws Exception {
		open(DEMO, "wrong");
		assertEquals("Error:Wrong login or password", message(awaitDialog()));
	}

	@Test
	public void noConnectionShowsItsErrorAndDestroyTakesTheProgressDialog() throws Exception {
		synchronized (service) { // holds the reply back
			open(DEMO, "secret");
			destroyWhileLoading(controller);
		}

		service.stop();
		TransactionHistoryActivity activity = open(DEMO, "secret");
		assertEquals(activity.getString(R.string.get_no_connection), message(awaitDialog()));
	}
}
