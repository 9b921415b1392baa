// Stand-in for React Native 0.45 (com.facebook.react.cxxbridge.JSBundleLoader): where a react
// context loads its JS bundle from. No JS runs here, so a loader names its source and can open it.
package com.facebook.react.cxxbridge;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class JSBundleLoader {

    private static final String ASSET_PREFIX = "assets://";

    /** A bundle read from a file; the file path is also the source URL. */
    public static JSBundleLoader createFileLoader(String fileName) {
        return createFileLoader(fileName, fileName);
    }

    /** A bundle read from fileName and reported under assetUrl. */
    public static JSBundleLoader createFileLoader(final String fileName, final String assetUrl) {
        return new JSBundleLoader() {
            @Override
            public String getSourceUrl() {
                return assetUrl;
            }

            @Override
            public InputStream open(Context context) throws IOException {
                return new FileInputStream(fileName);
            }
        };
    }

    /** A bundle in the app's assets; assetUrl may start with "assets://". */
    public static JSBundleLoader createAssetLoader(final Context context, final String assetUrl) {
        return new JSBundleLoader() {
            @Override
            public String getSourceUrl() {
                return assetUrl;
            }

            @Override
            public InputStream open(Context ignored) throws IOException {
                String name = assetUrl.startsWith(ASSET_PREFIX)
                        ? assetUrl.substring(ASSET_PREFIX.length()) : assetUrl;
                return context.getAssets().open(name);
            }
        };
    }

    /** The URL the bundle is known by. */
    public abstract String getSourceUrl();

    /** Opens the bundle text. */
    public abstract InputStream open(Context context) throws IOException;
}
