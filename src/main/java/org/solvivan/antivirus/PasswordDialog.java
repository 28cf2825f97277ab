/*
 * Shows a password prompt whose message and title depend on whether a new password is being set,
 * and reports the outcome to the supplied Handler.Callback as a Message. On OK or Enter the
 * message carries the entered text in obj. On the Cancel button or a dialog cancel, obj stays
 * null, so the callback can tell the cases apart by obj alone.
 */
package org.solvivan.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class PasswordDialog extends Dialog implements
		DialogInterface.OnCancelListener, View.OnClickListener,
		View.OnKeyListener {

	private final Handler.Callback callback;
	private final EditText passwordInput;

	public PasswordDialog(Context context, boolean newPassword, Handler.Callback callback) {
		super(context);

		View view = getLayoutInflater().inflate(R.layout.pass_dialog, null);

		((TextView) view.findViewById(R.id.pass_message))
				.setText(newPassword ? R.string.enternewpass : R.string.enterpass);
		((Button) view.findViewById(R.id.pass_ok)).setOnClickListener(this);
		((Button) view.findViewById(R.id.pass_cancel)).setOnClickListener(this);
		this.callback = callback;

		passwordInput = (EditText) view.findViewById(R.id.pass_input);
		passwordInput.setOnKeyListener(this);

		setTitle(newPassword ? R.string.pass_titleset : R.string.pass_titleget);
		setOnCancelListener(this);
		setContentView(view);
	}

	public final void onCancel(DialogInterface dialog) {
		// A cancel from outside the buttons, such as Back, sends an empty message just like the
		// Cancel button.
		callback.handleMessage(new Message());
	}

	public final void onClick(View view) {
		Message message = new Message();
		// Any button other than OK leaves obj null.
		if (view.getId() == R.id.pass_ok) {
			message.obj = passwordInput.getText().toString();
		}
		dismiss();
		callback.handleMessage(message);
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Enter submits like OK but calls back before dismissing; returning true consumes the key
		// so the field does not also handle it.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			Message message = new Message();
			message.obj = passwordInput.getText().toString();
			callback.handleMessage(message);
			dismiss();
			return true;
		}
		return false;
	}
}
