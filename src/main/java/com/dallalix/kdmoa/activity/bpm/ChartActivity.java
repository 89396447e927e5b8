/*
 * Shows statistics charts for the task held in the application's temporary transport, across four
 * tabs. The personal tab queries by begin and end times picked in wheel dialogs and draws one
 * line. The CRM, business and customer tabs first load a list of options, then query the chart for
 * the selected option and draw bars for totals with a personal line. Queries run in AsyncTasks,
 * and clickedPosition and ccsTask let late callbacks drop results for a tab the user has left.
 * Y-axis labels are derived from the largest plotted value.
 */
package com.dallalix.kdmoa.activity.bpm;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.bpm.ChartCombo;
import com.dallalix.kdmoa.bean.bpm.ChartCond;
import com.dallalix.kdmoa.bean.bpm.ChartOthersItem;
import com.dallalix.kdmoa.bean.bpm.ChartPersonalItem;
import com.dallalix.kdmoa.bean.bpm.MobileProcessTask;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KTabLayout;
import com.dallalix.kdmoa.widget.chart.ChartViewFactory;
import com.dallalix.kdmoa.widget.chart.LineBarChartBean;
import com.dallalix.kdmoa.widget.chart.LineBarChartView;
import com.dallalix.kdmoa.widget.chart.LineChartBean;
import com.dallalix.kdmoa.widget.chart.LineChartView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 功能 : 统计图
 */
@InjectLayout(id = R.layout.bpm_chart)
public class ChartActivity extends BpmBaseActivity implements View.OnClickListener, KTabLayout.OnTabPageChangedListener {

    /**
     * Tab indexes, in the same order as the labels passed to initTabs in onCreate.
     */
    private static final int POSITION_PERSONAL = 0;
    private static final int POSITION_CRM = 1;
    private static final int POSITION_BUSINESS = 2;
    private static final int POSITION_CUSTOMER = 3;

    /**
     * Index of the selected tab. Async callbacks compare against it to discard results for a tab
     * no longer shown; it starts at the personal tab, matching the visibility set in onCreate.
     */
    private int clickedPosition = POSITION_PERSONAL;

    /**
     * Condition bar, hidden in landscape.
     */
    @InjectView
    private View conds;

    @InjectView(id = R.id.types)
    KTabLayout tabLayout;

    /**
     * Tab bar view, used for its on-screen bounds in buildCombox and hidden in landscape.
     */
    @InjectView
    private View types;

    @InjectView
    private ViewGroup chart;

    // 开始时间的时间控件
    @InjectView
    private TextView beginTime;

    // 结束时间的时间控件
    @InjectView
    private TextView endTime;

    /**
     * Supplies the form id to both query kinds and the applicant email to chart queries; it is set
     * in onCreate before any query can start.
     */
    private MobileProcessTask bpmTask;

    /**
     * 时间控件和combox控件
     */
    @InjectView(id = R.id.otherCondition)
    private View timePickerCondition;

    /**
     * Label showing the selected option; its text is also the key that startQueryChart looks up in
     * ccs.
     */
    @InjectView(id = R.id.personalCondition)
    private TextView comboxCondition;

    @InjectView(id = R.id.comboxListView)
    private ListView comboxListView;

    /**
     * 类型Combox
     */
    private List<String> comboxString = new ArrayList<String>();

    /**
     * combox弹出层，点击后隐藏
     */
    @InjectView(id = R.id.mask)
    private View comboxView;

    /**
     * Last started chart task; its results are filtered by tab position, not by this reference.
     */
    private AsyncTask<Void, Void, KMessage<List<?>>> chartTask;

    /**
     * Options from the latest successful option query; the chart query's background thread
     * searches it to turn the shown label into an option value.
     */
    private List<ChartCombo> ccs;

    /**
     * The most recent option task; older tasks compare themselves with it and discard their
     * results.
     */
    private AsyncTask<Void, Void, KMessage<List<ChartCombo>>> ccsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bpmTask = (MobileProcessTask) getKDApplication().getTmpTransport();

        // 初始化chart类型按钮组
        tabLayout.initTabs(new String[] { "个人", "CRM活动", "商机", "客户" }, this);

        // The initial layout suits the personal tab: time fields shown, option label and its mask
        // overlay hidden. No query runs until the user presses query or switches tab.
        timePickerCondition.setVisibility(View.VISIBLE);
        comboxCondition.setVisibility(View.GONE);
        comboxView.setVisibility(View.GONE);

        // Tapping the mask overlay closes it without changing the selection.
        comboxView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                comboxView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 进行combox查询，再从第一个记录查询得到chart
     */
    private void startQueryCombox(final String type) {

        // The label keeps this loading text if dealMessage rejects the result, and then no chart
        // query starts.
        comboxCondition.setText("加载中...");

        ccsTask = new AsyncTask<Void, Void, KMessage<List<ChartCombo>>>() {

            @Override
            protected KMessage<List<ChartCombo>> doInBackground(Void... params) {
                ChartCond cond = new ChartCond();
                cond.setType(type);
                cond.setFormId(bpmTask.getFormId());
                return getBpmBiz().doQueryChartCombo(cond);
            }

            @Override
            protected void onPostExecute(KMessage<List<ChartCombo>> result) {
                // A newer startQueryCombox call has replaced ccsTask, so this result belongs to a
                // tab the user has left and is dropped.
                if (ccsTask != this) {
                    return;
                }
                if (dealMessage(result)) {
                    ccs = result.getInfo();
                    if (ccs != null && ccs.size() > 0) {
                        // The first option becomes the selection, and the chart query for the
                        // current tab starts with it at once. That query resolves the label
                        // through ccs, so refilling comboxString afterwards does not affect it.
                        comboxCondition.setText(ccs.get(0).getTEXT());
                        if (clickedPosition == POSITION_CRM) {
                            startQueryChart("CrmActChart");
                        } else if (clickedPosition == POSITION_CUSTOMER) {
                            startQueryChart("CustomChart");
                        } else if (clickedPosition == POSITION_BUSINESS) {
                            startQueryChart("BusChart");
                        }
                        comboxString.clear();
                        for (int i = 0; i < ccs.size(); i++) {
                            comboxString.add(ccs.get(i).getTEXT());
                        }
                    } else {
                        // For a null or empty result, both lists are cleared so the overlay shows
                        // nothing, the label reads "没有数据" (no data), and no chart query is made.
                        if (ccs != null)
                            ccs.clear();
                        if (comboxString != null)
                            comboxString.clear();
                        comboxCondition.setText("没有数据");
                    }
                    // Rebuilt in both cases so the list matches comboxString.
                    buildCombox();
                }
            }
        };
        ccsTask.execute();
    }

    private void buildCombox() {
        Rect r = new Rect();
        types.getGlobalVisibleRect(r);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) comboxListView.getLayoutParams();
        // Places the list below the tab bar: top margin = bar bottom + half its height, so a bar
        // from y=100 to 180 gives 180 + 40 = 220 px. Side margins are 20 px.
        p.setMargins(20, r.bottom + (r.bottom - r.top) / 2, 20, 0);

        // The adapter is built directly over comboxString.
        comboxListView.setAdapter(new ArrayAdapter<String>(self(), R.layout.bpm_detail_notnormal_btn, comboxString));
        comboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                comboxView.setVisibility(View.GONE);
                String btnText = comboxString.get(position);
                // Picking the option already shown only closes the overlay; a different one
                // updates the label and queries the chart again for the current tab.
                if (!comboxCondition.getText().toString().equals(btnText)) {
                    comboxCondition.setText(btnText);
                    if (clickedPosition == POSITION_CRM) {
                        startQueryChart("CrmActChart");
                    } else if (clickedPosition == POSITION_CUSTOMER) {
                        startQueryChart("CustomChart");
                    } else if (clickedPosition == POSITION_BUSINESS) {
                        startQueryChart("BusChart");
                    }
                }
            }
        });
    }

    public void startQueryChart(final String type) {
        // The old chart is removed before loading, so it is not shown for the new query.
        chart.removeAllViews();

        showProgressDialog();
        // View texts and the tab index are read here on the main thread and captured as finals.
        // The background work uses these copies, and position is later compared with
        // clickedPosition.
        final String beginTimeStr = beginTime.getText().toString();
        final String endTimeStr = endTime.getText().toString();
        final String comboxStr = comboxCondition.getText().toString();
        final int position = clickedPosition;

        chartTask = new AsyncTask<Void, Void, KMessage<List<?>>>() {

            @Override
            protected void onPostExecute(KMessage<List<?>> result) {
                // The dialog is dismissed before the tab check, so it also closes when the result
                // is dropped.
                dismissProgressDialog();
                // The user switched tabs while this query ran, so the result is discarded.
                if (position != clickedPosition) {
                    return;
                }
                if (dealMessage(result)) {
                    if (result.getInfo() != null && result.getInfo().size() > 0) {
                        if (position == POSITION_PERSONAL) {
                            try {
                                // The personal result is turned into text with toString and parsed
                                // again as a JSON array of ChartPersonalItem. A parse failure is
                                // printed and leaves the chart area empty.
                                List<ChartPersonalItem> items = JSON.parseArray(result.getInfo().toString(), ChartPersonalItem.class);
                                String[] xs = new String[items.size()];
                                double[] values = new double[items.size()];
                                for (int i = 0; i < items.size(); i++) {
                                    xs[i] = items.get(i).getBeginDate();
                                    values[i] = items.get(i).getMoney();
                                }
                                chart.addView(getPersonalChart(xs, values));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For the other tabs the list is cast directly. Each item gives an x
                            // label from its begin date, a line point from its personal amount and
                            // a bar from its total.
                            List<ChartOthersItem> items = (List<ChartOthersItem>) result.getInfo();
                            String[] xs = new String[items.size()];
                            double[] valuesBar = new double[items.size()];
                            double[] valuesLine = new double[items.size()];
                            for (int i = 0; i < items.size(); i++) {
                                xs[i] = items.get(i).getBeginDate();
                                valuesLine[i] = items.get(i).getMoneyPersonal();
                                valuesBar[i] = items.get(i).getMoneyTotal();
                            }
                            chart.addView(getOtherChart(xs, valuesBar, valuesLine));
                        }
                    } else {
                        // An empty or null info list shows the "没有数据" toast and leaves the chart
                        // area cleared.
                        KDialogHelper.showToast(self(), "没有数据");
                    }
                }
            }

            @Override
            protected KMessage<List<?>> doInBackground(Void... params) {
                ChartCond cond = new ChartCond();
                cond.setType(type);
                cond.setFormId(bpmTask.getFormId());
                // Chart queries carry the applicant email as account; option queries do not.
                cond.setAccount(bpmTask.getApplyerEmail());

                // The personal tab sends the captured time texts exactly as typed.
                if (position == POSITION_PERSONAL) {
                    cond.setBeginTime(beginTimeStr);
                    cond.setEndTime(endTimeStr);
                    return getBpmBiz().doQueryChartPersonal(cond);
                } else {
                    // Sends the value of the first option whose text equals the captured label;
                    // with no match the option value stays unset.
                    for (ChartCombo cc : ccs) {
                        if (cc.getTEXT().equals(comboxStr)) {
                            cond.setComboxValue(cc.getVALUE());
                            break;
                        }
                    }
                    return getBpmBiz().doQueryChartChartOthers(cond);
                }
            }
        };

        chartTask.execute();
    }

    /**
     * Opens the option overlay; it hides again on a tap on the mask or on picking an item.
     */
    public void selectPersonalCondition(View view) {
        comboxView.setVisibility(View.VISIBLE);
    }

    public void selectBeginTime(View view) {
        // The wheel hides date, hour and minute and offers years from ten years back up to the
        // current year.
        final KDTimerWheel wheel = new KDTimerWheel(this);
        wheel.setShowDate(false);
        wheel.setShowHour(false);
        wheel.setShowMinute(false);
        int endYear = Util4Date.getThisYear();
        wheel.setEndYear(endYear);
        wheel.setBeginYear(endYear - 10);
        String time = beginTime.getText().toString();
        // An empty field opens the wheel at the current date. Otherwise "-01 00:00:00" is appended
        // to the text before Util4Date.toTime parses it.
        if (time.equals("")) {
            wheel.setDefaultTime(new Date());
        } else {
            wheel.setDefaultTime(Util4Date.toTime(time + "-01 00:00:00"));
        }
        wheel.create();

        KDialogHelper.showTimerPicker(wheel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only confirming writes the wheel's time into the field, and no query starts
                // here; cancelling just closes the dialog.
                String date = wheel.getCurrentTime();
                beginTime.setText(date);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same wheel setup as selectBeginTime, but it reads and writes the end time field.
     */
    public void selectEndTime(View view) {
        final KDTimerWheel wheel = new KDTimerWheel(this);
        wheel.setShowDate(false);
        wheel.setShowHour(false);
        wheel.setShowMinute(false);
        int endYear = Util4Date.getThisYear();
        wheel.setEndYear(endYear);
        wheel.setBeginYear(endYear - 10);
        String time = endTime.getText().toString();
        if (time.equals("")) {
            wheel.setDefaultTime(new Date());
        } else {
            wheel.setDefaultTime(Util4Date.toTime(time + "-01 00:00:00"));
        }
        wheel.create();

        KDialogHelper.showTimerPicker(wheel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String date = wheel.getCurrentTime();
                endTime.setText(date);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void startQuery(View view) {
        // Both time fields must hold text before the personal chart query runs; the two times are
        // not compared with each other here.
        if (beginTime.getText() == null || beginTime.getText().equals("")) {
            KDialogHelper.showToast(this, "请选择开始时间");
        } else if (endTime.getText() == null || endTime.getText().equals("")) {
            KDialogHelper.showToast(this, "请选择结束时间");
        } else {
            startQueryChart("PersonalChart");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides both the condition bar and the tab bar; any other orientation shows them
        // again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            conds.setVisibility(View.GONE);
            types.setVisibility(View.GONE);
        } else {
            conds.setVisibility(View.VISIBLE);
            types.setVisibility(View.VISIBLE);
        }

        // Re-applies the per-tab choice between option label and time fields, using the same rule
        // as OnTabPageChanged.
        if (clickedPosition == POSITION_PERSONAL) {
            comboxCondition.setVisibility(View.GONE);
            timePickerCondition.setVisibility(View.VISIBLE);
        } else {
            comboxCondition.setVisibility(View.VISIBLE);
            timePickerCondition.setVisibility(View.GONE);

        }

    }

    /**
     * Draws a single orange line over the values, with y labels taken from their maximum.
     */
    private View getPersonalChart(String[] xs, double[] values) {

        List<LineChartBean> chartValues = new ArrayList<LineChartBean>();

        LineChartBean b = new LineChartBean();
        b.setLineColor(Color.parseColor("#ff9933"));
        b.setLineWidth(3);

        b.setValues(values);
        chartValues.add(b);

        String[] ys = getYS(getMaxNum(values));

        LineChartView view = ChartViewFactory.bulidLineChart(this, chartValues, xs, ys);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        view.setXYAxisColor(Color.parseColor("#727171"));
        view.setGridLineColor(Color.parseColor("#E4E4E4"));
        view.setShowGridLineV(false);
        view.setShowXYAxis(false);
        return view;
    }

    /**
     * Draws bars for totals and a line for personal amounts; the y labels are derived from the bar
     * values alone.
     */
    private View getOtherChart(String[] xs, double[] valuesBar, double[] valuesLine) {
        LineBarChartBean b = new LineBarChartBean();
        b.setLineColor(Color.parseColor("#fc8675"));
        b.setLineWidth(3);
        b.setBarColor(Color.parseColor("#5ab6df"));
        b.setBarWidth(18);

        b.setValuesLine(valuesLine);
        b.setValuesBar(valuesBar);
        String[] ys = getYS(getMaxNum(valuesBar));

        LineBarChartView view = ChartViewFactory.bulidLineBarChart(this, b, xs, ys);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        view.setXYAxisColor(Color.parseColor("#666666"));
        view.setGridLineColor(Color.parseColor("#E4E4E4"));
        view.setShowGridLineV(false);
        view.setShowXYAxis(false);

        return view;
    }

    private double getMaxNum(double[] values) {
        // Starting at 0 makes empty or all-negative input give 0, so getUnitNum never sees a
        // leading '-' sign.
        double max = 0;
        for (int i = 0; i < values.length; i++) {
            if (max > values[i]) {
            } else {
                max = values[i];
            }
        }
        return max;
    }

    /**
     * Label i is interval × i for i from 0 to count − 1, so [100, 4] gives "0", "100", "200",
     * "300".
     */
    private String[] getYS(double num) {
        int[] r = getUnitNum(num);

        String[] ys = new String[r[1]];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = "" + (r[0] * i);
        }
        return ys;
    }

    /**
     * 根据最大值计算Y轴刻度
     * 
     * @param src
     * @return [刻度间隔，个数]
     */
    private int[] getUnitNum(double src) {
        int[] r = new int[2];
        // The maximum is rounded up to an integer, and its first digit and digit count set the
        // scale. For 342: first digit 3 and timesNum 100 give [100, 4]. A maximum of 0 gives [1,
        // 1], a single "0" label.
        int i = (int) Math.ceil(src);
        String numString = String.valueOf(i);
        char firstNum = numString.charAt(0);
        int timesNum = (int) Math.pow(10, numString.length() - 1);
        // A first digit of 6 to 9 doubles the interval and roughly halves the count. For 850:
        // timesNum 100 gives interval 200, and count is (8 + 1) / 2 = 4 by integer division.
        if (firstNum - '0' > 5) {
            r[0] = timesNum * 2;
            r[1] = (firstNum + 1 - '0') / 2;
        } else {
            r[0] = timesNum;
            r[1] = firstNum + 1 - '0';
        }
        return r;
    }

    @Override
    public void OnTabPageChanged(int currentTabPosition) {
        // Reselecting the current tab does nothing. A change clears the chart and swaps between
        // the option label and the time fields.
        if (clickedPosition != currentTabPosition) {
            clickedPosition = currentTabPosition;
            chart.removeAllViews();
            if (clickedPosition == POSITION_PERSONAL) {
                comboxCondition.setVisibility(View.GONE);
                timePickerCondition.setVisibility(View.VISIBLE);
            } else {
                comboxCondition.setVisibility(View.VISIBLE);
                timePickerCondition.setVisibility(View.GONE);
            }

            // Each non-personal tab loads its own option list, and its chart follows once the
            // options arrive. The personal tab waits for startQuery.
            if (clickedPosition == POSITION_CRM) {
                startQueryCombox("getActByMainId");
            } else if (clickedPosition == POSITION_CUSTOMER) {
                startQueryCombox("getCusByMainId");
            } else if (clickedPosition == POSITION_BUSINESS) {
                startQueryCombox("getBusByMainId");
            }
        }
    }
}
