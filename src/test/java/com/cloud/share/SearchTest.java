/*
 * Robolectric tests of the search screens: InquireActivity takes a keyword and keeps a history,
 * and SearchActivity lists the matching items. inquire clears the stored history and opens
 * InquireActivity from an icon on a main page. search types a keyword into it and follows on to
 * SearchActivity.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;

public class SearchTest extends AppTestBase
{
	private InquireActivity inquire(MainActivity main, int page, int icon) throws Exception
	{
		// Deleting the history file and then its folder gives each test an empty history;
		// File.delete leaves a folder alone while it still holds files.
		File history = new File("/sdcard/com.cloud.share/files/inquire.dat");
		history.delete();
		history.getParentFile().delete();
		click(page(main, page), icon);
		return follow(main, InquireActivity.class);
	}

	private SearchActivity search(InquireActivity inquire, String keyword) throws Exception
	{
		((EditText) inquire.findViewById(R.id.activityInquireEditText1)).setText(keyword);
		click(inquire.getWindow().getDecorView(), R.id.activityInquireTextView1);
		return follow(inquire, SearchActivity.class);
	}

	@Test
	public void courseSearchFindsCoursesAndOpensThem() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		stub.addCourse(alice, 1, "安卓入门", "第一课");
		stub.addCourse(alice, 1, "网页设计", "第二课");
		InquireActivity inquire = inquire(login("alice", "pass"), 1, R.id.page3ImageView1);
		// Only the first course has 安卓 in its title or text, so one result is expected.
		SearchActivity search = search(inquire, "安卓");
		ListView results = (ListView) search.findViewById(R.id.activitysearchListView1);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("安卓入门", ((Course) results.getAdapter().getItem(0)).getTitle());
		clickRow(results, 0);
		Intent course = shadowOf(search).getNextStartedActivity();
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(alice, course.getStringExtra("uid"));
	}

	@Test
	public void historyKeepsNewestFirstWithoutRepeats() throws Exception
	{
		signUp("alice", "爱丽丝");
		MainActivity main = login("alice", "pass");
		InquireActivity inquire = inquire(main, 1, R.id.page3ImageView1);
		ListView history = (ListView) inquire.findViewById(R.id.activityInquireListView1);
		click(inquire.getWindow().getDecorView(), R.id.activityInquireTextView1);
		assertEquals("请输入搜索内容", toast());
		search(inquire, "a");
		search(inquire, "b");
		search(inquire, "a");
		// Searching a again adds no second row: three searches leave two entries, with b first.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("b", ((Inquire) history.getAdapter().getItem(0)).getKeyWord());
		// Reopening from the main page without inquire keeps the history file, so both entries
		// come back.
		click(page(main, 1), R.id.page3ImageView1);
		InquireActivity again = follow(main, InquireActivity.class);
		ListView kept = (ListView) again.findViewById(R.id.activityInquireListView1);
		assertEquals(2, kept.getAdapter().getCount());
		View row = kept.getAdapter().getView(0, null, kept);
		// The row's own delete icon removes the first entry, leaving a at the top.
		row.findViewById(R.id.InquireitemImageView1).performClick();
		assertEquals("a", ((Inquire) kept.getAdapter().getItem(0)).getKeyWord());
		clickRow(kept, 0);
		assertEquals("a", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));
		// TextView2 clears the whole history at once.
		click(again.getWindow().getDecorView(), R.id.activityInquireTextView2);
		assertEquals(0, kept.getAdapter().getCount());
	}
}
