/*
 * Shows one splash ad chosen from the app settings: a Google Mobile Ads interstitial, a DFP video,
 * or a Quavaren video or image. It reports back to MainActivity when the ad ends. showSplashAd
 * starts an ad and sets active. The interstitial close and fail callbacks, onActivityResult and
 * onPrerollDialogClosed each clear active, call onSplashAdComplete, and then run and clear the
 * runnables queued through isActive. Both video kinds go through startActivityForResult with one
 * request code, so MainActivity has to forward its results to onActivityResult. A Handler owned
 * here schedules the image dialog's timeout dismissal.
 */
package com.quavaren.wallaby;

import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaren.wallaby.data.AppConfig;
import com.quavaren.wallaby.data.SplashAdSettings;
import com.talvetix.activity.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashAdManager
	implements
		PrerollDialogFragment.PrerollDialogListener {

	private static final String TAG = "SplashAdManager";

	/**
	 * Shared by the DFP video and the Quavaren video ad, so one onActivityResult branch completes
	 * both.
	 */
	private static final int REQUEST_CODE_DFP = 2455;

	@NonNull
	private final MainActivity activity;
	private InterstitialAd interstitialAd;
	private PrerollDialogFragment prerollDialogFragment;
	private final Handler handler;
	/**
	 * Callbacks queued by isActive while an ad is showing. They run once, in insertion order, when
	 * the ad ends, and then the list is cleared.
	 */
	private List<Runnable> onCompleteRunnables = new ArrayList<>(3);
	/**
	 * Set when an ad starts and cleared by each end path. isActive reads it to decide whether to
	 * queue or refuse callbacks.
	 */
	private boolean active;
	/**
	 * Link opened when a video returns with its button result. It is set only for a Quavaren video
	 * that has button text and is cleared after use, and showDfpAd nulls it so a stale link cannot
	 * open after a DFP video.
	 */
	private String webLink;

	/**
	 * Timeout task posted by showQuavarenAd. In this class it only dismisses the dialog; it does
	 * not itself clear active or run the queued callbacks.
	 */
	private final Runnable dismissRunnable = () -> {
		if (prerollDialogFragment != null) {
			// State loss is allowed: the timeout may run after the activity saved its state.
			prerollDialogFragment.dismissAllowingStateLoss();
			prerollDialogFragment = null;
		}
	};

	SplashAdManager(@NonNull MainActivity activity) {
		this.activity = activity;
		// The no-argument Handler binds to the constructing thread's Looper, so timeout and
		// completion posts run on that thread.
		handler = new Handler();
	}

	@Override
	public void onPrerollDialogClosed() {
		// Cancels the pending timeout so it cannot later dismiss a newer dialog held in
		// prerollDialogFragment.
		handler.removeCallbacks(dismissRunnable);
		prerollDialogFragment = null;
		// Completion is posted rather than run inline, so it runs after the dialog's close
		// callback has returned.
		handler.post(() -> {
			active = false;
			activity.onSplashAdComplete();
			for (Runnable runnable : onCompleteRunnables) {
				runnable.run();
			}
			onCompleteRunnables.clear();
		});
	}

	/**
	 * Returns whether an ad is showing. If one is, the runnable is queued to run when the ad ends;
	 * if none is, the runnable is not kept and the caller should proceed now. Example: isActive(r)
	 * during a video returns true and r runs from onActivityResult, while isActive(r) when idle
	 * returns false and r is dropped.
	 */
	boolean isActive(@Nullable Runnable runnable) {
		if (active) {
			if (runnable != null) {
				onCompleteRunnables.add(runnable);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks interstitial, then DFP, then Quavaren, and returns true only when an ad was started.
	 * The interstitial and DFP paths always return true because their outcome arrives later
	 * through callbacks.
	 */
	boolean showSplashAd(AppConfig.Settings settings, boolean appLaunch) {
		SplashAdSettings adSettings = settings.splashAd;
		if (adSettings.isInterstitial()) {
			showInterstitialAd(adSettings.getAdUnit());
			return true;
		} else if (adSettings.isDfp()) {
			showDfpAd(adSettings.getLink());
			return true;
		} else if (adSettings.isQuavaren()) {
			// Settings store colours without the leading '#', so one is prepended; for example
			// "ff0000" becomes "#ff0000". Color.parseColor throws IllegalArgumentException on a
			// malformed value.
			int bgColor = Color.parseColor("#" + settings.mainColor);
			int textColor = Color.parseColor("#" + settings.mainText);
			return showQuavarenAd(adSettings, bgColor, textColor, appLaunch);
		} else {
			// No ad to show
			return false;
		}
	}

	/**
	 * Only the shared request code is handled and any other code is ignored. Every result code
	 * ends the ad, whether the video finished, the user backed out, or the button was pressed.
	 */
	void onActivityResult(int requestCode, int resultCode) {
		if (requestCode == REQUEST_CODE_DFP) {
			Log.d(TAG, "back from video with result " + resultCode);
			// The video's link button was pressed
			if (resultCode == VideoPlayerActivity.RESULT_BUTTON && webLink != null) {
				openLink(webLink);
				webLink = null;
			}
			active = false;
			activity.onSplashAdComplete();
			for (Runnable runnable : onCompleteRunnables) {
				runnable.run();
			}
			onCompleteRunnables.clear();
		}
	}

	/**
	 * A video takes priority over an image; an image ad is shown only on app launch. Returns
	 * whether an ad was started.
	 */
	private boolean showQuavarenAd(SplashAdSettings adSettings, int bgColor, int textColor, boolean appLaunch) {
		if (adSettings.getVideoLink() != null) {
			// Video
			if (adSettings.getWebLinkText() != null) {
				webLink = adSettings.getWebLink();
				Intent intent = new Intent(Intent.ACTION_VIEW,
				                           Uri.parse(adSettings.getVideoLink()),
				                           activity,
				                           VideoPlayerActivity.class)
					.putExtra(VideoPlayerActivity.EXTRA_BUTTON_TEXT, adSettings.getWebLinkText());
				activity.startActivityForResult(intent, REQUEST_CODE_DFP);
			} else {
				webLink = null;
				Intent intent = new Intent(Intent.ACTION_VIEW,
				                           Uri.parse(adSettings.getVideoLink()),
				                           activity,
				                           VideoPlayerActivity.class);
				activity.startActivityForResult(intent, REQUEST_CODE_DFP);
			}
		} else if (adSettings.getImageLink() != null && appLaunch) {
			// Image
			if (prerollDialogFragment != null) {
				prerollDialogFragment.dismissAllowingStateLoss();
			}
			prerollDialogFragment = PrerollDialogFragment.newInstance(adSettings.getImageLink(),
			                                                          true,
			                                                          bgColor,
			                                                          textColor);
			prerollDialogFragment.setListener(this);
			prerollDialogFragment.show(activity.getSupportFragmentManager(), "splash ad");
			// The timeout is in seconds and is converted with a long multiply, so 5 becomes 5000
			// ms. Zero or a negative value leaves the dialog up until the user closes it.
			if (adSettings.getTimeout() > 0) {
				handler.postDelayed(dismissRunnable, adSettings.getTimeout() * 1000L);
			}
		} else {
			// Nothing is shown, so the manager stays inactive
			return false;
		}
		// Reached only when a video activity or the image dialog was started.
		active = true;
		return true;
	}

	private void showDfpAd(String link) {
		active = true;
		webLink = null;
		activity.startActivityForResult(VideoPlayerActivity.createDfpVideoIntent(activity, link),
		                                REQUEST_CODE_DFP);
	}

	private void showInterstitialAd(String adUnit) {
		active = true;
		// Reuses the existing instance when the ad unit matches, and builds a new one with its own
		// listener when there is none or the unit has changed. The listener reads the
		// interstitialAd field, so it acts on the current instance.
		if (interstitialAd == null || !adUnit.equals(interstitialAd.getAdUnitId())) {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d(TAG, "onAdLoaded");
					// The ad is shown as soon as it loads. It stays active until onAdClosed runs.
					interstitialAd.show();

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.d(TAG, "onAdFailedToLoad: " + errorCode);
					active = false;
					activity.onSplashAdComplete();
					for (Runnable runnable : onCompleteRunnables) {
						runnable.run();
					}
					onCompleteRunnables.clear();
				}

				@Override
				public void onAdClosed() {
					Log.d(TAG, "onAdClosed");
					active = false;
					activity.onSplashAdComplete();
					for (Runnable runnable : onCompleteRunnables) {
						runnable.run();
					}
					onCompleteRunnables.clear();
				}
			});
			interstitialAd.setAdUnitId(adUnit);
		}
		// A fresh request is loaded on every call, including when the instance is reused.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void openLink(String link) {
		// A mailto link becomes an ACTION_SEND email carrying recipient, cc, subject and body.
		// Each intent that leaves the app is started only if resolveActivity finds a handler, so
		// nothing happens when no app can take it.
		if (MailTo.isMailTo(link)) {
			MailTo mailTo = MailTo.parse(link);
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (mailTo.getTo() != null) {
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
			}
			intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
			intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
			if (mailTo.getCc() != null) {
				intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
			}
			// The message/rfc822 type limits the handlers to email apps.
			intent.setType("message/rfc822");
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
			}
		} else if (link.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
			}
		} else {
			// Other links are classified by the MIME type of their file extension. For example
			// "clip.mp4" maps to video/mp4 and plays in VideoPlayerActivity, audio opens with its
			// normalized type, and any other known type opens as a plain view. A link whose
			// extension maps to no type opens nothing.
			String extension = MimeTypeMap.getFileExtensionFromUrl(link);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (type != null) {
				if (type.startsWith("video/")) {
					Intent intent = new Intent(activity, VideoPlayerActivity.class);
					intent.setData(Uri.parse(link));
					activity.startActivity(intent);
					return;
				} else if (type.startsWith("audio/")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(link), Intent.normalizeMimeType(type));
					if (intent.resolveActivity(activity.getPackageManager()) != null) {
						activity.startActivity(intent);
					}
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(intent);
				}
			}
		}
	}
}
