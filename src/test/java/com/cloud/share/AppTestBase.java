/*
 * Base for the screen tests. Each test gets a new BackendStub and points the app at it through the
 * "swlink" property. Activities are opened through Robolectric controllers kept in a map. After
 * every open, click or press, settle runs the main looper until OKHttpTool has no calls left, so
 * assertions see the state after the backend has answered. signUp and login chain these helpers
 * into the user flows that most tests start with; login assumes the password "pass" that signUp
 * sets.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.BackendStub;

/** Starts a fresh backend stub per test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase
{
	protected BackendStub stub;
	/**
	 * Filled only by open, so comeBack works only on activities opened through open.
	 */
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void startStub() throws Exception
	{
		// Port 0 is passed to the stub, and a new stub is made for every test, so accounts and
		// courses from one test never show up in the next.
		stub = new BackendStub(0);
		System.setProperty("swlink", stub.link());
	}

	@After
	public void stopStub()
	{
		stub.stop();
	}

	/** Runs the main looper until every backend answer has reached its CallBack. */
	protected static void settle() throws Exception
	{
		// Reads OKHttpTool's private client by reflection so that its dispatcher's call counts can
		// be checked.
		Field field = OKHttpTool.class.getDeclaredField("client");
		field.setAccessible(true);
		OkHttpClient client = (OkHttpClient) field.get(OKHttpTool.getInstance());
		// Waits at most 20 seconds, polling every 5 ms; running out fails the test with "backend
		// answer timed out".
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// All three conditions are checked after idling, because a callback run by idle can
			// start a new request, which raises the dispatcher counts again.
			if (client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle()) return;
			assertTrue("backend answer timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception
	{
		// setClass points the intent at the type even when it was recorded from another screen.
		// setup drives the activity to the resumed state, and settle then lets its first requests
		// answer.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type)).setup();
		controllers.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	/** Sends a screen to the back and brings it to the front again, as when a screen over it closes. */
	protected void comeBack(Activity activity) throws Exception
	{
		// Runs the full pause-to-resume cycle so that code the screen runs when it comes back is
		// exercised, then waits for any requests it starts.
		controllers.get(activity).pause().stop().restart().start().resume();
		settle();
	}

	/** Opens the screen that activity started last, with the intent it started it with. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) throws Exception
	{
		// getNextStartedActivity removes the recorded intent, so each call sees the next one. A
		// start of another class fails the assertion here instead of opening the wrong screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	protected static String toast()
	{
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast was shown. It reads toast_text, so it only finds toasts built
		// by Tools.makeToast.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	protected static void type(View root, int id, String text)
	{
		((EditTextView) root.findViewById(id)).setText(text);
	}

	protected static void press(View root, int buttonViewId) throws Exception
	{
		// buttonViewId names a container; the click goes to the ViewButtonRelativeLayout1 inside
		// it.
		root.findViewById(buttonViewId).findViewById(R.id.ViewButtonRelativeLayout1).performClick();
		settle();
	}

	protected static void click(View root, int id) throws Exception
	{
		root.findViewById(id).performClick();
		settle();
	}

	protected static void clickRow(ListView list, int position) throws Exception
	{
		// populateItems gives the list its child views. The row passed to performItemClick is a
		// new view built by the adapter for that position.
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	protected static void longClickRow(ListView list, int position) throws Exception
	{
		shadowOf(list).populateItems();
		// Calls the listener directly with a null view, so this only works for listeners that use
		// the position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		settle();
	}

	/** The dialog shown last that still shows over a screen that is not closing. */
	protected static View dialog()
	{
		// Scans newest first, so the top dialog wins.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
		{
			Dialog d = shown.get(i);
			// A dialog's context can be a wrapper; unwrapping goes down to the owning Activity.
			// Dialogs that were dismissed, or that sit over a finishing screen, are skipped. The
			// result is null when nothing is left.
			Context owner = d.getContext();
			while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
			if (d.isShowing() && !((Activity) owner).isFinishing()) return d.getWindow().getDecorView();
		}
		return null;
	}

	/** Turns MainActivity's pager to a page; the pager then holds its views. */
	protected static View page(MainActivity main, int index)
	{
		ViewPager pager = (ViewPager) main.findViewById(R.id.activitymainViewPager1);
		// false switches without scrolling. The pager itself is returned, so findViewById searches
		// every page the pager holds, not only the current one.
		pager.setCurrentItem(index, false);
		return pager;
	}

	protected static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Answers the picker that activity opened last with a file: Uri of a small image. */
	protected static void pickImage(Activity activity, String name) throws Exception
	{
		// The launcher icon is copied into the temp directory under the given name, so each call
		// yields a real, readable file.
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The activity must already have started a pick, for example through a click on its icon;
		// otherwise there is no request to answer here.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// A file: Uri is returned, which Tools.getPath turns straight into a path without any
		// MediaStore query.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Registers an account through SignActivity; the username must be 2-6 Chinese characters. */
	protected String signUp(String account, String username) throws Exception
	{
		// Fills account, the fixed password "pass", the username and a QQ-style email; opens the
		// picker through the icon; answers it; then presses submit.
		SignActivity sign = open(SignActivity.class, new Intent());
		type(sign.getWindow().getDecorView(), R.id.activitysignEditTextView1, account);
		type(sign.getWindow().getDecorView(), R.id.activitysignEditTextView2, "pass");
		type(sign.getWindow().getDecorView(), R.id.activitysignEditTextView3, username);
		type(sign.getWindow().getDecorView(), R.id.activitysignEditTextView4, "12345@qq.com");
		click(sign.getWindow().getDecorView(), R.id.activitysignFontIconView1);
		pickImage(sign, account + ".png");
		press(sign.getWindow().getDecorView(), R.id.activitysignButtonView1);
		// The uid comes from the stub's record for the account, not from the screen.
		return stub.user(account).getString("uid");
	}

	/** Opens MainActivity and logs in through its login dialog. */
	protected MainActivity login(String account, String pass) throws Exception
	{
		MainActivity main = open(MainActivity.class, new Intent());
		// The newest dialog still showing is the one MainActivity put up on start, which is the
		// login dialog.
		View login = dialog();
		type(login, R.id.logindialogEditTextView1, account);
		type(login, R.id.logindialogEditTextView2, pass);
		press(login, R.id.logindialogButtonView1);
		return main;
	}
}
