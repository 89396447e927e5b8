package com.dallalix.kdmoa.activity.faq;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.pageHtml;
import static com.dallalix.kdmoa.AppDriver.toastText;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.widget.attachment.Attachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import oaserver.OaServer;

/**
 * FAQ jobs through the real screens and the OA server stand-in: asking with an @mention and a picture,
 * answering as the mentioned user, the asker's messages, votes, a follow-up and the best answer; searching
 * and collecting questions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaqJobsTest {

    private static final String TITLE = "合同审批流程在哪里查看？";

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /**
     * zhangsan asks a pre-sale question mentioning 王五, with a picture; 王五 finds the mention in his
     * messages and answers; zhangsan's messages show the answer; he votes it useful, follows it up and sets
     * it best.
     */
    @Test
    public void askMentionAnswerVoteAndBest() throws Exception {
        AppDriver.logIn(AppDriver.openLogin(), "zhangsan", "123456");
        MainHomeTabActivity home = follow(MainHomeTabActivity.class);
        FaqTabActivity tabs = openFaq(AppDriver.homeOf(home));
        final QuestionListActivity newest = (QuestionListActivity) tabs.getLocalActivityManager().getActivity("tab0");
        waitUntil("the newest questions", () -> viewWithText(screen(newest), "设备过保后的维修怎么收费？") != null);
        newest.findViewById(R.id.write).performClick();
        final AskQuestionActivity ask = follow(AskQuestionActivity.class);
        ask.questionTitle.setText(TITLE);
        ((CheckBox) ask.findViewById(R.id.type_sales_before)).setChecked(true);

        ask.findViewById(R.id.atsImage).performClick();
        tap(ask, "+ 添加@的人");
        AtsActivity ats = follow(AtsActivity.class);
        ((EditText) ats.findViewById(R.id.keywords)).setText("ww");
        final android.widget.ListView found = (android.widget.ListView) ats.findViewById(R.id.ats_list);
        waitUntil("王五 found", () -> found.getChildCount() == 1 && viewWithText(found, "王五（软件开发科）") != null);
        tapRow(screen(ats), "王五（软件开发科）");
        assertTrue(ats.isFinishing());
        ask.onActivityResult(1004, shadowOf(ats).getResultCode(), shadowOf(ats).getResultIntent());
        waitUntil("王五 listed to mention", () -> viewWithText(screen(ask), "王五") != null);

        // the picture chooser hands back one picture (through the application, as it does)
        ask.findViewById(R.id.img1).performClick();
        ((KDApplication) AppDriver.app()).setTmpTransport(picture());
        ask.onActivityResult(1003, Activity.RESULT_OK, null);
        tap(ask, "提交");
        waitUntil("提问成功", () -> "提问成功".equals(toastText()));
        assertTrue(ask.isFinishing());
        JSONObject asked = questions().getJSONObject(3);
        assertEquals(TITLE, asked.getString("title"));
        assertEquals(1, asked.getIntValue("type"));
        assertEquals("[\"wangwu\"]", asked.getString("atsAccount"));
        String pic = asked.getJSONArray("images").getString(0);
        assertNotNull(server.getUpload(pic.substring(pic.lastIndexOf("att_") + 4)));
        newest.onActivityResult(1006, Activity.RESULT_OK, null);
        waitUntil("the new question listed", () -> viewWithText(screen(newest), TITLE) != null);

        // 王五 answers
        home = AppDriver.switchUser(home, "wangwu");
        QuestionDetailActivity detail = openMessage(openFaq(AppDriver.homeOf(home)), "张三在问题中@了你：" + TITLE);
        assertTrue(pageHtml((WebView) detail.findViewById(R.id.qContent)).contains("@王五"));
        assertTrue(pageHtml((WebView) detail.findViewById(R.id.qContent)).contains(pic));
        tap(detail, "我来回答");
        AnswerActivity answer = follow(AnswerActivity.class);
        ((EditText) answer.findViewById(R.id.answerContent)).setText("在BPM的流程中心里查看。");
        tap(answer, "提交");
        waitUntil("回答成功", () -> "回答成功".equals(toastText()));
        detail.onActivityResult(1, Activity.RESULT_OK, null);
        assertNotNull(viewWithText(screen(detail), "王五"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_answer).getVisibility());
        JSONObject answered = asked.getJSONArray("answers").getJSONObject(0);
        assertEquals("在BPM的流程中心里查看。", answered.getString("content"));

        // zhangsan reads the answer in his messages, votes, follows it up and sets it best
        home = AppDriver.switchUser(home, "zhangsan");
        final QuestionDetailActivity mine = openMessage(openFaq(AppDriver.homeOf(home)), "王五回答了你的问题：" + TITLE);
        View row = mine.findViewById(R.id.answerGroup);
        assertTrue(pageHtml((WebView) row.findViewById(R.id.aContent)).contains("在BPM的流程中心里查看。"));
        row.findViewById(R.id.btn_userful).performClick();
        waitUntil("the vote", () -> "1".equals(((TextView) mine.findViewById(R.id.num_userful)).getText().toString()));
        assertEquals("[1001]", answered.getString("usefulBy"));

        assertEquals("追问", ((TextView) row.findViewById(R.id.btn_answerbystepTxt)).getText().toString());
        row.findViewById(R.id.btn_answerbystep).performClick();
        AskQuestionActivity followUp = follow(AskQuestionActivity.class);
        followUp.questionTitle.setText("需要部门经理签字吗？");
        tap(followUp, "提交");
        waitUntil("追问成功", () -> "追问成功".equals(toastText()));
        mine.onActivityResult(2, Activity.RESULT_OK, null);
        assertTrue(pageHtml((WebView) mine.findViewById(R.id.aContent)).contains("追问：需要部门经理签字吗？"));

        mine.findViewById(R.id.btn_best).performClick();
        waitUntil("the best answer", () -> "最佳答案".equals(((TextView) mine.findViewById(R.id.statusText)).getText().toString()));
        assertEquals(1, asked.getIntValue("status"));
        assertEquals(2, answered.getIntValue("answerType"));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_best).getVisibility());
    }

    /**
     * A search shows only the questions matching it, none when nothing matches; his profile counts his stored
     * questions and answers; a collected question is in 我的收藏.
     */
    @Test
    public void searchAndCollectQuestions() throws Exception {
        FaqTabActivity tabs = openFaq(AppDriver.logInHome("zhangsan"));
        final QuestionListActivity newest = (QuestionListActivity) tabs.getLocalActivityManager().getActivity("tab0");
        waitUntil("the newest questions", () -> viewWithText(screen(newest), "设备过保后的维修怎么收费？") != null);
        EditText keywords = (EditText) newest.findViewById(R.id.keywords);
        keywords.setText("报销");
        tap(newest, "搜索");
        waitUntil("the match only", () -> viewWithText(screen(newest), "设备过保后的维修怎么收费？") == null);
        assertNotNull(viewWithText(screen(newest), "出差报销单据交到哪个部门？"));
        keywords.setText("年假");
        tap(newest, "搜索");
        waitUntil("no question", () -> viewWithText(screen(newest), "出差报销单据交到哪个部门？") == null);

        newest.onRefresh();
        waitUntil("all questions", () -> viewWithText(screen(newest), "出差报销单据交到哪个部门？") != null);
        View title = viewWithText(screen(newest), "出差报销单据交到哪个部门？");
        ((View) title.getParent().getParent()).findViewById(R.id.btn_collect).performClick();
        waitUntil("收藏成功", () -> "收藏成功".equals(toastText()));
        assertEquals("[1001]", questions().getJSONObject(0).getString("collectedBy"));

        ((RadioButton) tabs.findViewById(R.id.radio_button3)).setChecked(true);
        final UserInfoActivity me = (UserInfoActivity) tabs.getLocalActivityManager().getActivity("tab3");
        waitUntil("my profile", () -> viewWithText(screen(me), "我的收藏") != null);
        waitUntil("one question and one answer", () -> "1".equals(AppDriver.text(me, R.id.qnums))
                && "1".equals(AppDriver.text(me, R.id.anums)));
        tap(me, "我的收藏");
        final QuestionList4SomebodyActivity collected = follow(QuestionList4SomebodyActivity.class);
        waitUntil("my collection", () -> viewWithText(screen(collected), "出差报销单据交到哪个部门？") != null);
        assertNull(viewWithText(screen(collected), "设备过保后的维修怎么收费？"));
    }

    // ------------------------------------------------------------------ helpers

    private static FaqTabActivity openFaq(MainHomeActivity home) throws Exception {
        AppDriver.tapTile(home, "常见问题");
        return follow(FaqTabActivity.class);
    }

    /** 我 → 我的消息 → the message's question. */
    private static QuestionDetailActivity openMessage(FaqTabActivity tabs, final String body) throws Exception {
        ((RadioButton) tabs.findViewById(R.id.radio_button3)).setChecked(true);
        final UserInfoActivity me = (UserInfoActivity) tabs.getLocalActivityManager().getActivity("tab3");
        waitUntil("my profile", () -> viewWithText(screen(me), "我的消息") != null);
        tap(me, "我的消息");
        final MsgListActivity messages = follow(MsgListActivity.class);
        waitUntil("the message", () -> viewWithText(screen(messages), body) != null);
        tapRow(screen(messages), body);
        final QuestionDetailActivity detail = follow(QuestionDetailActivity.class);
        waitUntil("the question", () -> TITLE.equals(((TextView) detail.findViewById(R.id.qTitle)).getText().toString()));
        return detail;
    }

    private JSONArray questions() {
        return server.getData().object("faq").getJSONArray("questions");
    }

    /** A JPEG in the app's files, as the chooser's attachment. */
    private static List<Attachment> picture() throws Exception {
        File file = new File(AppDriver.app().getCacheDir(), "contract.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Attachment att = new Attachment();
        att.setType(1);
        att.setUrl(file.getAbsolutePath());
        List<Attachment> list = new ArrayList<Attachment>();
        list.add(att);
        return list;
    }

    private static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }
}
