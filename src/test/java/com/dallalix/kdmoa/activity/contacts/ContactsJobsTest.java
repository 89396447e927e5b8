package com.dallalix.kdmoa.activity.contacts;

import static com.dallalix.kdmoa.AppDriver.app;
import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.bean.common.KUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import oaserver.OaServer;

/** Contacts: search through the server and act on a contact; the keyword history kept and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsJobsTest {

    private OaServer server;
    private MainHomeTabActivity homeTabs;
    private MainHomeActivity home;
    private ContactsTabActivity contactsTabs;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.logIn(AppDriver.openLogin(), "zhangsan", "123456");
        homeTabs = follow(MainHomeTabActivity.class);
        home = AppDriver.homeOf(homeTabs);
        AppDriver.tilesOf(home);
        // the user allows what the contacts screen asks for
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS);
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** The contacts tab finds 王五 by pinyin, dials, texts, mails, saves and copies; a stranger finds no one. */
    @Test
    public void searchFindsContactAndActsOnIt() throws Exception {
        ((RadioButton) homeTabs.findViewById(R.id.radio_button2)).performClick();
        ContactsActivity contacts = (ContactsActivity) homeTabs.getLocalActivityManager().getActivity("tab2");

        final ListView list = search(contacts, "ww");
        assertEquals(1, list.getAdapter().getCount());
        KUser wangwu = (KUser) list.getAdapter().getItem(0);
        assertEquals(server.getUsers().find("wangwu").getString("mobilePhone"), wangwu.getMobilePhone());
        View row = list.getChildAt(0);
        assertEquals("王五", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("软件开发科", ((TextView) row.findViewById(R.id.dept)).getText().toString());

        ((View) row.findViewById(R.id.tel).getParent().getParent()).performClick();
        Intent dial = waitForStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137003", dial.getDataString());
        ((View) row.findViewById(R.id.sms).getParent().getParent()).performClick();
        assertEquals("smsto:13700137003", waitForStarted().getDataString());
        ((View) row.findViewById(R.id.mail).getParent().getParent()).performClick();
        Intent mail = waitForStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("wangwu@corp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ((View) row.findViewById(R.id.save).getParent().getParent()).performClick();
        waitUntil("saved to the phone book", () -> "已保存到手机通讯录。".equals(toastText()));

        assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().stream()
                .anyMatch(i -> "13700137003".equals(i.getContentValues().getAsString(Phone.NUMBER))));

        row.findViewById(R.id.mobile).performLongClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13700137003", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("手机号[13700137003]已复制到剪切板", toastText());

        ShadowToast.reset();
        search(contacts, "nobody");
        waitUntil("no match", () -> "未找到该联系人".equals(toastText()));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** From the home shortcut: the last 5 keywords are kept across visits, then cleared; the web tab shows its page. */
    @Test
    public void keywordHistoryKeptAndCleared() throws Exception {
        ContactsActivity contacts = openContacts();
        for (String keyword : new String[] {"张三", "李四", "王五", "赵六", "zhang", "1380"}) {
            search(contacts, keyword);
        }
        ((EditText) contacts.findViewById(R.id.keywords)).setText("");
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.hisFrame).getVisibility());

        contacts = reopen();
        assertEquals(List.of("1380", "zhang", "赵六", "王五", "李四"), history(contacts));
        tap(contacts, "清除历史");
        assertEquals(List.of(), history(contacts));

        contacts = reopen();
        assertEquals(List.of(), history(contacts));

        AppDriver.tapRow(contacts.findViewById(R.id.show_tab), "常用联系人");
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.contacts_webview).getVisibility());
        assertEquals(View.GONE, contacts.findViewById(R.id.search_contacts_liner).getVisibility());
        String url = shadowOf((android.webkit.WebView) contacts.findViewById(R.id.contacts_webview)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "web/portal/Contacts.do", url);
        assertTrue(AppDriver.served(url).contains("<th>王五</th><td>软件开发科 13700137003 8003</td>"));
    }

    private ContactsActivity openContacts() throws Exception {
        tap(home, "通讯录");
        contactsTabs = follow(ContactsTabActivity.class);
        return (ContactsActivity) contactsTabs.getLocalActivityManager().getActivity("tab0");
    }

    /** Leaves the contacts screen (to the e-card tab) and opens it again from home. */
    private ContactsActivity reopen() throws Exception {
        ((RadioButton) contactsTabs.findViewById(R.id.radio_button1)).performClick();
        return openContacts();
    }

    private static ListView search(ContactsActivity contacts, String keyword) throws Exception {
        final ListView list = (ListView) contacts.findViewById(R.id.list);
        ((EditText) contacts.findViewById(R.id.keywords)).setText(keyword);
        final Object before = list.getAdapter().getCount() > 0 ? list.getAdapter().getItem(0) : null;
        ShadowToast.reset();
        tap(contacts, "查询");
        waitUntil("the contacts of " + keyword, () -> toastText() != null
                || list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != before && list.getChildCount() > 0);
        return list;
    }

    /** The text of the latest toast (KDialogHelper shows its own toast view). */
    private static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    private static List<String> history(ContactsActivity contacts) {
        ListView his = (ListView) contacts.findViewById(R.id.hislist);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < his.getAdapter().getCount(); i++) {
            out.add(String.valueOf(his.getAdapter().getItem(i)));
        }
        return out;
    }
}
