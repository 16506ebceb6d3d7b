/*
 * Declares what the activity needs from its game surface: queuing work onto the view, the holder
 * and SurfaceView, touch and key input, soft keyboard control with optional flags and a multiline
 * mode, a text input listener, pause and resume, and screen size updates.
 */
package com.taltatia.mortar;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

interface IMortarGameView 
{
    void queueEvent(Runnable runnable);    

    void forceLayout();
    SurfaceHolder getHolder();
    SurfaceView getSurfaceView();
    TouchInputHandler getTouchInputHandler();
    
    void RegisterKeyEvent(KeyEvent ke);
    void ShowSoftInput();    
    void ShowSoftInput(int flags);
    void HideSoftInput();    
    void HideSoftInput(int flags);
    void EnableSoftInput(boolean isMultiline);    
    boolean IsSoftInputActive();
    void setTextInputListener(TextInputListener listener);
    
    void onPause();
    void onResume();
    
    void UpdateScreenSize(int x, int y);
}
