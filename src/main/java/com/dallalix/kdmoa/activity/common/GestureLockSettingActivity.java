/*
 * Records a new unlock gesture for the current account by asking for it twice. While the user
 * draws, each touched point on the large view is mirrored onto the small preview. Each finished
 * drawing is checked for length and then either kept in key1 as the first draw or compared with
 * it. A match is encrypted and stored under "gestureKey-" plus the account, the entry
 * GestureLockCheckActivity decrypts, and the screen closes. A mismatch drops key1 and clears the
 * preview so the user starts over.
 */
package com.dallalix.kdmoa.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Des;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.ges.GestureLockCycle;
import com.dallalix.kdmoa.widget.ges.GestureLockView;
import com.dallalix.kdmoa.widget.ges.GestureLockViewSmall;

@SuppressWarnings("ConstantConditions")
@InjectLayout(id=R.layout.common_gesture_settings)
public class GestureLockSettingActivity extends CommonBaseActivity {

	@InjectView
	GestureLockView gestureLockView;

	@InjectView
	GestureLockViewSmall gestureLockViewSmall;

	@InjectView
	TextView notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureListener() {
			@Override
			public void OnGestureGetCycle(GestureLockCycle[] cycles) {
				// Copies touch state by index, so the small view must hold at least as many cycles
				// as the large one.
				GestureLockCycle[] cyclesSmall = gestureLockViewSmall.getCycles();
				for(int i=0;i<cycles.length;i++){
					cyclesSmall[i].setOnTouch(cycles[i].isOnTouch());
				}
				gestureLockViewSmall.postInvalidate();
			}

			@Override
			public void OnGestureFinish(String rst,boolean success) {
				// Returns before key1 is touched, so a drawing that is too short repeats the
				// current step rather than restarting the two-step flow.
				if(rst!=null&&rst.length()<3){
					notice.setTextColor(Color.RED);
					notice.setText("图案个数不能小于三个");
					return;
				}
				//此处处理key的生成。
				//写入到sharedPreferences文件中
				//每次按下,手机解锁第一次绘制好后。后续两次比较等
				if(key1==null){
					key1=rst;
					notice.setTextColor(getResources().getColor(R.color.textcolor_666));
					notice.setText("请再次绘制");
				}else if(key1.equals(rst)){
					//设置完成
					KDialogHelper.showToast(self(), "设置成功");
					getSharedPreferences().edit().putString("gestureKey-" + getAccount(), Util4Des.encrypt(rst, "CHANGEME")).commit();
					finish();
				}else{
					notice.setTextColor(getResources().getColor(R.color.textcolor_666));
					notice.setText("请绘制解锁图案");
					KDialogHelper.showToast(self(), "两次图案不一致，请重新设置");
					key1=null;
					GestureLockCycle[] cyclesSmall = gestureLockViewSmall.getCycles();
					for(int i=0;i<cyclesSmall.length;i++){
						cyclesSmall[i].setOnTouch(false);
					}
					gestureLockViewSmall.postInvalidate();
				}
			}
		});
	}

	/**
	 * Null means the next drawing is the first one; it is set back to null after a mismatch.
	 */
	String key1;

}
