/*
 * Tests the mall: adding items as an admin, buying, the order lists, confirming orders and the
 * recharge page. Currency, admin status and stock are set straight on the stub's user records. The
 * screens are reopened afterwards, because a screen only shows the new values after loading them
 * again. Each mall call logs in anew and builds a new MainActivity and MallActivity.
 */
package com.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MallTest extends AppTestBase
{
	/**
	 * The mall entry sits on the main pager's page at index 2.
	 */
	private MallActivity mall(String account) throws Exception
	{
		MainActivity main = login(account, "pass");
		click(page(main, 2), R.id.page4LinearLayout6);
		return follow(main, MallActivity.class);
	}

	/** An admin (status true) adds an item of the given price and stock through MallAdd. */
	private void addItem(String price, String quantity) throws Exception
	{
		// Setting status to true on the stub's user record makes the account an admin before it
		// logs in. The add area needs that, while a plain account sees it as GONE.
		stub.user("alice").put("status", true);
		MallActivity mall = mall("alice");
		click(mall.getWindow().getDecorView(), R.id.activitymallRelativeLayout2);
		// MallAdd is opened for a result. Returning result code 0 with no data after the add makes
		// the mall reload, so its item count then reads 1.
		Intent toAdd = shadowOf(mall).getNextStartedActivityForResult().intent;
		MallAdd add = open(MallAdd.class, toAdd);
		View screen = add.getWindow().getDecorView();
		press(screen, R.id.activityMallAddButtonView1);
		assertEquals("请填写好全部信息", toast());
		type(screen, R.id.activityMallAddEditTextView1, "会员");
		type(screen, R.id.activityMallAddEditTextView2, "一个月");
		type(screen, R.id.activityMallAddEditTextView3, quantity);
		type(screen, R.id.activityMallAddEditTextView4, price);
		click(screen, R.id.activityMallAddFontIconView1);
		pickImage(add, "item.png");
		press(screen, R.id.activityMallAddButtonView1);
		assertEquals("添加成功", toast());
		// receiveResult delivers the answer straight to the mall, without closing MallAdd.
		shadowOf(mall).receiveResult(toAdd, 0, null);
		settle();
		assertEquals("1", text(mall.getWindow().getDecorView(), R.id.activitymallTextView3));
	}

	private void buyFirst(MallActivity mall) throws Exception
	{
		ListView items = (ListView) mall.findViewById(R.id.activitymallListView1);
		// Builds row 0 through the adapter and clicks its button directly, so no list layout is
		// needed.
		items.getAdapter().getView(0, null, items).findViewById(R.id.ViewButtonRelativeLayout1).performClick();
		settle();
	}

	@Test
	public void buyingLowersStockTakesCurrencyAndRecordsAnOrder() throws Exception
	{
		signUp("alice", "爱丽丝");
		addItem("3", "2");
		signUp("bob", "鲍勃");
		MallActivity mall = mall("bob");
		// A plain account does not get the admin area.
		assertEquals(View.GONE, mall.findViewById(R.id.activitymallLinearLayout1).getVisibility());
		buyFirst(mall);
		// A balance of 0 against a price of 3 gives the not-enough-currency toast and buys
		// nothing.
		assertEquals("您的云币不足哦", toast());
		// A balance of 10 is set on the stub, and the mall is reopened so that the new balance is
		// loaded.
		stub.user("bob").put("currency", 10);
		mall = mall("bob");
		buyFirst(mall);
		// After a purchase a VIEW intent is started. The balance shows 10 - 3 = 7 and the stock
		// falls from 2 to 1.
		assertEquals("商品购买成功，正在跳转至客服", toast());
		assertEquals(Intent.ACTION_VIEW, shadowOf(mall).getNextStartedActivity().getAction());
		assertEquals("7", text(mall.getWindow().getDecorView(), R.id.activitymallTextView2));
		assertEquals("1", ((Mall) ((ListView) mall.findViewById(R.id.activitymallListView1)).getAdapter().getItem(0)).getQuantity());
		click(mall.getWindow().getDecorView(), R.id.activitymallTextView5);
		OrderActivity orders = follow(mall, OrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.activityorderListView1);
		assertEquals(1, list.getAdapter().getCount());
		Order order = (Order) list.getAdapter().getItem(0);
		assertEquals("会员", order.getTitle());
		assertEquals(false, order.getStatus());
		// The seller's order list with type 1 is empty, because only the buyer has an order.
		OrderActivity other = open(OrderActivity.class, new Intent().putExtra("uid", stub.user("alice").getString("uid")).putExtra("type", 1));
		assertEquals(0, ((ListView) other.findViewById(R.id.activityorderListView1)).getAdapter().getCount());
	}

	@Test
	public void theLastItemCannotBeBoughtTwiceAndItsOrderIsConfirmed() throws Exception
	{
		signUp("alice", "爱丽丝");
		// Price 0 and stock 1 let the buyer buy without a balance, and the one unit runs out with
		// that purchase.
		addItem("0", "1");
		signUp("bob", "鲍勃");
		// This screen loads before the purchase and keeps showing the item. Buying from it later
		// gets the shortage toast from the stub instead of a second order.
		MallActivity stale = mall("bob");
		MallActivity mall = mall("bob");
		buyFirst(mall);
		assertEquals(0, ((ListView) mall.findViewById(R.id.activitymallListView1)).getAdapter().getCount());
		// The fresh mall has dropped the sold-out row, so only the stale screen still lists the
		// item.
		buyFirst(stale);
		assertEquals("商品数量不足", toast());
		OrderActivity mine = open(OrderActivity.class, new Intent().putExtra("uid", stub.user("bob").getString("uid")).putExtra("type", 1));
		String oid = ((Order) ((ListView) mine.findViewById(R.id.activityorderListView1)).getAdapter().getItem(0)).getOid();
		MallActivity admin = mall("alice");
		// The admin's TextView4 opens an order lookup dialog; an empty order number only shows a
		// prompt.
		click(admin.getWindow().getDecorView(), R.id.activitymallTextView4);
		press(dialog(), R.id.orderdialogButtonView1);
		assertEquals("请输入订单号", toast());
		// With the buyer's oid, the lookup opens OrderActivity showing just that order.
		type(dialog(), R.id.orderdialogEditTextView1, oid);
		press(dialog(), R.id.orderdialogButtonView1);
		OrderActivity found = follow(admin, OrderActivity.class);
		ListView list = (ListView) found.findViewById(R.id.activityorderListView1);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the order opens a list dialog; its first item confirms the order. Status then
		// reads true and the row shows the completed text.
		clickRow(list, 0);
		clickRow((ListView) dialog().findViewById(R.id.listdialogListView1), 0);
		assertEquals("确认成功", toast());
		assertEquals(true, ((Order) list.getAdapter().getItem(0)).getStatus());
		assertEquals("交易成功", text(list.getAdapter().getView(0, null, list), R.id.orderitemTextView1));
	}

	@Test
	public void rechargeOpensAPayPageThatStaysUnpaid() throws Exception
	{
		signUp("alice", "爱丽丝");
		MallActivity mall = mall("alice");
		click(mall.getWindow().getDecorView(), R.id.activitymallRelativeLayout1);
		PayActivity pay = follow(mall, PayActivity.class);
		View screen = pay.getWindow().getDecorView();
		EditText money = (EditText) pay.findViewById(R.id.activitypayEditText1);
		// An empty amount, 0.5 and 51 all fall outside 1 to 50 and get the same range toast.
		for (String amount : new String[]{"", "0.5", "51"})
		{
			money.setText(amount);
			// The toasts are cleared first, so toast() cannot pass on a toast from the previous
			// round.
			ShadowToast.reset();
			click(screen, R.id.activitypayButtonView1);
			assertEquals("请将金额控制在1～50元之间", toast());
		}
		// RelativeLayout2 fills in the amount 5.
		click(screen, R.id.activitypayRelativeLayout2);
		assertEquals("5", money.getText().toString());
		money.setText("50");
		click(screen, R.id.activitypayButtonView1);
		assertEquals("正在跳转至支付页面", toast());
		Intent page = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The pay page named in the VIEW intent's data is fetched over HTTP; it shows the unpaid
		// text.
		String html = new String(new URL(page.getDataString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("未支付"));
		// Opening the pay page adds nothing to the balance, which stays at 0.
		assertEquals(0, stub.user("alice").getInt("currency"));
	}
}
