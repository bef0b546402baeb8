package com.fentedex.netmaster.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;

import unnamed.AppUtils;
import unnamed.NewUserRecorder;

/**
 * Shows one web page with a progress bar. It uses the URL and title from the intent extras if
 * given, otherwise the privacy URL with the announcement title.
 */
public class BrowserActivity extends BaseActivity {
	private WebView webView = null;
	ProgressBar pb;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_browser);
		this.webView = ((WebView) findViewById(R.id.webview));
		pb = ((ProgressBar) findViewById(R.id.pb));
		pb.setMax(100);
		MailAwareWebClient mClient = new MailAwareWebClient();
		this.webView.setWebViewClient(mClient);
		this.webView.setWebChromeClient(new ProgressChromeClient());
		try {
			this.webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
		}
		String url = "";
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (getIntent().hasExtra("fromAboutUsURL")) {
			url = getIntent().getStringExtra("fromAboutUsURL");
			actionBar.setTitle(getIntent().getStringExtra("fromAboutUsTitle"));
		} else {
			url = AppUtils.getFinalPrivacyUrl(this);
			actionBar.setTitle(getResources().getString(R.string.txt_announcement));
		}
		this.webView.loadUrl(url);
		actionBar.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BrowserActivity.this.finish();
			}
		});
	}

	class MailAwareWebClient extends WebViewClient {
		private MailAwareWebClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
			pb.setProgress(0);
			if (paramString.startsWith("mailto:")) {
				MailTo localMailTo = MailTo.parse(paramString);
				Intent localIntent = new Intent("android.intent.action.SEND");
				localIntent.setType("text/plain");
				localIntent.putExtra("android.intent.extra.EMAIL", new String[] { localMailTo.getTo() });
				localIntent.putExtra("android.intent.extra.SUBJECT", localMailTo.getSubject());
				localIntent.putExtra("android.intent.extra.CC", localMailTo.getCc() == null ? null : new String[] { localMailTo.getCc() });
				localIntent.putExtra("android.intent.extra.TEXT", localMailTo.getBody());
				BrowserActivity.this.startActivity(localIntent);
				paramWebView.reload();
			} else {
				paramWebView.loadUrl(paramString);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	class ProgressChromeClient extends WebChromeClient {
		private ProgressChromeClient() {
		}

		@Override
		public void onProgressChanged(WebView paramWebView, int paramInt) {
			// At 100 the bar resets to 0, so a finished page shows an empty bar.
			pb.setProgress(paramInt);
			if (paramInt == 100) {
				pb.setProgress(0);
			}
			super.onProgressChanged(paramWebView, paramInt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NewUserRecorder.pendAction(app, 22);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the web history first and leaves the screen only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
