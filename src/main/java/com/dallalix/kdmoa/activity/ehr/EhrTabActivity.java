/*
 * Builds a three-tab screen for application requests, exception handling and interview lists. The
 * layout is set before the base class's onCreate runs. Each tab's Intent is then paired with a
 * radio button, and the ordered map is handed to setupIntent as the last step. The pairing is made
 * by the map and does not follow the id numbering: the exception tab uses radio_button2 and the
 * interview tab uses radio_button1.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.BaseTabActivity;

import java.util.LinkedHashMap;

public class EhrTabActivity extends BaseTabActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        setContentView(R.layout.ehr_tab);
        super.onCreate(savedInstanceState);
        
        Intent intent1 = new Intent(this, ApplicationListActivity.class);//申请列表
        Intent intent2 = new Intent(this, MyEhrExceptionActivity.class);//异常处理
        Intent intent3 = new Intent(this, EhrTalkListActivity.class); //面谈列表
       
        RadioButton rb1 = (RadioButton)findViewById(R.id.radio_button0); // 申请
        RadioButton rb2 = (RadioButton)findViewById(R.id.radio_button2); // 异常
        RadioButton rb3 = (RadioButton)findViewById(R.id.radio_button1); // 面谈
        
        // A LinkedHashMap keeps insertion order, so setupIntent receives the tabs in the order
        // they are put below.
        LinkedHashMap<Intent, RadioButton> mapping = new LinkedHashMap<Intent, RadioButton>();
        mapping.put(intent1, rb1);
        mapping.put(intent2, rb2);
        mapping.put(intent3, rb3);
        
        super.setupIntent(mapping); // 最后执行 setup intent
    }
}
