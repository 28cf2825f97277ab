package org.solvivan.av.view;

import android.os.Handler;
import android.os.Message;

/**
 * Callback that updates the UI according to the <code>iptables</code> status
 * received in the message. A missing status stops the tool.
 */
final class FireWallMessageCallback implements Handler.Callback {
	final FireWallView view;
	final String strIptablesStopped;
	
	FireWallMessageCallback(FireWallView v, String str){
		view = v;
		strIptablesStopped = str;
	}

  	@Override
	public final boolean handleMessage(Message msg){
  		// Stop the tool if no status was received
  		if(msg.obj == null) {
  			view.finish();
  			android.os.Process.killProcess(android.os.Process.myPid());
  		}else if (!strIptablesStopped.equals(msg.obj)) {
  			view.promptPassword(strIptablesStopped);
  		}else {
  			view.loadApps();
  		}
  	
  		// Returning false lets the handler's own handleMessage run after this callback.
  		return false;
  	}
}
