// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * action=faq: questions and answers (lists, search, collecting, asking with @mentions and pictures,
 * answering, follow-ups, votes, the best answer), the FAQ profile and its messages.
 * <p>
 * Data: faq.json {"questions": [...], "messages": [...]} and users.json (a user's "faqUser": uid and the
 * profile's fans and follows; the profile's questions and answers are counted in faq.json). A question: qid,
 * uid, title, content (HTML), type (0 其他, 1 售前, 2 售后, 3 both), images, atsAccount, status (1 solved), time,
 * collectedBy (uids), answers. An answer: aid, uid, content (text), images, time, answerType (2 best, 3
 * recommended), usefulBy / uselessBy (uids), steps (follow-ups {ask: true|false, content, time}). A message:
 * mid, uid, time, body, jumpType (2 opens a user, else a question), relativeId. Question and answer contents
 * are sent as Base64 of UTF-8 HTML; pictures sent by UploadImage are kept as uploads.
 */
public class FaqModule implements OaModule {

    public static final String ACTION = "faq";
    private static final int PAGE_SIZE = 10;
    private static final int MESSAGE_PAGE_SIZE = 10;

    private final OaServer server;
    private final OaData data;

    public FaqModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(ACTION, "QueryQuestionList", new Handler() {
            public Reply handle(Call call) {
                return questionList(call.json(), uid(call));
            }
        });
        r.add(ACTION, "CollectQuestion", new Handler() {
            public Reply handle(Call call) {
                JSONObject q = question(call.json().getIntValue("qid"));
                JSONArray by = q.getJSONArray("collectedBy");
                by.remove((Object) uid(call));
                if (call.json().getIntValue("isCollect") == 1) {
                    by.add(uid(call));
                }
                return Reply.ok(null);
            }
        });
        r.add(ACTION, "QueryQuestionDetail", new Handler() {
            public Reply handle(Call call) {
                JSONObject q = question(call.json().getIntValue("qid"));
                return q == null ? Reply.fail("问题不存在") : Reply.ok(detail(q, uid(call)));
            }
        });
        r.add(ACTION, "UploadImage", new Handler() {
            public Reply handle(Call call) {
                Multipart.Part pic = new Multipart.Part();
                pic.filename = "faq.jpg";
                pic.headers.put("content-type", "image/jpeg");
                pic.body = Base64.getMimeDecoder().decode(call.form("params"));
                Map<String, String> fields = new HashMap<String, String>();
                fields.put("account", call.account());
                fields.put("systemTag", ACTION);
                return Reply.ok(server.getBaseUrl() + "web/att_" + server.save(pic, fields).pk);
            }
        });
        r.add(ACTION, "AskQuestion", new Handler() {
            public Reply handle(Call call) {
                return ask(call.json(), call.user());
            }
        });
        r.add(ACTION, "AskQuestionByStep", new Handler() {
            public Reply handle(Call call) {
                return step(call.json(), call.user(), true);
            }
        });
        r.add(ACTION, "Answer", new Handler() {
            public Reply handle(Call call) {
                JSONObject a = call.json();
                return a.getIntValue("aid") > 0 ? step(a, call.user(), false) : answer(a, call.user());
            }
        });
        r.add(ACTION, "VoteAnswer", new Handler() {
            public Reply handle(Call call) {
                JSONObject vote = call.json();
                JSONObject a = answerOf(question(vote.getIntValue("qid")), vote.getIntValue("aid"));
                int uid = uid(call);
                if (a.getJSONArray("usefulBy").contains(uid) || a.getJSONArray("uselessBy").contains(uid)) {
                    return Reply.fail("您已经评价过此回答");
                }
                a.getJSONArray(vote.getIntValue("usefulNum") > 0 ? "usefulBy" : "uselessBy").add(uid);
                return Reply.ok(null);
            }
        });
        r.add(ACTION, "SetBest", new Handler() {
            public Reply handle(Call call) {
                JSONObject best = call.json();
                JSONObject q = question(best.getIntValue("qid"));
                if (q.getIntValue("uid") != uid(call) || q.getIntValue("status") == 1) {
                    return Reply.fail("只有提问者可以为未解决的问题设置最佳答案");
                }
                JSONObject a = answerOf(q, best.getIntValue("aid"));
                a.put("answerType", 2);
                q.put("status", 1);
                message(a.getIntValue("uid"), call.user().getString("name") + "采纳了你的回答：" + q.getString("title"), q);
                return Reply.ok(detail(q, uid(call)));
            }
        });
        r.add(ACTION, "QueryUserInfo", new Handler() {
            public Reply handle(Call call) {
                int uid = call.json().getIntValue("uid");
                JSONObject user = userOf(uid);
                if (user == null) {
                    return Reply.fail("用户不存在");
                }
                JSONObject info = Wire.plain(user, CommonModule.IDENTITY_KEYS);
                info.putAll(user.getJSONObject("faqUser"));
                int asked = 0;
                int answered = 0;
                for (Object o : faq().getJSONArray("questions")) {
                    JSONObject q = (JSONObject) o;
                    asked += q.getIntValue("uid") == uid ? 1 : 0;
                    for (Object a : q.getJSONArray("answers")) {
                        answered += ((JSONObject) a).getIntValue("uid") == uid ? 1 : 0;
                    }
                }
                info.put("askNums", asked);
                info.put("answerNums", answered);
                return Reply.ok(info);
            }
        });
        r.add(ACTION, "QueryMessages", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                Integer maxId = cond.getInteger("maxId");
                JSONArray list = new JSONArray();
                JSONArray all = faq().getJSONArray("messages");
                for (int i = all.size() - 1; i >= 0 && list.size() < MESSAGE_PAGE_SIZE; i--) {
                    JSONObject m = all.getJSONObject(i);
                    if (m.getIntValue("uid") == cond.getIntValue("uid") && (maxId == null || m.getIntValue("mid") < maxId)) {
                        list.add(Wire.plain(m, "mid", "time", "body", "jumpType", "relativeId"));
                    }
                }
                return list.isEmpty() ? Reply.noResult("暂无消息") : Reply.ok(list);
            }
        });
    }

    // ------------------------------------------------------------------ questions

    /**
     * type 101 all, 105 售前, 106 售后; 201 asked by, 202 answered by, 203 collected by, 204 best answers of
     * cond.uid. Newest first, after lastQid, filtered by keywords in the title.
     */
    private Reply questionList(JSONObject cond, int viewer) {
        int type = cond.getIntValue("type");
        int uid = cond.getIntValue("uid");
        String keywords = cond.getString("keywords");
        Integer lastQid = cond.getInteger("lastQid");
        JSONArray all = faq().getJSONArray("questions");
        JSONArray list = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && list.size() < PAGE_SIZE; i--) {
            JSONObject q = all.getJSONObject(i);
            int qtype = q.getIntValue("type");
            boolean in = type == 105 ? qtype == 1 || qtype == 3
                    : type == 106 ? qtype == 2 || qtype == 3
                    : type == 201 ? q.getIntValue("uid") == uid
                    : type == 202 ? answerBy(q, uid) != null
                    : type == 203 ? q.getJSONArray("collectedBy").contains(uid)
                    : type == 204 ? answerBy(q, uid) != null && answerBy(q, uid).getIntValue("answerType") == 2
                    : true;
            if (in && (lastQid == null || q.getIntValue("qid") < lastQid)
                    && (keywords == null || q.getString("title").contains(keywords.trim()))) {
                list.add(summary(q, viewer));
            }
        }
        return list.isEmpty() ? Reply.noResult("没有找到相关问题") : Reply.ok(list);
    }

    private Reply ask(JSONObject sent, JSONObject user) {
        JSONArray all = faq().getJSONArray("questions");
        JSONObject q = new JSONObject(true);
        q.put("qid", all.isEmpty() ? 1 : all.getJSONObject(all.size() - 1).getIntValue("qid") + 1);
        q.put("uid", faqUid(user));
        q.put("title", sent.getString("title"));
        q.put("content", "");
        q.put("type", sent.getIntValue("type"));
        q.put("images", list(sent, "images"));
        q.put("atsAccount", list(sent, "atsAccount"));
        q.put("status", 0);
        q.put("time", CommonModule.now());
        q.put("collectedBy", new JSONArray());
        q.put("answers", new JSONArray());
        all.add(q);
        for (Object account : q.getJSONArray("atsAccount")) {
            JSONObject at = server.getUsers().find((String) account);
            if (at != null && at.getJSONObject("faqUser") != null) {
                message(faqUid(at), user.getString("name") + "在问题中@了你：" + q.getString("title"), q);
            }
        }
        return Reply.ok(detail(q, faqUid(user)));
    }

    private Reply answer(JSONObject sent, JSONObject user) {
        JSONObject q = question(sent.getIntValue("qid"));
        if (q == null || q.getIntValue("status") == 1) {
            return Reply.fail("问题已解决或不存在");
        }
        JSONArray answers = q.getJSONArray("answers");
        int aid = 0;
        for (Object o : faq().getJSONArray("questions")) {
            for (Object a : ((JSONObject) o).getJSONArray("answers")) {
                aid = Math.max(aid, ((JSONObject) a).getIntValue("aid"));
            }
        }
        JSONObject a = new JSONObject(true);
        a.put("aid", aid + 1);
        a.put("uid", faqUid(user));
        a.put("content", sent.getString("content"));
        a.put("images", list(sent, "images"));
        a.put("time", CommonModule.now());
        a.put("answerType", 0);
        a.put("usefulBy", new JSONArray());
        a.put("uselessBy", new JSONArray());
        a.put("steps", new JSONArray());
        answers.add(a);
        message(q.getIntValue("uid"), user.getString("name") + "回答了你的问题：" + q.getString("title"), q);
        return Reply.ok(detail(q, faqUid(user)));
    }

    /** A follow-up (追问) of the asker on answer aid, or the answerer's reply (回答) to it. */
    private Reply step(JSONObject sent, JSONObject user, boolean ask) {
        JSONObject q = question(sent.getIntValue("qid"));
        JSONObject a = q == null ? null : answerOf(q, sent.getIntValue("aid"));
        int uid = faqUid(user);
        if (a == null || q.getIntValue("status") == 1 || uid != (ask ? q : a).getIntValue("uid")) {
            return Reply.fail("不能" + (ask ? "追问" : "回答") + "此回答");
        }
        JSONObject s = new JSONObject(true);
        s.put("ask", ask);
        s.put("content", sent.getString("content"));
        s.put("images", list(sent, "images"));
        s.put("time", CommonModule.now());
        a.getJSONArray("steps").add(s);
        int to = (ask ? a : q).getIntValue("uid");
        message(to, user.getString("name") + (ask ? "追问了你的回答：" : "回答了你的追问：") + q.getString("title"), q);
        return Reply.ok(detail(q, uid));
    }

    /** A question as the lists show it to the viewer. */
    private JSONObject summary(JSONObject q, int viewer) {
        JSONObject o = Wire.plain(q, "qid", "uid", "title", "type", "status", "time");
        o.put("uname", nameOf(q.getIntValue("uid")));
        o.put("answerNums", q.getJSONArray("answers").size());
        o.put("answered", answerBy(q, viewer) != null ? 1 : 0);
        o.put("isCollect", q.getJSONArray("collectedBy").contains(viewer) ? 1 : 0);
        return o;
    }

    /** A question with its answers as the detail screen shows it to the viewer. */
    private JSONObject detail(JSONObject q, int viewer) {
        JSONObject o = summary(q, viewer);
        o.put("images", q.get("images"));
        StringBuilder html = new StringBuilder(q.getString("content"));
        pictures(html, q.getJSONArray("images"));
        if (!q.getJSONArray("atsAccount").isEmpty()) {
            html.append("<p>");
            for (Object account : q.getJSONArray("atsAccount")) {
                JSONObject at = server.getUsers().find((String) account);
                html.append("@").append(at == null ? account : at.getString("name")).append(" ");
            }
            html.append("</p>");
        }
        o.put("content", base64(html));
        JSONArray answers = new JSONArray();
        for (Object x : q.getJSONArray("answers")) {
            JSONObject a = (JSONObject) x;
            JSONObject ao = Wire.plain(a, "aid", "uid", "images", "time", "answerType");
            ao.put("qid", q.getIntValue("qid"));
            ao.put("uname", nameOf(a.getIntValue("uid")));
            ao.put("usefulNum", a.getJSONArray("usefulBy").size());
            ao.put("uselessNum", a.getJSONArray("uselessBy").size());
            StringBuilder ah = new StringBuilder("<p>").append(escape(a.getString("content"))).append("</p>");
            pictures(ah, a.getJSONArray("images"));
            JSONObject last = null;
            for (Object s : a.getJSONArray("steps")) {
                last = (JSONObject) s;
                ah.append("<p>").append(last.getBooleanValue("ask") ? "追问：" : "回答：").append(escape(last.getString("content"))).append("</p>");
                pictures(ah, last.getJSONArray("images"));
            }
            ao.put("content", base64(ah));
            boolean open = q.getIntValue("status") == 0;
            ao.put("operation", open && viewer == q.getIntValue("uid") && viewer != a.getIntValue("uid") ? 1
                    : open && viewer == a.getIntValue("uid") && last != null && last.getBooleanValue("ask") ? 2 : 0);
            answers.add(ao);
        }
        o.put("answers", answers);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject faq() {
        return data.object("faq");
    }

    private JSONObject question(int qid) {
        for (Object o : faq().getJSONArray("questions")) {
            if (((JSONObject) o).getIntValue("qid") == qid) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject answerOf(JSONObject q, int aid) {
        for (Object o : q.getJSONArray("answers")) {
            if (((JSONObject) o).getIntValue("aid") == aid) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject answerBy(JSONObject q, int uid) {
        for (Object o : q.getJSONArray("answers")) {
            if (((JSONObject) o).getIntValue("uid") == uid) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The session user's FAQ uid. */
    private static int uid(Call call) {
        return faqUid(call.user());
    }

    private static int faqUid(JSONObject user) {
        JSONObject faqUser = user.getJSONObject("faqUser");
        if (faqUser == null) {
            throw new Call.BadParams("no FAQ user: " + user.getString("account"), null);
        }
        return faqUser.getIntValue("uid");
    }

    private JSONObject userOf(int uid) {
        for (Object o : data.list("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getJSONObject("faqUser") != null && faqUid(u) == uid) {
                return u;
            }
        }
        return null;
    }

    private String nameOf(int uid) {
        JSONObject u = userOf(uid);
        return u == null ? "" : u.getString("name");
    }

    /** A new message to uid about question q. */
    private void message(int uid, String body, JSONObject q) {
        JSONArray messages = faq().getJSONArray("messages");
        JSONObject m = new JSONObject(true);
        m.put("mid", messages.isEmpty() ? 1 : messages.getJSONObject(messages.size() - 1).getIntValue("mid") + 1);
        m.put("uid", uid);
        m.put("time", CommonModule.now());
        m.put("body", body);
        m.put("jumpType", 1);
        m.put("relativeId", q.getIntValue("qid"));
        messages.add(m);
    }

    private static JSONArray list(JSONObject sent, String key) {
        return sent.getJSONArray(key) == null ? new JSONArray() : sent.getJSONArray(key);
    }

    private static void pictures(StringBuilder html, JSONArray urls) {
        for (Object url : urls == null ? new JSONArray() : urls) {
            html.append("<p><img src=\"").append(url).append("\" width=\"100%\"></p>");
        }
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String base64(CharSequence html) {
        return Base64.getEncoder().encodeToString(html.toString().getBytes(Wire.UTF8));
    }
}
