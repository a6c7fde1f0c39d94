/*
 * Feedback screen. Submit checks that the text isn't empty and that a network is connected,
 * stopping with a toast at the first check that fails. When both pass, it clears the field and
 * shows a success toast.
 */
package com.melnotra.videoscope;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.utils.Utils;

public class SuggestActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_suggest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		initView();
	}
	private void initView(){
		LinearLayout ly_back = (LinearLayout) findViewById(R.id.ly_back);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.feedback);
		ly_back.setVisibility(View.VISIBLE);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		Button submit = (Button) findViewById(R.id.submit);
		ly_back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_back:
			finish();
			break;
		case R.id.submit:
			String content = et_suggest.getText().toString();
			// TextUtils.isEmpty treats null and "" as empty; text of only spaces passes.
			if(TextUtils.isEmpty(content)){
				Toast.makeText(this, R.string.content_not_empty, Toast.LENGTH_SHORT).show();
				break;
			}
			if(!Utils.checkNetWorkStatus(this)){
				Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				break;
			}
			// Clearing the field means pressing submit again hits the empty-content check.
			et_suggest.setText("");
			Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
