// Host part of the font provider stand-in: installs FontsProvider in Robolectric as the package
// com.google.android.gms, signed with the certificate that the app's
// R.array.com_google_android_gms_fonts_certs names, as Google Play services is on a device.
package com.google.android.gms.fonts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.altelor.photoframes.badroominterior.R;

import org.robolectric.Robolectric;

public class FontsProviderHost {

    public static void install(Context context) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontsProvider.class.getName();
        provider.exported = true;
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;

        PackageInfo gms = new PackageInfo();
        gms.packageName = provider.packageName;
        gms.applicationInfo = provider.applicationInfo;
        gms.providers = new ProviderInfo[]{provider};
        String cert = context.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs)[0];
        gms.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        shadowOf(context.getPackageManager()).installPackage(gms);
        Robolectric.buildContentProvider(FontsProvider.class).create(provider);
    }
}
