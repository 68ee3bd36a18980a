/*
 * Lists each asset folder as a device would, keeping only the first path segment of each name,
 * dropping repeats and sorting the result.
 */
package com.telmelix.funny_face.photoeditor;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Arrays;

/**
 * Host fix for the phone that Robolectric plays: its AssetManager.list(dir) also returns the files of
 * dir's subfolders ("beard/0.webp"), where Android returns only dir's own entries ("beard").
 * Registered for every run in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        // For example, "beard/0.webp" and "beard/1.webp" both become "beard", which is kept once.
        // A null listing is passed through as null.
        return all == null ? null : Arrays.stream(all).map(name -> name.split("/")[0]).distinct().sorted().toArray(String[]::new);
    }
}
