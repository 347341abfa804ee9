/*
 * Shows one web address from the launching intent inside an embedded WebView, with back, forward,
 * refresh, home and open-externally buttons. onCreate normalises the address, stacks an animated
 * loading image and a hidden WebView in the same frame, configures the WebView and starts the
 * load. MyWebViewClient reveals the WebView when a page finishes, swaps the refresh button for a
 * spinner during loads, and hands video, phone, SMS and other non-web links to outside activities.
 * MyWebChromeClient drives the top progress bar. updateActionView runs after each button click and
 * on each page start and finish, so the back and forward buttons follow the WebView history.
 */
package com.evlevio.enterprisecontact.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.Common;

public class WebViewActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Key of the intent extra that carries the address; onCreate reads it without a check, so the
	 * extra must be present.
	 */
	public final static String EXTRA_URL = "url";
	private Context context;
	/**
	 * Address of the page most recently started: onCreate sets it from the intent and
	 * onPageStarted overwrites it on every load.
	 */
	private String mUrl = null;
	
	/**
	 * Fixed copy of the starting address, so the home button can return to it after mUrl has moved
	 * on.
	 */
	private String homeUrl = null;	

	private FrameLayout mView = null;
	private ImageView mImageView = null;
	private WebView mWebview = null;
	private ProgressBar mPbar = null;
	
	private ImageButton mBackBtn = null;
	private ImageButton mFowardBtn = null;
	private ImageButton mRefreshBtn = null;
	private ProgressBar mRefreshPbar = null;
	private ImageButton mBrowserBtn = null;

	private ImageButton mHomeBtn = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        mUrl = getIntent().getExtras().getString(EXTRA_URL);
        if(!mUrl.startsWith("http")){
        	mUrl = "http://" + mUrl;
        }
        
        homeUrl = mUrl;
        
        context = this;

		mPbar = (ProgressBar) findViewById(R.id.web_view_progress);
		mView = (FrameLayout) findViewById(R.id.web_view);		
		mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// 初始页
		mImageView = new ImageView(this);
		mImageView.setBackgroundColor(getResources().getColor(android.R.color.white));
		mImageView.setImageResource(R.drawable.big_image_loading);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The animation is started from a posted runnable so it runs once the view is attached;
		// the cast requires big_image_loading to be an AnimationDrawable.
		mImageView.post(new Runnable() {
			public void run() {
				((AnimationDrawable) mImageView.getDrawable()).start();
			}
		});
		mView.addView(mImageView);

		mWebview = new WebView(this);
		// Both views fill the same FrameLayout and the WebView, added later, sits on top, but it
		// stays GONE until onPageFinished shows it, so the loading image is seen until then.
		mWebview.setVisibility(View.GONE);
		mWebview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		if (mUrl != null) {
			mWebview.setWebViewClient(new MyWebViewClient());
			mWebview.setWebChromeClient(new MyWebChromeClient());

			mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
			// A wide viewport with the FAR default zoom makes pages wider than the screen start
			// zoomed out.
			mWebview.getSettings().setUseWideViewPort(true);
			mWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWebview.getSettings().setBuiltInZoomControls(true);
			mWebview.getSettings().setSupportZoom(true);

			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebview.getSettings().setAllowFileAccess(false);
			mWebview.getSettings().setDomStorageEnabled(true);

			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.getSettings().setAppCacheEnabled(true);

			// setDisplayZoomControls exists only from Honeycomb (API 11); hiding the on-screen
			// buttons still leaves pinch zoom on.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mWebview.getSettings().setDisplayZoomControls(false);
			}
			
			mWebview.loadUrl(mUrl);
		}
		mView.addView(mWebview);
		
		// 当前页面动作view
		mBackBtn = (ImageButton) findViewById(R.id.web_view_btn_back);
		mFowardBtn = (ImageButton) findViewById(R.id.web_view_btn_forward);
		mRefreshBtn = (ImageButton) findViewById(R.id.web_view_btn_refresh);
		mRefreshPbar = (ProgressBar) findViewById(R.id.loading);
		mBrowserBtn = (ImageButton) findViewById(R.id.web_view_btn_share);
		
		mHomeBtn = (ImageButton)findViewById(R.id.web_view_btn_home);
		
		mBackBtn.setOnClickListener(this);
		mFowardBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mBrowserBtn.setOnClickListener(this);
		mHomeBtn.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// The back key first walks the WebView history; only when there is no earlier page does it
    	// reach the activity's normal back handling.
    	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
    	{
			if (mWebview.canGoBack()) {
				mWebview.goBack();
				return true;
			}
    	}
        return super.dispatchKeyEvent(event);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.web_view_btn_back:
			mWebview.goBack();
			break;
		case R.id.web_view_btn_forward:
			mWebview.goForward();
			break;
		case R.id.web_view_btn_refresh:
			mWebview.reload();
			break;
		case R.id.web_view_btn_share:
			Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			break;
		case R.id.web_view_btn_home:
			mWebview.loadUrl(homeUrl);
			break;
		}
		
		// Button states are recomputed right after every click, and again when any load it starts
		// begins and finishes.
		updateActionView();
	}
	
	/**
	 * Enables each history button only while the WebView has an earlier or later entry to move to.
	 */
	private void updateActionView() {
		if(mWebview.canGoBack())
		{
			mBackBtn.setEnabled(true);
		}
		else
		{
			mBackBtn.setEnabled(false);
		}

		if(mWebview.canGoForward())
		{
			mFowardBtn.setEnabled(true);
		}
		else
		{
			mFowardBtn.setEnabled(false);
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			mUrl = url; // the share button opens the page shown now
			// INVISIBLE keeps the refresh button's space while the spinner shows; onPageFinished
			// swaps them back.
			mRefreshPbar.setVisibility(View.VISIBLE);
			mRefreshBtn.setVisibility(View.INVISIBLE);
			
			updateActionView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// The WebView stays visible from the first finished page on; the loading image remains
			// underneath it.
			view.setVisibility(View.VISIBLE);
			mRefreshPbar.setVisibility(View.INVISIBLE);
			mRefreshBtn.setVisibility(View.VISIBLE);
			
			updateActionView();
		}

		/**
		 * Returning true stops the WebView from loading the address itself. Every branch except
		 * http/https hands the link to another activity and leaves the current page as it is.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handleResult = true;
			if (url.endsWith(".mp4")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), "video/*");
				view.getContext().startActivity(i);
			} else if (url.startsWith("tel:")) {
				
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				
			} else if (url.startsWith("sms:")) {

				// regex1 captures the digits right after "sms:", and regex2 captures everything
				// after the last "body=". For "sms:12345?body=hi%20there" that gives "12345" and
				// "hi%20there", which Uri.decode turns into "hi there".
				String regex1 = "sms:(\\d*).*";
				String regex2 = ".*body=(.*)";

				String mobile = Common.getValueByRegex(url, regex1);
				String content = Common.getValueByRegex(url, regex2);

				try {
					// The number goes both into the data URI and into an "address" extra. Any
					// failure to start the messaging app is only logged.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + mobile));
					sendIntent.setData(Uri.parse("sms:" + mobile));
					sendIntent.putExtra("address", mobile);
					sendIntent.putExtra("sms_body", Uri.decode(content));
					startActivity(sendIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				// Plain web links take the base class result, letting the WebView load them in
				// place.
				handleResult = super.shouldOverrideUrlLoading(view, url);
			} else {
				// Any other scheme goes to an app that accepts it as browsable; if none exists,
				// the exception is logged and the link does nothing.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}

			return handleResult;
		}
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar reappears for any progress below 100 and is hidden at 100, so it shows only
			// while a page is loading.
			if (newProgress < 100) {
				if (mPbar.getVisibility() == View.GONE) {
					mPbar.setVisibility(View.VISIBLE);
				}
			}

			mPbar.setProgress(newProgress);
			if (newProgress == 100) {
				mPbar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			
			// The up arrow enabled in onCreate just closes this screen.
			case android.R.id.home:
				handled = true;
				this.finish();
				break;
	
			default:
			   handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
