/*
 * Callback reporting a task's result: a user, an error code and message, or plain completion.
 */
package com.talrinia.androidemotion.utils;

import com.talrinia.androidemotion.models.UserData;

public interface TaskCallback {
	
	void done(UserData user);
	
	void doneWithError(int code, String error);
	
	void done();

}
