/*
 * Checks the two log screens of MainActivity: the simple log in the main frame and the full log
 * reached through menu_log, both backed by a LogView. Tapping a LogView opens a dialog whose
 * positive button copies the text and shows a snackbar, and whose negative button clears it.
 * Logger output posted to the main looper must reach whichever screen is showing. Clearing keeps
 * the header and ends with a fixed cleared notice.
 */
package kpn.soft.dev.kpntunnel.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import kpn.soft.dev.kpntunnel.activities.MainActivity;
import kpn.soft.dev.kpntunnel.prefs.Logger;
import kpn.soft.dev.kpntunnel.views.LogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import swit.speed.play.R;

@RunWith(RobolectricTestRunner.class)
public class LogFragmentTest {

	/**
	 * Expected first line of every log view, compared exactly.
	 */
	private static final String HEADER = "\u300a\u25aa SPEEDPLAY \u25aa\u300b\r\n";
	/**
	 * Expected tail right after a clear; later entries are appended after it.
	 */
	private static final String CLEARED = "Limpar Log \ud83c\udde7\ud83c\uddf7\nLog Limpo\r\n\r\n";

	/**
	 * Idling the looper after the button click lets the dialog's action and any posted text update
	 * finish before the caller reads the view.
	 */
	private static void choose(LogView view, int button) {
		view.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Copies through the dialog, checks the Portuguese snackbar, and returns the clipboard text so
	 * callers can compare it with what the view shows.
	 */
	private static String copied(Activity activity, LogView view) {
		choose(view, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Log copiado", ((TextView) activity.findViewById(R.id.snackbar_text)).getText());
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void mainAndFullLogShowCopyAndClearLines() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LogView simple = ((SimpleLogFragment) activity.getFragmentManager()
				.findFragmentById(R.id.main_frame)).logView;

		// The simple log starts with whatever earlier output exists, so it is cleared first to get
		// a known tail.
		choose(simple, DialogInterface.BUTTON_NEGATIVE);
		String text = simple.getText().toString();
		assertTrue(text, text.startsWith(HEADER) && text.endsWith(CLEARED));

		Logger.logWithTitle("SSH Tunnel", "Starting SPEEDPLAY PREMIUM Core");
		shadowOf(Looper.getMainLooper()).idle();
		text = simple.getText().toString();
		assertTrue(text, text.startsWith(HEADER) && text.endsWith(
				CLEARED + "\ud83c\udde7\ud83c\uddf7 SSH Tunnel \ud83c\udde7\ud83c\uddf7\nStarting SPEEDPLAY PREMIUM Core\r\n\r\n"));
		assertEquals(text, copied(activity, simple));

		shadowOf(activity).clickMenuItem(R.id.menu_log);
		shadowOf(Looper.getMainLooper()).idle();
		LogView full = ((LogFragment) activity.getFragmentManager()
				.findFragmentById(R.id.main_frame)).logView;
		// The full log opens with the same text the simple log showed, so both read one shared
		// buffer.
		assertEquals(text, full.getText().toString());
		Logger.logWithTitle("SSH Tunnel", "Connected");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(full.getText().toString(), copied(activity, full));
		assertTrue(full.getText().toString().endsWith("\nConnected\r\n\r\n"));

		choose(full, DialogInterface.BUTTON_NEGATIVE);
		text = full.getText().toString();
		// After clearing, the earlier "Starting" entry must be gone and only the header and
		// cleared notice remain.
		assertTrue(text, text.startsWith(HEADER) && text.endsWith(CLEARED) && !text.contains("Starting"));
	}
}
