/*
 * Lets the signed-in user order or cancel today's dinner, and shows the current order state.
 * onResume runs queryOrderMealInfo, and the dinnerOrder click handler goes through orderMeal's
 * confirmation dialog. Both background requests end in handleRequestResult, with init true for a
 * query and false for an order, and handleOrderResult then stores the reply's flags and redraws
 * the page in a blue (not ordered) or yellow (ordered) style, animating only after a user action.
 * The flags isOrder, readOnly and eated are shared between these steps: they decide whether a
 * click is allowed and whether the next request orders or cancels. The serrated edge bitmaps are
 * decoded once in onCreate and recycled in onDestroy.
 */
package com.dallalix.kdmoa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.widget.KBackgroundView;
import com.dallalix.kdmoa.activity.widget.RippleView;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.kmoa.MealOrderVO;
import com.dallalix.kdmoa.biz.OrderMealBiz;
import com.dallalix.kdmoa.common.KDialogHelper;

public class OrderDinnerActivity extends KDBaseActivity {
    private TextView tv_time_week;
    private TextView tv_tip_order;
    private TextView tv_time_calendar;
    private TextView tv_question_tip;
    private View view_top_serrated_up_repeat;
    private View view_top_serrated_bottom_repeat;
    
    /**
     * Account of the logged-in user, read in onCreate and sent with both the state query and the
     * order request.
     */
    private String email;
    /**
     * Raw check time from the last reply, split on a space with the calendar part first and the
     * week part second.
     */
    private String todayTime;
    private Bitmap mBlueTopBitmap;
    private Bitmap mBlueDownBitmap;
    private Bitmap mYellowTopBitmap;
    private Bitmap mYellowDownBitmap;
    
    /**
     * Flags copied from the last MealOrderVO. The code only compares them with "1" (isOrder also
     * with "0"); an empty isOrder means no reply has arrived yet, and dinnerOrder then does
     * nothing.
     */
    private String isOrder,readOnly,eated;
    /**
     * Description from the last server reply, reused as the toast text when a click is refused.
     */
    private String desc;

    private ImageView animView;
    private BitmapDrawable mBlueTopDrawable;
    private BitmapDrawable mBlueDownDrawable;
    private BitmapDrawable mYellowTopDrawable;
    private BitmapDrawable mYellowDownDrawable;
    
	private KBackgroundView backgroundView;
    private RippleView btn_order;
    private View order_complete_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//去掉Activity的标题栏
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
        // Window features such as the no-title request above must be set before the content view
        // is added, or Android throws.
        setContentView(R.layout.ac_order_dinner);
        animView = (ImageView) findViewById(R.id.iv_order_flag);
        
        tv_tip_order = (TextView) findViewById(R.id.tv_tip_order);
        // Rendered through Html.fromHtml so the br tags break lines and the font tag colors the
        // time range white.
        String desc = "友情提示:<br/>1.每日可操作时间段为<font color='#ffffff'>09:00-14:00</font>.<br/>2.如果您因故不能就餐,请在14:00之前及时取消订餐.<br/>3.如果订餐后未就餐，产生的费用由自己负责.";
        tv_tip_order.setText(Html.fromHtml(desc));
        
        tv_question_tip = (TextView) findViewById(R.id.tv_question_tip);
        
        view_top_serrated_up_repeat = findViewById(R.id.view_top_serrated_up_repeat);
        view_top_serrated_bottom_repeat = findViewById(R.id.view_top_serrated_bottom_repeat);
        
        btn_order = (RippleView) findViewById(R.id.btn_order);
		btn_order.setHover(false);
        tv_time_week = (TextView) findViewById(R.id.tv_time_week);
        tv_time_calendar = (TextView) findViewById(R.id.tv_time_calendar);
        backgroundView= (KBackgroundView) findViewById(R.id.kv_bg);
        backgroundView.setChildView(tv_tip_order);
        backgroundView.setAnimView(animView);
        order_complete_flag = findViewById(R.id.order_complete_flag);
        // Hidden until a reply reports an order; handleOrderResult toggles it in each branch.
        order_complete_flag.setVisibility(View.INVISIBLE);
        
        email = getKDApplication().getUserGroup().getKedaUser().getAccount();
        // Decodes the four edge bitmaps up front so handleOrderResult can swap them without
        // decoding again.
        createRepeatDrawable();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("ch_tag", "----query order resume---");
    	// Re-queries every time the activity comes to the foreground, so the page is rebuilt from
    	// the server's reply each time.
    	queryOrderMealInfo();
    }
    /**
     * Click handler for the order button. Nothing happens until a query has filled isOrder. When
     * readOnly is "1" or eated is "1", it only toasts the last server description; otherwise it
     * opens orderMeal's confirmation.
     */
    public void dinnerOrder(View view){
    	if(!TextUtils.isEmpty(isOrder)){
    		if("1".equals(readOnly)){
    			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
    		}else{
    			if("1".equals(eated)){
        			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
        		}else{
        			orderMeal();
        		}
    		}
    		
    	}
    }
    
    /**
     * Posts message 998 carrying the text to handle after 3000 ms, unless the activity is
     * finishing. handleRequestResult removes any pending 998, so a reply within three seconds
     * means the message is never delivered.
     */
    private void showLoadProgressDelayed(String message){
    	if(!isFinishing()){
    		Message msg = new Message();
    		msg.what = 998;
    		msg.obj = message;
    		handle.sendMessageDelayed(msg, 3000);
    	}
    }
    
    
    public void queryOrderMealInfo(){
    	// Runs the state query off the main thread; onPostExecute passes the reply on with init
    	// true, so the page is set without animation.
    	new AsyncTask<Void, Void, KMessage<MealOrderVO>>(){
			@Override
			protected void onPreExecute() {
				showLoadProgressDelayed("正在查询中");
			}

			@Override
			protected KMessage<MealOrderVO> doInBackground(Void... params) {
				OrderMealBiz biz = new OrderMealBiz(getKDApplication());
				
				return biz.GetMealOrder(email);
			}
			@Override
			protected void onPostExecute(KMessage<MealOrderVO> res) {
				handleRequestResult(res,true);
			}
    	}.execute();
    }
    /**
     * Asks for confirmation, then toggles the order. The dialog text and the request type both
     * come from isOrder, so an existing order ("1") is cancelled and any other value places one.
     */
    public void orderMeal(){
    	String msg = "您预订了今日晚餐，请按公司规定的时间前去就餐，预定后未前去就餐，也未能及时取消订餐的，当日晚餐产生的费用将由订餐者承担。友情提示！祝您订餐愉快！";
    	if(!TextUtils.isEmpty(isOrder) && "1".equals(isOrder)){
    		msg = "您确定需要取消预订晚餐吗？";
    	}
    	KDialogHelper.showDialog(this, "预订晚餐", msg, "确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AsyncTask<Void, Void, KMessage<MealOrderVO>>(){
					@Override
					protected void onPreExecute() {
						String msg = "正在预订中...";
						if(!TextUtils.isEmpty(isOrder) && "1".equals(isOrder)){
							msg = "正在取消预订中...";
			    		}
						showLoadProgressDelayed(msg);
					}

					@Override
					protected KMessage<MealOrderVO> doInBackground(Void... params) {
						OrderMealBiz biz = new OrderMealBiz(getKDApplication());
						//0 表示取消点餐，1 表示点餐
						String orderMealType = "1";
						// Maps isOrder to the request type: "1" gives "0" (cancel), and empty, "0"
						// or any other value gives "1" (order).
						if(TextUtils.isEmpty(isOrder)){
							orderMealType = "1";
						}else{
							if("1".equals(isOrder)){
								orderMealType = "0";
							}else{
								orderMealType = "1";
							}
						}
						return biz.OrderMeal(email,orderMealType);
					}
					@Override
					protected void onPostExecute(KMessage<MealOrderVO> res) {
						// init false makes handleOrderResult play the fill animation for the new
						// state instead of setting the flag image directly.
						handleRequestResult(res,false);
					}
		    	}.execute();
				// The dialog closes right after execute; the request keeps running in the
				// background and reports through onPostExecute.
				dialog.dismiss();
			}
    	}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		},false);
    }
    
    /**
     * Common end of both requests. It clears pending 998 messages and the progress dialog first,
     * even when the activity is finishing. Then, only while the activity is alive and the reply is
     * not null, it stores desc, redraws from res.getInfo() and toasts desc when sid is not 1.
     */
    private void handleRequestResult(KMessage<MealOrderVO> res,boolean init){
    	handle.removeMessages(998);
    	dismissProgressDialog();
    	if(!isActivityFinished()){
    		if(res!=null){
    			desc = res.getDesc();
    			handleOrderResult(res.getInfo(),init);
    			if(res.getSid()!=1){
        			Toast.makeText(getKDApplication(), desc, Toast.LENGTH_SHORT).show();
        		}
    		}
    		
    	}
    	
    }
    /**
     * Copies the reply's flags into fields and redraws the page; a null mealOrder leaves both
     * fields and views untouched. init chooses between setting the final flag image directly and
     * running the background view's fill animation.
     */
    private void handleOrderResult(MealOrderVO mealOrder,boolean init){
    	if(mealOrder!=null){
    		todayTime = mealOrder.getCheckTime();
    		isOrder = mealOrder.getIsOrder();
    		readOnly = mealOrder.getReadonly();
    		eated = mealOrder.getIs_eat();
    		if(!TextUtils.isEmpty(todayTime)){
    			// For a check time "A B", tv_time_calendar shows A and tv_time_week shows B; text
    			// with fewer than two parts leaves both labels unchanged.
    			String[] todayTimes = todayTime.split(" ");
    			if(todayTimes!=null && todayTimes.length>1){
    				tv_time_week.setText(todayTimes[1]);
    				tv_time_calendar.setText(todayTimes[0]);
    			}
    		}
    		// Only the exact value "0" counts as not ordered; null or any other value takes the
    		// ordered branch.
    		if("0".equals(isOrder)){//没有点晚餐
    			displayRepeateDrawable(view_top_serrated_up_repeat,view_top_serrated_bottom_repeat,false);
    			
    			backgroundView.setBackgroundColor(this.getResources().getColor(R.color.blue_dark));
    			order_complete_flag.setVisibility(View.INVISIBLE);
    			if(init){
    				animView.setImageResource(R.drawable.order_non_flag);
    			}else{
    				backgroundView.startFillOutAnim();
    			}
    			// The button is enabled first, then overridden to the gray disabled look when
    			// readOnly is "1".
    			btn_order.setEnabled(true);
    			btn_order.setClickable(true);
    			btn_order.setText("预 订");
    			btn_order.setBackgroundResource(R.drawable.btn_blue_background);
    			if("1".equals(readOnly)){
    				btn_order.setEnabled(false);
        			btn_order.setClickable(false);
        			btn_order.setText("不可预订");
        			btn_order.setBackgroundResource(R.drawable.btn_gray_normal);
    			}
    		}else{//点晚餐
    			displayRepeateDrawable(view_top_serrated_up_repeat,view_top_serrated_bottom_repeat,true);
    			backgroundView.setBackgroundColor(this.getResources().getColor(R.color.yellow));
    			order_complete_flag.setVisibility(View.VISIBLE);
    			if(init){
    				animView.setImageResource(R.drawable.order_success_flag);
    			}else{
    				backgroundView.startFillInAnim();
    			}
    			// In the ordered state, cancelling is also blocked once eated is "1", in addition
    			// to readOnly.
    			btn_order.setEnabled(true);
    			btn_order.setClickable(true);
    			btn_order.setText("取消预定");
    			btn_order.setBackgroundResource(R.drawable.btn_yellow_background);
    			if("1".equals(readOnly)){
    				btn_order.setEnabled(false);
        			btn_order.setClickable(false);
        			btn_order.setText("不可取消");
        			btn_order.setBackgroundResource(R.drawable.btn_gray_normal);
    			}else if("1".equals(eated)){
        			btn_order.setEnabled(false);
        			btn_order.setClickable(false);
        			btn_order.setText("不可取消");
        			btn_order.setBackgroundResource(R.drawable.btn_gray_normal);
        		}
    		}
    		
    		// The question hint appears only when both the message and the URL are non-empty;
    		// otherwise it is hidden with GONE.
    		if(!TextUtils.isEmpty(mealOrder.getqMsg()) && !TextUtils.isEmpty(mealOrder.getqUrl())){
    			final String url = mealOrder.getqUrl();
    			// The appended suffix has five characters starting with a comma; the spans below
    			// cover the last four, so the comma stays plain text.
    			String msg = mealOrder.getqMsg()+"，点击进入";
    			SpannableString ss = new SpannableString(msg);
    			ss.setSpan(new ClickableSpan() {
    				@Override
    				public void onClick(View widget) {
    					Intent intent = new Intent(OrderDinnerActivity.this,WebViewActivity.class);
    					intent.putExtra("url", url);
    					startActivity(intent);
    				}
    			}, msg.length()-4, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),msg.length()-4, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			tv_question_tip.setVisibility(View.VISIBLE);
    			tv_question_tip.setText(ss);
    			// LinkMovementMethod routes taps to the ClickableSpan; without it the link text
    			// would not react to touches.
    			tv_question_tip.setMovementMethod(LinkMovementMethod.getInstance());
    		}else{
    			tv_question_tip.setVisibility(View.GONE);
    		}
    	}
    }
    @Override
    protected void onDestroy() {
        // Bitmaps are freed before the base class runs its own teardown.
        recycleBitmap();
        super.onDestroy();
    }
    
    // 初始化可复用的锯齿背景资源
    private void createRepeatDrawable() {
        // Each bitmap is wrapped in its own BitmapDrawable and configured once;
        // displayRepeateDrawable only reassigns these objects.
        mBlueTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_serrated_up);
        mBlueTopDrawable = new BitmapDrawable(mBlueTopBitmap);
        setDrawableAttr(mBlueTopDrawable);

        mBlueDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_serrated_down);
        mBlueDownDrawable = new BitmapDrawable(mBlueDownBitmap);
        setDrawableAttr(mBlueDownDrawable);

        mYellowTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_serrated_up);
        mYellowTopDrawable = new BitmapDrawable(mYellowTopBitmap);
        setDrawableAttr(mYellowTopDrawable);

        mYellowDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_serrated_down);
        mYellowDownDrawable = new BitmapDrawable(mYellowDownBitmap);
        setDrawableAttr(mYellowDownDrawable);
    }

    /**
     * Drops the drawable references and recycles each bitmap at most once; the isRecycled check
     * and the nulling make a second call do nothing.
     */
    private void recycleBitmap() {
        if (mBlueTopDrawable != null) {
            mBlueTopDrawable = null;
        }
        if (mBlueTopBitmap != null) {
            if (!mBlueTopBitmap.isRecycled())
                mBlueTopBitmap.recycle();
            mBlueTopBitmap = null;
        }

        if (mBlueDownDrawable != null) {
            mBlueDownDrawable = null;
        }
        if (mBlueDownBitmap != null) {
            if (!mBlueDownBitmap.isRecycled())
                mBlueDownBitmap.recycle();
            mBlueDownBitmap = null;
        }

        if (mYellowTopDrawable != null) {
            mYellowTopDrawable = null;
        }
        if (mYellowTopBitmap != null) {
            if (!mYellowTopBitmap.isRecycled())
                mYellowTopBitmap.recycle();
            mYellowTopBitmap = null;
        }

        if (mYellowDownDrawable != null) {
            mYellowDownDrawable = null;
        }
        if (mYellowDownBitmap != null) {
            if (!mYellowDownBitmap.isRecycled())
                mYellowDownBitmap.recycle();
            mYellowDownBitmap = null;
        }
    }

    // 显示重复性Drawable
    @SuppressWarnings("deprecation")
    private void displayRepeateDrawable(View topSerratedView, View bottomSerratedView, boolean isYellow) {
        // Yellow pairs mark the ordered state and blue pairs the not-ordered state, matching the
        // branches in handleOrderResult.
        if (isYellow) {
            setViewBackgroundDrawable(bottomSerratedView, mYellowDownDrawable);
            setViewBackgroundDrawable(topSerratedView, mYellowTopDrawable);
        } else {
            setViewBackgroundDrawable(bottomSerratedView, mBlueDownDrawable);
            setViewBackgroundDrawable(topSerratedView, mBlueTopDrawable);
        }
    }

    // 设置Drawable的属性
    private void setDrawableAttr(BitmapDrawable drawable) {
        // Only the horizontal axis tiles, so the serrated edge repeats across the view's width.
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setDither(true);
    }

    // 设置背景
    @SuppressWarnings("deprecation")
    private void setViewBackgroundDrawable(View targetView, BitmapDrawable drawable) {
        // setBackground exists from API 16 (JELLY_BEAN); older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            targetView.setBackground(drawable);
        } else {
            targetView.setBackgroundDrawable(drawable);
        }
    }
}
