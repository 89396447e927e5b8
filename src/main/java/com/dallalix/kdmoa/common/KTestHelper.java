package com.dallalix.kdmoa.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets testers switch servers at runtime. The three labels in buttons are matched by list position
 * in showServerChange: 0 is product, 1 is test, 2 is developer.
 */
public class KTestHelper {
    private static List<String> buttons;

    static {
        buttons = new ArrayList<String>();
        buttons.add("正式");
        buttons.add("测试");
        buttons.add("开发");
    }

    /**
     * 设置服务器配置，供测试时切换服务器用
     */
    public static void setServiceChange(final Activity activity, final TextView status) {
        // Compares references, not string contents. Any value that is not the product or test
        // constant is labelled as the developer server.
        if (KConstants.SERVER_IP == KConstants.SERVER_IP_PRODUCT) {
            status.setVisibility(View.VISIBLE);
            status.setText("正式");
        } else if (KConstants.SERVER_IP == KConstants.SERVER_IP_TEST) {
            status.setVisibility(View.VISIBLE);
            status.setText("测试");
        } else {
            status.setVisibility(View.VISIBLE);
            status.setText("开发");
        }
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerChange(status, activity);
            }
        });
    }

    public static void showServerChange(final TextView status, Activity activity) {
        KDialogHelper.showListDialog(activity, buttons, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes buttons, so reordering that list requires reordering these
                // branches.
                if (position == 0) {
                    changeServiceUrl(KConstants.SERVER_IP_PRODUCT);
                    if (status != null) status.setText("正式");
                } else if (position == 1) {
                    changeServiceUrl(KConstants.SERVER_IP_TEST);
                    if (status != null) status.setText("测试");
                } else {
                    changeServiceUrl(KConstants.SERVER_IP_DEVELOPER);
                    if (status != null) status.setText("开发");
                }
            }
        }, Gravity.BOTTOM);
    }

    /**
     * Every derived URL is rebuilt from ip, every module endpoint of KConstants included. Paths are appended directly, so ip must end with "/". For
     * example, SERVER_URL_COMMON becomes ip followed by "mobile.do?action=common".
     */
    public static void changeServiceUrl(String ip) {
        KConstants.SERVER_IP = ip;
        // This must be set before the module URLs below, which are built from it.
        KConstants.SERVER_URL = KConstants.SERVER_IP + "mobile.do?action=";
        KConstants.SERVER_URL_COMMON = KConstants.SERVER_URL + "common";
        KConstants.SERVER_URL_DAILY = KConstants.SERVER_URL + "daily";
        KConstants.SERVER_URL_DAILY_PLM = KConstants.SERVER_URL + "dailyplm";
        KConstants.SERVER_URL_DAILY_SALE = KConstants.SERVER_URL + "dailysale";
        KConstants.SERVER_URL_MEETING = KConstants.SERVER_URL + "meeting";
        KConstants.SERVER_URL_EHR = KConstants.SERVER_URL + "ehr";
        KConstants.SERVER_URL_NEWS = KConstants.SERVER_URL + "news";
        KConstants.SERVER_URL_FAQ = KConstants.SERVER_URL + "faq";
        KConstants.SERVER_URL_BPM = KConstants.SERVER_URL + "bpm";
        KConstants.SERVER_URL_PSMS = KConstants.SERVER_URL + "psms";
        KConstants.SERVER_URL_ORDER_MEAL = KConstants.SERVER_URL + "kmoa";
        KConstants.SERVER_URL_PPM = KConstants.SERVER_URL + "ppm";
        KConstants.SERVER_URL_PSMS_EVENT = KConstants.SERVER_URL + "psmsevent";

        KConstants.SERVER_URL_IMAGES = KConstants.SERVER_IP + "web/";
        //上传服务
        KConstants.SERVER_URL_UPLOAD = KConstants.SERVER_IP + "att.ht?action=fileUpload";
    }
}
