/*
 * Hosts the contact screens as two tabs, pairing the search activity and the card activity with
 * two radio buttons through BaseTabActivity.setupIntent.
 */
package com.dallalix.kdmoa.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.BaseTabActivity;

import java.util.LinkedHashMap;

public class ContactsTabActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the no-title feature to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.contacts_tab);

		super.onCreate(savedInstanceState);

		Intent intent1 = new Intent(this, ContactsActivity.class);
		Intent intent2 = new Intent(this, MyCardMainActivity.class);

		RadioButton radio1 = (RadioButton) this.findViewById(R.id.radio_button0);
		RadioButton radio2 = (RadioButton) this.findViewById(R.id.radio_button1);

		// LinkedHashMap keeps insertion order, so the first intent stays paired with the first
		// radio button.
		LinkedHashMap<Intent, RadioButton> map = new LinkedHashMap<Intent, RadioButton>();
		map.put(intent1, radio1);
		map.put(intent2, radio2);
		super.setupIntent(map);

	}

}
