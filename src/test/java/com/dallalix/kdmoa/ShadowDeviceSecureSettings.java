package com.dallalix.kdmoa;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Host shadow: a phone has an ANDROID_ID from its first boot (the app sends it as devId); Robolectric's
 * device has none until one is put.
 */
@Implements(Settings.Secure.class)
public class ShadowDeviceSecureSettings extends ShadowSettings.ShadowSecure {

    /** This device's id. */
    public static final String ANDROID_ID = "5a1d0e7c3b9f4e21";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }
}
