/*
 * Startup screen that saves a default camera record on the first run and clears the "isFirst"
 * preference. On later runs it uses the first saved camera. It then tries to join that camera's
 * Wi-Fi. After two seconds on a background thread, it starts MainActivity and finishes itself.
 */
package com.melnotra.videoscope;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.db.CameraDao;
import com.melnotra.videoscope.model.CameraInfo;

import java.util.List;

public class StatrActivity extends BaseActivity {
	boolean isFirst;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_start);
		// The flag defaults to true when absent, so a fresh install takes the first-run branch.
		isFirst = preferences.getBoolean("isFirst", true);
		CameraDao cameraDao = new CameraDao(this);
		CameraInfo info = null;
		if(isFirst){///第一次运行，保存默认的相机信息
			info = new CameraInfo();
			info.setName("Cali-Cam");
			info.setUrl("http://192.168.1.1:8080/?action=stream");
			info.setWifissid("PelmeZo");
			info.setWifipwd("00000000");
			cameraDao.save(info);//保存
			///保存标志
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("isFirst", false);
			edit.commit();
		}else{
			// On later runs the first stored camera is used; with none stored the app starts
			// without joining a Wi-Fi.
			List<CameraInfo> cameraInfoList = cameraDao.getCameraInfoList();
			if (cameraInfoList != null && !cameraInfoList.isEmpty()) {
				info = cameraInfoList.get(0);
			}
		}
		if(info != null){
			// The result is ignored; startup carries on whether or not the network was joined.
			connectToHotpot(info.getWifissid(), info.getWifipwd());
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The next screen is started and this one finished on the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						StatrActivity.this.startActivity(new Intent(StatrActivity.this, MainActivity.class));
						StatrActivity.this.finish();
					}
				});
				
			}
		}).start();
		
	}
	/**
	 * 连接到指定热点wifi
	 */
	public boolean connectToHotpot(String ssid, String passWord) {
		WifiManager wifiManager;
		// A null SSID or password returns false without touching Wi-Fi.
		if (ssid == null || passWord == null) {
			return false;
		}
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 扫描周围wifi热点
		if (wifiManager.startScan()) {
			List<ScanResult> scanResultList = wifiManager.getScanResults();
			if (scanResultList != null) {
				for (int i = 0; i < scanResultList.size(); i++) {
					ScanResult scanRet = scanResultList.get(i);
					// SSIDs match case-insensitively; the first match is added as a network and
					// enabled, and enableNetwork with true disables the others.
					if (scanRet.SSID.equalsIgnoreCase(ssid)) {
						WifiConfiguration wifiConfig = setWifiParams(
								ssid, passWord);
						int wcgID = wifiManager.addNetwork(wifiConfig);
						return wifiManager.enableNetwork(wcgID, true);
					}
				}
			}
		}
		return false;
	}

	public WifiConfiguration setWifiParams(String ssid, String passWord) {
		WifiConfiguration apConfig = new WifiConfiguration();
		// Android expects ASCII SSID and passphrase values wrapped in double quotes.
		apConfig.SSID = "\"" + ssid + "\"";
		apConfig.preSharedKey = "\"" + passWord + "\"";
		apConfig.hiddenSSID = true;
		apConfig.status = WifiConfiguration.Status.ENABLED;
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.TKIP);
		apConfig.allowedGroupCiphers
				.set(WifiConfiguration.GroupCipher.CCMP);
		// Sets up WPA-PSK with TKIP and CCMP ciphers over RSN.
		apConfig.allowedKeyManagement
				.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.TKIP);
		apConfig.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		apConfig.allowedProtocols
				.set(WifiConfiguration.Protocol.RSN);
		return apConfig;
	}

}
