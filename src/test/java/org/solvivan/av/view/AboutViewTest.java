/*
 * Sets up AboutView and clicks each of its buttons. It checks the app name label and the homepage
 * and store intents. It also checks the feedback mail, which is carried inside another intent's
 * EXTRA_INTENT. Last, it checks that the agreement dialog shows the text from AvUtils.readEula and
 * that declining it finishes the activity.
 */
package org.solvivan.av.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solvivan.antivirus.R;
import org.solvivan.av.util.AvUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutViewTest {

	@Test
	public void linksSendTheirIntentsAndTheAgreementShowsTheEula() {
		AboutView about = Robolectric.setupActivity(AboutView.class);
		assertEquals("Security 1.0", ((TextView) about.findViewById(R.id.TextViewAppName)).getText().toString());

		about.findViewById(R.id.bnHomepage).performClick();
		assertEquals("http://www.vendor.example", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.bnRating).performClick();
		Intent rating = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rating.getAction());
		assertEquals("market://details?id=org.solvivan.av", rating.getDataString());
		about.findViewById(R.id.bnFeedback).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, so the send action, the
		// address and the subject are read from the inner intent.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback for Security 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		about.findViewById(R.id.wg_eula).performClick();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(about.getString(R.string.agreemant_caption), shadowOf(eula).getTitle().toString());
		assertEquals(AvUtils.readEula(about), shadowOf(eula).getMessage().toString());
		// The negative button finishes the activity once the main looper has been idled.
		eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(about.isFinishing());
	}
}
