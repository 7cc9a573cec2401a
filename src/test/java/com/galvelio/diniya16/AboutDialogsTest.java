/*
 * Builds the About dialog from the application context under Robolectric, shows it, and checks its
 * title and each of the four text lines it fills, looked up by view id.
 */
package com.galvelio.diniya16;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogsTest {

	@Test
	public void buildsTheAboutDialogWithItsLines() {
		AlertDialog dialog = AboutDialogs.createAboutDialog(RuntimeEnvironment.getApplication());
		// show() must come first: an AlertDialog creates its content views when it is created,
		// which show triggers, so findViewById would return null before it.
		dialog.show();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals("About Diniya 16", shadow.getTitle().toString());
		assertEquals("Version 1.0", text(dialog, R.id.app_version));
		assertEquals("Developed by Sample Works", text(dialog, R.id.app_developer));
		assertEquals("Build 4.6.0/332", text(dialog, R.id.build_version));
		assertEquals("Copyright 2016", text(dialog, R.id.copyright));
	}

	/**
	 * A missing id makes findViewById return null, and the NullPointerException fails the test.
	 */
	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
