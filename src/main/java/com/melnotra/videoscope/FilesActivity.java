/*
 * Shows the files of one folder in a grid, loaded through FilesDao by the folder id passed in the
 * intent. Tapping an item opens the video player for file type 2 and the image pager for any other
 * type. The edit button's tag switches between "edit" and "delete": in edit mode, taps toggle
 * checks gathered in selectList, and pressing the button again deletes them. A long press stores
 * the item in curFile and offers delete or share for that file alone. DeleteFileTask removes
 * database rows and files off the UI thread, then reloads the grid from the DAO.
 */
package com.melnotra.videoscope;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.adapter.GridViewAdapter;
import com.melnotra.videoscope.db.FilesDao;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilesActivity extends BaseActivity implements View.OnClickListener {
	private FilesDao dao;
	private GridView file_gridview;
	private GridViewAdapter adapter;
	private String titleStr;
	/**
	 * Holds -1 when the intent has no "id"; the same value is used for the first load and for each
	 * reload after a delete.
	 */
	private int folderId;
	private Button edit_button;
	/**
	 * Every change is copied into the adapter with setEdit, so the grid can show or hide its
	 * checkboxes.
	 */
	public boolean isEdit = false;
	/**
	 * Written by the tap handler and both delete paths, and read by DeleteFileTask on its
	 * background thread.
	 */
	public List<FileInfo> selectList = new ArrayList<FileInfo>();///选择的文件
	private AlertDialog shareDlg;///操作对话框
	/**
	 * Set only by the long-press handler; the dialog's delete and share buttons act on it.
	 */
	private FileInfo curFile;///当前操作的文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_activity_layout);
		titleStr = getIntent().getStringExtra("title");
		folderId = getIntent().getIntExtra("id", -1);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		dao = new FilesDao(this);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(titleStr);
		LinearLayout ly_back = (LinearLayout) findViewById(R.id.ly_back);
		edit_button = (Button) findViewById(R.id.edit_button);
		// onClick checks this tag, not the button text, so the shown text can be any localized
		// string.
		edit_button.setTag("edit");
		ly_back.setVisibility(View.VISIBLE);
		ly_back.setOnClickListener(this);
		edit_button.setVisibility(View.VISIBLE);
		edit_button.setOnClickListener(this);

		List<FileInfo> list = dao.getFileInfoList(folderId);
		file_gridview = (GridView) findViewById(R.id.file_gridview);
		adapter = new GridViewAdapter(FilesActivity.this, list);
		file_gridview.setAdapter(adapter);
		file_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isEdit) {
					// The item's checkbox is found by a view tag equal to its file path.
					CheckBox c = (CheckBox) file_gridview
							.findViewWithTag(adapter.getItem(position)
									.getFilePath());
					// The model's check flag and selectList change together; the contains checks
					// keep a file from being listed twice.
					if (adapter.getItem(position).isCheck()) {
						adapter.getItem(position).setCheck(false);
						if (selectList.contains(adapter.getItem(position))) {
							selectList.remove(adapter.getItem(position));
						}
						c.setChecked(false);
					} else {
						adapter.getItem(position).setCheck(true);
						if (!selectList.contains(adapter.getItem(position))) {
							selectList.add(adapter.getItem(position));
						}
						c.setChecked(true);
					}
				} else {
					// The video player gets only the tapped FileInfo.
					if (adapter.getItem(position).getFileType() == 2) {
						Intent video = new Intent(FilesActivity.this,
								VideoPlayActivity.class);
						video.putExtra("fileinfo", adapter.getItem(position));
						startActivity(video);

					} else {
						// 跳转到图片浏览
						Intent intent = new Intent(FilesActivity.this,
								ShowBigImageActivity.class);
						// The whole list goes with the tapped position, so the pager opens at that
						// image and can page to the others.
						intent.putExtra("list", (Serializable) adapter.getDataList());
						intent.putExtra("position", position);
						startActivity(intent);

					}
				}
			}
		});
		file_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no normal click follows it.
				curFile = (FileInfo) parent.getItemAtPosition(position);
				showShareDlg();
				return true;
			}
		});
	}
	/**长按选项对话框**/

	private void showShareDlg(){
		// The dialog is built once and reused; both of its buttons are handled in onClick.
		if(shareDlg==null){
			View v = LayoutInflater.from(this).inflate(R.layout.share_dlg, null);
			v.findViewById(R.id.button1).setOnClickListener(this);
			v.findViewById(R.id.button2).setOnClickListener(this);
			shareDlg = new AlertDialog.Builder(this).setView(v).create();
		}
		shareDlg.show();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, back only leaves edit mode and keeps the screen open; nothing is deleted.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			//判断是否处于编辑模式,且点击了返回按钮
			if(isEdit){
				edit_button.setText(R.string.edit);
				edit_button.setTag("edit");
				isEdit = false;
				adapter.setEdit(isEdit);
				adapter.notifyDataSetChanged();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// One handler serves the title-bar back button, the edit button and the two dialog
		// buttons.
		switch (v.getId()) {
		case R.id.ly_back:// 返回按钮
			if (isEdit) {
				edit_button.setText(R.string.edit);
				edit_button.setTag("edit");
				isEdit = false;
				adapter.setEdit(isEdit);
				adapter.notifyDataSetChanged();
			} else {
				finish();
			}
			break;
		case R.id.edit_button:// 编辑按钮
			if ("edit".equals(edit_button.getTag())) {
				edit_button.setText(R.string.delete);
				edit_button.setTag("delete");
				// Old picks and their ticks are cleared on entering edit mode, so a new delete
				// never takes in files from an earlier round.
				selectList.clear();
				for (FileInfo file : adapter.getDataList()) {
					file.setCheck(false);
				}
				isEdit = true;
				adapter.setEdit(isEdit);
				adapter.notifyDataSetChanged();
			} else {
				edit_button.setText(R.string.edit);
				edit_button.setTag("edit");
				isEdit = false;
				adapter.setEdit(isEdit);
				// Leaving edit mode with nothing picked only redraws the grid; otherwise the
				// delete task reloads it when it finishes.
				if(selectList != null && selectList.size() == 0){
					adapter.notifyDataSetChanged();
					break;
				}
				new DeleteFileTask().execute();// 删除
			}
			break;
		case R.id.button1:// 删除
			shareDlg.dismiss();
			// Only the long-pressed file is deleted, not files still picked in an earlier edit.
			selectList.clear();
			selectList.add(curFile);
			new DeleteFileTask().execute();// 删除
			break;
		case R.id.button2:// 分享

			shareDlg.dismiss();
			share();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享
	 */
	private void share(){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(curFile.getFilePath())));
		share.setType("*/*");
		startActivity(Intent.createChooser(share, "Share"));
	}
	/**
	 * 删除文件任务
	 */
	class DeleteFileTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; it can't be dismissed by touching
		 * outside it.
		 */
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(FilesActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Rows are removed first, then files; each file's deletion has its own try, so one
			// failure doesn't stop the rest.
			dao.delete(selectList);
			for (FileInfo info : selectList) {
				try {
					if (!TextUtils.isEmpty(info.getFilePath())) {
						File file = new File(info.getFilePath());
						Utils.deleteFile(file);
					}
					// Videos also have a thumbnail and an audio file, which are removed when their
					// paths are set.
					if (info.getFileType() == 2) {
						if (!TextUtils.isEmpty(info.getThumbPath())) {
							File fileTh = new File(info.getThumbPath());
							Utils.deleteFile(fileTh);
						}
						if (!TextUtils.isEmpty(info.getAudioPath())) {
							File fileAu = new File(info.getAudioPath());
							Utils.deleteFile(fileAu);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				// The grid is reloaded from the database rather than edited in place, so it shows
				// what is stored.
				List<FileInfo> list = dao.getFileInfoList(folderId);
				adapter.setDataList(list);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
