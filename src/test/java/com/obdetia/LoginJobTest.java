package com.obdetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	/**
	 * The login server address used by every successful login.
	 */
	static final String SERVER = "127.0.0.1:18080";

	/**
	 * Polls up to 200 times at 50 ms, about 10 s. It never fails by itself: the caller's asserts
	 * decide. The last idle runs whatever the final poll left posted.
	 */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the fields on a fresh login screen, taps login, waits for the answer, leaves the screen. */
	static AcLogin login(String address, String user, String password, boolean remember) throws Exception {
		new File("/data/data/com.obdetia").mkdirs();
		stubs.StandIns.startAll();
		ActivityController<AcLogin> c = Robolectric.buildActivity(AcLogin.class).setup();
		final AcLogin a = c.get();
		((EditText) a.findViewById(R.id.tvAddress)).setText(address);
		((EditText) a.findViewById(R.id.userid)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(password);
		((EditText) a.findViewById(R.id.txtDomain)).setText("");
		((CheckBox) a.findViewById(R.id.cbRemeber)).setChecked(remember);
		a.findViewById(R.id.btn_login).performClick();
		// If the flag never clears, the wait ends after about 10 s with no error.
		idleUntil(() -> !a.Islogining);
		// The activity is paused and stopped but not destroyed, so callers can still read its
		// toast and started intent.
		c.pause().stop();
		return a;
	}

	/** Logs in as demo when the lists aren't loaded yet. */
	static void ensureLists() throws Exception {
		// The lists are static; either one being empty triggers a login that fills both.
		if (AcLiveList.Uitem.isEmpty() || AcVodList.Uitem.isEmpty()) {
			login(SERVER, "demo", "demo123", true);
		}
	}

	static String toast() {
		// The text of the most recent toast, or null if none was shown.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void job1_login() throws Exception {
		// An empty address is rejected before any connection is tried.
		AcLogin a = login("", "demo", "demo123", true);
		assertEquals(a.getString(R.string.enter_server_address), toast());
		// The octet 999 makes the address malformed.
		login("999.1.1.1", "demo", "demo123", true);
		assertEquals(a.getString(R.string.malformat_address), toast());
		// A well-formed address on port 18099 must end with net_error.
		login("127.0.0.1:18099", "demo", "demo123", true);
		assertEquals(a.getString(R.string.net_error), toast());
		a = login(SERVER, "demo", "wrong", true);
		assertEquals(a.getString(R.string.account_error), toast());
		// A failed login starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		a = login(SERVER, "demo", "demo123", true);
		assertEquals(AcMainCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AcLiveList.Uitem.isEmpty());
		assertFalse(AcVodList.Uitem.isEmpty());

		// remember: the next start fills the fields again
		StreamData.ServerAddress = StreamData.UserName = StreamData.Password = "";
		AcLogin next = Robolectric.buildActivity(AcLogin.class).setup().get();
		assertEquals(SERVER, ((EditText) next.findViewById(R.id.tvAddress)).getText().toString());
		assertEquals("demo", ((EditText) next.findViewById(R.id.userid)).getText().toString());
		assertEquals("demo123", ((EditText) next.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.cbRemeber)).isChecked());

		// not remembered: the config file keeps no password
		login(SERVER, "demo", "demo123", false);
		// With remember off, the saved config XML must not contain the password text.
		assertFalse(new ConfigXml().getXml(StreamData.ConfigXmlname).contains("demo123"));
	}

	@Test
	public void job2_updatePrompt() throws Exception {
		AcLogin a = login(SERVER, "demo", "demo123", false);
		Intent toMenu = shadowOf(a).getNextStartedActivity();
		// The login answer hands the main menu the NEED_UPDATE state through the intent.
		assertEquals(UpdateInfo.NEED_UPDATE, toMenu.getIntExtra("state", 0));

		final AcMainCategory menu = Robolectric.buildActivity(AcMainCategory.class, toMenu).setup().get();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		File apk = new File("/sdcard/MEyeHKS/UpdateAPK/update.apk");
		// The old APK is deleted so the length check below sees a fresh download.
		apk.delete();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] opened = new Intent[1];
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		idleUntil(() -> (opened[0] = shadowOf(menu).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("application/vnd.android.package-archive", opened[0].getType());
		// The download must be as long as the sample APK the stub serves.
		assertEquals(stubs.Sample.file("update.apk").length(), apk.length());

		// "no remind" keeps that version: the next login doesn't ask
		Robolectric.buildActivity(AcMainCategory.class, toMenu).setup();
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(AcMainCategory.class, toMenu).setup();
		// assertSame proves no newer dialog appeared when the menu was built a third time.
		assertSame(dlg, ShadowAlertDialog.getLatestAlertDialog());
	}
}
