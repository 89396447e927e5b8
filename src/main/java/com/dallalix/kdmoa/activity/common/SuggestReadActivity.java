/*
 * Shows a suggestion's text and sender, read-only. If the launching Intent carries a data URI, the
 * values come from its desc and name query parameters; otherwise they come from string extras with
 * the same names.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.Bundle;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;

@InjectLayout(id = R.layout.common_suggestion_read) public class SuggestReadActivity extends CommonBaseActivity
{
    @InjectView private TextView sugg;
    @InjectView private TextView fromname;
    String desc;
    String name;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A data URI takes precedence over extras, even if it lacks these parameters.
        if(getIntent().getData()!=null) {
            desc = getIntent().getData().getQueryParameter("desc");
            name = getIntent().getData().getQueryParameter("name");
        }else {
            desc = getIntent().getStringExtra("desc");
            name = getIntent().getStringExtra("name");
        }

        sugg.setText(desc);
        fromname.setText(name);
    }
}
