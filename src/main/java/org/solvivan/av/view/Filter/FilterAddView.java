/*
 * Screen for entering one filter text. OK stores the typed text through ScanDatabase and closes
 * the screen; Cancel only closes it. SMSFilterView reloads its filters in onResume, which is how a
 * new entry shows up after returning.
 */
package org.solvivan.av.view.Filter;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class FilterAddView extends Activity implements View.OnClickListener {

	private EditText filterField;
    private ScanDatabase filterManager;

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnOK:
                // The entry is lower-cased before storing; addFilter refuses an empty field.
                filterManager.addFilter(filterField.getText().toString().toLowerCase());
                // falls through: close the screen after adding
            case R.id.bnCancel:
                finish();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_add);
		findViewById(R.id.bnOK).setOnClickListener(this);
		findViewById(R.id.bnCancel).setOnClickListener(this);
		this.filterField = (EditText) findViewById(R.id.editText1);
		this.filterField.setFocusableInTouchMode(true);
		// Plain text without suggestions, so the keyboard offers no predictions for the entry.
		this.filterField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		this.filterManager = new ScanDatabase(this);
	}
}
