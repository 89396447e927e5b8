// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * action=common: login and sessions, phone binding, the home page, update check, to-do list, crash reports.
 * <p>
 * Data: users.json, grids.json (home tiles), menu_config.json (children of level tiles), news.json,
 * todos.json, update.json. A tile or menu entry with "module" is shown only to users holding that module.
 * A to-do carries "account" and "status" ("open"/"done"); its extraInfo1..3 are kept as plain text (or
 * JSON) and sent Base64-encoded, the way the app reads them.
 */
public class CommonModule implements OaModule {

    public static final String ACTION = "common";

    /** AppGrid properties (AppGrid's isSticky/isUserSelect are the properties sticky/userSelect). */
    static final String[] GRID_KEYS = {"id", "gridName", "iconSrc", "target", "sticky", "userSelect", "seq",
            "parentId", "path", "havaChildren", "isDisplay", "classTitle", "sn"};
    static final String[] NEWS_KEYS = {"id", "title", "titlePic", "titlePic2", "resume", "times", "lastModifiedOn",
            "address", "source", "topic", "istop", "topicname", "sort", "toptime", "canComment"};
    /** Identity of a user repeated in its EhrUser / FaqUser. */
    static final String[] IDENTITY_KEYS = {"account", "name", "code", "py", "dept", "deptCode", "fullDeptName",
            "email", "mobilePhone", "companyPhone", "status"};
    private static final int TOPIC_NEWS_MAX = 3;

    private final OaData data;
    private final Users users;

    public CommonModule(OaServer server) {
        this.data = server.getData();
        this.users = server.getUsers();
    }

    @Override
    public void register(Registry r) {
        r.addOpen(ACTION, "LoginGroup", new Handler() {
            public Reply handle(Call call) {
                return login(call);
            }
        });
        r.add(ACTION, "Logout", new Handler() {
            public Reply handle(Call call) {
                users.closeSession(call.form("vkey"));
                return Reply.ok("已退出", null);
            }
        });
        r.add(ACTION, "GetCheckCode", new Handler() {
            public Reply handle(Call call) {
                users.newCheckCode(call.account());
                return Reply.ok("验证码已发送至" + mask(call.user().getString("mobilePhone")), null);
            }
        });
        r.add(ACTION, "Bind", new Handler() {
            public Reply handle(Call call) {
                if (!users.useCheckCode(call.account(), call.text())) {
                    return Reply.fail("验证码错误");
                }
                call.user().put("bind", true);
                return Reply.ok("绑定成功", "绑定成功");
            }
        });
        r.add(ACTION, "QueryMainHomeNotice", new Handler() {
            public Reply handle(Call call) {
                return homeNotice(call);
            }
        });
        r.addOpen(ACTION, "CheckUpdate", new Handler() {
            public Reply handle(Call call) {
                JSONObject update = newerUpdate(call.form("VER"));
                if (update == null) {
                    return Reply.noResult("已是最新版本");
                }
                return Reply.ok(update);
            }
        });
        r.add(ACTION, "QueryTodoList", new Handler() {
            public Reply handle(Call call) {
                String account = call.hasParams() ? call.text() : call.account();
                JSONArray list = new JSONArray();
                for (JSONObject todo : openTodos(account)) {
                    list.add(toTodoVO(todo));
                }
                if (list.isEmpty()) {
                    return Reply.noResult("暂无待办");
                }
                return Reply.ok(list);
            }
        });
        r.addOpen(ACTION, "UploadError", new Handler() {
            public Reply handle(Call call) {
                JSONObject report = new JSONObject(true);
                report.put("time", now());
                report.put("account", call.form("account"));
                report.put("devId", call.form("devId"));
                report.put("VER", call.form("VER"));
                report.put("text", call.plain());
                data.list("errors").add(report);
                return Reply.ok("已上传", null);
            }
        });
    }

    // ------------------------------------------------------------------ LoginGroup

    private Reply login(Call call) {
        JSONObject kuser = call.json();
        String account = kuser.getString("account");
        if (account == null) {
            account = call.form("account");
        }
        JSONObject user = users.find(account);
        if (user == null || !user.getString("password").equals(kuser.getString("password"))) {
            return Reply.of(Reply.BAD_LOGIN, "用户名密码错误,请重新登录");
        }
        if (kuser.get("dev") != null) {
            user.put("lastDev", kuser.get("dev"));
        }
        user.put("lastLoginTime", now());
        return Reply.ok("登录成功", userGroup(user, users.openSession(user)));
    }

    /** The tagged common.KUserGroup of a user. */
    private JSONObject userGroup(JSONObject user, String sessionId) {
        JSONObject group = Wire.bean("common.KUserGroup");
        JSONObject kedaUser = users.toKUser(user);
        kedaUser.put("sessionId", sessionId);
        kedaUser.put("dev", user.get("lastDev"));
        group.put("kedaUser", kedaUser);
        if (user.get("ehrUser") != null) {
            group.put("ehrUser", identity("ehr.EhrUser", user, user.getJSONObject("ehrUser")));
        }
        if (user.get("faqUser") != null) {
            group.put("faqUser", identity("faq.FaqUser", user, user.getJSONObject("faqUser")));
        }
        if (user.get("newsUser") != null) {
            JSONObject newsUser = Wire.bean("news.NewsUser");
            JSONArray topics = new JSONArray();
            for (Object t : user.getJSONObject("newsUser").getJSONArray("topics")) {
                topics.add(Wire.bean("news.Topic", (JSONObject) t, "id", "topic"));
            }
            newsUser.put("topics", topics);
            group.put("newsUser", newsUser);
        }
        JSONArray menu = new JSONArray();
        for (JSONObject entry : visible(data.list("menu_config"), user)) {
            menu.add(Wire.bean("common.AppGrid", entry, GRID_KEYS));
        }
        group.put("menuConfig", menu);
        // further KUserGroup properties kept on the user (businessTypeClass, isPersonInCharge, ...)
        JSONObject extra = user.getJSONObject("group");
        if (extra != null) {
            group.putAll(extra);
        }
        return group;
    }

    /** A module identity (EhrUser, FaqUser): the user's identity plus the module's own properties. */
    private static JSONObject identity(String cls, JSONObject user, JSONObject own) {
        JSONObject o = Wire.bean(cls, user, IDENTITY_KEYS);
        o.putAll(own);
        return o;
    }

    // ------------------------------------------------------------------ QueryMainHomeNotice

    /** A plain common.MainHomeNotice (the app reads it with fastjson into MainHomeNotice). */
    private Reply homeNotice(Call call) {
        JSONObject cond = call.json();
        JSONObject user = call.user();
        String lastTime = cond.getString("newsLastTime");

        JSONObject notice = new JSONObject(true);
        JSONArray grids = new JSONArray();
        for (JSONObject grid : visible(data.list("grids"), user)) {
            grids.add(Wire.plain(grid, GRID_KEYS));
        }
        notice.put("grids", grids);

        List<JSONObject> news = visibleNews(user);
        boolean newest = false;
        List<JSONObject> top = new ArrayList<JSONObject>();
        for (JSONObject n : news) {
            String modified = n.getString("lastModifiedOn");
            if (lastTime == null || lastTime.length() == 0 || (modified != null && modified.compareTo(lastTime) > 0)) {
                newest = true;
            }
            if (n.getIntValue("istop") == 1) {
                top.add(n);
            }
        }
        Collections.sort(top, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return String.valueOf(b.getString("toptime")).compareTo(String.valueOf(a.getString("toptime")));
            }
        });
        JSONArray topicNews = new JSONArray();
        for (int i = 0; i < top.size() && i < TOPIC_NEWS_MAX; i++) {
            topicNews.add(Wire.plain(top.get(i), NEWS_KEYS));
        }
        notice.put("topicNews", topicNews);
        notice.put("hasNewestNews", newest);
        notice.put("todoNum", openTodos(user.getString("account")).size());
        JSONObject update = data.object("update").getBooleanValue("notice") ? newerUpdate(call.form("VER")) : null;
        if (update != null) {
            update.remove("class");
            notice.put("update", update);
        }
        return Reply.ok(notice);
    }

    /** News in the topics the user's NewsUser may read. */
    private List<JSONObject> visibleNews(JSONObject user) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONObject newsUser = user.getJSONObject("newsUser");
        if (newsUser == null || newsUser.getJSONArray("topics") == null) {
            return out;
        }
        List<Integer> topics = new ArrayList<Integer>();
        for (Object t : newsUser.getJSONArray("topics")) {
            topics.add(((JSONObject) t).getInteger("id"));
        }
        for (Object o : data.list("news")) {
            JSONObject n = (JSONObject) o;
            if (topics.contains(n.getInteger("topic"))) {
                out.add(n);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ CheckUpdate

    /** The tagged common.KUpdate of update.json when its version is newer than ver, else null. */
    private JSONObject newerUpdate(String ver) {
        JSONObject update = data.object("update");
        String latest = update.getString("version");
        if (latest == null || compareVersions(latest, ver) <= 0) {
            return null;
        }
        return Wire.bean("common.KUpdate", update, "url", "must", "updateContent");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = (b == null ? "" : b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ to-dos

    /** The account's open to-dos (todos.json records, live). */
    public List<JSONObject> openTodos(String account) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : data.list("todos")) {
            JSONObject todo = (JSONObject) o;
            if (todo.getString("account") != null && todo.getString("account").equalsIgnoreCase(account)
                    && "open".equals(todo.getString("status"))) {
                out.add(todo);
            }
        }
        return out;
    }

    /** A plain todo.TodoVONew (the app reads the list with fastjson). */
    private static JSONObject toTodoVO(JSONObject todo) {
        JSONObject vo = new JSONObject(true);
        for (String key : todo.keySet()) {
            if ("account".equals(key) || "status".equals(key)) {
                continue;
            }
            Object v = todo.get(key);
            if (key.startsWith("extraInfo") && v != null) {
                String text = v instanceof String ? (String) v : JSON.toJSONString(v);
                v = Base64.getEncoder().encodeToString(text.getBytes(Wire.UTF8));
            }
            vo.put(key, v);
        }
        return vo;
    }

    // ------------------------------------------------------------------ helpers

    /** Entries without "module", or whose module the user holds. */
    private static List<JSONObject> visible(JSONArray entries, JSONObject user) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray modules = user.getJSONArray("modules");
        for (Object o : entries) {
            JSONObject e = (JSONObject) o;
            String module = e.getString("module");
            if (module == null || (modules != null && modules.contains(module))) {
                out.add(e);
            }
        }
        return out;
    }

    private static String mask(String phone) {
        if (phone == null || phone.length() < 7) {
            return String.valueOf(phone);
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
