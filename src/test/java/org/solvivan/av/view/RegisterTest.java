/*
 * Enters a licence key on the Register screen and checks the dialog that answers. A local server
 * is started over an update folder, and its URL is set as ErrorLog.baseUrl. When serverUp is
 * false, register() stops the server at once so the request cannot connect. Both outcomes leave
 * the stored expire_date at 0.
 */
package org.solvivan.av.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.UpdateActivityTest.updateFolder;
import static org.solvivan.av.view.UpdateActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private StandInServer server;

	@After
	public void stopServer() {
		// Called after every test; in the unreachable case the server was already stopped inside
		// register().
		server.stop();
	}

	/** Opens the screen, sends a key and returns the message of the dialog that answers. */
	private String register(boolean serverUp) throws Exception {
		server = StandInServer.start(updateFolder(null, null));
		ErrorLog.baseUrl = server.url();
		if (!serverUp) {
			server.stop();
		}
		Register register = Robolectric.setupActivity(Register.class);
		// Before any key is sent, the expiry label begins with the expire_date string.
		assertTrue(((TextView) register.findViewById(R.id.expire_date)).getText().toString()
				.startsWith(register.getString(R.string.expire_date)));
		((EditText) register.findViewById(R.id.editText1)).setText("ABCD-1234-EFGH");
		register.findViewById(R.id.bnOK).performClick();
		// Waits until the latest dialog is no longer the progress dialog, meaning the answer has
		// replaced it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, new ScanDatabase(register).getAppInfoLong("expire_date"));
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void typedKeyIsRefusedByTheLicenceServer() throws Exception {
		// A running server that refuses the key yields register_not_valide. Register must also
		// have a launcher entry.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_not_valide), register(true));
		assertTrue(AutoScanTest.hasLauncherEntry(Register.class));
	}

	@Test
	public void unreachableServerGivesRegisterFail() throws Exception {
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_fail), register(false));
	}
}
