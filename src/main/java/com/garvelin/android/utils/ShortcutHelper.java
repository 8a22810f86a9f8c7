/*
 * Asks the launcher to pin a home-screen shortcut that opens the given intent, labelled with the
 * name and using the bitmap as its icon.
 */
package com.garvelin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.pm.ShortcutInfoCompat;

public class ShortcutHelper {

	public static boolean addShortcut(Intent shortcutIntent, Context context,
			String name, Bitmap bm) {
		return createShortcut(shortcutIntent, context, name, bm);
	}

	private static boolean createShortcut(final Intent shortcutIntent,
			final Context context, String name, Bitmap bm) {
		// The intent's data URI string becomes the shortcut id, so the intent must carry data, and
		// pinning the same URI again reuses that id.
		String id = shortcutIntent.getData().toString();
		ShortcutInfoCompat.Builder shortcutBuilder = new ShortcutInfoCompat.Builder(context, id);
		shortcutBuilder.setLongLabel(name);
		shortcutBuilder.setShortLabel(name);
		shortcutBuilder.setIcon(IconCompat.createWithBitmap(bm));
		shortcutBuilder.setIntent(shortcutIntent);

		ShortcutInfoCompat shortcutSpec = shortcutBuilder.build();
		ShortcutManagerCompat.requestPinShortcut(context, shortcutSpec, null);
		// Always returns true once the request call completes.
		return true;


	}
}
