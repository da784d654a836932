/*
 * Checks the API wrappers that are built from a config entry: each constructor takes a JsonObject
 * whose "settings" member holds that API's options. The tests compare what getters, clients or
 * JSON builders return with those options. Aptivada's client runs a full account round trip over
 * HTTP against a MockWebServer whose dispatcher is an AptivadaServer. Its Retrofit callbacks are
 * captured by Result and waited on by await. UrbanAirship's tags are checked across
 * SharedPreferences and the UAirship push manager.
 */
package com.quavaren.wallaby.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.quavaren.Await;
import com.quavaren.registration.AptivadaClient;
import com.quavaren.registration.AptivadaService;
import com.quavaren.registration.Auth0Client;
import com.quavaren.stubs.AptivadaServer;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/** An API's entry in the config, its settings given as JSON. */
	private static JsonObject api(String settings) {
		// Wraps the settings JSON as the "settings" member, so api("{}") gives {"settings": {}},
		// the shape the wrapper constructors read.
		return new Gson().fromJson("{\"settings\": " + settings + "}", JsonObject.class);
	}

	/**
	 * Single-use Retrofit callback: it keeps the response body, and a transport failure is
	 * rethrown as an AssertionError instead of being stored.
	 */
	private static class Result<T> implements Callback<T> {
		T body;

		@Override
		public void onResponse(Call<T> call, Response<T> response) {
			body = response.body();
		}

		@Override
		public void onFailure(Call<T> call, Throwable t) {
			throw new AssertionError(t);
		}
	}

	/**
	 * Waits through Await.until for a non-null body; a filled Result returns at once, so each
	 * request below gets a new Result rather than reusing one.
	 */
	private static <T> T await(Result<T> result) {
		Await.until(() -> result.body != null);
		return result.body;
	}

	@Test
	public void aptivadaSignsUpSignsInUpdatesAndResets() throws Exception {
		MockWebServer web = new MockWebServer();
		AptivadaServer server = new AptivadaServer("api-key", "account-1");
		web.setDispatcher(server);
		web.start();
		AptivadaClient client = (AptivadaClient) new Aptivada(api("{\"api_key\": \"api-key\", \"account_id\": \"account-1\", "
				+ "\"reg_attr_key\": \"station\", \"reg_attr_value\": \"WXYZ\", \"base_url\": \"" + web.url("/") + "\"}"))
				.getClient(null, null, null);

		assertTrue(await(signUp(client)).isSuccess());
		// The stand-in takes only the key and client_id it was given, and keeps the user as sent.
		JsonObject user = server.user("ann@example.org");
		assertEquals("Ann", user.get("first_name").getAsString());
		// address_2 is not among signUp's arguments, so it arrives as an empty string.
		assertEquals("", user.get("address_2").getAsString());
		assertEquals("F", user.get("gender").getAsString());
		// The reg_attr settings arrive under attributes, keyed by reg_attr_key with reg_attr_value
		// as the value.
		assertEquals("WXYZ", user.getAsJsonObject("attributes").get("station").getAsString());

		Result<AptivadaService.UpdateUserResponse> update = new Result<>();
		client.updateUser(update);
		assertFalse("no token before sign-in", await(update).isSuccess());

		Result<AptivadaService.UserResponse> signIn = new Result<>();
		client.signIn("ann@example.org", "wrong", signIn);
		// A wrong password still yields a body, one whose isSuccess is false, so await returns
		// instead of waiting on.
		assertFalse(await(signIn).isSuccess());
		signIn = new Result<>();
		client.signIn("ann@example.org", "secret1", signIn);
		// A correct password returns an access token together with the stored user.
		assertNotNull(await(signIn).getAccessToken());
		assertEquals("Ann", signIn.body.getUser().getFirstName());

		update = new Result<>();
		client.updateUser(update);
		// updateUser now succeeds because the client kept the token from the sign-in above.
		assertTrue(await(update).isSuccess());
		assertEquals("ann@example.org", update.body.getProfile().getEmail());

		Result<AptivadaService.ResetPasswordResponse> reset = new Result<>();
		// Reset succeeds for the address that signed up and fails for one the server never saw.
		client.resetPassword("ann@example.org", reset);
		assertTrue(await(reset).isSuccess());
		reset = new Result<>();
		client.resetPassword("bob@example.org", reset);
		assertFalse(await(reset).isSuccess());
		// Reached only when every assertion above passes.
		web.shutdown();
	}

	private static Result<AptivadaService.UserResponse> signUp(AptivadaClient client) {
		Result<AptivadaService.UserResponse> result = new Result<>();
		client.signUp("Ann", "Lee", "ann@example.org", "secret1", "12345", "1990-01-31", true, result);
		return result;
	}

	@Test
	public void registrationApisBuildTheirClientsFromTheirSettings() {
		Auth0Client auth0 = (Auth0Client) new Auth0(api("{\"client_id\": \"c1\", \"domain\": \"example.auth\"}"))
				.getClient(null, null, null);
		// client_id and domain come from settings, while the database connection and showing on
		// launch fall back to defaults because settings give neither.
		assertEquals("c1", auth0.getClientId());
		assertEquals("example.auth", auth0.getDomain());
		assertEquals("Username-Password-Authentication", auth0.getDatabaseConnection());
		assertTrue(auth0.isShowOnLaunch());

		assertFalse(new Aptivada(api("{\"show_on_launch\": false}")).getClient(null, null, null).isShowOnLaunch());
		// An explicit JSON null for show_on_launch is treated like a missing key and gives true,
		// while false is honoured.
		assertTrue(new Aptivada(api("{\"show_on_launch\": null}")).getClient(null, null, null).isShowOnLaunch());
	}

	@Test
	public void nielsenGivesAppInfoForTestAndProductionAndItsMetadata() {
		Nielsen nielsen = new Nielsen(api("{\"test\": {\"app_id\": \"T1\", \"sfcode\": \"cert\"}, \"prod\": {\"app_id\": \"P1\", "
				+ "\"sfcode\": \"dcr\"}, \"asset_id\": \"a1\", \"provider\": \"prov\", \"station_type\": \"1\"}"));

		// false picks the test block and adds nol_devDebug, and true picks prod without it; whole
		// strings are compared, so key order is part of what is checked.
		assertEquals("{\"appname\":\"Radio\",\"appid\":\"T1\",\"appversion\":\"1.0\",\"sfcode\":\"cert\",\"nol_devDebug\":\"DEBUG\"}",
				nielsen.getAppInfo("Radio", "1.0", false));
		assertEquals("{\"appname\":\"Radio\",\"appid\":\"P1\",\"appversion\":\"1.0\",\"sfcode\":\"dcr\"}",
				nielsen.getAppInfo("Radio", "1.0", true));
		// Metadata adds the fixed dataSrc and type values to asset_id, station_type and provider
		// from settings.
		assertEquals("{\"dataSrc\":\"cms\",\"type\":\"radio\",\"assetid\":\"a1\",\"stationType\":\"1\",\"provider\":\"prov\"}",
				nielsen.getMetadata());
	}

	@Test
	public void quantcastAndSplunkMintReadTheirSettings() {
		Quantcast quantcast = new Quantcast(api("{\"key\": \"k\", \"network\": \"n\", \"static_labels\": \"a, b ,c\"}"));
		assertEquals("k", quantcast.getKey());
		assertEquals("n", quantcast.getNetwork());
		// static_labels is split on commas and each piece trimmed, so "a, b ,c" gives a, b and c.
		assertEquals(Arrays.asList("a", "b", "c"), quantcast.getStaticLabels());
		assertFalse(quantcast.isStreamingLabelEnabled());
		quantcast = new Quantcast(api("{\"static_labels\": \"a,,b\", \"streaming_label\": true}"));
		// Empty pieces are kept rather than dropped, a missing static_labels gives an empty list,
		// and streaming_label defaults to false.
		assertEquals(Arrays.asList("a", "", "b"), quantcast.getStaticLabels());
		assertTrue(quantcast.isStreamingLabelEnabled());
		assertEquals(Collections.emptyList(), new Quantcast(api("{}")).getStaticLabels());

		assertEquals("mint-1", new SplunkMint(api("{\"id\": \"mint-1\"}")).getId());
	}

	@Test
	public void urbanAirshipKeepsSubscriptionsAndAppliesTheSubscribedTags() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		JsonObject settings = api("{\"tags\": [{\"key\": \"news\", \"display\": \"News\", \"long\": \"Headlines\"}, "
				+ "{\"key\": \"sports\", \"display\": \"Sports\", \"opt-in\": \"off\"}, {\"key\": \"weather\", \"display\": \"Weather\"}, "
				+ "{\"key\": \"no-display\"}, {\"display\": \"No key\"}, \"not an object\"]}");
		UrbanAirship urbanAirship = new UrbanAirship(settings);

		assertTrue(urbanAirship.hasTags());
		List<UrbanAirship.Tag> tags = urbanAirship.getTags(prefs);
		// Only entries that are objects with both key and display become tags, so of the six
		// entries the one without display, the keyless one and the bare string are skipped,
		// leaving news, sports and weather.
		assertEquals(3, tags.size());
		assertEquals("Headlines", tags.get(0).getDescription());
		// A tag is subscribed by default and opt-in "off" starts it unsubscribed; "long" supplies
		// the description.
		assertTrue(tags.get(0).isSubscribed());
		assertFalse(tags.get(1).isSubscribed());

		tags.get(1).setSubscribed(prefs, true);
		tags.get(2).setSubscribed(prefs, false);
		// setSubscribed stores the choice in prefs, so a freshly built UrbanAirship reads sports
		// as subscribed.
		assertTrue(new UrbanAirship(settings).getTags(prefs).get(1).isSubscribed());
		new UrbanAirship(settings).applyTags(prefs);
		// applyTags sets the push tags to the subscribed keys only: news by default, sports
		// switched on, weather switched off.
		assertEquals(new java.util.HashSet<>(Arrays.asList("news", "sports")), UAirship.shared().getPushManager().getTags());

		assertFalse(new UrbanAirship(api("{}")).hasTags());
	}
}
