/*
 * Feeds FileInfo records to a grid and loads each cell's image through the app's shared image
 * loader, using a file URI. The list and the edit flag are read on every getView call, so callers
 * change them first and then refresh the grid.
 */
package com.melnotra.videoscope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.MyApplication;
import com.melnotra.videoscope.model.FileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * A camera's files as a grid: the picture, or a video's thumbnail with the video icon, and the
 * length. In edit mode each cell shows a checkbox, tagged with the file path.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<FileInfo> dataList;
	private boolean isEdit;
	/**
	 * All cells share these options: the loading drawable stands in for a failed or empty URI, and
	 * decoded images are cached in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.pic_loading)
			.showImageForEmptyUri(R.drawable.pic_loading).cacheInMemory(true).build();

	public GridViewAdapter(Context context, List<FileInfo> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public List<FileInfo> getDataList() {
		return dataList;
	}

	public void setDataList(List<FileInfo> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Like setDataList, this takes effect only on the grid's next layout pass.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		FileInfo info = getItem(position);
		// Type 2 is a video: its cell loads the stored thumbnail path, while a type 1 picture
		// loads its own file path.
		boolean isVideo = info.getFileType() == 2;
		ImageView image_view = (ImageView) convertView.findViewById(R.id.image_view);
		MyApplication.getInstance().getImageLoader()
				.displayImage("file://" + (isVideo ? info.getThumbPath() : info.getFilePath()), image_view, options);
		convertView.findViewById(R.id.video_icon).setVisibility(isVideo ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.tv_length)).setText(info.getLengh());
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
		// The path tag lets a checkbox listener find its file. The checked state always comes from
		// the FileInfo, so a recycled cell does not keep another file's tick.
		checkbox.setTag(info.getFilePath());
		checkbox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		checkbox.setChecked(info.isCheck());
		return convertView;
	}
}
