/*
 * Static bridge that forwards soft-keyboard show, hide and status calls to one shared game view.
 * Prepare must run first to set that view. Each call catches and logs any exception instead of
 * passing it on.
 */
package com.taltatia.mortar;

import android.util.Log;

public class SoftKeyboard {
    private static IMortarGameView m_view = null;
    public static int TextFieldOffset = 0;

    /**
     * Replaces any earlier view, so later calls go to the newest one.
     */
    public static void Prepare(IMortarGameView view) {
        assert view != null;
        m_view = view;
    }

    public static void Init() {
    }

    /**
     * The offset is stored before the show request, and stays set even if that request throws.
     */
    public static void ShowKeyboard(int offset) {
        assert m_view != null;
        TextFieldOffset = offset;
        try {
            m_view.ShowSoftInput();
        } catch (Exception e) {
            Log.i("taltatia.Mortar", "ShowKeyboard: Threw exception");
            Log.i("taltatia.Mortar", String.valueOf(e.getMessage()));
        }
    }

    public static void HideKeyboard() {
        assert m_view != null;
        try {
            m_view.HideSoftInput();
        } catch (Exception e) {
            Log.i("taltatia.Mortar", "HideKeyboard: Threw exception");
            Log.i("taltatia.Mortar", String.valueOf(e.getMessage()));
        }
    }

    /**
     * A thrown exception gives false, the same result as an inactive keyboard.
     */
    public static boolean UpdateKeyboard() {
        assert m_view != null;
        boolean is_active = false;
        try {
            is_active = m_view.IsSoftInputActive();
        } catch (Exception e) {
            Log.i("taltatia.Mortar", "UpdateKeyboard: Threw exception");
            Log.i("taltatia.Mortar", String.valueOf(e.getMessage()));
        }
        return is_active;
    }
}
