/*
 * Adapts a list of CameraInfo to a list view by inflating camera_list_item for each row and
 * showing the camera's name.
 */
package com.melnotra.videoscope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.model.CameraInfo;

import java.util.List;

/** The stored cameras, one name a row. */
public class CameraAdapter extends BaseAdapter {
	private Context context;
	private List<CameraInfo> list;

	public CameraAdapter(Context context, List<CameraInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only the reference changes; the list redraws once the caller calls notifyDataSetChanged.
	 */
	public void setList(List<CameraInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem still needs a list that is not null.
		return list == null ? 0 : list.size();
	}

	@Override
	public CameraInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each row's name is set again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
		}
		TextView sxname = (TextView) convertView.findViewById(R.id.sxname);
		sxname.setText(getItem(position).getName());
		return convertView;
	}
}
