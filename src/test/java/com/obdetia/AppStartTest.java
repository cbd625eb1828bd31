/*
 * Checks that the launcher intent opens AcLogin and that, once set up, the login screen has its
 * address, user, password and domain fields, the remember box, the version and IMSI text and two
 * labelled buttons.
 */
package com.obdetia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsLoginScreenWithEveryView() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obdetia");
		// The launch intent's component must be AcLogin, so no other activity is the entry point.
		assertEquals(AcLogin.class.getName(), launch.getComponent().getClassName());

		// setup runs create, start and resume, so the views hold the text they show once the
		// screen is up.
		AcLogin a = Robolectric.buildActivity(AcLogin.class, launch).setup().get();
		assertTrue(a.findViewById(R.id.tvAddress) instanceof EditText);
		assertTrue(a.findViewById(R.id.userid) instanceof EditText);
		assertTrue(a.findViewById(R.id.password) instanceof EditText);
		assertTrue(a.findViewById(R.id.txtDomain) instanceof EditText);
		assertTrue(a.findViewById(R.id.cbRemeber) instanceof CheckBox);
		assertEquals(a.getString(R.string.version) + ":1.0",
				((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
		assertEquals("IMSI:000000000000", ((TextView) a.findViewById(R.id.imsi)).getText().toString());
		assertFalse(((Button) a.findViewById(R.id.btn_login)).getText().toString().isEmpty());
		assertFalse(((Button) a.findViewById(R.id.cancel)).getText().toString().isEmpty());
	}
}
