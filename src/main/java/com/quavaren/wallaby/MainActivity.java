package com.quavaren.wallaby;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quavaren.wallaby.data.AppConfig;

/**
 * The app's start: loads the shipped config and shows its splash ad, if it names one.
 */
public class MainActivity extends AppCompatActivity {

	private static final String TAG = "MainActivity";

	SplashAdManager _splashAdManager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig appConfig = AppConfig.load(this);
		_splashAdManager = new SplashAdManager(this);
		// The image ad shows only on a fresh start, not when the activity is recreated.
		if (appConfig.settings.splashAd != null) {
			_splashAdManager.showSplashAd(appConfig.settings, savedInstanceState == null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_splashAdManager.onActivityResult(requestCode, resultCode);
	}

	/**
	 * Called by the SplashAdManager when the splash ad has ended, before its queued runnables.
	 */
	void onSplashAdComplete() {
		Log.d(TAG, "onSplashAdComplete");
	}
}
