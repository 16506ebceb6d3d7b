/*
 * Pauses the audio back end while the app is paused or the screen is locked, and resumes it only
 * once both conditions have cleared. Each hook sets one flag and then calls UpdateState, which
 * compares the wanted state with the last applied one. A repeated or overlapping event therefore
 * never sends a second pause or resume. GameManager.UsingOpenSL picks between the SoundManager and
 * NativeGameLib back ends.
 */
package com.taltatia.mortar;

//manager for suspending and resuming the sound engine on as many hooks as possible

public class SoundStateManager
{
    private static boolean m_soundSystemPaused = false;
    private static boolean m_isPaused = false;
    private static boolean m_screenLocked = false;

    /**
     * Acts only when the wanted state changes. For example, onPause followed by onRecieveScreenOff
     * pauses once, and a later onResume alone stays paused because m_screenLocked is still true.
     */
    private static void UpdateState()
    {
        boolean shouldBePaused = m_isPaused || m_screenLocked;

        if(shouldBePaused != m_soundSystemPaused)
        {
            m_soundSystemPaused = shouldBePaused;

            if(m_soundSystemPaused)
            {
                if( !GameManager.UsingOpenSL )
                    SoundManager.AutoPause();
                else
                    NativeGameLib.pauseAudioSL();
            }
            else
            {
                 if( !GameManager.UsingOpenSL )
                    SoundManager.AutoResume();
                 else
                     NativeGameLib.resumeAudioSL();
            }
        }

    }

    /**
     * A touch means the app is in front and unlocked, so both flags clear together.
     */
    public static void onTouch() { m_isPaused = false; m_screenLocked = false; UpdateState(); }
    public static void onPause() { m_isPaused = true; UpdateState(); }
    public static void onResume() { m_isPaused = false; UpdateState(); }
    public static void onRecieveScreenOff() { m_screenLocked = true; UpdateState(); }
    public static void onRecieveUserPresent() { m_screenLocked = false; UpdateState(); }

}
