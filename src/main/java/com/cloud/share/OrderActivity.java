/*
 * Shows the orders returned by the server, in one of two modes picked by the "type" intent extra:
 * all orders of one user (by uid) or the single order with a given oid. onCreate reads the mode
 * and its id, binds the shared orders list to an OrderAdapter and calls getOrder. getOrder posts
 * the Base64-wrapped id to the query endpoint, and OrderQueryCallback rebuilds orders and
 * refreshes the adapter. Tapping a row opens a list dialog whose choice is handled by
 * ItemActionListener in user mode or StatusChangeListener in order mode. A successful confirmation
 * calls getOrder again so the list shows the new status.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {
    private ImageView back;
    private ListView list;
    private OrderAdapter orderAdapter;
    /**
     * This exact list instance is handed to OrderAdapter, so it is only ever cleared and refilled
     * in place; assigning a new list here would leave the adapter drawing the old one.
     */
    private ArrayList<Order> orders = new ArrayList<>();
    private String uid;
    private String oid;
    /**
     * 1 selects user mode keyed by uid; any other value selects order mode keyed by oid. Only the
     * field matching the mode is ever set, so the other stays null.
     */
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // A missing "type" extra defaults to 1, so an intent without it is treated as user mode
        // and must carry "uid".
        type = getIntent().getIntExtra("type", 1);
        if(type == 1) {
            uid = getIntent().getStringExtra("uid");
        } else {
            oid = getIntent().getStringExtra("oid");
        }
        back = findViewById(R.id.activityorderImageView1);
        list = findViewById(R.id.activityorderListView1);
        orderAdapter = new OrderAdapter(OrderActivity.this, orders);
        list.setAdapter(orderAdapter);
        // The adapter is attached before the request goes out, so the callback's
        // notifyDataSetChanged always has a list view to refresh.
        getOrder();
        list.setOnItemClickListener(new OrderItemClickListener());
        back.setOnClickListener(new ExitClickListener());
    }

    /**
     * Builds a one-field JSON object holding the active id, Base64-encoded with NO_WRAP so no line
     * breaks are added. For example uid "42" gives {"uid":"NDI="}. The JSON text is then passed
     * through Tools.encode and sent as form field "data".
     */
    private void getOrder() {
        JSONObject json = new JSONObject();
        try {
            if(type == 1) {
                json.put("uid", Base64.encodeToString(uid.getBytes(), Base64.NO_WRAP));
            } else {
                json.put("oid", Base64.encodeToString(oid.getBytes(), Base64.NO_WRAP));
            }
        } catch (JSONException e) {
            Tools.makeToast(OrderActivity.this, e.getMessage());
            finish();
        }
        FormBody body = new FormBody.Builder().add("data", Tools.encode(json.toString())).build();
        OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() + "/mall/order_query.php", body, new OrderQueryCallback());
    }

    class OrderQueryCallback implements CallBack {
        @Override
        public void onData(String data) {
            try {
                JSONObject object = new JSONObject(data);
                JSONArray array;
                // Only code 1 counts as success; any other code leaves the current list as it was
                // and shows nothing.
                if(object.getInt("code") == 1) {
                    orders.clear();
                    // getString turns the value into text before it is parsed again, so this works
                    // whether "data" holds a nested array or a string containing one.
                    array = new JSONArray(object.getString("data"));
                    // Walks the array from its end, so rows show in reverse of server order: with
                    // 3 elements it reads indices 2, 1 and 0.
                    for(int i = array.length(); i > 0; i --) {
                        JSONObject order = array.getJSONObject(i-1);
                        if(type == 1) {
                            // Results are filtered again on the client by comparing the plain, not
                            // Base64, id this screen was opened with. Entries for other ids are
                            // dropped.
                            if(order.getString("uid").equals(uid)) {
                                // A missing key makes getString or getBoolean throw, which stops
                                // the whole rebuild and closes the screen through the catch below.
                                Order item = new Order(order.getBoolean("status"),order.getString("image"),order.getString("title"),order.getString("price"),order.getString("mid"),order.getString("oid"));
                                orders.add(item);
                            }
                        } else {
                            if(order.getString("oid").equals(oid)) {
                                Order item = new Order(order.getBoolean("status"),order.getString("image"),order.getString("title"),order.getString("price"),order.getString("mid"),order.getString("oid"));
                                orders.add(item);
                            }
                        }
                    }

                    // Notified once, after the list is fully rebuilt, so the view never draws a
                    // half-filled list.
                    orderAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                Tools.makeToast(OrderActivity.this, e.getMessage());
                finish();
            }
        }
        @Override
        public void onError(Exception error) {
            Tools.makeToast(OrderActivity.this, error.getMessage());
            finish();
        }
    }
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
    class ExitClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            OrderActivity.this.finish(); 
        }
    }

    /**
     * The dialog offered depends on the mode. The tapped row position is stored in the handler and
     * later used to index orders.
     */
    class OrderItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(type == 1) {
                Tools.ShowListDialog(OrderActivity.this, true, new String[]{"复制订单号", "联系客服"}, "订单操作", new ItemActionListener(position));
            } else {
                Tools.ShowListDialog(OrderActivity.this, true, new String[]{"确认订单", "关闭"}, "订单状态修改", new StatusChangeListener(position));
            }
        }
        /**
         * which is the index of the chosen dialog entry. 0 copies the row's order id to the
         * clipboard, and 1 starts the intent returned by Tools.getKF().
         */
        class ItemActionListener implements AdapterView.OnItemClickListener {
            private int position;
            ItemActionListener(int position) {
                this.position = position;
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                Tools.dismissDialog();
                switch (which) {
                    case 0:
                        ClipboardManager manager = (ClipboardManager) OrderActivity.this.getSystemService(CLIPBOARD_SERVICE);
                        // The clip label is null; only the order id text goes onto the clipboard.
                        ClipData copy = ClipData.newPlainText(null, orders.get(this.position).getOid());
                        manager.setPrimaryClip(copy);
                        Tools.makeToast(OrderActivity.this, "已复制订单号");
                        break;
                    case 1:
                        OrderActivity.this.startActivity(Tools.getKF());
                        break;
                }
            }
        }
        /**
         * Only entry 0 sends a confirmation. Entry 1 just dismisses the dialog, because the switch
         * has no case for it.
         */
        class StatusChangeListener implements AdapterView.OnItemClickListener {

            private int position;
            StatusChangeListener(int position) {
                this.position = position;
            }
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                Tools.dismissDialog();
                switch (which) {
                    case 0:
                        // The progress dialog stays up until StatusConfirmCallback dismisses it on
                        // either outcome.
                        Tools.showDialog(OrderActivity.this);
                        JSONObject json = new JSONObject();
                        try {
                            // Uses the same envelope as getOrder: the Base64 oid goes under "oid",
                            // then Tools.encode, then form field "data".
                            json.put("oid", Base64.encodeToString(orders.get(this.position).getOid().getBytes(), Base64.NO_WRAP));
                        } catch (JSONException e) {
                            Tools.makeToast(OrderActivity.this, e.getMessage());
                            Tools.dismissDialog();
                        }
                        FormBody body = new FormBody.Builder().add("data", Tools.encode(json.toString())).build();
                        OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() + "/mall/order_confirm.php", body, new StatusConfirmCallback());
                        break;
                }
            }
            class StatusConfirmCallback implements CallBack {
                @Override
                public void onData(String data) {
                    Tools.dismissDialog();
                    // Failure is signalled only by the exact body "error"; any other reply counts
                    // as success.
                    if (data.equals("error")) {
                        Tools.makeToast(OrderActivity.this, "确认失败");
                    } else {
                        Tools.makeToast(OrderActivity.this, "确认成功");
                        // Refetches with the screen's original uid or oid so the confirmed status
                        // appears in the list.
                        getOrder();
                    }
                }
                @Override
                public void onError(Exception error) {
                    Tools.makeToast(OrderActivity.this, error.getMessage());
                    Tools.dismissDialog();
                }
            }
        }
    }
}
