/*
 * Drives the game from the render callbacks: the first Render sets up GL state, file paths, sound
 * and native systems, then starts the game once. Key events are queued under a lock and drained
 * into native code each frame before the native step. When native code stops stepping or asks to
 * restart, the activity is told and every later frame is ignored.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameManager
{
	/**
	 * Cleared when OpenSL init fails and the Java sound manager is used instead.
	 */
	public static boolean UsingOpenSL = true;
	
	private MortarGameActivity mActivity = null;
    private Context mContext = null;
    private List<KeyEvent> mKeyEvents = new ArrayList<KeyEvent>();
    /**
     * Set true only at the end of SystemInit; the surface callbacks check it.
     */
    private volatile boolean initialized = false;
    /**
     * Placeholder size that reaches native init if no onSurfaceChanged came before SystemInit.
     */
    private int mWidth = 40;
    private int mHeight = 40;
    private boolean isFinished = false;
    private boolean isGameInitialized = false;
    
	public GameManager(Context context, MortarGameActivity activity)
	{
        mContext = context;
        mActivity = activity;
	}

	/**
	 * Events wait for the next Render, or are discarded if SystemInit runs first.
	 */
	public void RegisterKeyEvent(KeyEvent event)
	{
		synchronized(mKeyEvents){
			mKeyEvents.add(event);
		}
	}
	
	private void initFileSystem(Context context)
	{
		ApplicationInfo ai = context.getApplicationInfo();
		
		File saveFileDir = context.getFilesDir();
        String saveFilePath = null;
        // Falls back to dataDir/files/ when the files directory can't be obtained or created; the
        // cache path may stay null and is passed on as null.
        if (saveFileDir != null && (saveFileDir.exists() || saveFileDir.mkdirs()))
        {
      	  saveFilePath = saveFileDir.getAbsolutePath() + "/";
        } 
        else {
      	  saveFilePath = ai.dataDir + "/files/";
        }
        Log.i("taltatia.Mortar.info", "Save file dir:  " + saveFilePath);

        File cacheFileDir = context.getCacheDir();
        String cacheFilePath = null;
        if (cacheFileDir != null && (cacheFileDir.exists() || cacheFileDir.mkdirs()))
        {
      	  cacheFilePath = cacheFileDir.getAbsolutePath() + "/";
      	  Log.i("taltatia.Mortar.info", "Cache file dir: " + cacheFilePath);
        }else{
      	  Log.i("taltatia.Mortar.info", "Cache file dir: <NONE>");
        }
        NativeGameLib.InitFileManager(ai.sourceDir, saveFilePath, cacheFilePath, false);
             
        // OpenSL is tried first; if it fails, the Java sound manager and SoundManager's sounds are
        // loaded instead.
        if(!NativeGameLib.InitOpenSLSoundManager(context.getAssets())){
			UsingOpenSL = false;
			NativeGameLib.InitJavaSoundManager();
			SoundManager.initSounds(context);
			Log.i("taltatia.Mortar.info", "Failed to load OpenSL, falling back to the bad/buggy sound engine");
		}
	}

	public void SystemInit(GL10 gl)
	{
		if(initialized == false){
			
			// Preload these classes so their static initialisation runs now
			try{
				// Load failures are swallowed so init continues.
				Class.forName("com.taltatia.mortar.KeyStore", true, getClass().getClassLoader());
			}catch( Throwable t)
			{
				
			}
			
			try{
				Class.forName("com.taltatia.mortar.Provider_MoPubBackend", true, getClass().getClassLoader());
			}catch( Throwable t)
			{
				
			}
			
			if(NativeGameLib.GLESVersion() == 1)
			{
				//disable stuff we aren't using on GLES 1
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
			
			gl.glFrontFace(GL10.GL_CCW);
	    
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_CULL_FACE);
			
			initFileSystem(mContext);
			
			Log.i("taltatia.Mortar", "Current Language: " + Locale.getDefault().getLanguage());
			
			NativeGameLib.SystemInit(mWidth, mHeight, Locale.getDefault().getLanguage());

			mActivity.doLicenseCheck();

			//dump all the Key events which happened in the meantime
			synchronized(mKeyEvents){
				mKeyEvents.clear();
			}

			initialized = true;
		}
	}

	public void GameInit()
	{
		if(isGameInitialized == false)
		{
			NativeGameLib.GameInit();
			isGameInitialized = true;
		}
	}
	
	public void Render(GL10 gl)
	{
		if(isFinished == true)
		{
			return;
		}

		// Init runs lazily on the first frame, inside the GL callback.
		if(initialized == false)
		{
			SystemInit(gl);
		}
		
		if(isGameInitialized == false)
		{
			GameInit();
		}
			
		// Culling and depth state are reapplied every frame, overriding the culling that
		// SystemInit disabled.
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
		synchronized(mKeyEvents){
			for(KeyEvent event : mKeyEvents){
				// Only ACTION_DOWN counts as pressed, and long press is read from the event flags.
				NativeGameLib.keyEvent(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN,
						(event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0);

			}
			mKeyEvents.clear();
		}

		// A false step shuts the app down, and isFinished makes every later frame return at once.
		if(NativeGameLib.step() == false){
			mActivity.shutdownApp();
			isFinished = true;
		}
		
		if(NativeGameLib.gameRequestedQuit())
		{
			// The quit dialog is posted to the UI thread rather than shown from here.
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mActivity.showDialog(MortarGameActivity.QUIT_DIALOG);
				}
			});
		}
		
		if(NativeGameLib.gameRequestedRestart()){
			mActivity.restartApp();
			isFinished = true;
		}
	}

	/**
	 * Native code gets the new size only after init; before that the stored size is what
	 * SystemInit uses.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		mWidth = width;
		mHeight = height;
		if(initialized == true){
			NativeGameLib.SystemInit(mWidth, mHeight, Locale.getDefault().getLanguage());
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Only a surface created after init counts as a resume; the first creation is handled by
		// Render.
		if(initialized == true)
		{
			NativeGameLib.onResume();
			SoundStateManager.onResume();
		}
	}
}
