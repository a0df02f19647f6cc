/*
 * Shows the page at the "url" intent extra in a WebView with JavaScript and zoom enabled and
 * caching off, keeping link clicks inside it. A back key press steps back through the WebView
 * history before leaving, and the back image closes the screen. If Tools.isVpnUsed reports true,
 * the activity finishes instead of loading the page.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class WebActivity extends Activity
{
	private WebView webview;
    private String url;
    private ImageView back;

    class BackKeyListener implements View.OnKeyListener
    {
        private final WebActivity outer=WebActivity.this;
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            boolean handled= false;
            // Returns true only when a back press could be used to go back in history; otherwise
            // false lets the activity's normal back handling close it.
            if (event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK) {
                if (outer.webview.canGoBack()) {
                    outer.webview.goBack();
                    handled=true;
                }
            }
            return handled;
        }
    }

    class UrlOverrideClient extends WebViewClient
    {
          private final WebActivity outer=WebActivity.this;
          
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url)
          {
              // Loading the link here and returning true keeps every navigation inside this
              // WebView.
              view.loadUrl(url);
              return true;
          }
    }
      

    class BackClickListener implements View.OnClickListener
    {
          private final WebActivity outer=WebActivity.this;
          
          @Override
          public void onClick(View v)
          {
              outer.finish();
          }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

      getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      url = getIntent().getStringExtra("url");
      back=findViewById(R.id.activitywebImageView1);
      webview=findViewById(R.id.activitywebWebView1);
      // finish() does not stop onCreate, so the listener and settings below are still applied to
      // the closing activity.
      if (Tools.isVpnUsed()) {
          finish();
      }else{
          webview.loadUrl(url);
      }
      back.setOnClickListener(new BackClickListener());
      WebSettings settings=webview.getSettings();
      settings.setJavaScriptEnabled(true);
      webview.setWebViewClient(new UrlOverrideClient());
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
      // Pinch zoom works, but the on-screen zoom buttons are hidden.
      settings.setDisplayZoomControls(false);
      webview.setOnKeyListener(new BackKeyListener());
	}
	
	
}
