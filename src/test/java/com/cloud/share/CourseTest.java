/*
 * Covers the course screen and the lists that lead to it. Each test signs up accounts through the
 * app and seeds courses straight into the stub with addCourse. It then checks what the course,
 * like, message and comment screens show after the backend answers. The liked, commented and
 * deleted states are checked across screens: a change made on one screen must show up when another
 * is opened.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CourseTest extends AppTestBase
{
	/**
	 * Page index 1 of the main pager holds the course list; its first row opens CourseActivity.
	 */
	private CourseActivity openFromPage3(MainActivity main) throws Exception
	{
		// With one seeded course, row 0 is that course.
		clickRow((ListView) page(main, 1).findViewById(R.id.page3ListView1), 0);
		return follow(main, CourseActivity.class);
	}

	@Test
	public void courseOpensFromPage3AndALikeShowsInMyLike() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		stub.addCourse(alice, 1, "安卓入门", "第一课");
		String bob = signUp("bob", "鲍勃");
		CourseActivity course = openFromPage3(login("bob", "pass"));
		View screen = course.getWindow().getDecorView();
		assertEquals("安卓入门", text(screen, R.id.activitycourseTextView1));
		assertEquals("第一课", text(screen, R.id.activitycourseTextView8));
		assertEquals("爱丽丝", text(screen, R.id.activitycourseTextView7));
		assertEquals("1", text(screen, R.id.activitycourseTextView3));
		// The same like image toggles: the first click shows the liked toast and raises the count
		// to 1; the second click at the later step brings it back to 0.
		click(screen, R.id.activitycourseImageView5);
		assertEquals("已喜欢", toast());
		assertEquals("1", text(screen, R.id.activitycourseTextView4));
		// MyLike lists the likes of the uid passed in, here the second account.
		MyLike like = open(MyLike.class, new Intent().putExtra("uid", bob));
		ListView list = (ListView) like.findViewById(R.id.activitymylikeListView1);
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, 0);
		// A MyLike row opens the course with the same cid the course screen was opened with.
		assertEquals(course.getIntent().getStringExtra("cid"), follow(like, CourseActivity.class).getIntent().getStringExtra("cid"));
		// The second click on the like image removes the like, so a freshly opened MyLike has no
		// rows.
		click(screen, R.id.activitycourseImageView5);
		assertEquals("0", text(screen, R.id.activitycourseTextView4));
		like = open(MyLike.class, new Intent().putExtra("uid", bob));
		assertEquals(0, ((ListView) like.findViewById(R.id.activitymylikeListView1)).getAdapter().getCount());
		// ImageView1 closes the course screen.
		click(screen, R.id.activitycourseImageView1);
		assertTrue(course.isFinishing());
	}

	@Test
	public void commentShowsAndTellsTheAuthor() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		stub.addCourse(alice, 1, "安卓入门", "第一课");
		signUp("bob", "鲍勃");
		CourseActivity course = openFromPage3(login("bob", "pass"));
		click(course.getWindow().getDecorView(), R.id.activitycourseRelativeLayout2);
		// Sending with empty text only shows a prompt and keeps the dialog, so dialog() still
		// finds it at the next step.
		press(dialog(), R.id.senddialogButtonView1);
		assertEquals("请输入评论内容", toast());
		((EditText) dialog().findViewById(R.id.senddialogEditText1)).setText("讲得好");
		press(dialog(), R.id.senddialogButtonView1);
		assertEquals(1, ((ListView) course.findViewById(R.id.activitycourseNoScrollListView1)).getAdapter().getCount());
		// The inbox of the course author gets the comment, titled with the course name and a reply
		// prefix.
		MsgActivity msg = open(MsgActivity.class, new Intent().putExtra("uid", alice));
		ListView messages = (ListView) msg.findViewById(R.id.activitymsgListView1);
		// Row 0 is built through the adapter, so its text can be read without laying out the list.
		assertEquals("[回复]安卓入门", text(messages.getAdapter().getView(0, null, messages), R.id.msgitemTextView2));
		clickRow(messages, 0);
		Intent open = shadowOf(msg).getNextStartedActivity();
		assertEquals(CourseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(course.getIntent().getStringExtra("cid"), open.getStringExtra("cid"));
		// CommentActivity lists the comments of the uid passed in, here the one who wrote the
		// comment.
		CommentActivity mine = open(CommentActivity.class, new Intent().putExtra("uid", stub.user("bob").getString("uid")));
		ListView comments = (ListView) mine.findViewById(R.id.activitycommentListView1);
		assertEquals(1, comments.getAdapter().getCount());
		// A long press opens a confirm AlertDialog; its positive button deletes the comment, and
		// the list then has 0 rows.
		longClickRow(comments, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("删除成功", toast());
		assertEquals(0, comments.getAdapter().getCount());
	}

	@Test
	public void aCourseThatIsGoneClosesTheScreen() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		// No course was seeded, so the stub has nothing for cid "404"; the screen shows the
		// missing-course toast and finishes.
		CourseActivity course = open(CourseActivity.class, new Intent().putExtra("cid", "404").putExtra("uid", alice));
		assertEquals("教程不存在", toast());
		assertTrue(course.isFinishing());
	}

	@Test
	public void myCourseListsOwnCoursesAndDeletesThem() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		stub.addCourse(alice, 1, "安卓入门", "第一课");
		stub.addCourse(alice, 1, "安卓进阶", "第二课");
		MyCourse mine = open(MyCourse.class, new Intent().putExtra("uid", alice));
		ListView list = (ListView) mine.findViewById(R.id.activitymylikeListView1);
		// Row 0 holds the course added second, so MyCourse shows the newest course first.
		clickRow(list, 0);
		assertEquals("安卓进阶", text(follow(mine, CourseActivity.class).getWindow().getDecorView(), R.id.activitycourseTextView1));
		// Deleting through the long-press confirm leaves 1 of the 2 courses.
		longClickRow(list, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		// No dialog is left showing once the delete has finished.
		assertEquals(null, dialog());
		MainActivity main = login("alice", "pass");
		// The main course list agrees after the delete: 2 added minus 1 deleted gives 1 row.
		assertEquals(1, ((ListView) page(main, 1).findViewById(R.id.page3ListView1)).getAdapter().getCount());
	}
}
