/*
 * Decides what happens at exit. It shows an EndingDialog only when the stored "ed_use" value and
 * StartWithHug.isDialog are both "Y"; otherwise it finishes the activity at once.
 */
package com.torrono.withhug;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class EndWithHug {
	private final String TAG = "EndWithHug";
	private Activity activity;
	private EndingDialog endingDialog;

	public EndWithHug(Activity act) {
		this.activity = act;
	}
	
	public void show() {
		if(StartWithHug.ws.getValue("ed_use", "").equals("Y") && StartWithHug.isDialog.equals("Y")) {
			this.endingDialog = new EndingDialog(activity);
			endingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The dialog is not cancelable, so the back key does not dismiss it.
			endingDialog.setCancelable(false);
			endingDialog.show();
		} else {
			activity.finish();
		}
	}
}
