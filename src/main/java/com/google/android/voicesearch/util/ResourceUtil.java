/*
 * Turns a resource id into an android.resource URI whose authority is the calling app's package.
 */
package com.google.android.voicesearch.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.net.Uri;

public class ResourceUtil {
    private ResourceUtil() {
    }

    public static Uri getResourceUri(Context context, int resourceId) {
        return getResourceUri(context.getResources(), context.getPackageName(), resourceId);
    }

    private static Uri getResourceUri(Resources r, String appPackageName, int resId)
            throws NotFoundException {
        // These lookups throw NotFoundException for an unknown id, and the exception reaches the
        // caller of the public method.
        String pkg = r.getResourcePackageName(resId);
        String type = r.getResourceTypeName(resId);
        String name = r.getResourceEntryName(resId);
        return makeResourceUri(appPackageName, pkg, type, name);
    }

    private static Uri makeResourceUri(String pkg, String resPackage, String type, String name) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
        uriBuilder.encodedAuthority(pkg);
        uriBuilder.appendEncodedPath(type);
        if (!pkg.equals(resPackage)) {
            uriBuilder.appendEncodedPath(resPackage + ":" + name);
        } else {
            uriBuilder.appendEncodedPath(name);
        }
        return uriBuilder.build();
    }
}
