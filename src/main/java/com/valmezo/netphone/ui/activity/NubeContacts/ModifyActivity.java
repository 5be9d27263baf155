/*
 * Edit screen for one text value. It opens with the VALUE extra in the field and, on save, returns
 * the trimmed text under VALUE with RESULT_OK and closes.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valmezo.shouyiwang.R;

/**
 * 修改联系人的备注名（key_of_type 0）：VALUE 为当前备注名，保存时以 VALUE 交回新备注名
 */
public class ModifyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_modify_note_name);
		final EditText edit = (EditText) findViewById(R.id.contact_modify_note_edit);
		edit.setText(getIntent().getStringExtra("VALUE"));
		findViewById(R.id.contact_modify_note_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The text is trimmed, so a value of only spaces comes back as an empty string.
				// Leaving by back gives RESULT_CANCELED with no data.
				data.putExtra("VALUE", edit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
