/*
 * Shows a paged, searchable list of records that a server returns as JSON, and opens a web page
 * for a tapped row or for an advanced query. onCreate sets up the list, the search box and a
 * cookie-keeping HTTP client, then asks for page 1; refresh, load-more, the search box and results
 * from the web pages all go through queryData. queryData posts the keywords, page size and page
 * index, and its callback appends the parsed rows to datas (or replaces them for page 1). The
 * callback also reads the per-response searchType, title, row layout and item URL, which drive the
 * header widgets, the row views built by DataListAdapter and the URL that a tapped row opens.
 * pageindex and advancedQueryData are shared by all these paths, so each new query resets
 * pageindex to 1 before calling queryData.
 */
package com.dallalix.kdmoa.activity.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.pulllistview.PullListView;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.bean.widget.NewLayoutRow;
import com.dallalix.kdmoa.bean.widget.NewLayoutRowHalf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询列表
 */
@InjectLayout(id = R.layout.activity_new_query_select)
public class NewQuerySelectActivity extends KDBaseActivity implements
        PullListView.IXListViewListener {
    /**
     * Result code that the advanced-query web page returns along with a "newquery" extra;
     * onActivityResult checks for it.
     */
    public static final int RESULT_GETHTMLDATA = 22;

    @InjectView(id = R.id.new_serach_list)
    PullListView newserachlist;

    @InjectView(id = R.id.advanced_query)
    Button advanced_query;

    @InjectView(id = R.id.new_search)
    ImageView new_search;

    @InjectView(id = R.id.new_search_input)
    EditText new_search_input;

    @InjectView(id = R.id.new_show_title)
    TextView new_show_title;

    @InjectView(id = R.id.show_title)
    LinearLayout show_title;

    @InjectView(id = R.id.show_search)
    LinearLayout show_search;



    @InjectView(id = R.id.all_layout)
    LinearLayout all_layout;

    @InjectData(key = "requestUrl")
    String requestUrl;

    /**
     * Rows asked for per request; onCreate turns a value of zero or less back into 10.
     */
    @InjectData(key = "pagesize")
    private int pagesize = 10;
    /**
     * Total row count the server reports; load-more is turned off once datas holds exactly this
     * many rows.
     */
    private int totle;
    private String layoutString;
    private String itemUrl;
    private String advancedQueryUrl;
    /**
     * Filter text from the advanced-query page, which queryData uses when no keywords are passed;
     * both keyword searches set it back to empty so a typed search replaces it.
     */
    private String advancedQueryData;
    private String keywords = "";


    @InjectData(key = "cookie")
    String cookie;

    @InjectData(key = "nativeTitle")
    String nativeTitle;
    private String nativeTitleShow;


    /**
     * Row layout that the adapter turns into label and value views; each response with totle > 0
     * replaces it.
     */
    List<NewLayoutRow> layout;
    /**
     * One map per row, keyed by the server's field names; the adapter reads from it by position.
     */
    List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();

    BaseAdapter dataListAdapter = new DataListAdapter();


    private OkHttpClient mOkHttpClient;


    /**
     * Page that the next request asks for, starting at 1; a load-more increments it before the
     * request and a failed load-more rolls it back.
     */
    private int pageindex = 1;
    /**
     * Header mode from the last response: "0" title only, "1" search box, "2" search box plus
     * advanced query.
     */
    private String searchType="1";

    @Override
    public void onRefresh() {
        // Starting again at page 1 makes the response clear datas before adding rows, so the list
        // is replaced and not extended.
        pageindex = 1;
        newserachlist.canLoadMore(true);
        queryData(false,"");
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so queryData sends the next page; onFailure undoes this
        // if that page fails.
        pageindex++;
        queryData(false,"");
    }
    @Override
    public void onRefreshCancel() {
    }

    @Override
    public void onLoadMoreCancel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout =
                (List<NewLayoutRow>) Util4Json.toObject(layoutString,
                        NewLayoutRow.class);


        newserachlist.setAdapter(dataListAdapter);
        newserachlist.setXListViewListener(this);
        newserachlist.setFootFreshEnable(true);


        advanced_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is used here and for row taps; onActivityResult reacts to the
                // result code only.
                startActivityForResult(WebViewActivity.class, 1, "url", advancedQueryUrl);
            }
        });


        if (pagesize <= 0)
            pagesize = 10;


        new_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only non-blank input starts a search, and returning false leaves the default
                // editor-action handling in place.
                if (new_search_input.getText().toString().trim().length() > 0) {
                    pageindex = 1;
                    keywords = new_search_input.getText().toString().trim();
                    // Clearing the advanced filter makes typed keywords the only filter for this
                    // and later pages.
                    advancedQueryData = "";
                    queryData(true,keywords);
                }
                return false;
            }
        });


        initOkHttpClient();
        // The first page is loaded with the injected starting keywords, which are empty unless set
        // elsewhere.
        queryData(true,keywords);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    /**
     * Unlike the editor action, this runs even when the box is empty; the list is cleared at once
     * so old rows don't stay visible while the request runs.
     */
    public void searchpost(View view) {
        hiddenKeyboard(new_search_input);
        //keyword上传
        keywords = new_search_input.getText().toString().trim();
        pageindex = 1;
        newserachlist.canLoadMore(true);
        datas.clear();
        dataListAdapter.notifyDataSetChanged();
        advancedQueryData = "";
        queryData(true,keywords);



    }

    /**
     * 初始化OkHttpClient,带Cookie
     */
    private void  initOkHttpClient(){
        // The cookie jar below keeps cookies in memory for the life of this client only.
        mOkHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {        //自己处理cookie
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<HttpUrl, List<Cookie>>();

                    @Override
                    public void saveFromResponse(HttpUrl url,
                                                 List<Cookie> cookies) {
                        cookieStore.put(url, cookies);
                        //将url返回的cook设置给requesturl
                        cookieStore.put(HttpUrl.parse(requestUrl), cookies);   //打印Cookie

                        for (Cookie cookie : cookies) {
                            System.out.println("cookie Name:" + cookie.name());
                            System.out.println("cookie Path:" + cookie.path());
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // The lookup ignores the requested url and always uses the requestUrl key,
                        // which the save step keeps up to date.
                        List<Cookie> cookies = cookieStore.get(HttpUrl.parse(requestUrl));
                        if (cookies == null) {
                            System.out.println("没加载到cookie");
                        }
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
    }


    /**
     * Sends one page request and merges the answer into datas on the UI thread; requestPage
     * captures the page so that callbacks arriving after later queries can tell whether they are
     * stale.
     */
    private void queryData(boolean showProgress, String queryKeywods) {

        // Keyword choice, in order: the argument, then a non-empty advanced filter, then the
        // current search box text; refresh and load-more pass "" so they reuse whatever filter is
        // active.
        if(TextUtils.isEmpty(queryKeywods))
        {
            if(!TextUtils.isEmpty(advancedQueryData))
                queryKeywods=advancedQueryData;
            else
                queryKeywods=new_search_input.getText().toString().trim();
        }

        if (showProgress)
            showProgressDialog();
        // Captured because pageindex may change before the callback runs, for example when the
        // user refreshes during a load-more.
        final int requestPage = pageindex;

        //forms
        RequestBody body = new FormBody.Builder()
                .add("keywords", queryKeywods)
                .add("pagesize", "" + pagesize)
                .add("pageindex", "" + pageindex)

                .build();


        // The injected cookie string is sent as a Cookie header alongside anything the cookie jar
        // supplies.
        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .header("Cookie", cookie)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback(){
            @Override
            public void onFailure(Call call, final IOException e) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        newserachlist.stopHeadRefresh();
                        newserachlist.stopFootRefresh();
                        // Only a failed load-more that is still the latest request rolls the page
                        // back: if page 3 fails, pageindex goes from 3 to 2, so the next load-more
                        // asks for page 3 again.
                        if (requestPage > 1 && pageindex == requestPage)
                            pageindex--;
                        showToast(NewQuerySelectActivity.this,""+ e.toString());
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, and only the resulting string is
                // handed to the UI thread.
                final String result=response.body().string();
                System.out.print("NewQuerySelectActivity===="+result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        newserachlist.setRefreshTime(Util4Date.toTimeFormat(new Date()));
                        newserachlist.stopHeadRefresh();
                        newserachlist.stopFootRefresh();
                        // A later page that arrives after the list was queried again is dropped.
                        if (requestPage > 1 && pageindex == 1)
                            return;
                        // A first-page answer replaces the list, while later pages append to it.
                        if (requestPage == 1)
                            datas.clear();
                        // Text that is not wrapped in braces or brackets counts as an empty
                        // result: the list shows what datas holds now and load-more is turned off.
                        if(!getJSONType(result)){//返回数据不是json数据，不是json数据时为空

                            dataListAdapter.notifyDataSetChanged();
                            newserachlist.canLoadMore(false);

                        }else if (result != null && result.length() > 0) {
                            try {
                                JSONObject jObj = new JSONObject(result);
                                //获取searchType searchType="0",没有输入框，只有二级标题；searchType="1",只有输入框
                                //searchType="2"输入框+复杂检索，高级查询；
                                searchType=jObj.getString("searchType");
                                advancedQueryUrl=jObj.getString("advancedQueryUrl");
                                nativeTitleShow=jObj.getString("nativeTitle");
                                // JSONObject.getString turns a JSON null into the text "null",
                                // which is shown as an empty title here.
                                if(nativeTitleShow==null||nativeTitleShow.equals("null"))
                                {
                                    nativeTitleShow="";
                                }
                                itemUrl=jObj.getString("itemUrl");
                                // The header is updated before totle is read, so the mode and
                                // title change even when the response has no rows.
                                pageShow(searchType);
                                //获取数据总量
                                totle = jObj.getInt("totle");
                                // With totle of zero, data and layout are not read and nothing is
                                // added, so a first page with no results leaves the list empty.
                                if (totle > 0) {
                                    JSONArray array = jObj.getJSONArray("data");
                                    String layoutString=jObj.getString("layout");
                                    layout=(List<NewLayoutRow>)Util4Json.toObject(layoutString, NewLayoutRow.class);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        Iterator<String> iterator = obj.keys();
                                        Map<String, Object> map = new HashMap<String, Object>();

                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            Object value = obj.get(key);
                                            // Nested objects become maps, nested arrays go through
                                            // Util4Json.toObject with Map.class, JSON nulls are
                                            // stored as null and other values are kept as they
                                            // are, so the adapter can print any of them with
                                            // string concatenation.
                                            if (!obj.isNull(key))
                                                if (value instanceof JSONObject)
                                                    map.put(key, Util4Json.toMap(value.toString()));
                                                else if (value instanceof JSONArray)
                                                    map.put(key, Util4Json.toObject(value
                                                            .toString(), Map.class));
                                                else
                                                    map.put(key, value);
                                            else
                                                map.put(key, null);
                                        }
                                        datas.add(map);
                                    }


                                }
                                dataListAdapter.notifyDataSetChanged();
                                System.out.println("total:" + totle+ ",current:" + datas.size() );
                                // For example, with totle 25 and pagesize 10, pages 1 and 2 leave
                                // 20 rows, so load-more stays on; page 3 adds 5, making 25, and
                                // turns it off.
                                if (totle == datas.size()) {
                                    newserachlist.canLoadMore(false);

                                } else {
                                    newserachlist.canLoadMore(true);
                                }

                            } catch (Exception ee) {
                                ee.printStackTrace();
                                System.out.println("NewQuerySelectActivity===ee"+ee.toString());
                                showToast(NewQuerySelectActivity.this, "数据解析错误");
                            }
                        } else {
                            // Reached only when result is empty, which getJSONType has already
                            // ruled out, so this toast is shown in no case.
                            showToast(NewQuerySelectActivity.this, "网络异常");
                        }
                    }
                });


            }

        });

    }

    /**
     * 1、检测数据是否是JSON格式，
     *
     2、JSOn格式以{}包起来，JSON数据是否为空以此进行判断
     */
    public static boolean getJSONType(String callbackData) {
        // Blank or null input is false. Otherwise the trimmed text must start and end with
        // matching braces or brackets: "  {}" and "[1]" give true, and "ok" gives false.
        if (StringUtils.isNotBlank(callbackData)) {
            final String dataString = callbackData.trim();
            if (dataString.startsWith("{") && dataString.endsWith("}")) {
                return true;
            }

            if (dataString.startsWith("[") && dataString.endsWith("]")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts occurrences of "body>" in the text, so "<body></body>" gives 2; text shorter than
     * five characters gives 0.
     */
    public int getDivNumber(String string){
        int sum = 0;
        if(string.length()>=5){
            // The last start index tried is length minus 5, so every five-character window is
            // checked exactly once.
            for(int i = 0;i<string.length()-4;i++){
                if(string.substring(i, i+5).equals("body>")){
                    sum++;
                }
            }
        }

        return sum;
    }

    /**
     * searchType为"2"时可以进行高级查询
     */
    private void pageShow(String searchType){
        // contains is checked in the order 0, 1, 2, so a value holding several digits takes the
        // first match.
        if(searchType.contains("0")){
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    show_search.setVisibility(View.GONE);
                    show_title.setVisibility(View.VISIBLE);
                    new_show_title.setText(nativeTitleShow);
                }
            });
        }else if(searchType.contains("1")){
            // Mode "1" sets only the hint and leaves the title bar and advanced-query button as
            // they are.
            new_search_input.setHint(nativeTitleShow);
        }else if(searchType.contains("2")){
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    new_search_input.setHint(nativeTitleShow);
                    advanced_query.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    public String analysisTitleUrl(String itemUrl,Map<String,Object> datas){
        String[] postUrl=itemUrl.split(",");
        String ItemUrl=new String(postUrl[0]);//返回查询拼接的url
        // A "?" is added only when the base has none; the first pair follows straight after, and
        // later pairs are joined with "&".
        if(!postUrl[0].contains("?"))
            ItemUrl+="?";//拼参数前加？号
        for(int i=1;i<postUrl.length;i++)
        {
            if(i>1)
                ItemUrl+="&";
            String[] keyValue4Map=postUrl[i].split("=");
            // A field key missing from the row appends the text "null", because map lookup returns
            // null and string concatenation prints it.
            ItemUrl += keyValue4Map[0] + "=" + datas.get(keyValue4Map[1]);
        }

        return ItemUrl;
    }
    /**
     * 界面返回的传过来的检索内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The advanced-query page's filter text replaces any typed keywords: the input is cleared
        // so the queryData fallback uses advancedQueryData for later pages as well.
        if (resultCode == RESULT_GETHTMLDATA)
        {
            advancedQueryData = data
                    .getStringExtra("newquery");
            // The list is emptied before the request, so an empty result leaves the list empty and
            // shows only the toast.
            pageindex = 1;
            newserachlist.canLoadMore(true);
            datas.clear();
            dataListAdapter.notifyDataSetChanged();
            if(!TextUtils.isEmpty(advancedQueryData))
            {
                new_search_input.setText("");
                queryData(true,advancedQueryData);
            }


            else
                showToast(this, "返回数据为空");
        }
        // The list is re-queried from the first page with the current filter, and the rows are
        // replaced when it arrives.
        if (resultCode == RESULT_OK)
        {
            pageindex = 1;
            newserachlist.canLoadMore(true);
            queryData(true,"");
        }


    }

    /**
     * Builds each row view from the current layout when a new view is needed, then fills its value
     * fields from datas by field key; recycled views keep the fields they were built with.
     */
    class DataListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.new_widget_query_select_item, null);

                holder = new ViewHolder();
                convertView.setTag(holder);
                LinearLayout rows = (LinearLayout) convertView.findViewById(R.id.rows);

                holder.icon = (ImageView) convertView.findViewById(R.id.selected);

                // Each layout row adds one two-column row view; its value TextViews are recorded
                // in the holder under their field keys so bindHolderValue can fill them without
                // walking the view tree.
                for (NewLayoutRow layoutRow : layout) {
                    View row = getLayoutInflater().inflate(

                            R.layout.widget_query_select_one_row, null);
                    holder.left = row.findViewById(R.id.left);
                    holder.right = row.findViewById(R.id.right);

                    rows.addView(row);
                    NewLayoutRowHalf left = layoutRow.getLeft();
                    if (left != null){
                        TextView rl =  (TextView) row.findViewById(R.id.leftLabel);
                        String Labelvalue = left.getLabel().getLabelValue();
                        String LabelColor = left.getLabel().getLabelColor();
                        rl.setText(Labelvalue);
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // parse, so layout colors must be in a form it accepts, such as "#RRGGBB".
                        if(LabelColor!=null)
                            rl.setTextColor(Color.parseColor(LabelColor));

                        TextView ll =   (TextView) row.findViewById(R.id.leftContent);
                        String fieldKey = left.getField().getFieldKey();
                        String fieldColor = left.getField().getFieldColor();
                        if(fieldColor!=null)
                            ll.setTextColor(Color.parseColor(fieldColor));
                        // If two halves use the same field key, the later TextView replaces the
                        // earlier one in the map, so only that one gets a value.
                        holder.textViews.put(fieldKey,ll);
                    }else{
                        holder.left.setVisibility(View.INVISIBLE);
                    }

                    NewLayoutRowHalf right = layoutRow.getRight();
                    if (right != null){
                        TextView LeftLabel = (TextView) row.findViewById(R.id.rightLabel);
                        LeftLabel.setText(right.getLabel().getLabelValue());
                        String LabelColor = right.getLabel().getLabelColor();
                        if(LabelColor!=null)
                            LeftLabel.setTextColor(Color.parseColor(LabelColor));

                        TextView rightContent = (TextView) row.findViewById(R.id.rightContent);
                        String fieldColor = right.getField().getFieldColor();
                        if(fieldColor!=null)
                            rightContent.setTextColor(Color.parseColor(fieldColor));
                        holder.textViews.put( right.getField().getFieldKey() , rightContent);
                    }else{
                        // With no right half, the left value widens to weight 2 to use the freed
                        // space, and the right column is removed from layout with GONE rather than
                        // just hidden.
                        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,2.0f);
                        row.findViewById(R.id.leftContent).setLayoutParams(linearParam);
                        holder.right.setVisibility(View.GONE);
                    }
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is attached again on every bind so that a recycled view opens the URL
            // for its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(WebViewActivity.class, 1, "url", analysisTitleUrl(itemUrl, datas.get(position)));

                }
            });
            bindHolderValue(holder, position);
            return convertView;
        }

        private void bindHolderValue(ViewHolder holder, int position) {
            Map<String, Object> data = datas.get(position);
            for (String key : holder.textViews.keySet()) {
                TextView tv = holder.textViews.get(key);
                Object value = data.get(key);
                // A null value, including a JSON null stored by queryData, clears the TextView so
                // a recycled view doesn't keep the previous row's text.
                if (value == null)
                    tv.setText(null);
                else
                    tv.setText(value + "");
            }
            holder.icon.setVisibility(View.VISIBLE);
        }

        /**
         * left and right are set again for each layout row, so they end up pointing at the last
         * row's columns; textViews holds the value views for all rows.
         */
        class ViewHolder {
            View left;
            View right;
            ImageView icon;
            Map<String, TextView> textViews = new HashMap<String, TextView>();
        }
    }


}
