package com.dallalix.kdmoa.activity.news;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.bean.news.News;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

import oaserver.OaServer;

/**
 * News jobs through the real screens and the OA server stand-in: a topic's list and a news item, comments
 * and likes, the image-news gallery and a news page's picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsJobsTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** The news tile shows the user's topics; a topic lists its news (top ones in the carousel), kept in t_news; a row opens the page; news added on the server shows on refresh. */
    @Test
    public void topicListOpensNews() throws Exception {
        final NewsMainActivity main = openNews();
        View screen = main.getWindow().getDecorView();
        for (String topic : new String[] {"公司新闻", "通知公告", "行业动态", "图片新闻"}) {
            assertNotNull(topic, viewWithText(screen, topic));
        }
        final NewsListFragment first = (NewsListFragment) main.getSupportFragmentManager().getFragments().get(0);
        waitUntil("topic 1's news", () -> first.news.size() == 2);
        assertEquals("集团2024年年中工作会议召开", ((News) ((java.util.List<?>) first.news.get(0)).get(0)).getTitle());
        assertEquals("信息技术部完成移动办公平台升级", ((News) first.news.get(1)).getTitle());
        waitUntil("t_news", () -> main.getDao(News.class).find(null, "topic=?", new String[] {"1"}, null, null, null, null).size() == 2);

        JSONObject added = new JSONObject();
        added.putAll(server.getData().list("news").getJSONObject(2));
        added.put("id", 7);
        added.put("title", "移动办公平台新增会议模块");
        added.put("lastModifiedOn", "2024-06-01 09:00:00");
        server.getData().list("news").add(added);
        first.pullListView.startHeadFreash();
        waitUntil("the added news", () -> first.news.size() == 3);
        assertEquals("移动办公平台新增会议模块", ((News) first.news.get(1)).getTitle());

        tapRow(first.pullListView, "信息技术部完成移动办公平台升级");
        NewsDetailActivity detail = follow(NewsDetailActivity.class);
        assertEquals(server.getBaseUrl() + "web/news/3.html", shadowOf(detail.webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.commentBar).getVisibility());
    }

    /** A comment on a news item is listed under it; an empty one is not sent; a comment is liked once; a failed like says so. */
    @Test
    public void commentIsListedAndLiked() throws Exception {
        NewsDetailActivity detail = openNewsThree(openNews());
        JSONArray comments = server.getData().list("news_comments");
        tap(detail, "发表");
        run(500);
        assertEquals(2, comments.size());

        ((EditText) detail.findViewById(R.id.say)).setText("平台很好用");
        tap(detail, "发表");
        waitUntil("the comment", () -> comments.size() == 3);
        JSONObject mine = comments.getJSONObject(2);
        assertEquals("平台很好用", mine.getString("content"));
        assertEquals("张三", mine.getString("name"));
        waitUntil("发表成功", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) detail.findViewById(R.id.say)).getText().toString());

        detail.findViewById(R.id.titleBar).performClick();
        final CommentListActivity list = follow(CommentListActivity.class);
        final View screen = list.getWindow().getDecorView();
        waitUntil("the comments", () -> viewWithText(screen, "平台很好用") != null);
        assertNotNull(viewWithText(screen, "新版本好用多了。"));
        assertNull("another news item's comment", viewWithText(screen, "下半年继续努力！"));

        like(list, "新版本好用多了。");
        waitUntil("the like", () -> comments.getJSONObject(1).getIntValue("agreeNum") == 1);
        waitUntil("the count", () -> "1".equals(agreeNum(list, "新版本好用多了。")));
        like(list, "新版本好用多了。");
        waitUntil("请勿重复点赞", () -> "请勿重复点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, comments.getJSONObject(1).getIntValue("agreeNum"));

        AppDriver.stopServer(server);
        like(list, "平台很好用");
        waitUntil("the network error", () -> list.getString(R.string.tips_net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", agreeNum(list, "平台很好用"));
    }

    /** The image-news topic opens its pictures in the viewer; a news page's pictures open in the gallery. */
    @Test
    public void imageNewsGallery() throws Exception {
        NewsMainActivity main = openNews();
        // a caller handing one picture in the intent
        ImageNewsWatchActivity watch = AppDriver.start(new Intent(AppDriver.app(), ImageNewsWatchActivity.class)
                .putExtra("url", server.getBaseUrl() + "web/news/5-1.png").putExtra("cnt", "运动会现场"));
        assertEquals("运动会现场", ((TextView) watch.findViewById(R.id.content)).getText().toString());

        tap(main, "图片新闻");
        final View screen = main.getWindow().getDecorView();
        waitUntil("the image news", () -> viewWithText(screen, "春季职工运动会精彩瞬间") != null);
        tapRow(screen, "春季职工运动会精彩瞬间");
        AttachmentScanActivity scan = follow(AttachmentScanActivity.class);
        assertEquals("2/2", ((TextView) scan.findViewById(R.id.page)).getText().toString());
        assertEquals("近千名职工参加了本届运动会的12个比赛项目。", ((TextView) scan.findViewById(R.id.content)).getText().toString());

        tap(main, "公司新闻");
        NewsDetailActivity detail = openNewsThree(main);
        // what the page's script sends when its second picture is tapped
        String pics = server.getBaseUrl() + "web/news/3-";
        detail.wbInvoke("showPicViewer", "{\"parmIn\":{\"index\":1,\"imgs\":[\"" + pics + "1.png\",\"" + pics + "2.png\"]},\"parmOut\":{}}");
        final KDGalleryDetailActivity gallery = follow(KDGalleryDetailActivity.class);
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.id_title)).getText().toString());
        final ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.gallery_pager);
        assertEquals(2, pager.getChildCount());
        waitUntil("the pictures", () -> ((PhotoView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable() != null
                && ((PhotoView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0)).getDrawable() != null);
    }

    // ------------------------------------------------------------------ helpers

    private static NewsMainActivity openNews() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        AppDriver.tapTile(home, "新闻中心");
        return follow(NewsMainActivity.class);
    }

    private static NewsDetailActivity openNewsThree(NewsMainActivity main) throws Exception {
        final View screen = main.getWindow().getDecorView();
        waitUntil("the news", () -> viewWithText(screen, "信息技术部完成移动办公平台升级") != null);
        tapRow(screen, "信息技术部完成移动办公平台升级");
        return follow(NewsDetailActivity.class);
    }

    /** The like button of the comment row showing content. */
    private static void like(CommentListActivity list, String content) {
        ((View) rowOf(list, content).findViewById(R.id.agreeIcon).getParent()).performClick();
    }

    private static String agreeNum(CommentListActivity list, String content) {
        return ((TextView) rowOf(list, content).findViewById(R.id.agreeNum)).getText().toString();
    }

    private static View rowOf(CommentListActivity list, String content) {
        View v = viewWithText(list.getWindow().getDecorView(), content);
        return (View) v.getParent();
    }
}
