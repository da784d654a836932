/*
 * Drives MainActivity's splash ad flow under Robolectric. setUp builds and resumes a fresh
 * activity and takes its _splashAdManager, and each test feeds showSplashAd settings parsed by
 * Gson. The test then ends the ad by idling the main looper, by advancing its clock, or by
 * delivering a result to the activity as the video player would. Outcomes are read back from the
 * "onSplashAdComplete" log count, the intents the activity started, the "splash ad" fragment and
 * the runnables handed to isActive. One test builds VideoPlayerActivity on its own to check the
 * result codes the flow relies on.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.quavaren.wallaby.data.AppConfig;
import com.talvetix.activity.VideoPlayerActivity;
import com.talvetix.dialoglibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so a test can move this same activity through pause and stop while an ad is still
	 * running.
	 */
	private ActivityController<MainActivity> _controller;
	private MainActivity _activity;
	private SplashAdManager _manager;
	/**
	 * Filled by runnables passed to isActive; its size tells how many queued runnables have run,
	 * and it stays empty when one was never queued.
	 */
	private final List<String> _ran = new ArrayList<>();

	@Before
	public void setUp() {
		_controller = Robolectric.buildActivity(MainActivity.class).setup();
		_activity = _controller.get();
		// Read from the activity rather than built here, so results delivered to the activity with
		// receiveResult reach this same manager.
		_manager = _activity._splashAdManager;
	}

	private static AppConfig.Settings settings(String splashAd) {
		// splashAd is spliced in unquoted, so callers pass a JSON object literal;
		// settings("{\"type\": \"dfp\"}") yields Settings whose splash_ad is that object, with the
		// two colour fields fixed.
		return new Gson().fromJson("{\"main_color\": \"1565C0\", \"main_text\": \"FFFFFF\", \"splash_ad\": " + splashAd + "}",
		                           AppConfig.Settings.class);
	}

	private static int completions() {
		// Counts log lines under the tag "MainActivity" whose message is exactly
		// "onSplashAdComplete"; the count grows over the whole test, which is why the link test
		// expects 3 after three ads.
		return (int) ShadowLog.getLogsForTag("MainActivity").stream().filter(log -> log.msg.equals("onSplashAdComplete")).count();
	}

	private void idle() {
		// Runs only tasks already due on the main looper without moving its clock, so delayed work
		// such as an ad timeout needs idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player started for the ad, after the player itself was run to the end given. */
	private ShadowActivity.IntentForResult startedPlayer() {
		// Takes the next activity started for result off the recorded list, so successive calls
		// see successive starts, and fails unless that start was VideoPlayerActivity.
		ShadowActivity.IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult();
		assertEquals(VideoPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	private void resolvable(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "other.app.Handler";
		// Registers a handler from another package for this intent, so the package manager can
		// resolve a matching intent when the ad opens its link.
		shadowOf(_activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void startsWithTheShippedConfigAndNoSplash() {
		// Right after setup the manager reports no running ad, nothing was started and no fragment
		// was added; null is accepted when there is no runnable to queue.
		assertFalse(_manager.isActive(null));
		assertNull(shadowOf(_activity).getNextStartedActivity());
		assertTrue(_activity.getSupportFragmentManager().getFragments().isEmpty());
	}

	@Test
	public void anInterstitialThatDoesNotLoadEndsTheSplash() {
		// The true from showSplashAd means an ad was started at launch, and the true from isActive
		// means the runnable was queued rather than run at once.
		assertTrue(_manager.showSplashAd(settings("{\"type\": \"interstitial\", \"ad_unit\": \"unit\"}"), true));
		assertTrue(_manager.isActive(() -> _ran.add("queued")));

		// Idling lets the interstitial's load attempt end, which must log one completion, run the
		// queued runnable exactly once and leave the manager inactive.
		idle();
		assertEquals(1, completions());
		assertEquals(1, _ran.size());
		assertFalse(_manager.isActive(null));
	}

	@Test
	public void aDfpVideoPlaysInThePlayerAndItsResultEndsTheSplash() {
		assertTrue(_manager.showSplashAd(settings("{\"type\": \"dfp\", \"link\": \"https://ads.example/dfp.mp4\"}"), true));
		ShadowActivity.IntentForResult started = startedPlayer();
		assertEquals("https://ads.example/dfp.mp4", started.intent.getDataString());

		// Delivering RESULT_OK to the activity, as a finished player would, is what ends the
		// splash.
		shadowOf(_activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(1, completions());
		assertFalse(_manager.isActive(null));
	}

	@Test
	public void aVideoWithALinkButtonOpensTheLinkByItsType() {
		Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:5551234"));
		resolvable(dial);
		resolvable(new Intent(Intent.ACTION_SEND).setType("message/rfc822"));
		// Each link takes a different path once the player's button is pressed: tel becomes
		// ACTION_DIAL on the same URI, the .mp4 link opens another VideoPlayerActivity with it as
		// data, and mailto becomes ACTION_SEND with the address in EXTRA_EMAIL and the subject
		// query value in EXTRA_SUBJECT.
		String[] links = {"tel:5551234", "https://ads.example/more.mp4", "mailto:ads@example.org?subject=Hi"};
		List<Intent> opened = new ArrayList<>();
		for (String link : links) {
			_manager.showSplashAd(settings("{\"type\": \"quavaren\", \"video_link\": \"https://ads.example/ad.mp4\", "
			                               + "\"web_link\": \"" + link + "\", \"web_link_text\": \"More\"}"), true);
			ShadowActivity.IntentForResult started = startedPlayer();
			// web_link_text travels to the player as EXTRA_BUTTON_TEXT, the extra that makes the
			// player show its button.
			assertEquals("More", started.intent.getStringExtra(VideoPlayerActivity.EXTRA_BUTTON_TEXT));
			// RESULT_BUTTON reports a press of the player's button; the activity then opens the
			// link and also ends the splash, so each pass adds one completion.
			shadowOf(_activity).receiveResult(started.intent, VideoPlayerActivity.RESULT_BUTTON, null);
			opened.add(shadowOf(_activity).getNextStartedActivity());
		}
		assertEquals(3, completions());
		assertEquals(Intent.ACTION_DIAL, opened.get(0).getAction());
		assertEquals("tel:5551234", opened.get(0).getDataString());
		assertEquals(VideoPlayerActivity.class.getName(), opened.get(1).getComponent().getClassName());
		assertEquals("https://ads.example/more.mp4", opened.get(1).getDataString());
		assertEquals(Intent.ACTION_SEND, opened.get(2).getAction());
		assertArrayEquals(new String[]{"ads@example.org"}, opened.get(2).getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", opened.get(2).getStringExtra(Intent.EXTRA_SUBJECT));

		// Without link text the player shows no button and no link is opened.
		_manager.showSplashAd(settings("{\"type\": \"quavaren\", \"video_link\": \"https://ads.example/ad.mp4\", "
		                               + "\"web_link\": \"tel:5551234\"}"), true);
		ShadowActivity.IntentForResult started = startedPlayer();
		assertFalse(started.intent.hasExtra(VideoPlayerActivity.EXTRA_BUTTON_TEXT));
		// Drops the starts already recorded, the player's included, so the null check below sees
		// only what the button result would start.
		shadowOf(_activity).clearNextStartedActivities();
		shadowOf(_activity).receiveResult(started.intent, VideoPlayerActivity.RESULT_BUTTON, null);
		assertNull(shadowOf(_activity).getNextStartedActivity());
	}

	@Test
	public void thePlayerFinishesWithOkAtTheEndAndOneOnItsButton() {
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://ads.example/ad.mp4"),
		                           _activity, VideoPlayerActivity.class);
		// The player is built on its own from an ACTION_VIEW intent, so these checks cover the
		// result codes the splash flow receives without the manager in between.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		assertEquals("https://ads.example/ad.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
		// Calling the registered completion listener directly simulates the end of playback.
		shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertTrue(player.isFinishing());

		// The same intent is reused, now with button text, so the second player shows its button.
		intent.putExtra(VideoPlayerActivity.EXTRA_BUTTON_TEXT, "Visit");
		player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		Button button = player.findViewById(R.id.videoButton);
		assertEquals("Visit", button.getText().toString());
		button.performClick();
		assertEquals(VideoPlayerActivity.RESULT_BUTTON, shadowOf(player).getResultCode());
		assertTrue(player.isFinishing());
	}

	@Test
	public void anImageAdShowsOnLaunchUntilItsTimeoutEvenWhenTheAppIsLeft() {
		AppConfig.Settings settings = settings("{\"type\": \"quavaren\", \"image_link\": \"http://localhost:9/ad.png\", \"timeout\": 3}");
		// Runs once with the activity left in the foreground and once with it paused and stopped
		// before the timeout, both on the same activity, so the timeout must end the ad either
		// way.
		for (boolean leftBeforeTimeout : new boolean[]{false, true}) {
			assertTrue(_manager.showSplashAd(settings, true));
			idle();
			DialogFragment dialog = (DialogFragment) _activity.getSupportFragmentManager().findFragmentByTag("splash ad");
			assertTrue(dialog.getDialog().isShowing());
			if (leftBeforeTimeout) {
				_controller.pause().stop();
			}

			// Advancing the clock by 3 seconds lets the delayed dismissal run, and the idle after
			// it runs whatever that posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			idle();
			// After dismissal the fragment may hold no dialog at all, so null counts as not
			// showing.
			assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
			assertNull(_activity.getSupportFragmentManager().findFragmentByTag("splash ad"));
			assertFalse(_manager.isActive(null));
		}
		assertEquals(2, completions());
	}

	@Test
	public void anImageAdIsNotShownOutsideLaunch() {
		// With false as the second argument an image ad is refused: showSplashAd returns false and
		// nothing is shown.
		assertFalse(_manager.showSplashAd(settings("{\"type\": \"quavaren\", \"image_link\": \"http://localhost:9/ad.png\"}"), false));
		// When no ad runs, isActive returns false and neither queues nor runs the runnable, so
		// _ran stays empty even after idling.
		assertFalse(_manager.isActive(() -> _ran.add("queued")));
		idle();
		assertNull(_activity.getSupportFragmentManager().findFragmentByTag("splash ad"));
		assertTrue(_ran.isEmpty());
	}

	@Test
	public void isActiveQueuesARunnableUntilTheAdEnds() {
		_manager.showSplashAd(settings("{\"type\": \"dfp\", \"link\": \"https://ads.example/dfp.mp4\"}"), true);
		// isActive may be called more than once while the ad runs; a call with a runnable queues
		// it without running it.
		assertTrue(_manager.isActive(null));
		assertTrue(_manager.isActive(() -> _ran.add("queued")));
		assertTrue(_ran.isEmpty());

		// RESULT_CANCELED ends the ad as well, running the queued runnable once.
		shadowOf(_activity).receiveResult(startedPlayer().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, _ran.size());

		// A later ad's end does not run the earlier ad's runnables again.
		_manager.showSplashAd(settings("{\"type\": \"dfp\", \"link\": \"https://ads.example/dfp.mp4\"}"), true);
		shadowOf(_activity).receiveResult(startedPlayer().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, _ran.size());
	}
}
