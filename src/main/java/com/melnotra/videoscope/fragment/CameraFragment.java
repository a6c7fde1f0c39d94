/*
 * Lists saved cameras from CameraDao and lets the user add, edit, view and delete them. A tap
 * opens CameraActivity for that camera, and a long press opens a context menu for detail, modify
 * or delete. One lazily built dialog serves both adding and editing, with isUpdata and currentId
 * carrying the mode from showAddCameraDialog to the confirm handler. After a save or delete, this
 * list and the host MainActivity's filesFragment are both reloaded from the database.
 */
package com.melnotra.videoscope.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.CameraActivity;
import com.melnotra.videoscope.MainActivity;
import com.melnotra.videoscope.adapter.CameraAdapter;
import com.melnotra.videoscope.db.CameraDao;
import com.melnotra.videoscope.model.CameraInfo;
import com.melnotra.videoscope.utils.Constants;
import com.melnotra.videoscope.utils.Utils;

import java.io.File;
import java.util.List;

public class CameraFragment extends Fragment implements View.OnClickListener {

	private EditText et_camera_name;
	private EditText et_camera_connection;
	private EditText et_wifi_ssid;
	private EditText et_wifi_pwd;

	private TextView tv_camera_name;
	private TextView tv_camera_connection;
	private TextView tv_wifi_ssid;
	private TextView tv_wifi_pwd;

	private AlertDialog dialog;
	private AlertDialog detailDialog;
	private CameraDao cameraDao;
	private CameraAdapter adapter;

	/**
	 * True while the add dialog is editing an existing camera. It is set each time that dialog
	 * opens and read when confirm is pressed.
	 */
	private boolean isUpdata;
	/**
	 * Database id of the camera being edited, meaningful only while isUpdata is true.
	 */
	private int currentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.camera_layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because getView() returns the
		// layout only after onCreateView has returned.
		initView(getView());
	}

	private void initView(View view) {
		cameraDao = new CameraDao(getActivity());
		TextView actionbar_title = (TextView) view.findViewById(R.id.actionbar_title);
		LinearLayout ly_add = (LinearLayout) view.findViewById(R.id.ly_add);
		actionbar_title.setText(R.string.camera);
		ly_add.setVisibility(View.VISIBLE);
		ly_add.setOnClickListener(this);

		ListView camera_list = (ListView) view.findViewById(R.id.camera_list);
		List<CameraInfo> cameraInfoList = cameraDao.getCameraInfoList();
		adapter = new CameraAdapter(getActivity(), cameraInfoList);
		camera_list.setAdapter(adapter);
		camera_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent camera = new Intent(getActivity(), CameraActivity.class);
				camera.putExtra("cameraInfo", adapter.getItem(position));
				startActivity(camera);
			}
		});
		// Long presses on rows then reach onCreateContextMenu and onContextItemSelected below.
		registerForContextMenu(camera_list);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.camera, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The menu info's position indexes the adapter, so the camera comes from the row that was
		// long-pressed.
		final CameraInfo info = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		if (item.getItemId() == R.id.menu_detail) {
			showCameraDetailDialog(info);
			return true;
		} else if (item.getItemId() == R.id.menu_modify) {
			showAddCameraDialog(info);
			return true;
		} else if (item.getItemId() == R.id.menu_delete) {
			// After deleting, both this list and the files tab (if it exists) are reloaded, so
			// neither keeps showing the removed camera.
			cameraDao.delete(info.getId());
			refresh();
			// The host activity must be MainActivity, or this cast throws.
			if (((MainActivity) getActivity()).filesFragment != null) {
				((MainActivity) getActivity()).filesFragment.refresh();
			}
			// 异步删除本地此摄像头的缓存数据
			new Thread() {
				public void run() {
					super.run();
					// The camera's cache lives in a folder named after it under
					// Constants.CACHE_PATH. info is final, so the thread still has the name after
					// the row is gone.
					Utils.deleteFile(new File(Constants.CACHE_PATH + info.getName()));
				}
			}.start();

			return true;
		}

		return super.onContextItemSelected(item);
	}

	private void showAddCameraDialog(CameraInfo info) {
		// The dialog and its four fields are created once and then reused, so the EditText fields
		// exist only after the first call.
		if (dialog == null) {
			View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.add_camera_dialog, null);
			et_camera_name = (EditText) menuView.findViewById(R.id.et_camera_name);
			et_camera_connection = (EditText) menuView.findViewById(R.id.et_camera_connection);
			et_wifi_ssid = (EditText) menuView.findViewById(R.id.et_wifi_ssid);
			et_wifi_pwd = (EditText) menuView.findViewById(R.id.et_wifi_pwd);
			Button bt_confirm = (Button) menuView.findViewById(R.id.bt_confirm);
			Button bt_cancel = (Button) menuView.findViewById(R.id.bt_cancel);
			bt_confirm.setOnClickListener(this);
			bt_cancel.setOnClickListener(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			dialog = builder.create();
			dialog.setView(menuView, 0, 0, 0, 0);
			dialog.setCanceledOnTouchOutside(false);
		}
		// A non-null info puts the dialog in edit mode and pre-fills it, while null clears every
		// field for a new camera.
		if (info != null) {
			isUpdata = true;
			currentId = info.getId();
			et_camera_name.setText(info.getName());
			et_camera_connection.setText(info.getUrl());
			et_wifi_ssid.setText(info.getWifissid());
			et_wifi_pwd.setText(info.getWifipwd());
		} else {
			isUpdata = false;
			et_camera_name.setText("");
			et_camera_connection.setText("");
			et_wifi_ssid.setText("");
			et_wifi_pwd.setText("");
		}
		// Calling this while the dialog is already open closes it instead of showing it again.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}

	private void showCameraDetailDialog(CameraInfo info) {
		// Built once, like the add dialog. The OK button needs no code because AlertDialog buttons
		// dismiss their dialog themselves.
		if (detailDialog == null) {
			View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.camera_detail_dialog, null);
			tv_camera_name = (TextView) menuView.findViewById(R.id.dialog_camera_name);
			tv_camera_connection = (TextView) menuView.findViewById(R.id.dialog_camera_connection);
			tv_wifi_ssid = (TextView) menuView.findViewById(R.id.dialog_wifi_ssid);
			tv_wifi_pwd = (TextView) menuView.findViewById(R.id.dialog_wifi_pwd);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			detailDialog = builder.create();
			detailDialog.setView(menuView, 0, 0, 0, 0);
			detailDialog.setCanceledOnTouchOutside(false);
		}
		if (info != null) {
			tv_camera_name.setText(info.getName());
			tv_camera_connection.setText(info.getUrl());
			tv_wifi_ssid.setText(info.getWifissid());
			tv_wifi_pwd.setText(info.getWifipwd());
		}
		if (detailDialog.isShowing()) {
			detailDialog.dismiss();
		} else {
			detailDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_add:
			showAddCameraDialog(null);
			break;
		case R.id.bt_confirm:
			// Checks run in order: empty name, name rejected by Utils.isFileNameValid, then empty
			// connection URL. Only the first failure is reported, and the dialog stays open. The
			// Wi-Fi SSID and password may be empty.
			String name = et_camera_name.getText().toString();
			String url = et_camera_connection.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(getActivity(), R.string.camera_name_empty, Toast.LENGTH_SHORT).show();
			} else if (!Utils.isFileNameValid(name)) {
				Toast.makeText(getActivity(), R.string.camera_name_valid, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(url)) {
				Toast.makeText(getActivity(), R.string.camera_connection_empty, Toast.LENGTH_SHORT).show();
			} else {
				CameraInfo info = new CameraInfo();
				info.setName(name);
				info.setUrl(url);
				info.setWifissid(et_wifi_ssid.getText().toString());
				info.setWifipwd(et_wifi_pwd.getText().toString());
				// The camera's folder needs the SD card.
				if (!Utils.checkSDcard()) {
					Toast.makeText(getActivity(), R.string.sdcard_not_exist, Toast.LENGTH_SHORT).show();
					return;
				}
				// A folder named after the camera must be created before the record is written. If
				// that fails, the invalid-name toast is shown and nothing is saved.
				boolean createFolder = Utils.createFolder(name);
				if (!createFolder) {
					Toast.makeText(getActivity(), R.string.camera_name_valid, Toast.LENGTH_SHORT).show();
				} else {
					// In edit mode the row with currentId is overwritten, otherwise a new row is
					// inserted.
					if (isUpdata) {
						cameraDao.update(currentId, info);
					} else {
						cameraDao.save(info);
					}
					refresh();
					if (((MainActivity) getActivity()).filesFragment != null) {
						((MainActivity) getActivity()).filesFragment.refresh();
					}
					// The dialog closes only after a successful save, so any failed check leaves
					// the typed values in place.
					dialog.dismiss();
				}
			}
			break;
		case R.id.bt_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void refresh() {
		// Reloads the whole list from the database instead of patching the adapter, so the list
		// shows exactly what the database returns at this moment.
		List<CameraInfo> cameraInfoList = cameraDao.getCameraInfoList();
		adapter.setList(cameraInfoList);
		adapter.notifyDataSetChanged();
	}

}
