// Stand-in for Google Play services' account chooser (no Google server): picks the device's Google account, or backs out when there is none.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;

public class AccountChooserActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean hasAccount = AccountManager.get(this).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE).length > 0;
        setResult(hasAccount ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
