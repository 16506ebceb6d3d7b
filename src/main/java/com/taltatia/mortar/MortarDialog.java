/*
 * Lets native game code build, show and remove two-button alert dialogs by integer id, and reports
 * button presses back to native code. Each UI step is posted to MortarGameActivity.sActivity's UI
 * thread, so createDialog returns true before the dialog exists. Built dialogs are stored in
 * sDialogs by id, and showDialog and removeDialog use the activity's managed-dialog calls with
 * that same id.
 */
package com.taltatia.mortar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MortarDialog {
    
    /**
     * Written on the UI thread. A second createDialog with the same id replaces the earlier entry.
     */
    static Map<Integer, Dialog> sDialogs = new HashMap<Integer, Dialog>();
    
    public static void showDialog( final int id ){
        MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
            public void run() {
                MortarGameActivity.sActivity.showDialog( id );
            }
        });
    }
    
    public static void removeDialog( final int id ){
        MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
            public void run() {
                MortarGameActivity.sActivity.removeDialog( id );
            }
        });
    }
    
    public static void ButtonWasPressed(int iID, int iButtonIndex)
    {
        // Holding the shared sync object keeps a button press from reaching native code while
        // other code guarded by that object runs.
        synchronized(NativeGameLib.GetSyncObj())
        {
            MortarDialog.ButtonWasPressedNative(iID, iButtonIndex);
        }
    }

    public static boolean createDialog( final int id )
    {
      return createDialog( id , new Bundle() );
    }
    
    public static boolean createDialog( final int id , final Bundle b )
    {
      MortarGameActivity.sActivity.runOnUiThread( new Runnable() {
        public void run() {
          // Native code receives index 0 for the positive button and 1 for the negative one. Since
          // the dialog cannot be cancelled, pressing a button is the only way to close it.
          Dialog d = new AlertDialog.Builder(MortarGameActivity.sActivity)
              .setTitle(b.getString("title"))  
              .setMessage(b.getString("text"))
              .setCancelable(false)
              .setPositiveButton( b.getString("buttonOne"), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1)
                {
                  Log.i("taltatia.Mortar", "Button One");
                  
                  // Pass the result onto the native layer.
                  MortarDialog.ButtonWasPressed(id, 0);
                }
              })
              .setNegativeButton( b.getString("buttonTwo"), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1)
                {
                  Log.i("taltatia.Mortar", "Button Two");
                  
                  // Pass the result onto the native layer.
                  MortarDialog.ButtonWasPressed(id, 1);
                }
                })
              .create();
          
          d.setCancelable(false);
          
          sDialogs.put( id , d );
  
        }
      });
      return true;
    }

      public static boolean createDialog( final int id , final String title , final String text , final String buttonOne , final String buttonTwo )
      {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("text", text);
        b.putString("buttonOne", buttonOne);
        b.putString("buttonTwo", buttonTwo);
        return createDialog( id , b);
      }

    private native static void ButtonWasPressedNative(int iID, int iButtonIndex);
}
