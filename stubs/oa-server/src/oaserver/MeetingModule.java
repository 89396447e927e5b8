// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * action=meeting: the meetings a user is to annotate (flag N) or has annotated (flag Y), a meeting's page,
 * its annotations (批注) and related meetings; pages are sent as Base64 of UTF-8 HTML, as the app reads them.
 * <p>
 * Data: meetings.json (meetingId, title, beginTime, place, host, content (HTML), "annotators": the accounts
 * that annotate it, "related": meeting ids, "comments": the annotations {account, name, comment, time}).
 */
public class MeetingModule implements OaModule {

    public static final String ACTION = "meeting";
    private static final int PAGE_SIZE = 20;

    private final OaData data;

    public MeetingModule(OaServer server) {
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(ACTION, "getMyMeetingsNew", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                boolean annotated = "Y".equals(cond.getString("flag"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (Object o : data.list("meetings")) {
                    JSONObject m = (JSONObject) o;
                    if (m.getJSONArray("annotators").contains(call.account()) && annotated == (comment(m, call.account()) != null)) {
                        found.add(m);
                    }
                }
                Collections.sort(found, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return b.getString("beginTime").compareTo(a.getString("beginTime"));
                    }
                });
                int page = cond.getString("page") == null ? 1 : Integer.parseInt(cond.getString("page"));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < found.size() && list.size() < PAGE_SIZE; i++) {
                    list.add(Wire.plain(found.get(i), "meetingId", "title", "beginTime", "place"));
                }
                return list.isEmpty() ? Reply.noResult("暂无会议") : Reply.ok(list);
            }
        });
        r.add(ACTION, "MeetingDetail", new Handler() {
            public Reply handle(Call call) {
                JSONObject m = meeting(call.text());
                if (m == null) {
                    return Reply.fail("会议不存在");
                }
                StringBuilder html = page(m);
                for (Object id : m.getJSONArray("related")) {
                    JSONObject related = meeting(String.valueOf(id));
                    html.append("<p>相关会议：<a href=\"javascript:wst.showMeetingHistory('").append(id).append("')\">")
                            .append(related.getString("title")).append("</a></p>");
                }
                return Reply.ok(base64(html));
            }
        });
        r.add(ACTION, "RelatedMeetings", new Handler() {
            public Reply handle(Call call) {
                JSONObject m = meeting(call.text());
                return m == null ? Reply.fail("会议不存在") : Reply.ok(base64(page(m)));
            }
        });
        r.add(ACTION, "CommentHistory", new Handler() {
            public Reply handle(Call call) {
                JSONObject m = meeting(call.text());
                if (m == null) {
                    return Reply.fail("会议不存在");
                }
                StringBuilder html = new StringBuilder("<h3>").append(m.getString("title")).append(" 批注历史</h3>");
                for (Object o : m.getJSONArray("comments")) {
                    JSONObject c = (JSONObject) o;
                    html.append("<p><b>").append(c.getString("name")).append("</b> ").append(c.getString("time"))
                            .append("<br>").append(c.getString("comment")).append("</p>");
                }
                if (m.getJSONArray("comments").isEmpty()) {
                    html.append("<p>暂无批注</p>");
                }
                return Reply.ok(base64(html));
            }
        });
        r.add(ACTION, "SaveMeetingComment", new Handler() {
            public Reply handle(Call call) {
                JSONObject approval = call.json();
                JSONObject m = meeting(approval.getString("meetingId"));
                if (m == null || !m.getJSONArray("annotators").contains(call.account())) {
                    return Reply.fail("无权批注此会议");
                }
                JSONObject c = new JSONObject(true);
                c.put("account", call.account());
                c.put("name", call.user().getString("name"));
                c.put("comment", approval.getString("comment"));
                c.put("time", CommonModule.now());
                m.getJSONArray("comments").add(c);
                return Reply.ok("批注成功", null);
            }
        });
    }

    private JSONObject meeting(String id) {
        for (Object o : data.list("meetings")) {
            if (((JSONObject) o).getString("meetingId").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The account's annotation of the meeting, or null. */
    private static JSONObject comment(JSONObject meeting, String account) {
        for (Object o : meeting.getJSONArray("comments")) {
            if (account.equals(((JSONObject) o).getString("account"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static StringBuilder page(JSONObject m) {
        return new StringBuilder("<h3>").append(m.getString("title")).append("</h3><p>时间：").append(m.getString("beginTime"))
                .append("</p><p>地点：").append(m.getString("place")).append("</p><p>主持：").append(m.getString("host"))
                .append("</p>").append(m.getString("content"));
    }

    private static String base64(CharSequence html) {
        return Base64.getEncoder().encodeToString(html.toString().getBytes(Wire.UTF8));
    }
}
