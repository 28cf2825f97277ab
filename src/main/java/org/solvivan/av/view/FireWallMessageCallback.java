package org.solvivan.av.view;

import android.os.Handler;
import android.os.Message;

/**
 * Callback of the firewall's password dialog: the message holds the entered text, which is
 * checked against the stored password. A wrong one asks again, the right one loads the list and
 * no input stops the tool.
 */
final class FireWallMessageCallback implements Handler.Callback {
	final FireWallView view;
	final String password;
	
	FireWallMessageCallback(FireWallView v, String password){
		view = v;
		this.password = password;
	}

  	@Override
	public final boolean handleMessage(Message msg){
  		// Stop the tool if no status was received
  		if(msg.obj == null) {
  			view.finish();
  			android.os.Process.killProcess(android.os.Process.myPid());
  		}else if (!password.equals(msg.obj)) {
  			view.promptPassword(password);
  		}else {
  			view.loadApps();
  		}
  	
  		// Returning false lets the handler's own handleMessage run after this callback.
  		return false;
  	}
}
