/*
 * Lets a user pick or type a top-up amount and starts a payment order on the server. Three preset
 * rows fill the amount field with 3, 5 or 10 and highlight themselves. AmountTextWatcher keeps the
 * highlight matched to the text, whether it was typed or set by a preset. PayClickListener checks
 * the amount, builds a JSON order of Base64 fields with a time-based trade number, and posts it.
 * PayOrderCallback then opens the returned text as a URL.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
    private EditText money;
    private RelativeLayout choice1;
    private RelativeLayout choice2;
    private RelativeLayout choice3;
    private ButtonView pay;
    private String uid;
    /**
     * Set on each accepted pay tap from the local clock at one-second resolution, so two taps
     * within the same second give the same value.
     */
    private String out_trade_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.activitypayImageView1).setOnClickListener(new BackClickListener());
        money = findViewById(R.id.activitypayEditText1);
        choice1 = findViewById(R.id.activitypayRelativeLayout1);
        choice2 = findViewById(R.id.activitypayRelativeLayout2);
        choice3 = findViewById(R.id.activitypayRelativeLayout3);
        pay = findViewById(R.id.activitypayButtonView1);
        // Read once here and used only when building the pay request.
        uid = getIntent().getStringExtra("uid");
        choice1.setOnClickListener(this);
        choice2.setOnClickListener(this);
        choice3.setOnClickListener(this);
        pay.setOnClickListener(new PayClickListener());
        money.addTextChangedListener(new AmountTextWatcher());
    }
    class BackClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            PayActivity.this.finish(); 
        }
    }
    /**
     * The activity itself handles taps on the three preset rows.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.activitypayRelativeLayout1:
                // setText also fires AmountTextWatcher.onTextChanged, which applies the same
                // backgrounds, so the two paths always agree.
                money.setText("3");
                choice1.setBackgroundResource(R.drawable.pay_choice_shape1);
                choice2.setBackgroundResource(R.drawable.pay_choice_shape);
                choice3.setBackgroundResource(R.drawable.pay_choice_shape);
                break;
            case R.id.activitypayRelativeLayout2:
                money.setText("5");
                choice1.setBackgroundResource(R.drawable.pay_choice_shape);
                choice2.setBackgroundResource(R.drawable.pay_choice_shape1);
                choice3.setBackgroundResource(R.drawable.pay_choice_shape);
                break;
            case R.id.activitypayRelativeLayout3:
                money.setText("10");
                choice1.setBackgroundResource(R.drawable.pay_choice_shape);
                choice2.setBackgroundResource(R.drawable.pay_choice_shape);
                choice3.setBackgroundResource(R.drawable.pay_choice_shape1);
                break;
        }
    }
    class AmountTextWatcher implements TextWatcher {
        @Override public void afterTextChanged(Editable e) {
        }

        @Override public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            
        }

        // Highlights the preset choice that matches the typed amount
        @Override public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // The match is on exact text: "3.0" or " 3" matches no preset and clears all
            // highlights.
            String text = cs.toString();
            if(text.equals("3")) {
                choice1.setBackgroundResource(R.drawable.pay_choice_shape1);
                choice2.setBackgroundResource(R.drawable.pay_choice_shape);
                choice3.setBackgroundResource(R.drawable.pay_choice_shape);
            } else if(text.equals("5")) {
                choice1.setBackgroundResource(R.drawable.pay_choice_shape);
                choice2.setBackgroundResource(R.drawable.pay_choice_shape1);
                choice3.setBackgroundResource(R.drawable.pay_choice_shape);
            } else if(text.equals("10")) {
                choice1.setBackgroundResource(R.drawable.pay_choice_shape);
                choice2.setBackgroundResource(R.drawable.pay_choice_shape);
                choice3.setBackgroundResource(R.drawable.pay_choice_shape1);
            } else {
                choice1.setBackgroundResource(R.drawable.pay_choice_shape);
                choice2.setBackgroundResource(R.drawable.pay_choice_shape);
                choice3.setBackgroundResource(R.drawable.pay_choice_shape);
            }
        }
    }
    class PayClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            // Accepts amounts from 1 to 50 inclusive: "0.5" fails the lower bound, "50" passes and
            // "51" fails. Empty text is rejected by the length check before any parsing.
            if(money.getText().length() != 0 && Double.parseDouble(money.getText().toString()) <= 50 && !(Double.parseDouble(money.getText().toString())< 1)) {
                Tools.showDialog(PayActivity.this);
                // The pattern yields a 14-digit local timestamp of year, month, day, hour, minute
                // and second.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                out_trade_no = format.format(new Date());
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", Base64.encodeToString(uid.getBytes(), Base64.NO_WRAP));
                    // ".00" is appended to the raw text before encoding, so "5" is sent as "5.00".
                    json.put("money", Base64.encodeToString(new StringBuffer().append(money.getText().toString()).append(".00").toString().getBytes(), Base64.NO_WRAP));
                    json.put("out_trade_no", Base64.encodeToString(out_trade_no.getBytes(), Base64.NO_WRAP));
                } catch (JSONException e) {
                    Tools.makeToast(PayActivity.this, new StringBuffer().append("订单错误：").append(e.getMessage()).toString());
                    Tools.dismissDialog();
                }
                // Same envelope as the order requests: the JSON text goes through Tools.encode
                // into form field "data".
                FormBody body = new FormBody.Builder().add("data", Tools.encode(json.toString())).build();
                OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() + "/mall/epayapi.php", body, new PayOrderCallback());
            } else {
                Tools.makeToast(PayActivity.this, "请将金额控制在1～50元之间");
            }
        }
        class PayOrderCallback implements CallBack {
            @Override
            public void onData(String data) {
                Tools.dismissDialog();
                // The exact body "error" means failure. Any other body is treated as a payment URL
                // and opened with ACTION_VIEW.
                if (data.equals("error")) {
                    Tools.makeToast(PayActivity.this, "订单发起失败");
                } else {
                    Tools.makeToast(PayActivity.this, "正在跳转至支付页面");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
                }
            }
            @Override
            public void onError(Exception error) {
                // The progress dialog is dismissed on both the data and error paths, so it never
                // stays up.
                Tools.makeToast(PayActivity.this, new StringBuffer().append("订单错误：").append(error.getMessage()).toString());
                Tools.dismissDialog();
            }
        }
    }
}
