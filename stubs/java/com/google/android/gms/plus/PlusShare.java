// Stand-in for Google Play services (sign-in, no Google server): the Google+ share intent and the deep link of an incoming one.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare
{
    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
    public static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";
    public static final String PARAM_CONTENT_DEEP_LINK_ID = "deep_link_id";

    private static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";

    private PlusShare()
    {
    }

    // the deep link id of an intent that opened the app from a Google+ post: the "deep_link_id" query parameter of its data
    public static String getDeepLinkId(Intent intent)
    {
        if (intent == null || intent.getData() == null || !intent.getData().isHierarchical())
        {
            return null;
        }
        return intent.getData().getQueryParameter(PARAM_CONTENT_DEEP_LINK_ID);
    }

    public static class Builder
    {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity launchingActivity)
        {
        }

        public Builder setType(String mimeType)
        {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text)
        {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri)
        {
            mIntent.putExtra(EXTRA_CONTENT_URL, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId)
        {
            mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        // the share screen is the Google+ app's
        public Intent getIntent()
        {
            return new Intent(mIntent).setPackage(GOOGLE_PLUS_PACKAGE);
        }
    }
}
