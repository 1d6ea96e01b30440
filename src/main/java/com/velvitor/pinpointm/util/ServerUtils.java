/*
 * Holds a context plus an error flag and message, starting with no error and an empty message;
 * hasErrors and ErrorMessage only read that state.
 */
package com.velvitor.pinpointm.util;

import android.content.Context;

public class ServerUtils {
	private String TAG = "ServerUtils";
	private Context mContext;
	private boolean _hasErrors;
	private String _ErrorMessage;
	//
    //Class Contructor
    //
    public ServerUtils(Context context) {
        mContext = context;
        _hasErrors = false;
        _ErrorMessage = "";
    }

    public boolean hasErrors(){
    	return this._hasErrors;
    }

    public String ErrorMessage(){
    	return this._ErrorMessage;
    }
}
