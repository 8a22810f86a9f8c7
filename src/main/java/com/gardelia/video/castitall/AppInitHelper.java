/*
 * Offers a static hook for application-wide setup; its body is empty.
 */
package com.gardelia.video.castitall;

import android.app.Application;

public class AppInitHelper {
	
	public static void initialize(final Application application) {
	}
}
