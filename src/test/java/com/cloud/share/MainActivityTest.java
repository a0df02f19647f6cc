/*
 * Tests the start flow, sign-up checks, login and the main screen's tabs and entries. The splash
 * is driven by advancing the main looper. Every other screen is opened through the AppTestBase
 * helpers. The check on a started screen is the Intent it was started with, read through
 * Robolectric, and mostly the uid or type extra it carries.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase
{
	@Test
	public void splashOpensMainWhichAsksForLogin() throws Exception
	{
		// Built directly rather than through open, so it has no controller and comeBack could not
		// be used on it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of fake time let the splash's delayed start run and finish the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		MainActivity main = follow(splash, MainActivity.class);
		// MainActivity shows the login dialog at once when no one is logged in.
		assertNotNull(dialog().findViewById(R.id.logindialogButtonView1));
		// The dialog's TextView1 leads to SignActivity.
		click(dialog(), R.id.logindialogTextView1);
		follow(main, SignActivity.class);
	}

	@Test
	public void registeredUserLogsInAndSeesSourcesAndCourses() throws Exception
	{
		String uid = signUp("alice", "爱丽丝");
		stub.addCourse(uid, 1, "安卓入门", "第一课");
		MainActivity main = login("alice", "pass");
		assertEquals("登录成功", toast());
		// A successful login closes the dialog, so no dialog is left over the screen.
		assertNull(dialog());
		assertEquals("爱丽丝", text(page(main, 2), R.id.page4TextView1));
		// A new account starts with 0 currency; the page at index 2 shows the name and that
		// balance.
		assertEquals("0云币", text(page(main, 2), R.id.page4TextView2));
		ListView courses = (ListView) page(main, 1).findViewById(R.id.page3ListView1);
		assertEquals(1, courses.getAdapter().getCount());
		clickRow(courses, 0);
		// A course row passes the logged-in uid on to CourseActivity.
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(uid, course.getStringExtra("uid"));
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
	}

	@Test
	public void signUpRefusesBadFieldsAndATakenAccount() throws Exception
	{
		signUp("alice", "爱丽丝");
		assertEquals("注册成功，快去登录吧", toast());
		SignActivity sign = open(SignActivity.class, new Intent());
		View screen = sign.getWindow().getDecorView();
		// An empty form fails first on the account.
		press(screen, R.id.activitysignButtonView1);
		assertEquals("请输入账号", toast());
		type(screen, R.id.activitysignEditTextView1, "alice");
		type(screen, R.id.activitysignEditTextView2, "pass");
		type(screen, R.id.activitysignEditTextView3, "alice");
		type(screen, R.id.activitysignEditTextView4, "alice@example.com");
		// The checks run in a fixed order: account, then email, then username, then avatar, then
		// the server's duplicate check. Each later press fixes only the field that failed. An
		// email that is not a QQ address fails before the Latin username is looked at.
		press(screen, R.id.activitysignButtonView1);
		assertEquals("请输入正确的QQ邮箱地址", toast());
		type(screen, R.id.activitysignEditTextView4, "12345@qq.com");
		press(screen, R.id.activitysignButtonView1);
		// "alice" fails because the username must be Chinese characters.
		assertEquals("请输入正确的用户名", toast());
		type(screen, R.id.activitysignEditTextView3, "爱丽丝");
		press(screen, R.id.activitysignButtonView1);
		// With every field valid, a missing avatar is the last local check.
		assertEquals("请选择头像", toast());
		click(screen, R.id.activitysignFontIconView1);
		pickImage(sign, "again.png");
		press(screen, R.id.activitysignButtonView1);
		// Only now does a request reach the stub, which refuses the account made at the start; the
		// screen stays open.
		assertEquals("用户已存在", toast());
		assertTrue(!sign.isFinishing());
	}

	@Test
	public void wrongOrEmptyLoginKeepsTheDialog() throws Exception
	{
		signUp("bob", "鲍勃");
		// A wrong password shows the error toast and keeps the login dialog.
		login("bob", "wrong");
		assertEquals("账号或密码错误", toast());
		assertNotNull(dialog());
		// Pressing again leaves the dialog up as well.
		press(dialog(), R.id.logindialogButtonView1);
		assertNotNull(dialog());
	}

	@Test
	public void tabsSwitchPagesAndEntriesOpenTheirScreens() throws Exception
	{
		String uid = signUp("carol", "卡罗尔");
		MainActivity main = login("carol", "pass");
		ViewPager pager = (ViewPager) main.findViewById(R.id.activitymainViewPager1);
		// The third tab switches the pager to index 2 and marks its icon as selected.
		click(main.getWindow().getDecorView(), R.id.activitymainLinearLayout3);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.activitymainImageView3).isSelected());
		View page4 = pager;
		// The two arrays line up by index: each entry on the page at index 2 opens the screen at
		// the same position, and every one of them passes the uid on.
		int[] entries = {R.id.page4LinearLayout2, R.id.page4LinearLayout3, R.id.page4LinearLayout4, R.id.page4LinearLayout5,
				R.id.page4LinearLayout6, R.id.page4LinearLayout7, R.id.page4LinearLayout8, R.id.page4LinearLayout9};
		Class<?>[] screens = {MyCourse.class, MyLike.class, MyDownLoad.class, MsgActivity.class, MallActivity.class,
				ApiActivity.class, HonorActivity.class, CommentActivity.class};
		for (int i = 0; i < entries.length; i++)
		{
			click(page4, entries[i]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(uid, intent.getStringExtra("uid"));
		}
		// The search icons on pages 0 and 1 open the same kind of screen, telling them apart only
		// by the type extra, "1" and "2".
		click(page(main, 0), R.id.page1ImageView1);
		Intent inquire = shadowOf(main).getNextStartedActivity();
		assertEquals("1", inquire.getStringExtra("type"));
		click(page(main, 1), R.id.page3ImageView1);
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
	}
}
