/*
 * Robolectric tests of GooglePlayBillingService against a test store reached through
 * GameStart.s_store. Each test launches the game activity, initialises billing and idles, then
 * checks what the service reports to the engine through GameStart.EngineLog. The service's private
 * static s_instance is cleared by reflection before launch and after each test, so billing state
 * cannot carry over from one test to the next.
 */
package com.taltatia.bricknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.taltatia.mortar.GameStart;
import com.taltatia.mortar.MortarGameActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	/**
	 * Clears the singleton first so Initialise does not reuse an instance from an earlier test.
	 */
	static MortarGameActivity launch() throws Exception
	{
		instance().set(null, null);
		MortarGameActivity activity = GameStart.Launch(null);
		GooglePlayBillingService.Initialise();
		GameStart.Idle();
		return activity;
	}

	/**
	 * Reflection handle on the private static s_instance; set(null, null) works because a static
	 * field takes no target object.
	 */
	static Field instance() throws Exception
	{
		Field f = GooglePlayBillingService.class.getDeclaredField("s_instance");
		f.setAccessible(true);
		return f;
	}

	/**
	 * Asks the test store directly, through the billing AIDL interface at version 3, how many
	 * in-app purchases it still holds for the package, bypassing the service under test; the null
	 * continuation token asks for the first page.
	 */
	static int owned() throws Exception
	{
		return IInAppBillingService.Stub.asInterface(GameStart.s_store.onBind(null))
			.getPurchases(3, "com.taltatia.colossatron", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	@After
	public void tearDown() throws Exception
	{
		// Destroy sits in try so the singleton is cleared even if Destroy throws.
		try
		{
			GooglePlayBillingService.Destroy();
		}
		finally
		{
			instance().set(null, null);
		}
	}

	@Test
	public void purchaseCancelled() throws Exception
	{
		MortarGameActivity activity = launch();
		// Destroying and re-initialising must leave exactly one bound service connection, not two.
		GooglePlayBillingService.Destroy();
		GooglePlayBillingService.Initialise();
		GameStart.Idle();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertTrue(GooglePlayBillingService.IsBillingSupported());
		GooglePlayBillingService.GetDisplayCost("colossatron.gems_small");
		// The display cost arrives asynchronously, so the test polls the engine log.
		SocialTest.await(() -> GameStart.EngineLog("GotDisplayCost").size() > 0);
		assertEquals("[GotDisplayCostNative colossatron.gems_small $0.99]", GameStart.EngineLog("GotDisplayCost").toString());

		assertTrue(GooglePlayBillingService.InitiatePurchase("colossatron.gems_small", "nonce"));
		// The purchase screen is started with request code 3055, and the results below are fed
		// back with that same code.
		assertEquals(3055, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), screen.getComponent().getClassName());
		ShadowActivity store = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get());
		assertEquals(Activity.RESULT_CANCELED, store.getResultCode());
		// Two results are fed in, one from the store screen and one with no data; each must give
		// its own failed purchase result with null fields.
		shadowOf(activity).callOnActivityResult(3055, store.getResultCode(), store.getResultIntent());
		shadowOf(activity).callOnActivityResult(3055, Activity.RESULT_CANCELED, null);
		assertEquals("[PurchaseResultNative colossatron.gems_small false null null, PurchaseResultNative colossatron.gems_small false null null]",
			GameStart.EngineLog("Purchase").toString());
	}

	@Test
	public void ownedPurchaseConsumed() throws Exception
	{
		MortarGameActivity activity = launch();
		// A different owned item is granted before gems_small is bought; the purchase still
		// reaches the store screen and the store ends up owning nothing.
		GameStart.s_store.grantPurchase("colossatron.gems_large");
		assertTrue(GooglePlayBillingService.InitiatePurchase("colossatron.gems_small", "nonce"));
		ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(3055, screen.requestCode);
		SocialTest.await(() -> owned() == 0);

		// When the requested item itself is already owned, the test expects it to be consumed and
		// a new purchase screen started, with no purchase result sent to the engine.
		GameStart.s_store.grantPurchase("colossatron.gems_small");
		assertTrue(GooglePlayBillingService.InitiatePurchase("colossatron.gems_small", "nonce"));
		SocialTest.await(() -> shadowOf(activity).getLastIntentSenderRequest() != screen);
		assertEquals(0, owned());
		assertEquals(0, GameStart.EngineLog("Purchase").size());
	}
}
