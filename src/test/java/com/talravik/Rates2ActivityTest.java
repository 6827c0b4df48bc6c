package com.talravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Rates2ActivityTest extends ServiceTest {

	@Test
	public void showsTheCountrysRatesAndFlagAndBackCloses() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Rates2Activity.class)
				.putExtra("Country", "United Kingdom").putExtra("iconId", "12");
		Rates2Activity activity = Robolectric.buildActivity(Rates2Activity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.lvrates);
		await(() -> list.getAdapter() != null);

		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("United Kingdom - Mobile", text(row, R.id.TextView01));
		assertEquals("4.5\u00A2/min", text(row, R.id.TextView02));
		ImageView flag = activity.findViewById(R.id.imageFlag);
		assertEquals(activity.getResources().getIdentifier("f12", "drawable", "com.talravik"),
				shadowOf(flag.getBackground()).getCreatedFromResId());

		click(activity, "Back");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyedWhileLoadingTakesItsProgressDialog() {
		destroyWhileLoading(Robolectric.buildActivity(Rates2Activity.class).setup());
	}
}
