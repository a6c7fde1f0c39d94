/*
 * Builds a settings screen whose controls read and write values in the app's default
 * SharedPreferences. The layout is inflated first and wired once the host activity exists. Saved
 * values then fill the record-time counter and the auto-record checkbox. Clicks on the rows with
 * listeners all go through one onClick switch, and each change is committed at once so the stored
 * value and the on-screen text stay in step.
 */
package com.melnotra.videoscope.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.AboutActivity;
import com.melnotra.videoscope.MainActivity;
import com.melnotra.videoscope.utils.Utils;

public class SettingFragment extends Fragment implements View.OnClickListener {
	int recordTime;
	TextView recordTimeText;
	private SharedPreferences preferences;
	/**
	 * A language's position in this array is the index saved under "SET_LANGUAGE", so reordering
	 * the entries changes what already-saved indices mean.
	 */
	private String[] languages = { "简体中文", "English", "Deutsch" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the layout from onCreateView, so it is available here.
		initView(getView());
	}

	private void initView(View view) {
		// Must be assigned before any click arrives, since every onClick branch and the checkbox
		// listener write through it.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		TextView tv = (TextView) view.findViewById(R.id.actionbar_title);
		tv.setText(R.string.setting);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		TextView version = (TextView) view.findViewById(R.id.version);
		RelativeLayout feedback = (RelativeLayout)view.findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		RelativeLayout setLanguage = (RelativeLayout)view.findViewById(R.id.setLanguage);
		setLanguage.setOnClickListener(this);
		recordTimeText = (TextView) view.findViewById(R.id.record_time);
		// With nothing stored the counter starts at 1, its lowest allowed value.
		recordTime = preferences.getInt("RECORD_TIME", 1);
		recordTimeText.setText(String.valueOf(recordTime));
		view.findViewById(R.id.decrease).setOnClickListener(this);
		view.findViewById(R.id.increase).setOnClickListener(this);
		view.findViewById(R.id.aboutus).setOnClickListener(this);

		checkbox.setChecked(preferences.getBoolean("auto_record", false));
		// If the version lookup throws, the stack trace is printed and the version text keeps
		// whatever the layout gave it.
		try {
			version.setText(getResources().getString(R.string.version) + ":"
					+ Utils.getVersionName(getActivity()));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Registered after setChecked, so restoring the saved state does not fire this listener
		// and write the same value back.
		checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("auto_record", isChecked);
				edit.commit();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.increase:
			// Upper bound 60: from 5 a press gives 6, which is committed and then shown; at 60 the
			// press is ignored.
			if (recordTime < 60) {
				recordTime++;
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("RECORD_TIME", recordTime);
				edit.commit();
				recordTimeText.setText(String.valueOf(recordTime));
			}
			break;
		case R.id.decrease:
			// Lower bound 1: from 2 a press gives 1; at 1 the press is ignored, matching the
			// default read in initView.
			if (recordTime > 1) {
				recordTime--;
				recordTimeText.setText(String.valueOf(recordTime));
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("RECORD_TIME", recordTime);
				edit.commit();
			}
			break;
		case R.id.aboutus:
			Intent newintent = new Intent();
			newintent.setClass(getActivity(),AboutActivity.class);
			startActivity(newintent);
			break;
		case R.id.setLanguage:
			// The checked item is the stored index into languages; -1 (nothing stored) shows no item
			// selected. Picking a language saves its index and restarts MainActivity with action
			// "SettingAction" and FLAG_ACTIVITY_CLEAR_TOP, clearing activities above it, so the
			// new choice can take effect.
			AlertDialog ad=new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.choseLanguage)).setSingleChoiceItems(languages, preferences. getInt("SET_LANGUAGE",-1), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt("SET_LANGUAGE", which);
						edit.commit();
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setAction("SettingAction");
						intent.setClass(getActivity(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(intent);
					}
				}).create();
				ad.show();
				break;
		case R.id.feedback:
			Uri uri = Uri.parse("mailto:feedback@support.example");
			
			// ACTION_SENDTO with a mailto URI lets only apps that handle mailto links take the
			// intent.
			Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);   
			   startActivity(intent1);
		}
	}

}
