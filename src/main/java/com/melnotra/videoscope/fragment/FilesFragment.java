/*
 * Shows the same camera list as the camera tab, read from CameraDao into a CameraAdapter over the
 * shared camera_layout, but with a files title and no add button. Tapping a camera opens
 * FilesActivity with that camera's name as the title and its database id. refresh is public so
 * other screens can reload this list after cameras change.
 */
package com.melnotra.videoscope.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.FilesActivity;
import com.melnotra.videoscope.adapter.CameraAdapter;
import com.melnotra.videoscope.db.CameraDao;
import com.melnotra.videoscope.model.CameraInfo;

import java.util.List;

public class FilesFragment extends Fragment {

	private CameraDao cameraDao;
	private CameraAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.camera_layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the layout only after onCreateView has returned, which is why setup
		// runs here.
		initView(getView());
	}

	private void initView(View view) {
		cameraDao = new CameraDao(getActivity());
		TextView actionbar_title = (TextView) view.findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.files);

		ListView camera_list = (ListView) view.findViewById(R.id.camera_list);
		List<CameraInfo> cameraInfoList = cameraDao.getCameraInfoList();
		adapter = new CameraAdapter(getActivity(), cameraInfoList);
		camera_list.setAdapter(adapter);
		camera_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent files = new Intent(getActivity(), FilesActivity.class);
				files.putExtra("title", adapter.getItem(position).getName());
				files.putExtra("id", adapter.getItem(position).getId());
				startActivity(files);
			}
		});
	}

	/**
	 * initView must have run first, because cameraDao and adapter are assigned only there. It then
	 * reloads every camera and redraws the list.
	 */
	public void refresh() {
		List<CameraInfo> cameraInfoList = cameraDao.getCameraInfoList();
		adapter.setList(cameraInfoList);
		adapter.notifyDataSetChanged();
	}

}
