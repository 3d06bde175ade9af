/*
 * Opens a page in an in-app WebView under a title bar whose back button closes the screen. Without
 * a "url" extra the page stays blank, and a missing "title" leaves the title empty.
 */
package main.kuaipipi.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.shhzwl.main.R;

/**
 * Shows a web page: the title and url come from the extras "title" and "url".
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	protected ImageButton ibtn_back;
	protected TextView tv_title;
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webview);
		// links open inside this page, not in a browser
		webView.setWebViewClient(new WebViewClient());
		if (getIntent().hasExtra("url")) {
			webView.loadUrl(getIntent().getStringExtra("url"));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener here, so other ids are ignored.
		if (v.getId() == R.id.ibtn_back) {
			finish();
		}
	}
}
