/*
 * Builds an About screen whose subclasses supply the app name, credits and pro-edition behaviour
 * through the abstract methods. onCreate inflates the layout, registers three tabs over views
 * already in it, and then fills each one. The first is a button that opens this app's store page,
 * the second a web view that loads the app list with language and device filled in, and the third
 * shows name, version, credits and the pro controls. The tab named by the intent's "Tab" extra is
 * selected last, once all three tabs exist.
 */
package ch.garmevio.common.aboutbox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.ledflashlight.core.R;

/**
 * The About screen's three tabs: feedback, more apps and about. The intent's "Tab" extra chooses
 * the first one shown (0 feedback, 1 more apps, 2 about).
 */
public abstract class AboutBox extends Activity {

	protected abstract String getAppName();

	protected abstract boolean showProPromotion();

	protected abstract boolean showProThanks();

	protected abstract void getPro();

	protected abstract String getCodeAndDesignPersons();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutbox);

		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup must run before any tab is added when the TabHost comes from findViewById rather
		// than from a TabActivity.
		tabHost.setup();
		addTab(tabHost, R.string.aboutbox_tab_feedback, R.id.aboutbox_feedback);
		addTab(tabHost, R.string.aboutbox_tab_more_apps, R.id.aboutbox_more_apps);
		addTab(tabHost, R.string.aboutbox_tab_about, R.id.aboutbox_about);

		// Feedback: this app's page in its store
		Button feedback = (Button)findViewById(R.id.aboutbox_feedback_button);
		// The store name fills the format argument of the button's string, so the label names
		// whichever store ShortLinkManager reports.
		feedback.setText(getString(R.string.aboutbox_feedback_button, ShortLinkManager.getStoreName()));
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ShortLinkManager.getThisAppLink(AboutBox.this))));
			}
		});

		// More apps: the list with its placeholders filled
		WebView moreApps = (WebView)findViewById(R.id.aboutbox_more_apps);
		// A plain WebViewClient keeps pages the list links to inside this view instead of handing
		// them to a browser.
		moreApps.setWebViewClient(new WebViewClient());
		// "##" becomes the two-letter language code, e.g. "en", and brand and device are
		// URL-encoded so characters such as spaces cannot break the query.
		moreApps.loadUrl(ShortLinkManager.getMoreAppsUrl()
				.replace("##", Locale.getDefault().getLanguage())
				.replace("$bra", Uri.encode(Build.BRAND))
				.replace("$dev", Uri.encode(Build.DEVICE)));

		// About
		((TextView)findViewById(R.id.aboutbox_app_name)).setText(getAppName());
		try {
			// If the package lookup fails, the version view keeps whatever text the layout gave
			// it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView)findViewById(R.id.aboutbox_version)).setText(getString(R.string.aboutbox_version, version));
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView)findViewById(R.id.aboutbox_credits)).setText(getString(R.string.aboutbox_code_and_design, getCodeAndDesignPersons()));
		Button getPro = (Button)findViewById(R.id.aboutbox_get_pro);
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		getPro.setVisibility(showProPromotion() ? View.VISIBLE : View.GONE);
		getPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getPro();
			}
		});
		findViewById(R.id.aboutbox_pro_thanks).setVisibility(showProThanks() ? View.VISIBLE : View.GONE);

		// Without the extra the screen opens on tab 0, feedback; this runs after all three addTab
		// calls, so indices 0 to 2 exist.
		tabHost.setCurrentTab(getIntent().getIntExtra("Tab", 0));
	}

	/**
	 * The title string serves as both the tab's tag and its indicator label.
	 */
	private void addTab(TabHost tabHost, int titleId, int contentId) {
		String title = getString(titleId);
		tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title).setContent(contentId));
	}
}
