/*
 * Shows a form for creating or editing one daily sales activity and hands it back as JSON under
 * the result extra "data". onCreate starts a background load of the activity types and, when an
 * activity arrives as JSON under the "action" key, fills the form from it. saleActivity is the one
 * record that the pickers, the switches and onActivityResult all write into, and saveAction copies
 * the text fields into it, validates it and serializes it. The chosen type decides which of the
 * business, customer and contact rows show, through checkHiddenOrShow, which queues staggered
 * handler messages that handleMessage replays into changeRowVisible. The slide distances use the
 * height of xPointLabel's parent as one row, and the popup x offset is measured in onResume after
 * layout.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavel.adapter.FastListAdapter;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.crm.CrmAccountVO;
import com.dallalix.kdmoa.bean.crm.CrmContactVO;
import com.dallalix.kdmoa.bean.crm.CrmOpportunityVO;
import com.dallalix.kdmoa.bean.daily.sale.ActivityType;
import com.dallalix.kdmoa.bean.daily.sale.SaleActivity;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KSwitchViewYesNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * （新）新建日常销售工作
 */
@InjectLayout(id = R.layout.dailysale_someday_new)
public class DailyWriteNewAction extends DailySaleBaseActivity {

    /**
     * Shared by both type pickers: each of chooseActionType and chooseActionTypeSub replaces it
     * with a new window, and the item click handlers dismiss whichever one is current.
     */
    PopupWindow popWindow;// 用于承载良好方式的弹出窗户

    /**
     * Re-inflated every time a picker opens, so it never holds rows from an earlier popup.
     */
    View popupView;// 弹出的布局
    // 操作方式选择
    PullListView listViewActionTypes;// 弹出窗口上
    // 操作方式总集
    List<ActivityType> typesAll = new ArrayList<ActivityType>();

    // 操作方式子类型集
    List<ActivityType> typesChildren;

    // 用于绑定数据的操作方式适配器
    FastListAdapter actionListAdapter;

    /**
     * Labels for the chosen type and sub-type. They show the type names, which are also the values
     * stored as typeId and subTypeId.
     */
    @InjectView
    TextView actionType;
    @InjectView
    TextView actionTypeSub;
    @InjectView
    TextView business;
    @InjectView
    TextView custom;
    @InjectView
    TextView workContact;
    /**
     * Show the picked start and end dates. saveAction copies their text into the activity even
     * when it is empty.
     */
    @InjectView
    TextView begintime;
    @InjectView
    TextView endtime;
    @InjectView
    EditText work_content;
    @InjectView
    EditText remark;
    @InjectView
    EditText workProgress;
    @InjectView
    EditText contentOther;
    @InjectView
    EditText work_target;
    @InjectView
    EditText cost;
    @InjectView
    EditText costDesc;
    @InjectView
    EditText travelPlace;

    /**
     * Yes/no switches. isTravel and hasCost also slide their frames in and out through the
     * listeners set in onCreate.
     */
    @InjectView
    KSwitchViewYesNo isAir;
    @InjectView
    KSwitchViewYesNo hasCost;
    @InjectView
    KSwitchViewYesNo isTravel;

    /**
     * The business, customer and contact rows. checkHiddenOrShow shows or hides them according to
     * the activity type.
     */
    @InjectView
    View busRow;
    @InjectView
    View cusRow;
    @InjectView
    View consRow;
    /**
     * Shown and hidden together by the hasCost switch, which is why that switch slides by two row
     * heights.
     */
    @InjectView
    View costFrame;
    @InjectView
    View costDescFrame;
    @InjectView
    View travelFrame;

    // 表格布局
    @InjectView
    ViewGroup table;

    /**
     * Overlay shown while a picker popup is open, and hidden again from the popup's dismiss
     * listener.
     */
    @InjectView
    View mask;

    /**
     * Its parent's height is taken as the height of one row for every slide, and its right screen
     * edge gives the popup x offset.
     */
    @InjectView(id = R.id.xPointLable)
    TextView xPointLabel;// 椭圆横坐标定位辅助控件

    /**
     * Last opportunity returned by the business picker (request code 5). Its account list is also
     * copied into saleActivity.
     */
    CrmOpportunityVO oppo;

    /**
     * Non-null only when an existing activity is being edited. onCreate then replaces saleActivity
     * with the parsed copy.
     */
    @InjectData(key = "action")
    String saleActivityJSON; // 活动信息 - （此字段表示修改时需要修改的活动内容）

    /**
     * The record every picker and switch writes into. For a new activity it starts empty, so
     * typeId stays null until a type is chosen.
     */
    SaleActivity saleActivity = new SaleActivity(); // 活动信息
    /**
     * Right screen edge of xPointLabel, set in onResume once layout is done. Until then it stays
     * 0, and popups open at the left edge.
     */
    private int xPoint = 0;

    /**
     * Starts the type load, pre-fills the form in edit mode, and then installs the travel and fee
     * switch listeners, which write their state into saleActivity straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 请求接口从服务器获取所有的活动类型
        updateTypes();

        // 如果有修改的活动的话，则先应用默认数据
        if (saleActivityJSON != null) {

            // From here on the parsed object is the shared record, so any later picker result
            // overwrites its fields.
            saleActivity = (SaleActivity) Util4Json.toObject(saleActivityJSON, SaleActivity.class);

            // Type and sub-type are stored as names, so their labels can be set straight from the
            // ids.
            actionType.setText(saleActivity.getTypeId());
            actionTypeSub.setText(saleActivity.getSubTypeId());
            business.setText(saleActivity.getBusiName());
            custom.setText(saleActivity.getCustName());
            work_content.setText(saleActivity.getWorkContent());
            workProgress.setText(saleActivity.getProjectProcess());
            work_target.setText(saleActivity.getWorkTarget());
            contentOther.setText(saleActivity.getOtherNote());
            // type=+19|副总 格式特殊处理
            if (saleActivity.getContactsName() != null) {
                if (saleActivity.getContactsName().startsWith("+")) {
                    // Contact names of the form "+19|副总" are split on "|" and the leading "+" is
                    // dropped from the first part, so the label shows "19". The raw value stays in
                    // saleActivity.
                    workContact.setText(saleActivity.getContactsName().split("\\|")[0].substring(1));
                } else {
                    workContact.setText(saleActivity.getContactsName());
                }

            }
            // Only the string "Y" counts as having a fee. The frames are shown without animation
            // because the screen is still being built.
            if ("Y".equals(saleActivity.getHasFee())) {
                hasCost.setSwitchStatus(true);
                costFrame.setVisibility(View.VISIBLE);
                costDescFrame.setVisibility(View.VISIBLE);
            }
            // A zero amount leaves the field empty, so the hint shows. An amount of 12.5 becomes
            // the text "12.5".
            cost.setText(saleActivity.getFeeAmount() == 0.0 ? null : saleActivity.getFeeAmount() + "");
            costDesc.setText(saleActivity.getFeeDesc());

            // Only the value 1 means travel. Any other value leaves the travel frame as the layout
            // has it, and onResume then hides it.
            if (saleActivity.getIsTravel() == 1) {
                isTravel.setSwitchStatus(true);
                travelFrame.setVisibility(View.VISIBLE);
            }
            travelPlace.setText(saleActivity.getTravelPlace());
            isAir.setSwitchStatus("Y".equals(saleActivity.getHasLiveTalk()));
            remark.setText(saleActivity.getRemark());
            // No slide while pre-filling. The calls still go through the handler with delays of 0,
            // 600 and 1200 ms, so the rows settle one after another.
            checkHiddenOrShow(false);
        }

        // Each change stores the travel flag in saleActivity at once, so a later save reads the
        // same state as the switch.
        isTravel.setOnSwitchChangeListener(new KSwitchViewYesNo.OnSwitchChangeListener() {

            public void onSwitchChanged(final boolean current) {
                // Making the frame INVISIBLE first keeps it out of the loop below, because only
                // VISIBLE rows are animated. It then takes its space without being drawn while the
                // rows under it slide.
                travelFrame.setVisibility(View.INVISIBLE);
                // One row's height, taken from xPointLabel's parent, is the distance the rows
                // below travel.
                int height = ((View)xPointLabel.getParent()).getHeight();
                saleActivity.setIsTravel(current ? 1 : 0);
                if (current) {// 开
                    // Slides in from one row above, so the rows under the travel frame appear to
                    // move down into their new place.
                    TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
                    anim.setDuration(300);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The frame is drawn only after the rows below have finished sliding.
                            travelFrame.setVisibility(View.VISIBLE);
                        }
                    });
                    // Animates the travel frame's position and every visible row after it in the
                    // table. Rows above stay still, and hidden rows are skipped.
                    boolean begin = false;
                    for (int i = 0; i < table.getChildCount(); i++) {
                        if (table.getChildAt(i) == travelFrame) {
                            begin = true;
                        }
                        if (begin && table.getChildAt(i).getVisibility() == View.VISIBLE) {
                            table.getChildAt(i).startAnimation(anim);
                        }

                    }

                } else {// 关
                    // Turning travel off drops the stored place at once. The field text is cleared
                    // only when the slide ends.
                    saleActivity.setTravelPlace(null);
                    // Slides the following rows up by one row height, into the space the frame is
                    // about to give up.
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -height);
                    anim.setDuration(300);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Stops the slide on every row just as the frame becomes GONE, so the
                            // rows then take their places from layout rather than from the
                            // animation.
                            for (int i = 0; i < table.getChildCount(); i++) {
                                table.getChildAt(i).clearAnimation();
                            }
                            travelFrame.setVisibility(View.GONE);
                            travelPlace.setText(null);
                        }
                    });
                    boolean begin = false;
                    for (int i = 0; i < table.getChildCount(); i++) {
                        if (table.getChildAt(i) == travelFrame) {
                            begin = true;
                        }
                        if (begin && table.getChildAt(i).getVisibility() == View.VISIBLE) {
                            table.getChildAt(i).startAnimation(anim);
                        }

                    }

                }

            }
        });

        // Works like the travel listener, but moves two frames, amount and description, so every
        // distance is twice the row height.
        hasCost.setOnSwitchChangeListener(new KSwitchViewYesNo.OnSwitchChangeListener() {

            public void onSwitchChanged(final boolean current) {
                costFrame.setVisibility(View.INVISIBLE);
                costDescFrame.setVisibility(View.INVISIBLE);
                int height = ((View)xPointLabel.getParent()).getHeight();
                // The fee flag is stored as "Y"/"N", the same form that onCreate and saveAction
                // test.
                saleActivity.setHasFee(current ? "Y" : "N");
                if (current) {// 开
                    TranslateAnimation anim = new TranslateAnimation(0, 0, -height * 2, 0);
                    anim.setDuration(300);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            costFrame.setVisibility(View.VISIBLE);
                            costDescFrame.setVisibility(View.VISIBLE);
                        }
                    });

                    boolean begin = false;
                    for (int i = 0; i < table.getChildCount(); i++) {
                        // The loop starts at costFrame. costDescFrame, now INVISIBLE, is skipped
                        // too, so only the rows below both frames slide.
                        if (table.getChildAt(i) == costFrame) {
                            begin = true;
                        }
                        if (begin && table.getChildAt(i).getVisibility() == View.VISIBLE) {
                            table.getChildAt(i).startAnimation(anim);
                        }

                    }

                } else {// 关
                    // Switching fees off resets the stored amount to 0 and clears the description,
                    // so a later save does not carry stale fee data.
                    saleActivity.setFeeAmount(0);
                    saleActivity.setFeeDesc(null);
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -height * 2);
                    anim.setDuration(300);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            for (int i = 0; i < table.getChildCount(); i++) {
                                table.getChildAt(i).clearAnimation();
                            }
                            // Both frames go only after the animation ends. Their texts are
                            // cleared at the same moment.
                            costFrame.setVisibility(View.GONE);
                            costDescFrame.setVisibility(View.GONE);
                            cost.setText(null);
                            costDesc.setText(null);
                        }
                    });
                    boolean begin = false;
                    for (int i = 0; i < table.getChildCount(); i++) {
                        if (table.getChildAt(i) == costFrame) {
                            begin = true;
                        }
                        if (begin && table.getChildAt(i).getVisibility() == View.VISIBLE) {
                            table.getChildAt(i).startAnimation(anim);
                        }

                    }

                }
            }
        });
    }

    /**
     * Shows or hides one table row. With needAnim it slides that row's position and the visible
     * rows under it by one row height; otherwise it just switches visibility. The row is first
     * made INVISIBLE so that the loops skip it and it never moves itself.
     */
    private void changeRowVisible(boolean visibility, final View view, final boolean needAnim) {
        view.setVisibility(View.INVISIBLE);
        int height = ((View)xPointLabel.getParent()).getHeight();
        if (visibility) {// 显示
            if (needAnim) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // For a shown row, it becomes visible once the rows below have slid down
                        // into place.
                        view.setVisibility(View.VISIBLE);
                    }
                });
                boolean begin = false;
                for (int i = 0; i < table.getChildCount(); i++) {
                    if (table.getChildAt(i) == view) {
                        begin = true;
                    }
                    if (begin && table.getChildAt(i).getVisibility() == View.VISIBLE) {
                        table.getChildAt(i).startAnimation(anim);
                    }

                }

            } else {
                view.setVisibility(View.VISIBLE);
            }

        } else {// 隐藏
            if (needAnim) {

                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -height);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        for (int i = 0; i < table.getChildCount(); i++) {
                            table.getChildAt(i).clearAnimation();
                        }
                        // For a hidden row, GONE is applied after the slide, and all row
                        // animations are cleared first.
                        view.setVisibility(View.GONE);
                    }
                });
                boolean begin = false;
                for (int i = 0; i < table.getChildCount(); i++) {
                    if (table.getChildAt(i) == view) {
                        begin = true;
                    }
                    if (begin && table.getChildAt(i).getVisibility() == View.VISIBLE) {
                        table.getChildAt(i).startAnimation(anim);
                    }

                }

            } else {
                view.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Queues changeRowVisible on the activity's handler after delayMillis, packing the three
     * arguments in order into an Object array under what = 1. checkHiddenOrShow uses this to
     * stagger several row changes.
     */
    private void changeRowVisible(boolean visibility, final View v, long delayMillis, boolean needAnim) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new Object[] {
            visibility, v, needAnim
        };
        getHandler().sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Unpacks the array built by the delayed changeRowVisible, in the same order: visibility,
     * view, needAnim. It returns true for every message, including ones whose what is not 1.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            Object[] os = (Object[])msg.obj;
            changeRowVisible((Boolean)os[0], (View)os[1], (Boolean)os[2]);
        }
        return true;
    }

    /**
     * Set once, to the travel frame's height plus 15 dp. Because it is then non-zero, later
     * resumes skip the measuring.
     */
    private int dens = 0;

    @Override
    protected void onResume() {

        if (dens == 0) {
            // post defers the work until the views have been laid out, so the heights and screen
            // positions read below are real values and not 0.
            travelFrame.post(new Runnable() {

                public void run() {
                    dens = travelFrame.getHeight() + Util4Density.dip2px(self(), 15);
                    // The travel frame is measured while visible and only then removed when travel
                    // is off. This is how a new activity starts with it hidden.
                    if (!isTravel.getSwitchStatus()) {
                        travelFrame.setVisibility(View.GONE);
                    }
                    Rect r = new Rect();
                    xPointLabel.getGlobalVisibleRect(r);
                    // The right edge in screen coordinates; both pickers use it as their popup x
                    // position.
                    xPoint = r.right;
                }
            });
        }
        super.onResume();
    }

    /**
     * Opens the main type list in a popup under v, bound to typesAll. Picking a different type
     * resets every field that depends on the type and reshapes the form.
     */
    public void chooseActionType(View v) {
        showMask();
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.crm_action_new_item, null);
        listViewActionTypes = (PullListView)popupView.findViewById(R.id.listview);
        listViewActionTypes.setAdapter(actionListAdapter = new FastListAdapter(this, typesAll, R.layout.common_poplist_item_single_textview, ActivityType.class) {

            @Override
            public void bingHolder(View convertView, final int position, List<View> viewHolder) {
                super.bingHolder(convertView, position, viewHolder);

                TextView actionTypeName = (TextView)convertView.findViewById(R.id.content);
                actionTypeName.setTextColor(getResources().getColor(R.color.textcolor_333));
                // The rows are built from typesAll, the same list that updateTypes fills in place,
                // so notifyDataSetChanged shows the new entries.
                actionTypeName.setText(typesAll.get(position).getName());

                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        popWindow.dismiss();
                        // Picking the type already set only closes the popup. This keeps the
                        // business, customer, contact and sub-type fields intact.
                        if (!typesAll.get(position).getName().equals(saleActivity.getTypeId())) {
                            actionType.setText(typesAll.get(position).getName());
                            saleActivity.setTypeId(typesAll.get(position).getName());
                            // Loading the children here is what lets chooseActionTypeSub open. The
                            // old sub-type is cleared just below because it belonged to the
                            // previous type.
                            typesChildren = typesAll.get(position).getChildren();
                            business.setText(null);
                            custom.setText(null);
                            workContact.setText(null);
                            actionTypeSub.setText(null);
                            saleActivity.setBusId(null);
                            saleActivity.setBusiName(null);
                            saleActivity.setCustomerId(null);
                            saleActivity.setCustName(null);
                            saleActivity.setContactsName(null);
                            saleActivity.setSubTypeId(null);
                            // Animated here, unlike the pre-fill in onCreate, because the form is
                            // already on screen.
                            checkHiddenOrShow(true);
                        }
                    }
                });
            }

        });
        listViewActionTypes.setFootFreshEnable(false);
        // Only pulling down is enabled; it reloads the types through updateTypes.
        listViewActionTypes.setPullRefreshEnable(true);
        listViewActionTypes.setXListViewListener(new PullListView.IXListViewListener() {

            public void onRefreshCancel() {
            }

            public void onRefresh() {
                updateTypes();
            }

            public void onLoadMoreCancel() {
            }

            public void onLoadMore() {
            }
        });
        popWindow = new PopupWindow(this);
        popWindow.setContentView(popupView);
        popWindow.setWidth(Util4Density.dip2px(this, 220));
        popWindow.setHeight(Util4Density.dip2px(this, 220));
        popWindow.setAnimationStyle(R.style.AnimationTranslate);// 动画风格
        popWindow.setFocusable(true);
        // A colour value of 0 makes the background transparent. A background must be set for the
        // outside-touch and back-key dismissal described on the next line.
        ColorDrawable dw = new ColorDrawable(0);
        popWindow.setBackgroundDrawable(dw);// 设置背景，监听物理键返回按钮，点击外部区域弹窗消失用到该属性
        popWindow.setOutsideTouchable(true);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                hiddenMask();
            }
        });
        // Opens at the measured xPoint, just below the tapped view. getPopHeight gives that view's
        // bottom edge on screen.
        popWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPoint, getPopHeight(v));

        // With no types loaded yet, for example when the first load failed or is still running,
        // the list starts a refresh, which calls updateTypes.
        if (typesAll.size() == 0) {
            listViewActionTypes.startHeadFreash();
        }
    }

    /**
     * Decides from typeId which of the business, customer and contact rows must show: "客户" or
     * "合作方" show customer and contact, "商机" shows all three, and any other type hides all three.
     * It also sets the progress hint to required only for "商机". Only rows whose state must change
     * are queued, each 600 ms after the one before.
     */
    private void checkHiddenOrShow(boolean needAnim) {
        // A null typeId is not handled here. Both callers pass a type name first: the edit data in
        // onCreate, or the picked type in chooseActionType.
        if (saleActivity.getTypeId().equals("客户") || saleActivity.getTypeId().equals("合作方")) {
            int delay = 600;
            int changeCount = 0;
            if (busRow.getVisibility() == View.VISIBLE) {
                // Delays grow with changeCount. If all three rows must change, they start at 0,
                // 600 and 1200 ms, and each 300 ms slide ends before the next one begins.
                changeRowVisible(false, busRow, delay * 0, needAnim);
                changeCount++;
            }

            if (cusRow.getVisibility() != View.VISIBLE) {
                changeRowVisible(true, cusRow, delay * changeCount, needAnim);
                changeCount++;
            }

            if (consRow.getVisibility() != View.VISIBLE) {
                changeRowVisible(true, consRow, delay * changeCount, needAnim);
                changeCount++;
            }

            // Progress is optional for these types. saveAction enforces it only for "商机".
            workProgress.setHint(HINE_WRITE);
        } else if (saleActivity.getTypeId().equals("商机")) {
            int delay = 600;
            int changeCount = 0;
            if (busRow.getVisibility() != View.VISIBLE) {
                changeRowVisible(true, busRow, delay * changeCount, needAnim);
                changeCount++;
            }

            if (cusRow.getVisibility() != View.VISIBLE) {
                changeRowVisible(true, cusRow, delay * changeCount, needAnim);
                changeCount++;
            }

            if (consRow.getVisibility() != View.VISIBLE) {
                changeRowVisible(true, consRow, delay * changeCount, needAnim);
                changeCount++;
            }
            // Matches rule 6 in saveAction, which rejects a "商机" activity without progress text.
            workProgress.setHint(HINE_MUST_WRITE);
        } else {
            int changeCount = 0;
            int delay = 600;
            if (busRow.getVisibility() == View.VISIBLE) {
                changeRowVisible(false, busRow, delay * changeCount, needAnim);
                changeCount++;
            }
            if (cusRow.getVisibility() == View.VISIBLE) {
                changeRowVisible(false, cusRow, delay * changeCount, needAnim);
                changeCount++;
            }
            if (consRow.getVisibility() == View.VISIBLE) {
                changeRowVisible(false, consRow, delay * changeCount, needAnim);
                changeCount++;
            }
            workProgress.setHint(HINE_WRITE);
        }
    }

    /**
     * Hints for the progress field. checkHiddenOrShow picks the required one for "商机" and the
     * plain one otherwise.
     */
    private static final String HINE_MUST_WRITE = "必填，请点击输入";
    private static final String HINE_WRITE = "请点击输入";

    /**
     * Loads the type list off the main thread and applies it in onPostExecute on the main thread.
     * It is called from onCreate and from the pull-to-refresh of the type popup.
     */
    private void updateTypes() {
        new AsyncTask<Void, Void, KMessage<List<ActivityType>>>() {

            protected KMessage<List<ActivityType>> doInBackground(Void... params) {
                // 获取服务器端活动列表
                return getDailySaleBiz().doLoadActivityType();
            }

            // A null message, a sid other than 1 or a null info list leaves typesAll as it was.
            // The refresh spinner is still stopped below.
            protected void onPostExecute(KMessage<List<ActivityType>> msg) {
                // 如果不成功，就不处理
                if (msg != null && msg.getSid() == 1 && msg.getInfo() != null) {
                    // Cleared and refilled rather than replaced, because the type adapter holds
                    // this same list object.
                    typesAll.clear();
                    typesAll.addAll(msg.getInfo());
                    // 上次选择列表（第二列） 应用子类型
                    if (typesAll != null && typesAll.size() > 0) {
                        // When editing, or after a refresh, this restores the children of the type
                        // already chosen, so the sub-type picker works without choosing the type
                        // again. With no match, typesChildren keeps its old value.
                        for (ActivityType activityType : typesAll) {

                            if (activityType.getName().equals(saleActivity.getTypeId())) {
                                typesChildren = activityType.getChildren();
                                break;
                            }

                        }
                    }
                }

                // Null until the first popup has opened.
                if (listViewActionTypes != null) {
                    listViewActionTypes.stopHeadRefresh();
                }
                // Notifies whichever picker adapter was created last, which may be the sub-type
                // one.
                if (actionListAdapter != null)
                    actionListAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Opens the sub-type list for the current type. Unlike the main list it has no pull-to-refresh
     * and is taller, at 300 dp. Choosing an entry stores only subTypeId.
     */
    public void chooseActionTypeSub(View v) {

        // typesChildren is set only by picking a type or by a type load that matches the current
        // typeId, so a toast asks for the type first.
        if (typesChildren == null) {
            KDialogHelper.showToast(self(), "请先选择活动类型");
        } else {
            showMask();
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.crm_action_new_item, null);
            listViewActionTypes = (PullListView)popupView.findViewById(R.id.listview);
            listViewActionTypes.setAdapter(actionListAdapter = new FastListAdapter(this, typesChildren, R.layout.common_poplist_item_single_textview, ActivityType.class) {

                @Override
                public void bingHolder(View convertView, final int position, List<View> viewHolder) {
                    super.bingHolder(convertView, position, viewHolder);

                    TextView actionTypeName = (TextView)convertView.findViewById(R.id.content);
                    actionTypeName.setTextColor(getResources().getColor(R.color.textcolor_333));
                    actionTypeName.setText(typesChildren.get(position).getName());

                    convertView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Labels and stores the name, the same way the main type list does.
                            actionTypeSub.setText(typesChildren.get(position).getName());
                            saleActivity.setSubTypeId(typesChildren.get(position).getName());
                            popWindow.dismiss();
                        }
                    });
                }

            });
            listViewActionTypes.setFootFreshEnable(false);
            listViewActionTypes.setPullRefreshEnable(false);
            popWindow = new PopupWindow(this);
            popWindow.setContentView(popupView);
            popWindow.setWidth(Util4Density.dip2px(this, 220));
            popWindow.setHeight(Util4Density.dip2px(this, 300));
            popWindow.setAnimationStyle(R.style.AnimationTranslate);// 动画风格
            popWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0);
            popWindow.setBackgroundDrawable(dw);// 设置背景，监听物理键返回按钮，点击外部区域弹窗消失用到该属性
            popWindow.setOutsideTouchable(true);
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    hiddenMask();
                }
            });
            popWindow.showAtLocation(v, Gravity.NO_GRAVITY, xPoint, getPopHeight(v));
        }
    }

    /**
     * The result comes back in onActivityResult under request code 5.
     */
    public void chooseBusiness(View v) {
        startActivityForResult(BusinessSelectActivity.class, 5);
    }

    /**
     * For "商机" the customer is chosen from the accounts of the picked opportunity. For any other
     * type a separate customer picker opens, with its result under request code 3.
     */
    @SuppressWarnings("unchecked")
    public void chooseCustom(View v) {
        if (saleActivity.getTypeId().equals("商机")) {
            // The customer label is filled by the opportunity result only when the opportunity has
            // accounts, so an empty label leads to a toast instead of a list.
            if (custom.getText().toString().equals("")) {
                KDialogHelper.showToast(DailyWriteNewAction.this, "请先选择商机");
            } else {
                // These are the accounts copied from the opportunity in onActivityResult; the
                // chosen one sets the customer id and name.
                final List<CrmAccountVO> customs = saleActivity.getAccounts();
                KDialogHelper.showListDialog(this, customs, new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        saleActivity.setCustomerId(customs.get(position).getRowId());
                        saleActivity.setCustName(customs.get(position).getCustomerName());
                        custom.setText(saleActivity.getCustName());
                    }
                }, Gravity.CENTER);
            }
        } else {
            startActivityForResult(CustomSelectActivity.class, 3);
        }
    }

    /**
     * Opens the contact picker (request code 4) only when it makes sense. Type "其他" needs no
     * contact, and otherwise a business or a customer id must be set first.
     */
    public void chooseContacts(View v) {
        if ("其他".equals(saleActivity.getTypeId())) {
            KDialogHelper.showToast(self(), "活动类型为其他时无需选择联系人");
        } else if (saleActivity.getBusId() == null && saleActivity.getCustomerId() == null) {
            KDialogHelper.showToast(self(), "请先选择商机和客户/合作方");
        } else {
            // Only the ids that are set are passed, under "busId" and "cusId", so the picker gets
            // one or both.
            Map<String, Object> datas = new HashMap<String, Object>();
            if (saleActivity.getBusId() != null)
                datas.put("busId", saleActivity.getBusId());
            if (saleActivity.getCustomerId() != null)
                datas.put("cusId", saleActivity.getCustomerId());
            startActivityForResult(ConnectorSelectActivity.class, 4, datas);
        }
    }

    /**
     * Shows a date-only wheel. It starts on the date already shown, or on today, and writes the
     * confirmed value to both the label and startDate.
     */
    public void chooseBeginTime(View v) {
        try {
            final KDTimerWheel wheel = new KDTimerWheel(this);
            wheel.setShowHour(false);
            wheel.setShowMinute(false);
            // The label text is parsed back into a date. Any failure in parsing or building the
            // wheel is caught below and only logged, so no picker appears.
            if (begintime.getText() != null && !begintime.getText().equals("")) {
                wheel.setDefaultTime(Util4Date.toDate(begintime.getText().toString()));
            } else {
                wheel.setDefaultTime(Util4Date.toDate(Util4Date.getToday()));
            }
            wheel.create();
            KDialogHelper.showTimerPicker(wheel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The same string goes to the label and to the record, so saveAction later
                    // copies an identical value.
                    String currentChooseDate = wheel.getCurrentTime();
                    begintime.setText(currentChooseDate);
                    saleActivity.setStartDate(currentChooseDate);
                }
            }, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Util4Log.handleLog(e);
        }
    }

    /**
     * Same flow as chooseBeginTime, for the end date and endDate.
     */
    public void chooseEndTime(View v) {
        try {
            final KDTimerWheel wheel = new KDTimerWheel(this);
            wheel.setShowHour(false);
            wheel.setShowMinute(false);
            if (endtime.getText() != null && !endtime.getText().equals("")) {
                wheel.setDefaultTime(Util4Date.toDate(endtime.getText().toString()));
            } else {
                wheel.setDefaultTime(Util4Date.toDate(Util4Date.getToday()));
            }
            wheel.create();
            KDialogHelper.showTimerPicker(wheel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentChooseDate = wheel.getCurrentTime();
                    endtime.setText(currentChooseDate);
                    saleActivity.setEndDate(currentChooseDate);
                }
            }, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Util4Log.handleLog(e);
        }
    }

    /**
     * Copies the text fields and switch states into saleActivity, then runs the checks in order.
     * The first failing check shows a toast and returns with the screen still open; if all pass,
     * the activity is returned as JSON with RESULT_OK.
     */
    public void saveAction(View v) {
        Intent data = new Intent();

        // 添加新的活动
        if (saleActivity.getId() == null) {
            // A new activity gets the current time in milliseconds, negated, so a clock reading of
            // 5000 would give -5000. The id is set before validation, so a failed save followed by
            // a retry keeps the same id.
            saleActivity.setId(-1 * System.currentTimeMillis());
        }

        // Copied before the checks, so fields the user has typed are already in the record even
        // when a check then rejects the save.
        saleActivity.setWorkContent(work_content.getText().toString());// 工作内容
        saleActivity.setProjectProcess(workProgress.getText().toString());// 项目进度
        saleActivity.setWorkTarget(work_target.getText().toString());
        saleActivity.setOtherNote(contentOther.getText().toString());
        saleActivity.setFeeDesc(costDesc.getText().toString());// 费用描述
        saleActivity.setTravelPlace(travelPlace.getText().toString());
        saleActivity.setStartDate(begintime.getText().toString());// 开始时间
        saleActivity.setEndDate(endtime.getText().toString());// 结束时间
        saleActivity.setRemark(remark.getText().toString()); // 备注
        saleActivity.setHasLiveTalk(isAir.getSwitchStatus() ? "Y" : "N");
        saleActivity.setHasFee(hasCost.getSwitchStatus() ? "Y" : "N");
        // Re-read from the switches, so the flags match what is shown at save time.
        saleActivity.setIsTravel(isTravel.getSwitchStatus() ? 1 : 0);

        // 1. 活动类型不能为空
        if (saleActivity.getTypeId() == null || saleActivity.getTypeId().equals("")) {
            KDialogHelper.showToast(this, "活动类型必须填写");
            return;
        }

        // 2. 活动子类型不能为空
        if (saleActivity.getSubTypeId() == null || saleActivity.getSubTypeId().equals("")) {
            KDialogHelper.showToast(this, "活动子类型必须填写");
            return;
        }

        // 3. 工作内容不能为空
        if (saleActivity.getWorkContent() == null || saleActivity.getWorkContent().equals("")) {
            KDialogHelper.showToast(this, "工作内容必须填写");
            return;
        }

        // 4. 工作目标不能为空
        if (saleActivity.getWorkTarget() == null || saleActivity.getWorkTarget().equals("")) {
            KDialogHelper.showToast(this, "工作目标必须填写");
            return;
        }

        // 5. 如果选中的是客户或者合作方，则客户必填，联系人必填
        if (saleActivity.getTypeId().equals("客户") || saleActivity.getTypeId().equals("合作方")) {

            // 客户
            if (saleActivity.getCustomerId() == null || saleActivity.getCustomerId().equals("")) {
                KDialogHelper.showToast(this, "客户/合作方必须填写");
                return;
            }

            // 联系人
            if (saleActivity.getContactsName() == null || saleActivity.getContactsName().equals("")) {
                KDialogHelper.showToast(this, "联系人必须填写");
                return;
            }
        }

        // 6. 如果选中的是商机，则 商机必填，客户必填，联系人必填，项目进度必填
        if (saleActivity.getTypeId().equals("商机")) {
            // 商机
            if (saleActivity.getBusId() == null || saleActivity.getBusId().equals("")) {
                KDialogHelper.showToast(this, "商机必须填写");
                return;
            }

            // 客户/合作方
            if (saleActivity.getCustomerId() == null || saleActivity.getCustomerId().equals("")) {
                KDialogHelper.showToast(this, "客户/合作方必须填写");
                return;
            }

            // 联系人
            if (saleActivity.getContactsName() == null || saleActivity.getContactsName().equals("")) {
                KDialogHelper.showToast(this, "联系人必须填写");
                return;
            }

            // 项目进度
            if (saleActivity.getProjectProcess() == null || saleActivity.getProjectProcess().equals("")) {
                KDialogHelper.showToast(this, "项目进度必须填写");
                return;
            }
        }

        // 7. 如果选中出差行动，出差地点必填
        if (saleActivity.getIsTravel() == 1) {
            // Checked against the field text rather than the stored place; both were copied from
            // the same field above.
            if (travelPlace.getText().toString().equals("")) {
                KDialogHelper.showToast(self(), "出差地点必须填写");
                return;
            }
        }

        // 8. 如果选中费用开关，金额和描述必填
        if (saleActivity.getHasFee().equals("Y")) {
            // The local name shadows the field, which is why the EditText is reached through
            // this.cost.
            String cost = this.cost.getText().toString();

            if (cost.equals("")) {
                KDialogHelper.showToast(self(), "费用金额必须填写");
                return;
            }
            double costDou = 0.0;
            try {
                // "12.5" parses to 12.5. Text that does not parse, such as "abc", gives a toast
                // and nothing is returned.
                costDou = Double.parseDouble(cost);
            } catch (NumberFormatException e) {
                KDialogHelper.showToast(self(), "费用金额必须是一个数字");
                return;
            }
            // The amount is stored only once it has parsed, and before the description check.
            saleActivity.setFeeAmount(costDou);

            if (costDesc.getText().toString().equals("")) {
                KDialogHelper.showToast(self(), "费用描述必须填写");
                return;
            }

        }

        // Serialized into the result extra "data". finish then returns it to the caller.
        data.putExtra("data", Util4Json.toJson(saleActivity, true));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Bottom edge of v on screen, used as the popup's y. For a view at y = 400 that is 60 px tall,
     * the result is 460.
     */
    private int getPopHeight(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1] + v.getHeight();
    }

    /**
     * Handles the three pickers by request code. Each result is applied only when the result code
     * is 1, and the JSON under "data" is parsed into the matching type.
     */
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Customer picker. Picking the customer already set changes nothing, so the chosen contact
        // is kept.
        if (requestCode == 3 && resultCode == 1) {
            String userJson = data.getStringExtra("data");
            CrmAccountVO acc = (CrmAccountVO) Util4Json.toObject(userJson, CrmAccountVO.class);
            if (!acc.getRowId().equals(saleActivity.getCustomerId())) {
                custom.setText(acc.getCustomerName());
                saleActivity.setCustomerId(acc.getRowId());
                saleActivity.setCustName(acc.getCustomerName());
                // A new customer clears the contact, which may belong to the old customer.
                workContact.setText(null);
                saleActivity.setContactsName(null);
            }
        } else if (requestCode == 4 && resultCode == 1) {
            String userJson = data.getStringExtra("data");
            // The returned JSON is parsed as a list of contacts, and only the first entry is used.
            List<CrmContactVO> contactsSelected = (List) Util4Json.toObject(userJson, CrmContactVO.class);
            if (contactsSelected != null && contactsSelected.size() > 0) {
                // The raw name is stored, including any "+19|..." prefix form. Only the label is
                // shortened.
                saleActivity.setContactsName(contactsSelected.get(0).getConName()); // 联系人感知：type=+19|副总
                // 格式特殊处理
                String name = contactsSelected.get(0).getConName();
                // Shortening applies only when the extra "type" is 2 (it defaults to 1). Then
                // "+19|副总" is shown as "19".
                if (data.getIntExtra("type", 1) == 2 && name != null && name.startsWith("+")) {
                    name = name.split("\\|")[0].substring(1);
                }
                workContact.setText(name);
            }
        } else if (requestCode == 5 && resultCode == 1) {

            String oppoJson = data.getStringExtra("data");
            oppo = (CrmOpportunityVO) Util4Json.toObject(oppoJson, CrmOpportunityVO.class);
            // The accounts are kept so that chooseCustom can list them for "商机" activities.
            saleActivity.setAccounts(oppo.getCrmAccountVOs());
            business.setText(oppo.getOppName());
            saleActivity.setBusId(oppo.getRowId());
            saleActivity.setBusiName(oppo.getOppName());
            // The first account becomes the customer. If the opportunity has none, the previous
            // customer id and name are kept.
            if (oppo.getCrmAccountVOs() != null && oppo.getCrmAccountVOs().size() > 0) {
                saleActivity.setCustomerId(oppo.getCrmAccountVOs().get(0).getRowId());
                saleActivity.setCustName(oppo.getCrmAccountVOs().get(0).getCustomerName());
                custom.setText(saleActivity.getCustName());
            }

            // The contact is always cleared after a new opportunity, because it may not belong to
            // it.
            workContact.setText(null);
            saleActivity.setContactsName(null);
        }
    }

    /**
     * Shows the dim overlay and switches the status bar to a fixed colour while a popup is open.
     */
    public void showMask() {
        mask.setVisibility(View.VISIBLE);
        setStatusBarColor(Color.parseColor("#006d9b"));
    }

    /**
     * Called from the popups' dismiss listeners. It hides the overlay and restores the status bar
     * colour from resources.
     */
    public void hiddenMask() {
        mask.setVisibility(View.GONE);
        setStatusBarColor(getResources().getColor(R.color.blue));
    }
}
