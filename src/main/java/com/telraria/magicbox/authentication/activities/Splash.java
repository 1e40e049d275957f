/*
 * Shows an orientation-matched splash image and loads tenant settings from an XML asset, then
 * opens the next screen after SPLASH_DISPLAY_TIME milliseconds. parseTenantConfiguration runs the
 * SAX parse first and only then setServerPath, which builds the shared WebConstant from
 * TenantManager paths. The delayed Runnable is kept in next, so onStop can cancel it and onRestart
 * can post it again. The Runnable opens HomeActivity when the launch intent has a hasExtras extra,
 * and otherwise SSOActivity or LoginActivity depending on TenantSettingsManager.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.constants.AuthenticationConstants;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.parsers.TenantConfigurationXMLParser;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Splash extends Activity {
	/**
	 * 3000 ms is three seconds; the same delay is used for the first post and for each repost in
	 * onRestart.
	 */
	private final int SPLASH_DISPLAY_TIME = 3000;
	private ImageView splashViewer;
	private WebConstant webConstant;
	private final Handler handler = new Handler();
	/**
	 * Kept so that removeCallbacks can remove the same Runnable instance that was posted.
	 */
	private Runnable next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_splash);
		splashViewer = (ImageView) findViewById(R.id.splashView);
		setInitialScreenDesign();

		parseTenantConfiguration();

		/* Leave the splash screen for the next screen after the display time, counted while it shows. */
		handler.postDelayed(next = new Runnable() {
			@Override
			public void run() {
				// StartupActivity adds this extra when stored login details exist, so those
				// launches go straight to HomeActivity.
				if (getIntent().getStringExtra("hasExtras") != null) {
					Intent mainIntent = new Intent(Splash.this, HomeActivity.class);
					Splash.this.startActivity(mainIntent);
					Splash.this.finish();
				} else {
					if (TenantSettingsManager.getInstance().isCampionSsoVisible()) {
						Intent mainIntent = new Intent(Splash.this, SSOActivity.class);
						Splash.this.startActivity(mainIntent);
						Splash.this.finish();
					} else {
						Intent mainIntent = new Intent(Splash.this, LoginActivity.class);
						// Only this path passes the launch intent's data URI on to the next
						// screen.
						mainIntent.setData(getIntent().getData());
						Splash.this.startActivity(mainIntent);
						Splash.this.finish();
					}
				}
			}
		}, SPLASH_DISPLAY_TIME);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(next);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Posts the full delay again, not the time left: if the splash is stopped 2 s in, it still
		// waits another 3 s after it returns.
		handler.postDelayed(next, SPLASH_DISPLAY_TIME);
	}

	/**
	 * Only landscape and portrait are handled; any other orientation value leaves the ImageView as
	 * the layout set it.
	 */
	public void setInitialScreenDesign() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Bitmap bmp = ImageCache.getImage(R.drawable.bg_splash_landscape, MagicBoxApp.appContext.getResources());
			this.splashViewer.setImageBitmap(bmp);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Bitmap bmp = ImageCache.getImage(R.drawable.bg_splash_portrait, MagicBoxApp.appContext.getResources());
			this.splashViewer.setImageBitmap(bmp);
		}
	}

	/**
	 * Runs instead of recreation when this activity handles the change itself, and picks the image
	 * for the new orientation the same way setInitialScreenDesign does.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Bitmap bmp = ImageCache.getImage(R.drawable.bg_splash_landscape, MagicBoxApp.appContext.getResources());
			splashViewer.setImageBitmap(bmp);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Bitmap bmp = ImageCache.getImage(R.drawable.bg_splash_portrait, MagicBoxApp.appContext.getResources());
			splashViewer.setImageBitmap(bmp);
		}
	}

	private void parseTenantConfiguration() {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		try {
			SAXParser sax = saxFactory.newSAXParser();
			// If any of the three exceptions is thrown, the trace is printed, setServerPath is
			// skipped, and the splash still moves on after its timer.
			sax.parse(getAssets().open(AuthenticationConstants.tenantConfigurationXML), new TenantConfigurationXMLParser());
			setServerPath();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (ParserConfigurationException pe) {
			pe.printStackTrace();
		}
	}

	private void setServerPath() {
		/*
		 * Only set up the server paths when they are not loaded yet.
		 */
		if (this.webConstant == null || this.webConstant.getBASE_URL() == null || this.webConstant.getURL_ASSIGNMENT() == null) {
			TenantManager tm = TenantManager.getInstance();
			webConstant = WebConstant.getInstance(tm.getServerPath());
			// Registered on the app instance so other code reads the same object; URL_ASSIGNMENT
			// is set after it is registered.
			MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
			webConstant.setURL_ASSIGNMENT(tm.getContentServerPath());
		}
	}
}
