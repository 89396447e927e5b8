/*
 * Lets the user search for and pick one user, then returns that user's account and name as
 * "account" and "name" extras with RESULT_OK. Selection itself is handled by a UserSelectHandler
 * bound to the selection view group.
 */
package com.dallalix.kdmoa.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.UserSelectHandler;
import com.dallalix.kdmoa.bean.common.KUser;

public class AtsActivity extends FaqBaseActivity {

    @Override
    protected void onPause() {
        // The keyboard opened for the keywords field is hidden whenever the screen leaves the
        // foreground.
        hiddenKeyboard((EditText) findViewById(R.id.keywords));
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.faq_ats);
        super.onCreate(savedInstanceState);
        new UserSelectHandler(this,findViewById(R.id.selectViewGroup)){
            @Override
            public void handleSelected(KUser user) {
                Intent in=new Intent();
                in.putExtra("account",user.getAccount());
                in.putExtra("name",user.getName());
                setResult(RESULT_OK,in);
                finish();
            }
        };
    }
}
