package com.dallalix.kdmoa.activity.widget;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.served;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.seldavel.ui.pulllistview.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** The search-list tile 合同查询 (searchListType::, page size 5 in its URL) of wangwu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchListTest {

    private OaServer server;
    private NewQuerySelectActivity list;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        MainHomeActivity home = AppDriver.logInHome("wangwu");
        AppDriver.tapTile(home, "合同查询");
        list = follow(NewQuerySelectActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** Pages of the tile's size until all rows are in, then a row opens as a page. */
    @Test
    public void pagesThroughRowsAndOpensOne() throws Exception {
        int total = server.getData().object("search_lists").getJSONObject("contracts").getJSONArray("rows").size();
        final PullListView rows = (PullListView) list.findViewById(R.id.new_serach_list);
        waitUntil("the first page", () -> list.dataListAdapter.getCount() == 5);
        rows.getFooterView().performClick(); // 查看更多
        waitUntil("the second page", () -> list.dataListAdapter.getCount() == 10);
        rows.getFooterView().performClick();
        waitUntil("the last page", () -> list.dataListAdapter.getCount() == total);
        assertNotNull(viewWithText(rows.getFooterView(), "没有更多了"));

        View row = viewWithText(rows, "软件采购合同");
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        WebViewActivity web = follow(WebViewActivity.class);
        String url = shadowOf(web.getWebView()).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "search/contracts/item?id=HT2024001", url);
        String page = served(url);
        assertTrue(page, page.contains("<th>客户</th><td>华东信息科技有限公司</td>"));
    }

    /** A keyword that no row holds shows no rows. */
    @Test
    public void emptySearchShowsNoRows() throws Exception {
        waitUntil("the first page", () -> list.dataListAdapter.getCount() == 5);
        EditText keywords = (EditText) list.findViewById(R.id.new_search_input);
        keywords.setText("不存在的合同");
        list.searchpost(keywords);
        final PullListView rows = (PullListView) list.findViewById(R.id.new_serach_list);
        waitUntil("the reply", () -> viewWithText(rows.getFooterView(), "没有更多了") != null);
        assertEquals(0, list.dataListAdapter.getCount());
        assertNull(viewWithText(rows, "软件采购合同"));
    }
}
