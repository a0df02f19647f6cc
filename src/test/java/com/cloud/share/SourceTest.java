/*
 * Robolectric tests of uploading, browsing, downloading, commenting on and rewarding a source, all
 * run against the backend stub. upload is the shared setup. It writes a zero-filled zip of the
 * given size and walks from MainActivity through ChoiceActivity to UploadActivity. It hands each
 * screen's result back by hand, because Robolectric starts no activity itself. openFirstSource
 * opens row 0 of page 0's list, and removeFiles clears the test and download folders after every
 * test.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SourceTest extends AppTestBase
{
	private final File folder = new File("/sdcard/cloud-share-test");
	private final File downloads = new File("/sdcard/云共享/下载/");

	@After
	public void removeFiles()
	{
		// Both folders lose their files, but only the test folder is itself deleted; listFiles
		// gives null for a folder that is missing or is not a directory, hence the null check.
		for (File dir : new File[]{folder, downloads})
		{
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) files[i].delete();
		}
		folder.delete();
	}

	/** Uploads a source of the given size from page1 through ChoiceActivity and UploadActivity. */
	private MainActivity upload(String account, String name, int size) throws Exception
	{
		folder.mkdirs();
		// The zip's content is irrelevant and only its size matters, since the stub makes a source
		// of 1 MiB or more a charged one.
		Files.write(new File(folder, name + ".zip").toPath(), new byte[size]);
		MainActivity main = login(account, "pass");
		click(page(main, 0), R.id.page1ImageView2);
		// The click only records a started-for-result intent, so the test builds ChoiceActivity
		// from that intent itself.
		ShadowActivity.IntentForResult toChoice = shadowOf(main).getNextStartedActivityForResult();
		ChoiceActivity choice = open(ChoiceActivity.class, toChoice.intent);
		ListView files = (ListView) choice.findViewById(R.id.activitychoiceListView1);
		int row = 0;
		while (!((Choice) files.getAdapter().getItem(row)).getName().equals(folder.getName())) row++;
		// The first click enters the test folder; it holds only the zip, so row 0 is then that
		// file.
		clickRow(files, row);
		clickRow(files, 0);
		ShadowActivity.IntentForResult toUpload = shadowOf(choice).getNextStartedActivityForResult();
		UploadActivity upload = open(UploadActivity.class, toUpload.intent);
		// Row 2 of the type dialog is the choice that the source screen later shows as Java.
		clickRow((ListView) dialog().findViewById(R.id.listdialogListView1), 2);
		View screen = upload.getWindow().getDecorView();
		// The font icon picks the cover and the image view adds a shot; three shots are the fewest
		// the upload accepts.
		click(screen, R.id.activityuploadFontIconView1);
		pickImage(upload, "cover.png");
		for (int i = 1; i <= 3; i++)
		{
			click(screen, R.id.activityuploadImageView1);
			pickImage(upload, "shot" + i + ".png");
		}
		type(screen, R.id.activityuploadEditTextView1, name);
		type(screen, R.id.activityuploadEditTextView2, "介绍");
		press(screen, R.id.activityuploadButtonView1);
		assertEquals("上传成功", toast());
		// Results travel back innermost first: UploadActivity's result goes to ChoiceActivity,
		// then ChoiceActivity's goes to MainActivity, after which settle lets the main screen
		// reload.
		shadowOf(choice).receiveResult(toUpload.intent, shadowOf(upload).getResultCode(), null);
		shadowOf(main).receiveResult(toChoice.intent, shadowOf(choice).getResultCode(), null);
		settle();
		return main;
	}

	private SourceActivity openFirstSource(MainActivity main) throws Exception
	{
		clickRow((ListView) page(main, 0).findViewById(R.id.page1ListView1), 0);
		return follow(main, SourceActivity.class);
	}

	@Test
	public void uploadedSourceIsListedAndShown() throws Exception
	{
		signUp("alice", "爱丽丝");
		// Currency 8 and vip are set before login so that they can be checked later in the extras
		// SearchActivity passes on.
		stub.user("alice").put("currency", 8).put("vip", true);
		MainActivity main = upload("alice", "小工具", 2048);
		ListView list = (ListView) page(main, 0).findViewById(R.id.page1ListView1);
		assertEquals(1, list.getAdapter().getCount());
		SourceActivity source = openFirstSource(main);
		View screen = source.getWindow().getDecorView();
		assertEquals("小工具", text(screen, R.id.activitysourceTextView2));
		assertEquals("Java", text(screen, R.id.activitysourceTextView5));
		// The 2048-byte zip shows as 2KB, and at under 1 MiB it is offered as a free download.
		assertEquals("2KB", text(screen, R.id.activitysourceTextView4));
		assertEquals("爱丽丝", text(screen, R.id.activitysourceTextView7));
		assertEquals("免费下载", text(screen, R.id.ViewButtonTextView1));
		click(screen, R.id.activitysourceImageView4);
		ImageActivity image = follow(source, ImageActivity.class);
		assertTrue(image.getIntent().getStringExtra("url").endsWith("/shot2.png"));
		ImageView shown = (ImageView) image.findViewById(R.id.activityimageImageView1);
		// Glide decodes off the main thread, so the loop idles the main looper every 10 ms, for up
		// to 20 seconds, until the image arrives.
		for (long end = System.currentTimeMillis() + 20000; shown.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.getDrawable() instanceof GlideBitmapDrawable);
		// The search history file is removed so that the search starts from an empty history.
		new File("/sdcard/com.cloud.share/files/inquire.dat").delete();
		click(page(main, 0), R.id.page1ImageView1);
		InquireActivity inquire = follow(main, InquireActivity.class);
		((EditText) inquire.findViewById(R.id.activityInquireEditText1)).setText("工具");
		click(inquire.getWindow().getDecorView(), R.id.activityInquireTextView1);
		SearchActivity search = follow(inquire, SearchActivity.class);
		clickRow((ListView) search.findViewById(R.id.activitysearchListView1), 0);
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(source.getIntent().getStringExtra("fid"), found.getStringExtra("fid"));
		assertEquals(8, found.getIntExtra("currency", 0));
		assertTrue(found.getBooleanExtra("vip", false));
		// With the stub stopped, a fresh SearchActivity cannot reach the backend and finishes at
		// once.
		stub.stop();
		assertTrue(open(SearchActivity.class, search.getIntent()).isFinishing());
	}

	@Test
	public void uploadNeedsThreeShotsAndACover() throws Exception
	{
		signUp("alice", "爱丽丝");
		// The path /none.zip is never read, because every attempt here fails a check before an
		// upload is sent.
		UploadActivity upload = open(UploadActivity.class, new Intent().putExtra("uid", stub.user("alice").getString("uid")).putExtra("path", "/none.zip"));
		clickRow((ListView) dialog().findViewById(R.id.listdialogListView1), 0);
		View screen = upload.getWindow().getDecorView();
		type(screen, R.id.activityuploadEditTextView1, "小工具");
		// The checks run in a fixed order: a missing name or introduction first, then fewer than
		// three shots, then a missing cover.
		press(screen, R.id.activityuploadButtonView1);
		assertEquals("请填写完整的源码信息", toast());
		type(screen, R.id.activityuploadEditTextView2, "介绍");
		for (int i = 1; i <= 2; i++)
		{
			click(screen, R.id.activityuploadImageView1);
			pickImage(upload, "shot" + i + ".png");
		}
		press(screen, R.id.activityuploadButtonView1);
		assertEquals("图片介绍不得少于3张", toast());
		click(screen, R.id.activityuploadImageView1);
		pickImage(upload, "shot3.png");
		// The add-shot view is hidden once three shots are picked.
		assertEquals(View.GONE, screen.findViewById(R.id.activityuploadImageView1).getVisibility());
		press(screen, R.id.activityuploadButtonView1);
		assertEquals("请选择源码图片", toast());
	}

	@Test
	public void choiceBrowsesFoldersAndBackGoesUp() throws Exception
	{
		folder.mkdirs();
		Files.write(new File(folder, "a.txt").toPath(), new byte[1]);
		ChoiceActivity choice = open(ChoiceActivity.class, new Intent().putExtra("uid", "1").putExtra("type", "1"));
		ListView files = (ListView) choice.findViewById(R.id.activitychoiceListView1);
		// top is the row count of the starting folder, which the first back press must restore.
		int top = files.getAdapter().getCount();
		int row = 0;
		while (!((Choice) files.getAdapter().getItem(row)).getName().equals(folder.getName())) row++;
		assertEquals(2, ((Choice) files.getAdapter().getItem(row)).getType());
		clickRow(files, row);
		assertEquals("sdcard > cloud-share-test", text(choice.getWindow().getDecorView(), R.id.activitychoiceTextView1));
		// Inside a folder, row 0 has type 9, unlike the type 2 of the folder row itself.
		assertEquals(9, ((Choice) files.getAdapter().getItem(0)).getType());
		choice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(top, files.getAdapter().getCount());
		// A second back press at the top has nowhere to go up to, so the screen finishes.
		choice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(choice.isFinishing());
	}

	@Test
	public void aSourceThatIsGoneClosesTheScreen() throws Exception
	{
		// No source has fid 404, since the stub numbers ids from 10000 up, so the details call
		// fails.
		SourceActivity source = open(SourceActivity.class, new Intent().putExtra("fid", "404").putExtra("uid", "1"));
		assertEquals("源码不存在", toast());
		assertTrue(source.isFinishing());
	}

	@Test
	public void freeDownloadLandsInTheDownloadFolderAndCounts() throws Exception
	{
		signUp("alice", "爱丽丝");
		upload("alice", "小工具", 2048);
		signUp("bob", "鲍勃");
		// Bob holds one coin: the free download must leave it untouched, and the reward below
		// spends it.
		stub.user("bob").put("currency", 1);
		SourceActivity source = openFirstSource(login("bob", "pass"));
		press(source.getWindow().getDecorView(), R.id.activitysourceRelativeLayout2);
		assertEquals("源码已下载至:/sdcard/云共享/下载/小工具.zip", toast());
		assertEquals(2048, new File(downloads, "小工具.zip").length());
		// TextView6 reads 1 after the download, matching the stub's download counter going from 0
		// to 1.
		assertEquals("1", text(source.getWindow().getDecorView(), R.id.activitysourceTextView6));
		click(source.getWindow().getDecorView(), R.id.activitysourceImageView8);
		// Row 0 of the reward dialog moves one coin, taking bob from 1 to 0.
		clickRow((ListView) dialog().findViewById(R.id.listdialogListView1), 0);
		assertEquals(0, stub.user("bob").getInt("currency"));
		MyDownLoad mine = open(MyDownLoad.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.activitymydownloadListView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(12, ((Choice) list.getAdapter().getItem(0)).getType());
		longClickRow(list, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new File(downloads, "小工具.zip").exists());
		// Replacing the download folder with a plain file makes listFiles return null, and
		// MyDownLoad must then show an empty list; finally removes the file again.
		downloads.delete();
		Files.write(downloads.toPath(), new byte[0]);
		try
		{
			assertEquals(0, ((ListView) open(MyDownLoad.class, new Intent()).findViewById(R.id.activitymydownloadListView1)).getAdapter().getCount());
		}
		finally
		{
			downloads.delete();
		}
	}

	@Test
	public void chargedDownloadNeedsAndTakesItsPrice() throws Exception
	{
		signUp("alice", "爱丽丝");
		upload("alice", "大项目", 2 * 1024 * 1024);
		signUp("bob", "鲍勃");
		SourceActivity source = openFirstSource(login("bob", "pass"));
		View screen = source.getWindow().getDecorView();
		// The 2 MiB source is over the 1 MiB line, so it is charged, at 2 coins.
		assertEquals("2云币", text(screen, R.id.ViewButtonTextView1));
		press(screen, R.id.activitysourceRelativeLayout2);
		// Bob registered with 0 coins, too few for the price.
		assertEquals("您的云币不够", toast());
		stub.user("bob").put("currency", 5);
		source = openFirstSource(login("bob", "pass"));
		press(source.getWindow().getDecorView(), R.id.activitysourceRelativeLayout2);
		// With 5 coins, the charged download of 2 leaves bob with 3.
		assertEquals(3, stub.user("bob").getInt("currency"));
		assertTrue(new File(downloads, "大项目.zip").exists());
	}

	@Test
	public void commentShowsAndTellsTheUploader() throws Exception
	{
		String alice = signUp("alice", "爱丽丝");
		upload("alice", "小工具", 100);
		signUp("bob", "鲍勃");
		SourceActivity source = openFirstSource(login("bob", "pass"));
		click(source.getWindow().getDecorView(), R.id.activitysourceRelativeLayout3);
		// Pressing send with an empty box only toasts a request for text.
		press(dialog(), R.id.senddialogButtonView1);
		assertEquals("请输入评论内容", toast());
		((EditText) dialog().findViewById(R.id.senddialogEditText1)).setText("好用");
		press(dialog(), R.id.senddialogButtonView1);
		assertEquals("发表成功", toast());
		ListView comments = (ListView) source.findViewById(R.id.activitysourceNoScrollListView1);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("好用", ((Comment) comments.getAdapter().getItem(0)).getText());
		// Clicking a comment opens the same dialog again as a reply, titled 回复评论.
		clickRow(comments, 0);
		assertEquals("回复评论", text(dialog(), R.id.senddialogTextView1));
		((EditText) dialog().findViewById(R.id.senddialogEditText1)).setText("同意");
		press(dialog(), R.id.senddialogButtonView1);
		View reply = comments.getAdapter().getView(0, null, comments);
		// The reply appears inside row 0's nested layout, with bob's name and its text.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.commentitemLinearLayout1).getVisibility());
		assertEquals("鲍勃", text(reply, R.id.commentitemTextView4));
		assertEquals("同意", text(reply, R.id.commentitemTextView2));
		longClickRow(comments, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("删除成功", toast());
		// One comment row remains after the long-click delete.
		assertEquals(1, comments.getAdapter().getCount());
		MsgActivity msg = open(MsgActivity.class, new Intent().putExtra("uid", alice));
		ListView messages = (ListView) msg.findViewById(R.id.activitymsgListView1);
		// Alice, the uploader, has exactly one message, which carries bob's comment text and opens
		// the source.
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("好用", ((Msg) messages.getAdapter().getItem(0)).getText());
		clickRow(messages, 0);
		assertEquals(SourceActivity.class.getName(), shadowOf(msg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rewardMovesCurrencyUnlessItIsTooLittleOrOneself() throws Exception
	{
		signUp("alice", "爱丽丝");
		MainActivity main = upload("alice", "小工具", 100);
		SourceActivity own = openFirstSource(main);
		click(own.getWindow().getDecorView(), R.id.activitysourceImageView8);
		// Alice's reward icon on her own source only toasts a refusal.
		assertEquals("不能给自己打赏", toast());
		signUp("bob", "鲍勃");
		stub.user("bob").put("currency", 6);
		SourceActivity source = openFirstSource(login("bob", "pass"));
		click(source.getWindow().getDecorView(), R.id.activitysourceImageView8);
		clickRow((ListView) dialog().findViewById(R.id.listdialogListView1), 1);
		// Row 1 of the reward dialog moves 5 coins: bob goes from 6 to 1 and alice from 0 to 5.
		assertEquals(1, stub.user("bob").getInt("currency"));
		assertEquals(5, stub.user("alice").getInt("currency"));
		comeBack(main);
		assertEquals("5云币", text(page(main, 2), R.id.page4TextView2));
		clickRow((ListView) page(main, 0).findViewById(R.id.page1ListView1), 0);
		// Row 0 of page 0's list now passes alice's new balance of 5 as the currency extra.
		assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("currency", 0));
		MsgActivity msg = open(MsgActivity.class, new Intent().putExtra("uid", stub.user("alice").getString("uid")));
		ListView messages = (ListView) msg.findViewById(R.id.activitymsgListView1);
		// The reward also leaves alice a message whose row reads [打赏] followed by the source name.
		assertEquals("[打赏]小工具", text(messages.getAdapter().getView(0, null, messages), R.id.msgitemTextView2));
		clickRow(messages, 0);
		assertEquals(SourceActivity.class.getName(), shadowOf(msg).getNextStartedActivity().getComponent().getClassName());
		click(source.getWindow().getDecorView(), R.id.activitysourceImageView8);
		clickRow((ListView) dialog().findViewById(R.id.listdialogListView1), 1);
		// A second reward of 5 fails on bob's single coin, so his balance stays at 1.
		assertEquals(1, stub.user("bob").getInt("currency"));
	}
}
