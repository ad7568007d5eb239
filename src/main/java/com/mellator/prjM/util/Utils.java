package com.mellator.prjM.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /** The folder in assets/ that holds the bundled presets. */
    private static final String ASSET_PRESETS = "presets";

    /**
     * The folder the renderer loads presets from, and that the preset scan reads.
     */
    public static String getPresetFolder(Context context) {
        return new File(context.getFilesDir(), ASSET_PRESETS).getAbsolutePath();
    }

    /**
     * Copies each preset bundled in assets/presets into the preset folder, unless it is there
     * already.
     */
    public static void copyPresetsIfNeeded(AssetManager assets, Context context) {
        File folder = new File(getPresetFolder(context));
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e("projectM", "Could not create: " + folder);
            return;
        }
        try {
            for (String name : assets.list(ASSET_PRESETS)) {
                File target = new File(folder, name);
                if (target.exists()) {
                    continue;
                }
                try (InputStream in = assets.open(ASSET_PRESETS + "/" + name);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("projectM", "Could not copy the bundled presets", e);
        }
    }

    /**
     * A mail to support that names the app's version.
     */
    public static Intent sendSupportEmail(String versionName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Support request, version " + versionName);
        intent.putExtra(Intent.EXTRA_TEXT, "App version: " + versionName + "\n\n");
        return intent;
    }
}
