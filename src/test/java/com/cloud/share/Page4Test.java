/*
 * Robolectric tests of honor review, messages and the API list, run against the backend stub that
 * AppTestBase exposes as stub. decide files one honor application for bob, has alice settle it in
 * HonorActivity and returns bob's uid. onlyMessage then opens that uid's messages and demands
 * exactly one. The message test walks from MainActivity to MsgActivity and back, so its sends,
 * settles and comeBack calls must stay in order.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class Page4Test extends AppTestBase
{
	/** Bob applies for an honor and alice decides it with the given choice; returns bob's uid. */
	private String decide(int choice) throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		String bob = signUp("bob", "鲍勃");
		// Applications are put straight into the stub, which is why the list below holds exactly
		// one row.
		stub.addHonor(bob, "大神", "写了很多教程");
		HonorActivity honor = open(HonorActivity.class, new Intent().putExtra("uid", alice));
		ListView list = (ListView) honor.findViewById(R.id.activityhonorListView1);
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, 0);
		// The dialog row is the decision: the tests pass 0 to agree and 1 to refuse.
		clickRow((ListView) dialog().findViewById(R.id.listdialogListView1), choice);
		assertEquals("审核成功", toast());
		// The list is empty afterwards either way, because the stub removes an application once it
		// is agreed or refused.
		assertEquals(0, list.getAdapter().getCount());
		return bob;
	}

	private Msg onlyMessage(String uid) throws Exception
	{
		MsgActivity msg = open(MsgActivity.class, new Intent().putExtra("uid", uid));
		ListView list = (ListView) msg.findViewById(R.id.activitymsgListView1);
		assertEquals(1, list.getAdapter().getCount());
		return (Msg) list.getAdapter().getItem(0);
	}

	@Test
	public void agreedHonorShowsOnTheUserAndTellsThem() throws Exception
	{
		String bob = decide(0);
		assertTrue(onlyMessage(bob).getText().endsWith("称号已审核通过"));
		MainActivity main = login("bob", "pass");
		assertEquals("大神", text(page(main, 2), R.id.ViewHonorTextView1));
	}

	@Test
	public void refusedHonorLeavesTheUserWithout() throws Exception
	{
		String bob = decide(1);
		assertTrue(onlyMessage(bob).getText().endsWith("称号被拒绝"));
		// 无 is the honor every account receives when it registers, so a refusal leaves it
		// unchanged.
		assertEquals("无", stub.user("bob").getString("honor"));
	}

	@Test
	public void messagesShowNewestFirstCountWhileUnreadAndAreMarkedReadWhenTheScreenCloses() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		MainActivity main = login("alice", "pass");
		Tools.sendMsg("0", alice, "标题", "旧");
		settle();
		// The stub stamps message times to the second, so this pause keeps the two times apart and
		// makes 新 the newer one.
		Thread.sleep(1000);
		Tools.sendMsg("0", alice, "标题", "新");
		settle();
		comeBack(main);
		View badge = page(main, 2).findViewById(R.id.page4TextView5);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", ((TextView) badge).getText().toString());
		click(page(main, 2), R.id.page4LinearLayout5);
		MsgActivity msg = follow(main, MsgActivity.class);
		ListView list = (ListView) msg.findViewById(R.id.activitymsgListView1);
		assertEquals("新", ((Msg) list.getAdapter().getItem(0)).getText());
		// Opening the list does not mark anything read; only finishing the screen below hides the
		// badge.
		assertEquals("false", ((Msg) list.getAdapter().getItem(1)).getStatus());
		click(msg.getWindow().getDecorView(), R.id.activitymsgImageView1);
		assertTrue(msg.isFinishing());
		comeBack(main);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void messagesCompareByTheirWholeTime()
	{
		// These times straddle an hour, so comparing only their minutes or only their seconds
		// would rank them the other way round.
		Msg later = new Msg("", "", "", "", "", "2026-12-15 10:00:00", "1");
		Msg earlier = new Msg("", "", "", "", "", "2026-12-15 09:59:59", "2");
		assertTrue(later.compareTo(earlier) > 0);
		assertTrue(earlier.compareTo(later) < 0);
	}

	@Test
	public void apiEntriesOpenTheirDocsAndTheUidIsCopied() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		stub.addApi("上传接口", "", "http://" + stub.link() + "/store/doc");
		ApiActivity api = open(ApiActivity.class, new Intent().putExtra("uid", alice));
		ListView list = (ListView) api.findViewById(R.id.activityapiListView1);
		clickRow(list, 0);
		WebActivity web = follow(api, WebActivity.class);
		WebView view = (WebView) web.findViewById(R.id.activitywebWebView1);
		// The Robolectric WebView loads nothing; its shadow just records the last URL requested.
		assertEquals("http://" + stub.link() + "/store/doc", shadowOf(view).getLastLoadedUrl());
		click(web.getWindow().getDecorView(), R.id.activitywebImageView1);
		assertTrue(web.isFinishing());
		click(api.getWindow().getDecorView(), R.id.activityapiImageView2);
		assertEquals("已复制uid", toast());
		ClipboardManager clip = (ClipboardManager) api.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(alice, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
