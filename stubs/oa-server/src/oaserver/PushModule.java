// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * action=common: push message classes and each user's subscription to them.
 * <p>
 * Data: push.json {"classes": [{scode, sname, sicon, detailBaseUrl}], "messages": [{scode, text, time,
 * account (none: everyone)}], "subscriptions": [{account, scode, issubscrption}]}. A user's state of a
 * class is 1 (subscribed, reminded) unless a subscription says 0 (not subscribed) or 2 (subscribed,
 * muted); SetPushSubscrption stores it. A class's page, web/push/&lt;scode&gt;.html?user=&lt;the account, DES
 * and Base64 as the app puts it&gt;, lists the class's messages to that user.
 */
public class PushModule implements OaModule {

    /** Key the app's class list encrypts the account in a class's page address with. */
    private static final String USER_KEY = "PLACEHOLDER_KEY";

    private final OaServer server;
    private final OaData data;

    public PushModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(CommonModule.ACTION, "QueryPushMesClass", new Handler() {
            public Reply handle(Call call) {
                return classes(call.account());
            }
        });
        r.add(CommonModule.ACTION, "QueryPushListSubscrption", new Handler() {
            public Reply handle(Call call) {
                JSONArray list = new JSONArray();
                for (Object o : push().getJSONArray("classes")) {
                    JSONObject c = (JSONObject) o;
                    JSONObject s = Wire.plain(c, "scode", "sname");
                    s.put("user", call.account());
                    s.put("issubscrption", state(call.account(), c.getString("scode")));
                    list.add(s);
                }
                return Reply.ok(list);
            }
        });
        r.add(CommonModule.ACTION, "SetPushSubscrption", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                String scode = cond.getString("scode");
                int state = cond.getIntValue("issubscrption");
                if (find(push().getJSONArray("classes"), null, scode) == null || state < 0 || state > 2) {
                    return Reply.fail("没有此消息分类：" + scode);
                }
                JSONObject s = find(push().getJSONArray("subscriptions"), call.account(), scode);
                if (s == null) {
                    s = new JSONObject(true);
                    s.put("account", call.account());
                    s.put("scode", scode);
                    push().getJSONArray("subscriptions").add(s);
                }
                s.put("issubscrption", state);
                return Reply.ok(state == 0 ? "已取消订阅" : state == 1 ? "已开启提醒" : "已设为免打扰");
            }
        });
        for (Object o : push().getJSONArray("classes")) {
            final JSONObject c = (JSONObject) o;
            server.servePage("push/" + c.getString("scode") + ".html", "user", user -> page(c, user));
        }
    }

    /** The class's messages to the user the address names; null when it names none. */
    private String page(JSONObject c, String user) {
        String account;
        try {
            // the app puts the Base64 into the address as it is: a '+' arrives as a space
            account = Wire.decrypt(user.replace(' ', '+'), USER_KEY);
        } catch (Exception e) {
            return null;
        }
        List<Object> rows = new ArrayList<Object>();
        for (JSONObject msg : messages(c, account)) {
            rows.add(msg.getString("time"));
            rows.add(msg.getString("text"));
        }
        return OaServer.page(c.getString("sname"), rows.toArray());
    }

    /** The class's messages to the account (and to everyone). */
    private List<JSONObject> messages(JSONObject c, String account) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object m : push().getJSONArray("messages")) {
            JSONObject msg = (JSONObject) m;
            String to = msg.getString("account");
            if (c.getString("scode").equals(msg.getString("scode")) && (to == null || to.equalsIgnoreCase(account))) {
                out.add(msg);
            }
        }
        return out;
    }

    /** The classes the user subscribes to, each with its latest message and message count. */
    private Reply classes(String account) {
        JSONArray list = new JSONArray();
        for (Object o : push().getJSONArray("classes")) {
            JSONObject c = (JSONObject) o;
            int state = state(account, c.getString("scode"));
            if (state == 0) {
                continue;
            }
            JSONObject out = Wire.plain(c, "scode", "sname", "sicon", "detailBaseUrl");
            out.put("issubscrption", state);
            List<JSONObject> messages = messages(c, account);
            JSONObject latest = null;
            for (JSONObject msg : messages) {
                if (latest == null || msg.getString("time").compareTo(latest.getString("time")) > 0) {
                    latest = msg;
                }
            }
            out.put("latestInfo", latest == null ? "暂无消息" : latest.getString("text"));
            out.put("newsCount", String.valueOf(messages.size()));
            list.add(out);
        }
        return list.isEmpty() ? Reply.noResult("没有订阅的消息分类") : Reply.ok(list);
    }

    private int state(String account, String scode) {
        JSONObject s = find(push().getJSONArray("subscriptions"), account, scode);
        return s == null ? 1 : s.getIntValue("issubscrption");
    }

    /** The entry of the class (and of the account, when given), or null. */
    private static JSONObject find(JSONArray list, String account, String scode) {
        for (Object o : list) {
            JSONObject e = (JSONObject) o;
            if (scode != null && scode.equals(e.getString("scode"))
                    && (account == null || account.equalsIgnoreCase(e.getString("account")))) {
                return e;
            }
        }
        return null;
    }

    private JSONObject push() {
        return data.object("push");
    }
}
