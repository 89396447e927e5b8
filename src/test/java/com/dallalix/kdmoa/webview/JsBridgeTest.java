package com.dallalix.kdmoa.webview;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.start;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.widget.UserSelectActivity;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.widget.attachment.AttachmentChooseActivity;
import com.dallalix.kdmoa.widget.attachment.AttachmentScanActivity;
import com.dallalix.kdmoa.widget.attachment.AttachmentView;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import oaserver.OaServer;

/** A page in the web view calls the native bridge (wst.wbInvoke) and gets its callback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JsBridgeTest {

    private OaServer server;
    private String seen;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // the user allows what the web view asks for
        shadowOf(AppDriver.app()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** Toast, date picker, user picker and speech input, each called as the MES page would. */
    @Test
    public void pageGetsToastDateUserPickAndSpeech() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        AppDriver.tapTile(home, "MES");
        WebViewActivity web = follow(WebViewActivity.class);
        KJavaScriptInterface wst = (KJavaScriptInterface) shadowOf(web.getWebView()).getJavascriptInterface("wst");

        wst.wbInvoke("toast", "{\"parmIn\":{\"msg\":\"已保存\"},\"parmOut\":{}}");
        AppDriver.run(200);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("已保存", toast.getText().toString());
        // a call may come Base64-coded; the plain calls after it are still read as they come
        wst.wbInvoke("toast", Util4Base64.encode("{\"parmIn\":{\"msg\":\"已提交\"},\"parmOut\":{}}".getBytes("UTF-8")));
        AppDriver.run(200);
        toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("已提交", toast.getText().toString());

        wst.wbInvoke("getDate", "{\"parmIn\":{\"format\":\"yyyy-MM-dd\",\"defaultVal\":\"2024-05-20\"},"
                + "\"parmOut\":{\"field\":\"startDate\"}}");
        AppDriver.run(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.findViewById(R.id.firstButton).performClick());
        JSONObject date = callback(web);
        assertEquals("startDate", date.getString("field"));
        assertEquals("2024-05-20", date.getString("dataCallback"));

        wst.wbInvoke("openUserDialog", "{\"parmIn\":{\"isMultiple\":0},\"parmOut\":{\"field\":\"approver\"}}");
        Intent request = waitForStarted();
        UserSelectActivity select = start(request);
        ((EditText) select.findViewById(R.id.keywords)).setText("王五");
        ListView users = (ListView) select.findViewById(R.id.ats_list);
        assertEquals(1, users.getAdapter().getCount());
        users.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        shadowOf(web).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        JSONObject user = callback(web);
        assertEquals("approver", user.getString("field"));
        JSONObject picked = user.getJSONObject("dataCallback");
        assertEquals("王五", picked.getString("name"));
        assertEquals(server.getUsers().find("wangwu").getString("code"), picked.getString("code"));

        System.setProperty(RecognizerDialog.PROP_TEXT, "同意，请尽快办理");
        try {
            wst.wbInvoke("openIflyVoiceDialog", "{\"parmIn\":{},\"parmOut\":{\"field\":\"opinion\"}}");
            assertEquals("同意，请尽快办理", callback(web).getString("dataCallback"));
        } finally {
            System.clearProperty(RecognizerDialog.PROP_TEXT);
        }
    }

    /**
     * 发货通知 opens the receipt page, where an image chosen from the gallery is uploaded; the page gets its served
     * URL and lists it, previews it and downloads it.
     */
    @Test
    public void chosenImageIsUploadedAndItsUrlReachesThePage() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", photo);
        MatrixCursor gallery = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
        gallery.addRow(new Object[] {photo.getPath(), photo.length()});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new GalleryProvider(gallery));

        AppDriver.tapRow(AppDriver.logInHome("zhangsan"), "发货通知");
        WebViewActivity web = follow(WebViewActivity.class);
        String page = shadowOf(web.getWebView()).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "web/sales/receipt/receipt.do?action=uploadReceiptForMobile", page);
        KJavaScriptInterface wst = (KJavaScriptInterface) shadowOf(web.getWebView()).getJavascriptInterface("wst");
        wst.wbInvoke("uploadImage", "{\"parmIn\":{\"max\":1,\"systemTag\":\"receipt\",\"attachments\":[]},"
                + "\"parmOut\":{\"field\":\"receipt\"}}");
        Intent request = waitForStarted();
        final AttachmentChooseActivity choose = start(request);
        final GridView grid = (GridView) choose.findViewById(R.id.id_gridView);
        waitUntil("the gallery", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertTrue(grid.getChildAt(1).findViewById(R.id.id_item_image).performClick());
        TextView count = (TextView) choose.findViewById(R.id.id_choose_count);
        assertEquals("1", count.getText().toString());
        assertTrue(((View) count.getParent()).performClick()); // 完成
        waitUntil("the upload", choose::isFinishing);

        shadowOf(web).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        JSONObject result = callback(web);
        assertEquals("receipt", result.getString("field"));
        JSONObject att = result.getJSONArray("dataCallback").getJSONObject(0);
        OaServer.Upload up = server.getUpload(att.getString("pk"));
        assertEquals("zhangsan", up.account);
        assertEquals("receipt", up.systemTag);
        assertEquals("jpg", att.getString("ext"));
        assertEquals(server.getBaseUrl() + "web/att_" + up.pk + "?name=" + up.name, att.getString("url"));
        assertTrue(AppDriver.served(page).contains("<img src=\"" + server.getBaseUrl() + "web/att_" + up.pk + "\""));

        wst.wbInvoke("uploadImage", "{\"parmIn\":{\"readonly\":1,\"attachments\":[" + att + "]},\"parmOut\":{}}");
        AttachmentScanActivity preview = follow(AttachmentScanActivity.class);
        File shown = new File(KConstants.PATH_CACHE, AttachmentView.calculateFileName(att.getString("url")));
        waitUntil("the preview", () -> shown.length() == up.bytes.length);
        assertArrayEquals(up.bytes, Files.readAllBytes(shown.toPath()));
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.page)).getText().toString());

        ShadowSettings.setCanDrawOverlays(true);
        JSONObject download = new JSONObject(true);
        download.put("attURL", att.getString("url"));
        download.put("attToken", "");
        download.put("attName", att.getString("name"));
        download.put("attExt", att.getString("ext"));
        wst.wbInvoke("getWebAttachmentData", "{\"parmIn\":" + download + ",\"parmOut\":{}}");
        Intent open = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/jpeg", open.getType());
        File saved = new File(KCacheManager.getCacheDir() + "/" + Util4Md5.getMD5(att.getString("url")), up.name);
        assertArrayEquals(up.bytes, Files.readAllBytes(saved.toPath()));
    }

    /** The folder list reuses a row whose cover is still loading for the empty 已选择 folder: the row stays blank. */
    @Test
    public void reusedFolderRowDropsTheCoverStillLoading() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/IMG_0002.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        MatrixCursor gallery = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
        for (int i = 0; i < 30; i++) { // more than the grid shows, so the Pictures cover is not loaded yet
            gallery.addRow(new Object[] {photo.getParentFile().getParent() + "/DCIM/IMG_1" + i + ".jpg", 10240});
        }
        gallery.addRow(new Object[] {photo.getPath(), 10240});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new GalleryProvider(gallery));
        AttachmentChooseActivity choose = start(AttachmentChooseActivity.class);
        final ListView dirs = (ListView) choose.findViewById(R.id.id_list_dir);
        waitUntil("the folders", () -> dirs.getAdapter() != null && dirs.getAdapter().getCount() == 4);

        View row = dirs.getAdapter().getView(2, null, dirs); // Pictures
        assertEquals("Pictures", AppDriver.text(row, R.id.id_dir_item_name));
        dirs.getAdapter().getView(3, row, dirs); // 已选择, reusing the row
        final ImageView cover = (ImageView) dirs.getAdapter().getView(2, null, dirs).findViewById(R.id.id_dir_item_image);
        waitUntil("the Pictures cover", () -> cover.getDrawable() != null);
        AppDriver.run(300);
        assertEquals("已选择", AppDriver.text(row, R.id.id_dir_item_name));
        assertNull(((ImageView) row.findViewById(R.id.id_dir_item_image)).getDrawable());
    }

    /** The phone's gallery as MediaStore serves it: the given images. */
    static class GalleryProvider extends ContentProvider {
        private final Cursor images;

        GalleryProvider(Cursor images) {
            this.images = images;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The next callback the app loads into the page: javascript:KmoaApi.callback('json'). */
    private JSONObject callback(final WebViewActivity web) throws InterruptedException {
        final String prefix = "javascript:KmoaApi.callback('";
        waitUntil("a callback to the page", () -> {
            String url = shadowOf(web.getWebView()).getLastLoadedUrl();
            return url != null && url.startsWith(prefix) && !url.equals(seen);
        });
        String url = seen = shadowOf(web.getWebView()).getLastLoadedUrl();
        String json = url.substring(prefix.length(), url.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
        return JSON.parseObject(json);
    }
}
