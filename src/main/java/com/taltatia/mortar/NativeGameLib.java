/*
 * Loads the native game library when the class initialises and exposes its JNI entry points as
 * static wrappers. Most wrappers hold the shared lock from GetSyncObj around the native call, so
 * calls made from different threads reach native code one lock holder at a time. touchEvent,
 * keyEvent, gameRequestedQuit, gameRequestedRestart, GLESVersion and DrawSplashQuad call through
 * without the lock. Other classes take the same lock before their own native calls, as the banner
 * pixel upload does.
 */
package com.taltatia.mortar;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class NativeGameLib 
{
    /**
     * Returns false instead of throwing when System.loadLibrary raises UnsatisfiedLinkError, and
     * logs the reason. The logged name follows the lib<name>.so file that loadLibrary resolves the
     * name to. Other errors still propagate to the caller.
     */
    public static boolean TryLoadLibrary(String libName)
    {
        boolean success = true;
        try
        {
            Log.i("JNI", "Trying to load lib" + libName + ".so");
            System.loadLibrary(libName);
        } catch(UnsatisfiedLinkError e)
        {
            success = false;
            Log.e("JNI", "WARNING: Could not load lib" + libName + ".so");
            Log.e("JNI", "Reason: " + e.getMessage());
        }

        return success;
    }

    /**
     * Loads the library named mortargame and logs the outcome at verbose level. It is called from
     * the static initialiser below.
     */
    public static boolean TryLoadGameLibrary()
    {
        boolean success = TryLoadLibrary("mortargame");
        Log.v("taltatia.Mortar", "Loading native lib, result: " + success);
        return success;
    }

    /**
     * Runs once when the class is first used, before any native method can be called. The result
     * is only logged, so if loading fails the class still initialises and each later native call
     * throws UnsatisfiedLinkError.
     */
    static
    {
        TryLoadGameLibrary();
    }

    /**
     * Shared lock object for entry into the native game. Other classes reach it through
     * GetSyncObj, so their native calls and these wrappers never overlap while the lock is held.
     */
    private static Object sSyncObj = new Object();
    public static Object GetSyncObj() { return sSyncObj; }
    
    /**
     * Public and without a wrapper, so callers invoke it without taking the sync lock.
     */
    public static native void native_threadEntry(int priority);
    private static native void native_SystemInit(int width, int height, String language);
    private static native void native_GameInit();
    private static native void native_SetStartupTexture(int[] pixels, int imageWidth, int imageHeight, boolean clear);
    private static native int native_GLESVersion();
    private static native void native_DrawSplashQuad();
    private static native boolean native_step();
    private static native void native_InitFileManager(String packagePath, String extraPath, String cacheDirectory, boolean overrideExpansionFileName);
    private static native void native_LaunchedFromUrl(String url);
    private static native boolean native_InitOpenSLSoundManager(AssetManager assMgr);
    private static native void native_InitJavaSoundManager();
    private static native void native_touchEvent(int actionCode, long eventTime, int pointerID, float x, float y, float pressure, float size);
    private static native void native_keyEvent(int keyCode, boolean down, boolean longPress);
    private static native void native_onPause();
    private static native void native_onResume();
    private static native void native_onFocusRetrieved();
    private static native void native_onFocusLost();
    private static native void native_pauseAudioSL();
    private static native void native_resumeAudioSL();
    private static native void native_saveOnExit();    
    private static native void native_keyboardProcessCharacter(int codePoint);
    private static native void native_keyboardProcessDelete();
    private static native boolean native_keyboardProcessDone();
    private static native void native_keyboardProcessCancelled();
    private static native void native_keyboardProcessClearCharacters();
    private static native void native_nextAdvertisingNetworkFullscreen();
    private static native void native_nextAdvertisingNetworkBanner();
    private static native void native_userRewardPointsCallback(int rewardPointsTotal);
    private static native void native_locationCallback(double latitude, double longitude);
    private static native void native_userRewardSubmittedCallback(int result);
    private static native int native_getSettingValue(String name);
    private static native int native_getSettingControl(String name);
    private static native String native_getSettingDescription(String name);
    private static native boolean native_setSettingValue(String name, int value);
    private static native boolean native_canShowNotification();
    private static native void native_displayNotification(String message, int delayInSeconds);
    private static native void native_SetAppLicensed(boolean val);
    private static native boolean native_GetIsAppLicensed();
    private static native boolean native_gameRequestedQuit();
    private static native boolean native_gameRequestedRestart();
    private static native void native_confirmQuitRequest(boolean confirmed);
    private static native void native_PushRegisterSuccess(String regId);
    private static native void native_PushReceived(boolean full);
    
    public static void InitFileManager(String packagePath, String extraPath, String cacheDirectory, boolean overrideExpansionFileName)
    {
        synchronized(GetSyncObj())
        {
            native_InitFileManager(packagePath, extraPath, cacheDirectory, overrideExpansionFileName);
        }
    }
    
    public static void LaunchedFromUrl(String url)
    {
        synchronized(GetSyncObj())
        {
            native_LaunchedFromUrl(url);
        }
    }
    
    /**
     * Returns the native result, read while the lock is still held; the lock is released as the
     * return leaves the synchronized block.
     */
    public static boolean InitOpenSLSoundManager(AssetManager assMgr)
    {
        synchronized(GetSyncObj())
        {
            return native_InitOpenSLSoundManager(assMgr);    
        }    
    }
    
    /**
     * The comparison ignores case, so any casing of that manufacturer name makes this return
     * false. Every other manufacturer string returns true.
     */
    public static boolean SupportsOpenSL()
    {
    	// OpenSL is not used on Lenovo devices
    	return Build.MANUFACTURER.compareToIgnoreCase("LENOVO") != 0;
    }
    
    public static void InitJavaSoundManager()
    {
        synchronized(GetSyncObj())
        {
            native_InitJavaSoundManager();    
        }    
    }   
    
    /**
     * Unlike most wrappers here, touch and key input reach native code without the sync lock. They
     * therefore never wait for step or another locked call running on a different thread.
     */
    public static void touchEvent(int actionCode, long eventTime, int pointerID, float x, float y, float pressure, float size)
    {
        native_touchEvent(actionCode, eventTime, pointerID, x, y, pressure, size);
    }
    
    public static void keyEvent(int keyCode, boolean down, boolean longPress)
    {
        native_keyEvent(keyCode, down, longPress);
    }
    
    public static void onPause()
    {
        synchronized(GetSyncObj())
        {
            native_onPause();            
        }
    }
    
    public static void onResume()
    {
        synchronized(GetSyncObj())
        {
            native_onResume();
        }
    }

    public static void onFocusRetrieved()
    {
        synchronized(GetSyncObj())
        {
            native_onFocusRetrieved();
        }
    }

    public static void onFocusLost()
    {
        synchronized(GetSyncObj())
        {
            native_onFocusLost();
        }
    }
    
    public static void pauseAudioSL()
    {
        synchronized(GetSyncObj())
        {
            native_pauseAudioSL();
        }
    }
    
    public static void resumeAudioSL()
    {
        synchronized(GetSyncObj())
        {
            native_resumeAudioSL();
        }
    }

    public static void saveOnExit()
    {
        synchronized(GetSyncObj())
        {
            native_saveOnExit();
        }
    }    

    /**
     * The character arrives as an int code point rather than a char, so a character outside the
     * 16-bit range is passed as one value.
     */
    public static void keyboardProcessCharacter(int codePoint)
    {
        synchronized(GetSyncObj())
        {
            native_keyboardProcessCharacter(codePoint);
        }
    }

    public static void keyboardProcessDelete()
    {
        synchronized(GetSyncObj())
        {
            native_keyboardProcessDelete();
        }
    }

    /**
     * Returns the native answer for finishing text entry; the value is read while the lock is
     * held.
     */
    public static boolean keyboardProcessDone()
    {
        synchronized(GetSyncObj())
        {
            return native_keyboardProcessDone();
        }
    }

    public static void keyboardProcessCancelled()
    {
        synchronized(GetSyncObj())
        {
            native_keyboardProcessCancelled();
        }
    }

    public static void keyboardProcessClearCharacters()
    {
        synchronized(GetSyncObj())
        {
            native_keyboardProcessClearCharacters();
        }
    }

    public static void nextAdvertisingNetworkFullscreen()
    {
        synchronized(GetSyncObj())
        {
            native_nextAdvertisingNetworkFullscreen();
        }
    }

    public static void nextAdvertisingNetworkBanner()
    {
        synchronized(GetSyncObj())
        {
            native_nextAdvertisingNetworkBanner();
        }
    }

    public static void locationCallback(double latitude, double longitude)
    {
        synchronized(GetSyncObj())
        {
            native_locationCallback(latitude, longitude);
        }
    }

    public static void userRewardPointsCallback(int rewardPointsTotal)
    {
        synchronized(GetSyncObj())
        {
            native_userRewardPointsCallback(rewardPointsTotal);
        }
    }

    public static void userRewardSubmittedCallback(int result)
    {
        synchronized(GetSyncObj())
        {
            native_userRewardSubmittedCallback(result);
        }
    }

    /**
     * The four setting wrappers pass the name straight through under the lock. Whatever comes back
     * for an unknown name is decided entirely on the native side.
     */
    public static int getSettingValue(String name)
    {
        synchronized(GetSyncObj())
        {
            return native_getSettingValue(name);
        }
    }

    public static int getSettingControl(String name)
    {
        synchronized(GetSyncObj())
        {
            return native_getSettingControl(name);
        }
    }

    public static String getSettingDescription(String name)
    {
        synchronized(GetSyncObj())
        {
            return native_getSettingDescription(name);
        }
    }

    public static boolean setSettingValue(String name, int value)
    {
        synchronized(GetSyncObj())
        {
            return native_setSettingValue(name, value);
        }
    }

    public static boolean canShowNotification()
    {
        synchronized(GetSyncObj())
        {
            return native_canShowNotification();
        }
    }

    public static void displayNotification(String message, int delayInSeconds)
    {
        synchronized(GetSyncObj())
        {
            native_displayNotification(message, delayInSeconds);
        }
    }
    
    public static void SetAppLicensed(boolean val)
    {
        synchronized(GetSyncObj())
        {
            native_SetAppLicensed(val);
        }
    }

    public static boolean GetIsAppLicensed()
    {
        synchronized(GetSyncObj())
        {
            return native_GetIsAppLicensed();
        }
    }

    /**
     * Polled without the lock, like gameRequestedRestart, so the check does not wait on a thread
     * that is inside a locked call.
     */
    public static boolean gameRequestedQuit()
    {
        return native_gameRequestedQuit();
    }
    
    public static boolean gameRequestedRestart()
    {
        return native_gameRequestedRestart();
    }
    
    /**
     * The answer to a quit request goes back under the lock, unlike the unlocked gameRequestedQuit
     * query.
     */
    public static void confirmQuitRequest(boolean quit)
    {
        synchronized(GetSyncObj())
        {
            native_confirmQuitRequest(quit);  
        }
    }
    
    public static void PushRegisterSuccess(String regId)
    {
        synchronized(GetSyncObj())
        {
            native_PushRegisterSuccess(regId); 
        }
    }
    
    /**
     * The Bundle is stored in PushServiceUtilities.lastBundle before the lock is taken. It is
     * therefore already in place when native code learns a push arrived. Only the foreground flag
     * crosses into native code.
     */
    public static void PushReceived(Bundle lastBundle, boolean isForeground)
    {
        PushServiceUtilities.lastBundle = lastBundle;
        synchronized(GetSyncObj())
        {
            native_PushReceived(isForeground);  
        }
    }

    public static void SystemInit(int width, int height, String language)
    {
        synchronized(GetSyncObj())
        {
            native_SystemInit(width, height, language);  
        }
    }

    public static void GameInit()
    {
        synchronized(GetSyncObj())
        {
            native_GameInit();  
        }
    }

    /**
     * The pixel array, its width and height and the flag are all handed to native code inside one
     * locked call.
     */
    public static void SetStartupTexture(int[] pixelData, int imageWidth, int imageHeight, boolean resizeIfPossible)
    {
        synchronized(GetSyncObj())
        {
            native_SetStartupTexture(pixelData, imageWidth, imageHeight, resizeIfPossible);
        }
    }

    /**
     * GLESVersion and DrawSplashQuad call native code without the lock, like the input wrappers.
     */
    public static int GLESVersion()
    {
        return native_GLESVersion(); 
    }

    public static void DrawSplashQuad()
    {
        native_DrawSplashQuad();
    }

    /**
     * Holds the lock for the whole native step. Every other locked wrapper, and the banner pixel
     * upload, waits until the step returns. The boolean result is passed back unchanged.
     */
    public static boolean step()
    {
        synchronized(GetSyncObj())
        {
            return native_step();
        }
    }
}
