/*
 * Runs the Java services the game engine calls under Robolectric and checks what each one visibly
 * does. HTTP requests go against a local server or a bare socket. The key store is read back from
 * its preferences and its save file, and HBSupport's cipher, preferences, device facts, screen
 * calls and dialogs are checked too. JSON helpers, location tracking, audio output and parameters,
 * and reflective calls are also covered. Tests that need a running game first call
 * GameStart.Launch, and read engine calls back through GameStart.EngineLog.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest
{
	/**
	 * Class name passed to the reflective call helpers; its locationCallback writes an engine log
	 * line, which the reflection tests read back.
	 */
	private static final String NATIVE = "com.taltatia.mortar.NativeGameLib";

	/**
	 * Starts a loopback server on a port the system picks (port 0), so tests never clash over a
	 * fixed port. Every path except /empty falls to the root handler. That handler records each
	 * request as method, X-Game header and body, then answers 200 with a five-byte body, one
	 * X-Reply header and two Set-Cookie headers, to test how repeated headers are joined. The
	 * caller must stop the server.
	 */
	private static HttpServer Serve(List<String> received) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", exchange ->
		{
			// received is filled on the server's handler thread while the test thread reads it,
			// which is why callers pass a CopyOnWriteArrayList.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
				+ new String(exchange.getRequestBody().readAllBytes()));
			byte[] body = "hello".getBytes();
			exchange.getResponseHeaders().add("X-Reply", "yes");
			exchange.getResponseHeaders().add("Set-Cookie", "a=1");
			exchange.getResponseHeaders().add("Set-Cookie", "b=2");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/empty", exchange ->
		{
			// A length of -1 sends the 204 with no response body at all.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String Url(HttpServer server)
	{
		// The path is /score, which the root context serves; replacing score with empty reaches
		// the 204 handler.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/score";
	}

	private static void Await(HttpClient client) throws InterruptedException
	{
		// The client finishes on its own thread, so this polls every 10 ms for at most 500 rounds,
		// about five seconds. The assertion then fails a request that never finished instead of
		// hanging the test.
		for (int i = 0; i < 500 && !client.IsFinished; i++)
		{
			Thread.sleep(10);
		}
		assertTrue(client.IsFinished);
	}

	@Test
	public void httpRequestReturnsBodyCodeAndHeaders() throws Exception
	{
		List<String> received = new CopyOnWriteArrayList<String>();
		HttpServer server = Serve(received);
		try
		{
			HttpClient client = new HttpClient();
			// Headers go in as one string of CRLF-ended Name: value lines; here one header and a
			// four-byte body are sent.
			client.HttpRequest("POST", Url(server), "X-Game: colossatron\r\n", "ping".getBytes(), 7, 5);
			Await(client);
			assertEquals("hello", new String(client.Result));
			assertEquals(200, client.ResponseCode);
			// Names are compared in lower case because the server may change their case; the two
			// Set-Cookie values must sit on adjacent lines, one per header, not merged into one.
			String headers = client.ReturnedHeaders.toLowerCase();
			assertTrue(headers, headers.contains("x-reply: yes") && headers.contains("set-cookie: a=1\nset-cookie: b=2"));
			// Pinning the count at six lines catches a dropped or duplicated header, which the
			// contains checks alone would miss.
			assertEquals(headers, 6, headers.split("\n").length);
			// Exactly one request arrived, with its custom header and body intact.
			assertEquals(Arrays.asList("POST colossatron ping"), received);
			HttpClient empty = new HttpClient();
			// Null headers and body are allowed; after a 204, Result must be an empty array rather
			// than null, since its length is read.
			empty.HttpRequest("GET", Url(server).replace("score", "empty"), null, null, 8, 5);
			Await(empty);
			assertEquals(204, empty.ResponseCode);
			assertEquals(0, empty.Result.length);
		}
		finally
		{
			server.stop(0);
		}
		// a request that the server refuses lets its connection go
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			HttpClient client = new HttpClient();
			client.HttpRequest("GET", "http://127.0.0.1:" + listener.getLocalPort() + "/score", null, null, 9, 5);
			// The reply is written by hand so the test holds the server end of the socket and can
			// see whether the client closes it.
			try (Socket socket = listener.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Reads the request headers up to the blank line before replying, so the reply
				// does not race the request.
				while (!in.readLine().isEmpty())
				{
				}
				socket.getOutputStream().write("HTTP/1.1 500 Oops\r\nContent-Length: 2\r\n\r\nno".getBytes());
				Await(client);
				assertEquals(500, client.ResponseCode);
				// If the client kept the connection, the read below would block and then throw
				// after three seconds; -1 means it closed its end after the 500.
				socket.setSoTimeout(3000);
				assertEquals(-1, in.read());
			}
		}
	}

	@Test
	public void httpRefusesOtherRequestTypesMalformedHeadersAndStalledServers() throws Exception
	{
		List<String> received = new CopyOnWriteArrayList<String>();
		HttpServer server = Serve(received);
		// stalled is bound but never accepts, so the connection waits in its backlog and no reply
		// ever comes.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			HttpClient slow = new HttpClient();
			// The last argument is 1 here against 5 elsewhere, and this request has to finish
			// inside Await's five seconds with an empty Result.
			slow.HttpRequest("GET", "http://127.0.0.1:" + stalled.getLocalPort() + "/score", null, null, 3, 1);
			Await(slow);
			assertEquals(0, slow.Result.length);
			HttpClient put = new HttpClient();
			put.HttpRequest("PUT", Url(server), null, new byte[0], 1, 5);
			HttpClient malformed = new HttpClient();
			malformed.HttpRequest("GET", Url(server), "NoColon\r\n", null, 2, 5);
			Await(put);
			Await(malformed);
			assertEquals(0, put.Result.length);
			assertEquals(0, malformed.Result.length);
			// put and malformed ran at once and both were refused before anything reached the
			// server; the bad header line is quoted in the exception log.
			assertTrue(received.isEmpty());
			assertTrue(ShadowLog.getLogsForTag("taltatia.Mortar.Exception").stream().anyMatch(log -> log.msg.contains("'NoColon'")));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void keyStoreKeepsValuesInPreferencesAndFile() throws Exception
	{
		ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
		int target = info.targetSdkVersion;
		info.targetSdkVersion = 24;	// a current system opens only private preferences
		// targetSdkVersion is set on the application's shared ApplicationInfo, so it is restored
		// in finally to keep later steps on the real value.
		try
		{
			assertTrue(KeyStore.SetValue("ks.gems", "10"));
		}
		finally
		{
			info.targetSdkVersion = target;
		}
		assertTrue(KeyStore.SetValue("ks.gems", "25"));
		// GetValueEx hands the revision back through this one-element array; the slot starts at -1
		// so an unfilled result would fail the check.
		Integer[] revision = { -1 };
		assertEquals("25", KeyStore.GetValueEx("ks.gems", revision));
		// Two writes to the key leave revision 1.
		assertEquals(1, revision[0].intValue());
		// Each write lands in two places: the private preferences, with the value under the key
		// and the revision under the key plus ~~rev, and a serialized map on external storage.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.taltatia.colossatron.UserStore", Context.MODE_PRIVATE);
		assertEquals("25", prefs.getString("ks.gems", null));
		assertEquals(1, prefs.getInt("ks.gems~~rev", -1));
		File file = new File(Environment.getExternalStorageDirectory(), "Taltatia/KeyStore.dat");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			// The revision is stored as a boxed Integer, so assertEquals compares it with the
			// boxed 1.
			Map<?, ?> saved = (Map<?, ?>) in.readObject();
			assertEquals("25", saved.get("ks.gems"));
			assertEquals(1, saved.get("ks.gems~~rev"));
		}
		// a truncated save is read past, and not left open
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// After three bytes overwrite the save it can no longer be read as a map, yet GetValue
		// still answers from the preferences.
		assertEquals("25", KeyStore.GetValue("ks.gems"));
		KeyStore.SetValue("ks.gems", "30");
		// Entries under /proc/self/fd are links to this process's open files, and getCanonicalPath
		// resolves them; after the failed read and a fresh write, none may point at the save file.
		int open = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().endsWith("KeyStore.dat"))
				open++;
		assertEquals(0, open);
	}

	@Test
	public void keyStoreSetValueIfAndFileRevision()
	{
		// SetValueIf takes key, new value and expected value. The first write is accepted although
		// nothing stored equals bob; the second is refused because the stored ann differs from
		// bob.
		assertTrue(KeyStore.SetValueIf("ks.name", "ann", "bob"));
		assertFalse(KeyStore.SetValueIf("ks.name", "cid", "bob"));
		assertEquals("ann", KeyStore.GetValue("ks.name"));
		assertTrue(KeyStore.SetValueIf("ks.name", "cid", "ann"));
		// An empty expected value is accepted while cid is stored, and the three accepted writes
		// leave revision 2.
		assertTrue(KeyStore.SetValueIf("ks.name", "dan", ""));
		Integer[] revision = { -1 };
		assertEquals("dan", KeyStore.GetValueEx("ks.name", revision));
		assertEquals(2, revision[0].intValue());
		// A file value given at revision 2 is what GetValue then returns. One given at revision 1
		// is still accepted, yet GetValue then returns the preferences value dan.
		assertTrue(KeyStore.SetFileValue("ks.name", "file", 2));
		assertEquals("file", KeyStore.GetValue("ks.name"));
		assertTrue(KeyStore.SetFileValue("ks.name", "old", 1));
		assertEquals("dan", KeyStore.GetValue("ks.name"));
	}

	@Test
	public void hbSupportEncryptsKeepsPreferencesAndTellsDeviceFacts() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		String text = "Caf\u00e9 na\u00efve r\u00e9sum\u00e9 ok";
		// In UTF-8 the 20 characters take 24 bytes, since each accented letter takes two, and
		// Encrypt pads that to the next 16-byte multiple, 32.
		byte[] sealed = HBSupport.Encrypt(text);
		assertEquals(32, sealed.length);
		// Decrypt returns the whole padded buffer, so only the text's own byte count is decoded.
		assertEquals(text, new String(HBSupport.Decrypt(sealed), 0, text.getBytes().length));
		assertFalse(HBSupport.PreferenceKeyExists("music"));
		HBSupport.SetBoolPreference("music", true);
		assertTrue(HBSupport.PreferenceKeyExists("music"));
		assertTrue(HBSupport.GetBoolPreference("music"));
		// Boolean preferences live in the activity's private preferences file named
		// MortarGameActivity.
		assertTrue(activity.getSharedPreferences("MortarGameActivity", Context.MODE_PRIVATE).getBoolean("music", false));
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", HBSupport.GetAndroidID());
		String uuid = HBSupport.GetUUID();
		// Parsing and printing the id must give back the same text, so it is in canonical UUID
		// form; a second call returns the same id.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, HBSupport.GetUUID());
		// Robolectric's default display density is medium, 160 dpi.
		assertEquals(DisplayMetrics.DENSITY_MEDIUM, HBSupport.GetDensityDPIType());
		Locale locale = Locale.getDefault();
		try
		{
			// The locale comes back as a hyphenated language-country tag; the default is JVM-wide,
			// so it is restored in finally.
			Locale.setDefault(Locale.CANADA_FRENCH);
			assertEquals("fr-CA", HBSupport.GetDeviceLocale());
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	public void encryptAlwaysPadsToTheNextBlock() throws Exception
	{
		// Fifteen bytes gain one pad byte to reach 16; sixteen bytes, already a full block, gain a
		// whole further block to reach 32.
		assertEquals(16, HBSupport.Encrypt("fifteen chars!!").length);
		byte[] sealed = HBSupport.Encrypt("sixteen chars!!!");
		assertEquals(32, sealed.length);
		// The pad bytes are zeros, matching what Arrays.copyOf fills in when it lengthens the
		// array.
		assertArrayEquals(Arrays.copyOf("sixteen chars!!!".getBytes(), 32), HBSupport.Decrypt(sealed));
	}

	@Test
	public void screenFlagsHomeOutAndUpdateDialog() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		HBSupport.SetKeepScreenOn(true);
		assertTrue(activity.mView.getSurfaceView().getKeepScreenOn());
		ShadowActivity shadow = shadowOf(activity);
		// Drops the intents started during launch, so the next one read is HomeOut's.
		shadow.clearNextStartedActivities();
		HBSupport.HomeOut();
		Intent home = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Only these three flags are checked, through the mask, leaving other UI visibility bits
		// free.
		HBSupport.UpdateSystemUI(60f);
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
		// ShowUpdateDialog is private, so it is reached by reflection and invoked with a null
		// receiver as a static method; its dialog appears only after the main looper runs.
		Method show = HBSupport.class.getDeclaredMethod("ShowUpdateDialog", String.class);
		show.setAccessible(true);
		show.invoke(null, "market://details?id=com.taltatia.colossatron");
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.new_version_title), shadowOf(dialog).getTitle().toString());
		Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.update_button), update.getText().toString());
		// The update button opens the URL that was passed in, with ACTION_VIEW.
		update.performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.taltatia.colossatron", store.getDataString());
	}

	@Test
	public void jsonEncodesDecodesAndReadsFields() throws Exception
	{
		String json = "{\"player\":\"Ann\",\"score\":42}";
		JSONObject score = JsonWrapper.DecodeJson(json);
		assertEquals("Ann", JsonWrapper.GetStringFromJsonObject(score, "player"));
		// A numeric field is read back as its text, 42.
		assertEquals("42", JsonWrapper.GetStringFromJsonObject(score, "score"));
		// Encoding gives back the input string exactly, key order included.
		assertEquals(json, JsonWrapper.EncodeJson(score));
		// Malformed input yields null rather than an exception.
		assertNull(JsonWrapper.DecodeJson("{not json"));
	}

	@Test
	public void locationReachesTheEngineWhileTracked() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		ShadowLocationManager manager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// A second StartTracking must not register a second listener, so only one network-provider
		// listener is expected.
		LocationHelper.StartTracking();
		LocationHelper.StartTracking();
		ShadowLooper.idleMainLooper();
		List<LocationListener> listeners = manager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER);
		assertEquals(1, listeners.size());
		assertTrue(listeners.get(0) instanceof MortarLocationListener);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		// The simulated fix reaches the engine as latitude and longitude once the main looper has
		// run.
		manager.simulateLocation(here);
		ShadowLooper.idleMainLooper();
		assertTrue(GameStart.EngineLog("").toString(), GameStart.EngineLog("").contains("native_locationCallback 51.5 -0.125"));
		// After StopTracking no network-provider listener remains, so later fixes have nowhere to
		// go.
		LocationHelper.StopTracking();
		ShadowLooper.idleMainLooper();
		assertTrue(manager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void srsSetsAudioParametersAndMixerWritesToAPlayingTrack()
	{
		List<byte[]> written = new ArrayList<byte[]>();
		// Records only data written while the track is playing, so a single entry shows the track
		// was playing when WriteData wrote the four bytes.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) ->
		{
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			{
				written.add(data);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try
		{
			MortarAudioMixerOut.Create().WriteData(new byte[] { 1, 2, 3, 4 });
		}
		finally
		{
			// The listener is registered through a static method of ShadowAudioTrack, so it is
			// removed even when the write throws.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
		assertEquals(1, written.size());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, written.get(0));

		Application app = RuntimeEnvironment.getApplication();
		Map<String, String> audio = new HashMap<String, String>();
		// Replaces the audio service with one that reports enable 1, preset 3 and skip 0 and
		// records every key=value pair it is given.
		shadowOf(app).setSystemService(Context.AUDIO_SERVICE, new AudioManager(app)
		{
			@Override
			public String getParameters(String keys)
			{
				return "srs_cfg:trumedia_enable=1;srs_cfg:trumedia_preset=3;srs_cfg:trumedia_skip=0";
			}

			@Override
			public void setParameters(String pair)
			{
				audio.put(pair.split("=")[0], pair.split("=")[1]);
			}
		});
		SrsSound srs = new SrsSound();
		// InitSRS must read the current settings before it sets skip and preset to 1, because
		// DeinitSRS later puts back exactly the reported enable 1, preset 3 and skip 0.
		srs.InitSRS();
		assertEquals("1", audio.get("srs_cfg:trumedia_skip"));
		assertEquals("1", audio.get("srs_cfg:trumedia_preset"));
		srs.EnableSRS();
		assertEquals("1", audio.get("srs_cfg:trumedia_enable"));
		srs.DisableSRS();
		assertEquals("0", audio.get("srs_cfg:trumedia_enable"));
		srs.DeinitSRS();
		assertEquals("1", audio.get("srs_cfg:trumedia_enable"));
		assertEquals("0", audio.get("srs_cfg:trumedia_skip"));
		assertEquals("3", audio.get("srs_cfg:trumedia_preset"));
	}

	@Test
	public void reflectionCallInvokesTypedMethods()
	{
		// Parameter types come first and then the values, two of each; the call finds
		// locationCallback(double, double) on the named class.
		assertTrue(GeneralUtilities.CallStaticClassMethod(NATIVE, "locationCallback", double.class, double.class, 1.5, -2.25));
		assertEquals(Arrays.asList("native_locationCallback 1.5 -2.25"), GameStart.EngineLog(""));
		StringBuilder name = new StringBuilder("colossa");
		// CallClassMethod runs an instance method on the given object, here appending to the
		// builder in place.
		assertTrue(GeneralUtilities.CallClassMethod(name, "java.lang.StringBuilder", "append", String.class, "tron"));
		assertEquals("colossatron", name.toString());
	}

	@Test
	public void reflectionCallRefusesOddParametersAndUnknownTargets()
	{
		// One parameter type with two values does not match, so the call fails and nothing runs.
		assertFalse(GeneralUtilities.CallStaticClassMethod(NATIVE, "locationCallback", double.class, 1.5, -2.25));
		assertFalse(GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.NoSuchClass", "locationCallback"));
		assertFalse(GeneralUtilities.CallStaticClassMethod(NATIVE, "noSuchMethod"));
		// None of the refused calls reached the engine log.
		assertTrue(GameStart.EngineLog("").isEmpty());
	}
}
