/*
 * Runs the whole start of the app against a BackendStub. SplashActivity is driven by advancing the
 * main looper until it starts MainActivity. MainActivity is then built from that same Intent. The
 * visible text of the main screen and of the dialog shown over it is printed as a flat list. The
 * stub is seeded before any activity starts, so the first requests already find data.
 */
package com.cloud.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.BackendStub;

/**
 * Starts the app in its host: the backend stub on a free port, SplashActivity under Robolectric,
 * the splash timer into MainActivity, then prints what the screen shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		BackendStub stub = new BackendStub(0);
		// Must come before any activity is built, because Tools.getSwLink reads this property for
		// every request URL.
		System.setProperty("swlink", stub.link());
		// One course and one API entry are seeded so that the lists on the main screen have rows
		// to print. The API entry's address points back at the stub itself.
		stub.addCourse("0", 1, "第一篇教程", "教程内容");
		stub.addApi("示例API", "", "http://" + stub.link() + "/store/none");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the fake clock three seconds ahead so that the splash's delayed start fires;
		// without it getNextStartedActivity would return null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("SplashActivity finished: " + splash.isFinishing() + ", opens " + next.getComponent().getShortClassName());
		// Built from the splash's own Intent, so MainActivity gets whatever extras the splash put
		// in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(main.getWindow().getDecorView(), "");
		// The latest dialog is the one MainActivity showed while it started, which the other tests
		// treat as the login dialog.
		Dialog login = ShadowDialog.getLatestDialog();
		System.out.println("== dialog over it ==");
		print(login.getWindow().getDecorView(), "");
		stub.stop();
	}

	/**
	 * Walks the view tree depth first. An invisible view returns before any recursion, so its
	 * whole subtree is skipped. The indent is passed on unchanged, so the output stays flat.
	 */
	static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		// EditText is a TextView too, so it must be checked first; it prints its hint in brackets
		// rather than its text.
		if (view instanceof EditText)
		{
			System.out.println(indent + "[" + ((EditText) view).getHint() + "]");
		}
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(indent + ((TextView) view).getText());
		}
		// A TextView with empty text prints nothing, but its children, if it has any, are still
		// visited.
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
