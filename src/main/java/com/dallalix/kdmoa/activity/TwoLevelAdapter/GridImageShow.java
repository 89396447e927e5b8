/*
 * Picks the icon an AppGrid shows in an ImageView from its icon source string. A known key selects
 * a bundled drawable, an empty string selects a default drawable, and any other value goes to
 * ImageLoaderUtils as an image address with a drawable resource and a flag. Both adapters in this
 * package call it while binding a row.
 */
package com.dallalix.kdmoa.activity.TwoLevelAdapter;

import android.widget.ImageView;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.common.ImageLoaderUtils;

public class GridImageShow {
    /**
     * getIconSrc() must not be null: the key comparisons put the literal first and tolerate null,
     * but the isEmpty() check further down calls a method on the value.
     */
    public static void gridImageShow(ImageView v,AppGrid item){
        // The first match wins and matching is exact and case-sensitive, so "icon_news" matches no
        // key and falls through to the image loader.
        if ("ICON_NEWS".equals(item.getIconSrc())) { //新闻
            v.setImageResource(R.drawable.home_news_30);
        } else if ("ICON_EHR".equals(item.getIconSrc())) { //ehr
            v.setImageResource(R.drawable.home_ehr_30);
        } else if ("ICON_REPORT".equals(item.getIconSrc())) { //报表
            v.setImageResource(R.drawable.home_report_all_30);
        } else if ("ICON_FAQ".equals(item.getIconSrc())) {
            v.setImageResource(R.drawable.home_faq_30);
        } else if ("ICON_MEETING".equals(item.getIconSrc())) { //会议
            v.setImageResource(R.drawable.home_meeting_30);
        } else if ("ICON_PSMS".equals(item.getIconSrc())) { //项目
            v.setImageResource(R.drawable.home_psms_30);
        } else if ("ICON_SETTINGS".equals(item.getIconSrc())) { //设置
            v.setImageResource(R.drawable.home_setting_30);
        } else if ("ICON_LOGISTICS".equals(item.getIconSrc())) { //物流
            v.setImageResource(R.drawable.home_wuliu_30);
        } else if ("ICON_ORDER_DINNER".equals(item.getIconSrc())) { //订餐按钮
            v.setImageResource(R.drawable.home_order_dinner);
        } else if ("ICON_FORWARD".equals(item.getIconSrc())) { //发文
            v.setImageResource(R.drawable.home_edit_system);
        } else if ("ICON_PSMS_PROJECT".equals(item.getIconSrc())) {
            v.setImageResource(R.drawable.home_project_open);
        } else if ("ICON_PSMS_TIMESHEET".equals(item.getIconSrc())) {
            v.setImageResource(R.drawable.home_time_list);
        } else if ("ICON_QUESTIONNAIRE".equals(item.getIconSrc())) {
            v.setImageResource(R.drawable.icon_wenjuan);
        } else if ("ICON_BBS".equals(item.getIconSrc())) {
            v.setImageResource(R.drawable.home_icon_bbs);
        } else if ("ICON_MES".equals(item.getIconSrc())) { //MES
            v.setImageResource(R.drawable.home_icon_mes);
        }  else if ("ICON_RESET_PASSWORD".equals(item.getIconSrc())) { //修改密码
            v.setImageResource(R.drawable.home_icon_reset_password);
        }  else if ("ICON_WEEKLY_REPORT".equals(item.getIconSrc())) { //周报
            v.setImageResource(R.drawable.home_icon_weekly_report);
        } else if (item.getIconSrc().isEmpty()) {
            v.setImageResource(R.drawable.home_default_30);
        } else
            // any other value is treated as an image address
            ImageLoaderUtils.displayImage(item.getIconSrc(), v, R.drawable.home_ecpext_30, true);
    }
}
