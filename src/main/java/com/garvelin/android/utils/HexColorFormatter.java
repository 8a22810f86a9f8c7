/*
 * Formats an ARGB color int as an RRGGBB hex string through a single stateless INSTANCE.
 */
package com.garvelin.android.utils;

import java.util.Arrays;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.Intrinsics;

public final class HexColorFormatter {

	public static final HexColorFormatter INSTANCE = new HexColorFormatter();
	private HexColorFormatter() {}

	// Formats the RGB part of a color as six upper-case hex digits
	public final String formatRgb(int color) {
		StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
		String str = "%06X";
		// Masking with 0xFFFFFF drops the alpha byte: 0x80FF8000 gives FF8000, and %06X pads
		// 0x0000FF to 0000FF.
		Object[] objArr = {Integer.valueOf(color & 16777215)};
		String format = String.format(str, Arrays.copyOf(objArr, objArr.length));
		Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
		return format;
	}
}
