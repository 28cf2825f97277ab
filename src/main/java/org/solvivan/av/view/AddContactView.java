/*
 * Collects a name and phone number and adds them to the block list kept in ScanDatabase. The
 * number can be typed, taken from a picked contact, or returned by CallLogView. onActivityResult
 * fills the name and number fields and copies the number into the edit field. On OK, onClick
 * shortens the name, prefers the edit field's text, normalizes the number and adds it only if the
 * store lacks it, then finishes.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.view.Blocker.CallLogView;

public class AddContactView extends Activity implements View.OnClickListener {

	private EditText numberField;
	private ScanDatabase blockStore;
	private String number = "";
	private String name = "";
	/**
	 * The two request codes go to startActivityForResult and are matched in onActivityResult; as
	 * final constants they can serve as case labels.
	 */
	private final int pickRequestCode = 1;
	private final int callLogRequestCode = 2;

	private void showNumber() {
		numberField.setText(number);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case pickRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// The picked contact URI is queried for all columns; only the id, display name and
				// has-phone flag are read from the first row.
				Cursor c = getContentResolver().query(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					 String contactId = c.getString(c.
				                getColumnIndex(ContactsContract.Contacts._ID));
		
					name = c
							.getString(c
									.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = c.getString(c
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER arrives as a string, and only "1" counts as having a phone.
					if (Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")) {
						   // Query and loop for every phone number of the contact
					     Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

					     // Keeps the first number longer than one character. If none qualifies,
					     // number holds the last one read, and with no rows it keeps its earlier
					     // value.
					     while (phones.moveToNext()) {
					    	 
					    	 	number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					        
					    	 	if (number.length() > 1) {
					    	 		break;
					    	 	}
					     }
					     phones.close();
					}
					showNumber();
				}
				 c.close();
			}
			break;

		case callLogRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				// CallLogView hands back the chosen entry in the "number" and "name" extras.
				number = data.getStringExtra("number");
				name = data.getStringExtra("name");
				showNumber();
			}
			break;
		}
	}

	/** The number as the block list stores it: without spaces and "-", and up to two leading zeros cut. */
	public static String normalizeNumber(String number) {
		// For example "0049 171-23" becomes "004917123" after the replacements and then "4917123".
		// A third leading zero would stay.
		number = number.replace(" ", "");
		number = number.replace("-", "");
		number = number.trim();
		// Strip up to two leading zeros
		if (number.indexOf('0') == 0) {
			number = number.substring(1);
			if (number.indexOf('0') == 0)
				number = number.substring(1);
		}
		return number;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnOK:
			// Any empty name, typed or picked, is stored as unknown.
			if (name.length() == 0)
				name = getString(R.string.unknown);
			
			// Longer names keep their first 20 characters plus "...", so a 25-character name
			// becomes 23 characters.
			if (name.length() > 20) {
				name = name.substring(0, 20)+"...";
			}

			// Typed text replaces a picked number whenever the field is not empty; with an empty
			// field the picked number is kept.
			if (number == ""
					|| numberField.getText().length() > 0)
				number = numberField.getText().toString();
			number = normalizeNumber(number);
			// Duplicates are checked on the normalized form, so "0171 23" and "171-23" both become
			// "17123" and count as one entry.
			if (!blockStore.hasNumber(number)) {
				blockStore.addNumber(name, number);
			}
			// The screen closes whether or not a new entry was added.
			finish();
			break;
		case R.id.bnCancel:
			finish();
			break;
		case R.id.bnContacte:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), pickRequestCode);
			break;
		case R.id.bnCaller:
			startActivityForResult(new Intent(this, CallLogView.class),
					callLogRequestCode);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		findViewById(R.id.bnOK).setOnClickListener(this);
		findViewById(R.id.bnCancel).setOnClickListener(this);
		findViewById(R.id.bnContacte).setOnClickListener(this);
		findViewById(R.id.bnCaller).setOnClickListener(this);
		numberField = (EditText) findViewById(R.id.editText1);
		numberField.setFocusableInTouchMode(true);
		blockStore = new ScanDatabase(this);
	}
}
