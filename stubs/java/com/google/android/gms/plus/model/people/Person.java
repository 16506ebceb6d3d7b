// Stand-in for Google Play services (sign-in, no Google server): the signed-in user's Google+ profile.
package com.google.android.gms.plus.model.people;

public interface Person
{
    String getId();

    String getDisplayName();
}
