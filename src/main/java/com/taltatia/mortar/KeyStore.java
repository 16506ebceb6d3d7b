/*
 * Shares string key-values across this app and other launcher apps whose package name starts with
 * "com.taltatia". Each value is written to every such app's "<package>.UserStore" preferences and
 * to a serialized map in KeyStore.dat on external storage. Each value has a revision stored under
 * key + "~~rev". A read takes the non-empty value with the highest revision, and the file copy
 * wins ties. A write first reads the current revision, adds one, and writes value and revision
 * everywhere.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class KeyStore
{
	// Reads the shared file's map of values and revisions, and no other class
	private static class KeyStoreInputStream extends ObjectInputStream
	{
		KeyStoreInputStream(InputStream in) throws IOException
		{
			super(in);
		}

		/**
		 * Class names outside the list are refused before they load. Number is listed because
		 * resolving an Integer descriptor also resolves its superclass, and String values are
		 * written in their own stream form, so they never reach this method.
		 */
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
		{
			String name = desc.getName();
			if (!name.equals("java.util.HashMap") && !name.equals("java.lang.Integer") && !name.equals("java.lang.Number"))
			{
				throw new InvalidClassException(name, "not a key store value");
			}
			return super.resolveClass(desc);
		}
	}

	/**
	 * Folder "Taltatia" on external storage; mkdirs runs on every call and its result is not
	 * checked, so a failure only appears later when the file is opened.
	 */
	private static File GetSaveFolder(){
		File result = new File(Environment.getExternalStorageDirectory(),"Taltatia");
		result.mkdirs();
		return result;
	}
	
	/**
	 * The map is keyed by package name, so a package with several launcher activities appears
	 * once.
	 */
	private static HashMap<String,SharedPreferences> getSP(){
		HashMap<String,SharedPreferences> prefs = new HashMap<String,SharedPreferences>();
		
		final Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		
		final PackageManager pm = MortarApplication.getContext().getPackageManager();
		
		final List<ResolveInfo> appList = pm.queryIntentActivities(i, 0);

		for (final ResolveInfo app : appList)
		{		
			// Only other launcher packages whose name starts with "com.taltatia" are used; a
			// package whose context cannot be created is logged and left out.
			if (app.activityInfo.packageName.startsWith("com.taltatia") && !app.activityInfo.packageName.equals(MortarApplication.getContext().getApplicationInfo().packageName)){
				try
				{
					Context appContext = MortarApplication.getContext().createPackageContext(app.activityInfo.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
					// MODE_PRIVATE is 0, so the sum equals MODE_MULTI_PROCESS, which makes the
					// store reload its file when another process has changed it.
					prefs.put(app.activityInfo.packageName, appContext.getSharedPreferences(app.activityInfo.packageName+ ".UserStore",Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS));
				}
				catch (Exception e)
				{
			    	Log.e("taltatia.Mortar", e.toString());
				}
			}
		}
		// The app's own store is always included, even when no other package matches.
		prefs.put(MortarApplication.getContext().getApplicationInfo().packageName, MortarApplication.getContext().getSharedPreferences(MortarApplication.getContext().getApplicationInfo().packageName + ".UserStore",Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS));
		return prefs;
	}

	/**
	 * revision is a one-element array used as an out parameter. On return it holds the revision of
	 * the chosen value, or -1 if none was found.
	 */
	public static String GetValueEx(String key,/*ref*/Integer[] revision)
	{
		String value = ""; 
		int highestRev = -1;
		try{
			HashMap<String, SharedPreferences> prefStores = getSP();
			for (Entry<String, SharedPreferences> pref : prefStores.entrySet()) {
				SharedPreferences keyStore =  pref.getValue();
				String tempValue = keyStore.getString(key, "");
				int tempRevision = keyStore.getInt(key + "~~rev", -1);
				
				// Empty strings count as absent. The strict > keeps the first of equal revisions
				// in HashMap iteration order, which is unspecified. Stores holding ("x", 2) and
				// ("y", 3) give "y" with revision 3.
				if (tempValue.length() != 0){
					if (tempRevision > highestRev){
						highestRev = tempRevision;
						value = tempValue;
					}
				
				}
			}
			
			revision[0] = highestRev;
			
			// The file copy wins if its revision is at least as high
			String fileValue = GetFileValueIf(key, revision);
			if (fileValue != null){
				value = fileValue;
			}
			
		}catch(Exception e){
	    	// On an exception the value becomes "", though revision[0] may already have been
	    	// raised.
	    	Log.e("taltatia.Mortar", e.toString());
	    	value = "";
		}
		return  value;
	}
	
	/**
	 * Same as GetValueEx, with the revision discarded.
	 */
	public static String GetValue(String key)
	{
		Integer[] rev = {-1};
		return GetValueEx(key,rev);
	}
	
	/**
	 * Returns true if at least one store committed, so a partial write still reports success.
	 */
	public static boolean SetValueEx(String key, String value, Integer revision)
	{
		boolean result = false;
		try{
			HashMap<String, SharedPreferences> prefStores = getSP();
			for (Entry<String, SharedPreferences> pref : prefStores.entrySet()) {
				SharedPreferences keyStore =  pref.getValue();
				SharedPreferences.Editor keyStoreEditor = keyStore.edit();
				keyStoreEditor.putString(key, value);
				keyStoreEditor.putInt(key + "~~rev",revision);
				if (keyStoreEditor.commit()) result = true;
			}
		}catch(Exception e){
	    	Log.e("taltatia.Mortar", e.toString());
	    	result = false;
		}
		return result;
	}
	
	public static boolean SetValue(String key, String value){
		final Integer[] newRevision = {-1};
		GetValueEx(key,newRevision);
		newRevision[0]++;
		// If the highest existing revision is 3, the new one is 4; with nothing stored, -1 becomes
		// 0. Because && short-circuits, the file is skipped when no preference store commits.
		return SetValueEx(key, value,newRevision[0]) && SetFileValue(key, value, newRevision[0]);
	}
	
	public static boolean SetValueIf(String key, String value,String previousValue){
		try{
			final Integer[] newRevision = {-1};
			String currentValue = GetValueEx(key,newRevision);
			// Overwrite is allowed when the current value is empty, equals previousValue, or
			// previousValue is null or empty. With current "a", previous "b" returns false, while
			// previous "a" or "" writes.
			if (!(currentValue == null || currentValue.length() == 0 || currentValue.equals(previousValue) || previousValue == null || previousValue.length() == 0)){
				//then we don't overwrite
				return false;
			}else{
				newRevision[0]++;
				return SetValueEx(key, value, newRevision[0]) && SetFileValue(key, value, newRevision[0]) ;
			}
		}catch(Exception e){
	    	Log.e("taltatia.Mortar", e.toString());
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public static String GetFileValueIf(String key, /*ref*/Integer[] minRev){
		File saveLocation = GetSaveFolder();
		File save = new File(saveLocation, "KeyStore.dat");
		FileInputStream fis = null;
		try{
			if (save.exists()){
				fis = new FileInputStream(save);
				ObjectInputStream in = new KeyStoreInputStream(fis);
				HashMap<String, Object> props = (HashMap<String, Object>) in.readObject();
				in.close();
				//check if revision is higher
				if (props != null){
					Integer recvRev = (Integer)props.get(key + "~~rev");
					if (recvRev != null && recvRev >= minRev[0] ){
						minRev[0] = recvRev;
						return (String)props.get(key);
					}
				}
			}
		}catch(Exception e){
	    	Log.e("taltatia.Mortar", e.toString());
		}finally{
			Close(fis);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static boolean SetFileValue(String key, String value, Integer revision){
		boolean result = false;
		File saveLocation = GetSaveFolder();
		File save = new File(saveLocation, "KeyStore.dat");
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			// Reads the whole map, changes one key and its revision, and writes the map back, so
			// other keys in the file are kept.
			HashMap<String, Object> props = new HashMap<String, Object>();
			if (save.exists()){
				if (save.canRead()){
					fis = new FileInputStream(save);
					ObjectInputStream in = new KeyStoreInputStream(fis);
					props = (HashMap<String, Object>) in.readObject();
					in.close();
					fis.close();
					if (props == null) props = new HashMap<String, Object>();
				}
			}else{
				// Creating the empty file lets canWrite below be checked for it.
				save.createNewFile();
			}
			props.put(key, value);
			props.put(key + "~~rev",revision);
			
			// If the file is not writable, nothing is written and false is returned without an
			// exception.
			if (save.canWrite()){
				fos = new FileOutputStream(save);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(props);
				out.flush();
				out.close();
				fos.close();
				result = true;
			}
		}catch(Exception e){
	    	Log.e("taltatia.Mortar", e.toString());

		}finally{
			Close(fis);
			Close(fos);
		}
		return result;
	}

	/**
	 * Close failures are swallowed so cleanup in finally never throws.
	 */
	private static void Close(Closeable stream){
		try{
			if (stream != null) stream.close();
		}catch(IOException e){
			// ignored
		}
	}
}
