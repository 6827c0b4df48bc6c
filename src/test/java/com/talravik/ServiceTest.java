package com.talravik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import voipservice.VoipService;

/**
 * Starts the service stand-in on a free port of this machine and points Helpers at it; runs the
 * screens' background work on demand.
 */
@RunWith(AppTestRunner.class)
public abstract class ServiceTest {
	static final String DEMO = "demo@mail.example";
	protected VoipService service;
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void startService() throws Exception {
		service = new VoipService();
		System.setProperty("talravik.service.url", "http://127.0.0.1:" + service.start(0));
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopService() {
		service.stop();
		executor.shutdownNow();
	}

	/** Sets up the screen with this login stored, as the app's earlier screens would leave it. */
	static <T extends Activity> ActivityController<T> start(Class<T> screen, String login) {
		ActivityController<T> controller = Robolectric.buildActivity(screen);
		new Settings(controller.get()).setLogin(login);
		return controller.setup();
	}

	/** Runs background tasks and the main looper until the condition holds. */
	protected void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Waits for the dialog that follows the progress dialog, and returns it. */
	protected AlertDialog awaitDialog() throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Destroys the screen while its request is out: its progress dialog must go with it. */
	static void destroyWhileLoading(ActivityController<?> screen) {
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		screen.destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
				view.performClick();
				return;
			}
		}
		fail("no button " + label);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
