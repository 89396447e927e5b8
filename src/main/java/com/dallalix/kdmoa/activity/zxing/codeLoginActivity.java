/*
 * Works as a pass-through screen. Each resume starts ScanActivity for a result, and a successful
 * scan opens WebViewActivity with the returned string as "url" before this screen finishes. Two
 * static flags are reset in onCreate and let a resume either close the screen or skip one scan
 * launch.
 */
package com.dallalix.kdmoa.activity.zxing;

import android.content.Intent;
import android.os.Bundle;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;

public class codeLoginActivity extends KDBaseActivity {
    public static final int REQUEST_RQ_IMAGE = 80;

    /**
     * These flags are static, so every instance shares them. When isreturnLogin is false, the next
     * resume skips the scanner once and sets it back to true.
     */
    public static boolean isreturnLogin = true ;
    public static boolean isBackCode = true;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBackCode = true;
        isreturnLogin = true ;
    }

    protected void onResume() {
       super.onResume();
        // When isBackCode is false, the screen finishes and the flag is restored, so it does not
        // scan again.
        if (!isBackCode){
            isBackCode = true;
            finish();
        }else{
            if (isreturnLogin){
                getActivityDelegate().startActivityForResult(ScanActivity.class, REQUEST_RQ_IMAGE);
            }else{
                isreturnLogin = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a request code of 80 with RESULT_OK opens the web view. A cancelled scan leaves
            // this screen open.
            if (requestCode == REQUEST_RQ_IMAGE) {
                String result = data.getExtras().getString("result");
                startActivity(WebViewActivity.class, "url", result);
                finish();
            }
        }
    }
}
