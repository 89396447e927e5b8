// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * action=common: the offline directory that the app's InitService syncs (it runs before anyone logs in,
 * so both methods are served without a session).
 * <p>
 * Data: users.json (a user changed since the app's newest lastUpdateTime is sent again), depts.json
 * ({"ver": n, "list": [...]}: the whole list when the app's version is older, each dept carrying ver).
 */
public class DirectoryModule implements OaModule {

    static final String[] DEPT_KEYS = {"id", "name", "fullName", "code", "parentCode", "status", "ehrCode",
            "ehrPkDept"};

    private final OaData data;
    private final Users users;

    public DirectoryModule(OaServer server) {
        this.data = server.getData();
        this.users = server.getUsers();
    }

    @Override
    public void register(Registry r) {
        r.addOpen(CommonModule.ACTION, "QueryAllUpdateUser", new Handler() {
            public Reply handle(Call call) {
                String since = call.hasParams() ? call.text() : "";
                JSONArray list = new JSONArray();
                for (Object o : data.list("users")) {
                    JSONObject u = (JSONObject) o;
                    if (String.valueOf(u.getString("lastUpdateTime")).compareTo(since) > 0) {
                        list.add(users.toKUser(u));
                    }
                }
                return list.isEmpty() ? Reply.noResult("没有更新的用户") : Reply.ok(list);
            }
        });
        r.addOpen(CommonModule.ACTION, "QueryAllDeptByVer", new Handler() {
            public Reply handle(Call call) {
                JSONObject depts = data.object("depts");
                int ver = depts.getIntValue("ver");
                if (call.hasParams() && Integer.parseInt(call.text()) >= ver) {
                    return Reply.noResult("部门已是最新");
                }
                JSONArray list = new JSONArray();
                for (Object o : depts.getJSONArray("list")) {
                    JSONObject d = Wire.bean("common.KDept", (JSONObject) o, DEPT_KEYS);
                    d.put("ver", ver);
                    list.add(d);
                }
                return Reply.ok(list);
            }
        });
    }
}
