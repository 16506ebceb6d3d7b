// Stand-in for Google Play services' account chooser (no Google server): picks the device's Google account, or backs out when there is none.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

public class AccountChooserActivity extends Activity
{
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean hasAccount = AccountManager.get(this).getAccountsByType(GOOGLE_ACCOUNT_TYPE).length > 0;
        setResult(hasAccount ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
