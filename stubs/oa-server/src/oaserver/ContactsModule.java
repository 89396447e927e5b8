// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Contacts and e-cards. action=common QueryContacts: the users whose name, account, code, pinyin or phone
 * contains the keyword. action=news QueryVisitingCard / SaveVisitingCard: a user's e-card (looked up by the
 * user's code), saved with its id, page URL and a QR code (Base64 PNG) of that URL. Pages: the card
 * (web/card/index.html?id=), the portal's frequent contacts (web/portal/Contacts.do).
 * <p>
 * Data: users.json; cards.json (the e-cards, common.VisitingCard properties; none seeded).
 */
public class ContactsModule implements OaModule {

    static final String NEWS = "news";
    static final String[] CARD_KEYS = {"id", "kdCode", "userName", "deptName", "jobName", "email", "cellphone",
            "telephone", "blogUrl", "themes", "photo", "wechatNo", "qrCode", "cardUrl"};
    private static final String[] SEARCH_KEYS = {"name", "account", "code", "py", "mobilePhone", "companyPhone"};
    private static final int QR_SIZE = 200;

    private final OaServer server;
    private final OaData data;
    private final Users users;

    public ContactsModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
        this.users = server.getUsers();
    }

    @Override
    public void register(Registry r) {
        r.add(CommonModule.ACTION, "QueryContacts", new Handler() {
            public Reply handle(Call call) {
                String key = call.text().trim().toLowerCase();
                JSONArray list = new JSONArray();
                for (Object o : data.list("users")) {
                    JSONObject u = (JSONObject) o;
                    for (String k : SEARCH_KEYS) {
                        if (u.get(k) != null && u.getString(k).toLowerCase().contains(key)) {
                            list.add(users.toKUser(u));
                            break;
                        }
                    }
                }
                return Reply.ok(list);
            }
        });
        r.add(NEWS, "QueryVisitingCard", new Handler() {
            public Reply handle(Call call) {
                JSONObject card = card(call.text());
                return card == null ? Reply.noResult("尚未创建名片") : Reply.ok(card);
            }
        });
        r.add(NEWS, "SaveVisitingCard", new Handler() {
            public Reply handle(Call call) throws Exception {
                return Reply.ok("保存成功", save(call.json(), call.user().getString("code")));
            }
        });
        server.servePage("card/index.html", "id", id -> cardPage(id));
        server.servePage("portal/Contacts.do", null, none -> contactsPage());
    }

    /** The card's page: its fields and pictures; null for an unknown id. */
    private String cardPage(String id) {
        for (Object o : data.list("cards")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("id").equals(id)) {
                return OaServer.page(c.getString("userName") + "的名片", "照片", image(c.getString("photo")),
                        "部门", c.get("deptName"), "职务", c.get("jobName"), "手机", c.get("cellphone"),
                        "电话", c.get("telephone"), "邮箱", c.get("email"), "博客", c.get("blogUrl"),
                        "微信", image(c.getString("wechatNo")));
            }
        }
        return null;
    }

    /** The portal's frequent contacts: each user's name with department and phones. */
    private String contactsPage() {
        List<Object> rows = new ArrayList<Object>();
        for (Object o : data.list("users")) {
            JSONObject u = (JSONObject) o;
            rows.add(u.getString("name"));
            rows.add(u.getString("dept") + " " + u.getString("mobilePhone") + " " + u.getString("companyPhone"));
        }
        return OaServer.page("常用联系人", rows.toArray());
    }

    /** A Base64 JPEG as an image, or null. */
    private static String image(String base64) {
        return base64 == null || base64.isEmpty() ? null : "<img src=\"data:image/jpeg;base64," + base64 + "\">";
    }

    /** The card of the user with this code, or null. */
    private JSONObject card(String code) {
        for (Object o : data.list("cards")) {
            if (((JSONObject) o).getString("kdCode").equals(code)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Saves the session user's card: the sent properties, then its id, page URL and QR code. */
    private JSONObject save(JSONObject sent, String code) throws Exception {
        JSONObject card = card(code);
        if (card == null) {
            card = new JSONObject(true);
            card.put("id", "C" + (data.list("cards").size() + 1));
            data.list("cards").add(card);
        }
        for (String k : CARD_KEYS) {
            if (sent.get(k) != null && !"id".equals(k) && !"qrCode".equals(k) && !"cardUrl".equals(k)) {
                card.put(k, sent.get(k));
            }
        }
        card.put("kdCode", code);
        card.put("cardUrl", data.getBaseUrl() + "web/card/index.html?id=" + card.getString("id"));
        BitMatrix m = new QRCodeWriter().encode(card.getString("cardUrl"), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        BufferedImage img = new BufferedImage(QR_SIZE, QR_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        card.put("qrCode", Base64.getEncoder().encodeToString(png.toByteArray()));
        return card;
    }
}
