/*
 * Declares one callback through which an implementer is handed the current Activity.
 */
package com.taltatia.mortar;

import android.app.Activity;

public interface ActivityNotifier
{
	void setActivity(final Activity activity);
}
