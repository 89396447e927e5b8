/*
 * Hosts the FAQ tabs: newest questions, before-sale questions, after-sale questions, and the
 * user's own info. Each screen's Intent is paired with its radio button in a LinkedHashMap, so the
 * insertion order matches the button order passed to setupIntent. Intent does not override equals,
 * so the four keys stay distinct even though they are built alike.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.BaseTabActivity;

import java.util.LinkedHashMap;

public class FaqTabActivity extends BaseTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView; calling it afterwards throws
        // at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faq_tab);
        super.onCreate(savedInstanceState);
        Intent newestIntent=new Intent(this,QuestionList4NewestActivity.class);
        Intent zeroIntent=new Intent(this,QuestionList4BeforeSaleActivity.class);
        Intent fixedIntent=new Intent(this,QuestionList4AfterSaleActivity.class);
        Intent selfIntent=new Intent(this,UserInfoActivity.class);
        RadioButton newestRadio=(RadioButton)findViewById(R.id.radio_button0);
        RadioButton zeroRadio=(RadioButton)findViewById(R.id.radio_button1);
        RadioButton fixedRadio=(RadioButton)findViewById(R.id.radio_button2);
        RadioButton selfRadio=(RadioButton)findViewById(R.id.radio_button3);
        // Insertion order here is the tab order that setupIntent receives; reordering these puts
        // lines out of step with the radio buttons.
        LinkedHashMap<Intent,RadioButton>map=new LinkedHashMap<Intent,RadioButton>();
        map.put(newestIntent,newestRadio);
        map.put(zeroIntent,zeroRadio);
        map.put(fixedIntent,fixedRadio);
        map.put(selfIntent,selfRadio);
        super.setupIntent(map);
    }
}
