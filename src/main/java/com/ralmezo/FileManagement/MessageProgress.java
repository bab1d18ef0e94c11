package com.ralmezo.FileManagement;

import android.app.Dialog;
import android.content.Context;

import com.ralmezo.PS90HD.R;

/**
 * Progress indicator with the loading text, shown while a copy or delete runs.
 */
public class MessageProgress extends Dialog {

	public MessageProgress(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.view_progress_dialog);
	}
}
