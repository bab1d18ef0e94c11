/*
 * Switches the file-management screen between two copy panes, one for local files and one for the
 * SD card. A click on either row turns that row gray and clears the other. It then asks the
 * hosting FileManagementActivity to show the matching fragment. Finally it makes that fragment the
 * click listener of the activity's shared edit button, so edit presses reach whichever pane is
 * visible.
 */
package com.ralmezo.FileManagement;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralmezo.PS90HD.R;

public class CopyFileChooseFragment extends Fragment implements View.OnClickListener
{
	private LinearLayout ll_file, ll_sdcard;
	private View view;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_copyfile_choose, null);
		ll_file = (LinearLayout) view.findViewById(R.id.ll_file);
		ll_sdcard = (LinearLayout) view.findViewById(R.id.ll_sdcard);

		ll_file.setOnClickListener(this);
		ll_sdcard.setOnClickListener(this);

		// The file row starts highlighted, and every click afterwards leaves exactly one of the
		// two rows gray.
		ll_file.setBackgroundResource(R.color.gray);
		ll_sdcard.setBackgroundColor(Color.TRANSPARENT);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		// The cast requires the host to be FileManagementActivity; any other host throws
		// ClassCastException on the first click.
		FileManagementActivity activity = (FileManagementActivity) getActivity();
		Button btn_edit = activity.getBtnEdit();
		switch (v.getId())
		{
		case R.id.ll_file:
			CopyFileFragment fileFragment = activity.getCopyFileFragment();
			ll_file.setBackgroundResource(R.color.gray);
			ll_sdcard.setBackgroundColor(Color.TRANSPARENT);
			activity.ShowPage(fileFragment);
			btn_edit.setOnClickListener(fileFragment);
			Log.e("click", "file");
			break;
		case R.id.ll_sdcard:
			CopySDFragment sdFragment = activity.getCopySDFragment();
			ll_sdcard.setBackgroundResource(R.color.gray);
			ll_file.setBackgroundColor(Color.TRANSPARENT);
			activity.ShowPage(sdFragment);
			btn_edit.setOnClickListener(sdFragment);
			Log.e("click", "adcard");
			break;
		default:
			break;
		}
	}

}
