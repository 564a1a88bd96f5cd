package com.teldelix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelix.stubs.PortalServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the portal server replacement and the app as Android does (its launcher intent), and
 * waits for what the app does in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ActivityController<ControlerActivity> controller;
	protected ControlerActivity activity;

	@Before
	public void resetSession() throws Exception {
		PortalServer.start();
		// a new process starts with the class's initial session, the statics outlive a test here
		for (Field f : ControlerActivity.class.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
				f.setAccessible(true);
				Class<?> t = f.getType();
				f.set(null, t == boolean.class ? false : t == int.class ? 0 : null);
			}
		}
		ControlerActivity.mSession_rubrique = "h";
		ControlerActivity.sended_list = "";
		ControlerActivity.categorie_articles = "actualites";
		ControlerActivity.currentList = 1;
		ControlerActivity.currentFragment = ControlerActivity.HOME_SCREEN;
	}

	/** The app's background tasks outlive a test: they end, and the app closes, before the next one. */
	@After
	public void finishApp() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The test waits until no task runs or waits in the queue and the main looper is idle. It
		// fails after 15 s.
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		if (activity != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected ControlerActivity start(Intent extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (extras != null)
			intent.putExtras(extras);
		// setup runs create, start, resume and visible, as a launch does.
		controller = Robolectric.buildActivity(ControlerActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** Starts the app and waits for the home search form. */
	protected ControlerActivity startHome() {
		start(null);
		waitFor(() -> visible(R.id.form_button_rechercher));
		return activity;
	}

	/** Runs the main looper until the condition holds, while background tasks and the server work. */
	protected void waitFor(Callable<Boolean> condition) {
		// The deadline is 15 s. Each round runs pending main-thread work, then checks the
		// condition. An exception counts as not yet true, and the loop pauses 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(20);
			} catch (Exception e) {
				// not there yet
			}
		}
		fail("timed out");
	}

	protected boolean visible(int id) {
		View v = activity.findViewById(id);
		return v != null && v.isShown();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The drawer row showing this label, as its adapter makes it (rows past the screen included). */
	protected View drawerRow(String label) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// No convertView is passed, so rows beyond the screen are built too.
			View row = drawer.getAdapter().getView(i, null, drawer);
			if (((TextView) row.findViewById(R.id.drawer_item_label)).getText().toString().equals(label))
				return row;
		}
		fail("no drawer row " + label);
		return null;
	}

	/** Taps the drawer row that shows this label. */
	protected void clickDrawer(String label) {
		// The click goes to drawer_item2 inside the row, not to the row itself.
		drawerRow(label).findViewById(R.id.drawer_item2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
