package com.talravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.ui.MuteMicButton;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MuteMicButtonTest {

	@Test
	public void clicksMuteAndUnmuteTheCoreMicrophoneAndSwapTheImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.checked, "@drawable/f1").addAttribute(R.attr.unchecked, "@drawable/f2").build();
		MuteMicButton button = new MuteMicButton(activity, attrs);
		activity.setContentView(button);
		int muted = activity.getResources().getIdentifier("f1", "drawable", "com.talravik");

		button.performClick();
		assertTrue(LinphoneManager.getLc().isMicMuted());
		assertEquals(muted, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertFalse(LinphoneManager.getLc().isMicMuted());
		assertFalse(button.isMicMuted());
		button.setMicMuted(true);
		assertTrue(LinphoneManager.getLc().isMicMuted());
	}
}
