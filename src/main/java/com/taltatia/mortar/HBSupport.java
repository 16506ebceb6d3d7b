/*
 * Gathers device, locale, account and display facts as strings or small integers, stores flags in
 * one private preferences file, encrypts and decrypts bytes with AES in CBC mode, and keeps a
 * per-install random id. Most methods read the Activity held in Advertising.activity, some use
 * MortarGameActivity.sActivity or the application context, so those references must be set before
 * the matching calls. Init replaces the key and IV strings that Encrypt and Decrypt turn into
 * bytes on every call, so it must run before any data is encrypted. GetUUID caches its id in sID
 * after the first file read.
 */
package com.taltatia.mortar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for device information, preferences, encryption and installation id.
 */
public class HBSupport {
	
	/**
	 * File name, inside the app's private files directory, that holds the installation id.
	 */
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Key and IV text is used as raw bytes by Encrypt and Decrypt, and Init overwrites both. AES
	 * needs a key of 16, 24 or 32 bytes and CBC needs a 16-byte IV, or cipher init throws.
	 */
	private static String keyString = "YOUR_AES_KEY_16B";
	private static String initializationvectorString = "YOUR_AES_IV_16B!";
	
	/**
	 * Stores the strings without checking them; only calls made after this one use the new key and
	 * IV.
	 */
	public static void Init(String key, String iv){
		keyString = key;
		initializationvectorString = iv;
	}
	
	/**
	 * The input length must be a multiple of 16 because no padding mode is set. The result keeps
	 * the zero bytes that Encrypt appended, so callers must trim them: a 20-byte text comes back
	 * as 32 bytes with 12 trailing zeros.
	 */
	public static byte[] Decrypt(byte[] encrypted)throws Exception {
		byte[] key = keyString.getBytes();
		byte[] initializationvector = initializationvectorString.getBytes();
		IvParameterSpec IV = new IvParameterSpec(initializationvector);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec,IV);
		byte[] original = cipher.doFinal(encrypted);
		return original;
	}	
	
	public static byte[] Encrypt(String text)throws Exception {
		byte[] key = keyString.getBytes();
		byte[] initializationvector = initializationvectorString.getBytes();
		IvParameterSpec IV = new IvParameterSpec(initializationvector);
        // Always pads up to the next block, adding a full block when already aligned
        byte[] textBytes = text.getBytes();
        // The text is converted with the platform default charset. Worked: 20 bytes gives 20 % 16
        // = 4, so padding is 12 and the total is 32; 16 bytes gives padding 16 and a total of 32.
        // The added bytes stay zero because a new array is zero-filled.
        int  padding = 16 - textBytes.length % 16;        
        byte[] finaltext = new byte[textBytes.length + padding];
        System.arraycopy(textBytes, 0, finaltext, 0, textBytes.length);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,IV);
        return cipher.doFinal(finaltext);
    }
	
	public static String GetAndroidID()
	{
		// Returns "" instead of null so callers always get a string.
		String id = Settings.Secure.getString(MortarApplication.getContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID); 
		if (id == null)
			id = "";
		return id;
	}
	
	/**
	 * All three preference helpers share the private "MortarGameActivity" file. A missing key
	 * reads as false in GetBoolPreference, so use this method to tell a missing key from a stored
	 * false.
	 */
	public static boolean PreferenceKeyExists(String key)
	{
		SharedPreferences preferences = Advertising.activity.getSharedPreferences("MortarGameActivity", Context.MODE_PRIVATE);
		return preferences.contains(key);
	}
	
	public static boolean GetBoolPreference(String key)
	{
		SharedPreferences preferences = Advertising.activity.getSharedPreferences("MortarGameActivity", Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}
	
	public static void SetBoolPreference(String key, boolean value)
	{
		SharedPreferences preferences = Advertising.activity.getSharedPreferences("MortarGameActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is discarded.
		editor.commit();
	}

	public static void SetKeepScreenOn(final boolean value)
	{
		// View flags must be changed on the UI thread, so the change is posted there; value is
		// final so the Runnable can capture it.
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
            	MortarGameActivity.sActivity.mView.getSurfaceView().setKeepScreenOn(value);
            }
		});
    }
	
	/**
	 * Get the reported touchscreen capabilities for this device. -1 = none, 0 = at least 1 touch, 1 = multi
	 * 2 = more than one touch (distinct), 3 = 5+ touch - "jazz hands" ;)
	 * 
	 * @return An integer representing the touchscreen capabilities of this device
	 */
	public static int GetTouchscreenCapabilities()
	{
		// Each later check overwrites ret, so the highest reported feature wins. A device with a
		// touchscreen and multitouch but no distinct support returns 1; a device with none of
		// these features returns -1.
		int ret = -1;
		
		if (Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
		{
			Log.i("taltatia.mortar", "Reporting touchscreen");
			ret = 0;
		}
		
		if (Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
		{
			Log.i("taltatia.mortar", "Reporting multitouch");
			ret = 1;
		}
		
		if (Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT))
		{
			Log.i("taltatia.mortar", "Reporting distinct touch");
			ret = 2;
		}
		
		if (Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND))
		{
			Log.i("taltatia.mortar", "Reporting jazzhand distinct multitouch");
			ret = 3;
		}
		
		return ret;
	}

	/**
	 * Get the screen size type on the device. 
	 * 
	 * @return The screen layout mask of the current configuration
	 */
	public static int GetPhysicalScreenSizeTypeMask()
	{
		// The raw screenLayout field is returned, so the caller must apply Configuration's size
		// mask to it.
		return Advertising.activity.getResources().getConfiguration().screenLayout;
	}
	
	/**
	 * Get the screen density type on the device. These are as follows:
	 * 
	 * 120 = LOW DENSITY (ldpi)
	 * 160 = MEDIUM DENSITY (mdpi) (baseline, 1:1 mapping with drawable pixels)
	 * 213 = TV (tvdpi drawables)
	 * 240 = HIGH DENSITY (hdpi)
	 * 320 = XHIGH DENSITY (xhdpi)
	 * 480 = XXHIGH DENSITY (xxhdpi)
	 * 
	 * @return The density DPI of the default display
	 */
	public static int GetDensityDPIType()
	{
        final android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        // Fills metrics from the default display; densityDpi is the density bucket value, not a
        // measured DPI.
        Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        return metrics.densityDpi;
        
	}
	
	
	public static String GetAccountEmails()
	{
		// Names of every account the AccountManager exposes, joined by commas.
		android.accounts.Account[] accounts = AccountManager.get(Advertising.activity).getAccounts();

		String accStr = "";
		for (Account acc: accounts)
		{
			accStr += acc.name + ",";
		}

		// With no accounts the loop adds nothing. Otherwise the trailing comma is dropped, so
		// "one,two," becomes "one,two".
		if (accStr.length() == 0)
			return "";
		
		return accStr.substring(0, accStr.length() -1);
	}
	
	/**
	 * Only the first account of that type is used, in the order AccountManager returns them.
	 */
	public static String GetGoogleAccount()
	{
		// 1. Extract Gmail accounts.
		android.accounts.Account[] accounts = AccountManager.get(Advertising.activity).getAccountsByType("com.google");

		// 2. Get account..
		return 0 < accounts.length ? accounts[0].name : "";
	}
	
	public static String GetAndroidVersion()
	{
		// The API level as a decimal string, so 21 becomes "21".
		return Integer.valueOf(Build.VERSION.SDK_INT).toString();
	}
	
	public static String GetPackageName()
	{
		return Advertising.activity.getPackageName();
	}
	
	public static String GetManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	public static String GetModel()
	{
		return Build.MODEL;
	}

	public static int GetWifi()
	{
		boolean isConnected = ((ConnectivityManager) Advertising.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
			  
		// Returns 1 when the Wi-Fi network reports connected and 0 otherwise, as an int for the
		// caller.
		return isConnected ? 1 : 0;
	}
	
	public static String GetCountry()
	{
		// Can be empty when the default locale has no country.
		String ctry = Locale.getDefault().getCountry();
		Log.i("taltatia.Mortar", "Country is " + ctry);
		return ctry;
	}
	
	/**
	 * Starts the home screen in a new task, moving this app to the background without finishing
	 * it.
	 */
	public static void HomeOut() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MortarGameActivity.sActivity.startActivity(intent);
	}

	public static void UpdateSystemUI(float fps)
	{
		// Passes the frame rate on to the activity, which handles the system UI hiding.
		MortarGameActivity.sActivity.updateSystemUIHiding(fps);
	}
	
	public static String GetPackageVersion()
	{
		// Stays -1 if the package lookup throws, so "-1" marks a failure.
		Integer versionCode = -1;
		Context c = Advertising.activity;
		try
		{
		    PackageManager pm = c.getPackageManager();
		    PackageInfo pi = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);
		    versionCode = pi.versionCode;
		}
		catch (Exception e)
		{
		    Log.e("taltatia.Mortar", e.toString());
		}

		return versionCode.toString();
	}
	
	public static String GetDeviceID()
	{
		// Stays "" when there is no telephony service or the reported id is null.
		String deviceID = "";
		Object telephonyManager = Advertising.activity.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager == null)
		{
			deviceID = "";
		} 
		else {
			TelephonyManager telephony = (TelephonyManager) telephonyManager;

			if (telephony != null)
			{
				if (telephony.getDeviceId() != null)
					deviceID = telephony.getDeviceId();
			}
		}
		
		return deviceID;
	}

	public static String GetDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String GetDeviceLocale() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		// Language "en" with country "US" gives "en-US"; with no country the result is just "en".
		if (l.getCountry().length() > 0)
			language = language.concat("-").concat(l.getCountry());
		return language;
	}
	
	private static void ShowUpdateDialog(final String marketplace) {
    	// UpdateDialog is invoked on the UI thread because dialogs must be shown from it.
    	Advertising.activity.runOnUiThread(new Runnable() {
            @Override 
            final public void run() {
                Advertising.activity.UpdateDialog(marketplace);
            }
        });
    }

	// GUID stuff

    private static String sID = null;
    /**
     * Synchronized so two concurrent first calls cannot both create the file. The first run writes
     * a random UUID to the files directory, and later runs read it back, so the id stays the same
     * across launches until the app's data is cleared. Any IO failure is rethrown unchecked.
     */
    public synchronized static String GetUUID() {
        if (sID == null) {  
            File installation = new File(Advertising.activity.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
    
	public static int IsDeviceTablet() {
		final android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Screen diagonal in inches
        final double screenDiameter = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi; //pythagoras

		// Worked: 1280x800 at 160 dpi gives sqrt(2278400) ≈ 1509.4 / 160 ≈ 9.4 inches, so it
		// returns 1. 1080x1920 at 480 dpi gives ≈ 2202.9 / 480 ≈ 4.6 inches, so it returns 0.
		return screenDiameter > 6.5 ? 1 : 0;
	}
    
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file, which holds the 36-character UUID text, and decodes it with the
        // default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }
    
    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
