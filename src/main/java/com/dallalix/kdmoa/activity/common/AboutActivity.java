package com.dallalix.kdmoa.activity.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.tencent.android.tpush.XGPushConfig;

/**
 * @todo 关于
 */
@InjectLayout(id=R.layout.common_about)
public class AboutActivity extends CommonBaseActivity {
	@InjectView
	TextView ver;// 版本信息

	@InjectView(id=R.id.Copyright)
	TextView copyright;// 版权信息
	@InjectView(id=R.id.push_id)
	TextView push_id;// 推送ID

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ver.setText("V "+getKDApplication().getVersion());
        copyright.setText("Copyright © "+Util4Date.getThisYear()+" Examplesoft");
        push_id.setText(XGPushConfig.getToken(getApplicationContext()));
    };

	public void copyBut(View view){
	    // Copies whatever text the push-ID view shows at click time, so the copy matches what the
	    // user sees.
	    copy(push_id.getText().toString());
    }

    private void copy(String id){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries no label, only the plain text.
        ClipData clipData = ClipData.newPlainText(null,id);
        clipboard.setPrimaryClip(clipData);
        showToast(this,"复制成功");
    }
}
