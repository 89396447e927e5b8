// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * action=news: the news lists by topic, comments on a news item and likes of comments.
 * <p>
 * Data: news.json (the records CommonModule shows as the home page's top news), news_comments.json
 * (comments: id, nid, account, name, content, time, agreeNum, and "agreedBy", the accounts that liked it).
 */
public class NewsModule implements OaModule {

    public static final String ACTION = "news";
    static final String[] COMMENT_KEYS = {"id", "nid", "account", "name", "content", "time", "agreeNum"};

    private final OaData data;

    public NewsModule(OaServer server) {
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(ACTION, "QueryNewsList", new Handler() {
            public Reply handle(Call call) {
                return newsList(call.json());
            }
        });
        r.add(ACTION, "SubmitComment", new Handler() {
            public Reply handle(Call call) {
                JSONObject c = call.json();
                if (news(c.getIntValue("nid")) == null) {
                    return Reply.fail("新闻不存在");
                }
                JSONArray comments = data.list("news_comments");
                JSONObject comment = new JSONObject(true);
                comment.put("id", comments.size() + 1);
                comment.put("nid", c.getIntValue("nid"));
                comment.put("account", call.account());
                comment.put("name", c.getString("name") != null ? c.getString("name") : call.user().getString("name"));
                comment.put("content", c.getString("content"));
                comment.put("time", CommonModule.now());
                comment.put("agreeNum", 0);
                comment.put("agreedBy", new JSONArray());
                comments.add(comment);
                return Reply.ok("发表成功", "发表成功");
            }
        });
        r.add(ACTION, "QueryNewsComments", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                List<JSONObject> all = new ArrayList<JSONObject>();
                for (Object o : data.list("news_comments")) {
                    if (((JSONObject) o).getIntValue("nid") == cond.getIntValue("newsId")) {
                        all.add(0, (JSONObject) o);
                    }
                }
                // beginId: the app sends the count it has loaded + 1 (1-based position of the next one)
                int from = Math.max(cond.getIntValue("beginId") - 1, 0);
                int count = cond.getIntValue("requestCount") > 0 ? cond.getIntValue("requestCount") : 20;
                JSONArray list = new JSONArray();
                for (int i = from; i < all.size() && list.size() < count; i++) {
                    list.add(Wire.plain(all.get(i), COMMENT_KEYS));
                }
                return list.isEmpty() ? Reply.noResult("暂无评论") : Reply.ok(list);
            }
        });
        r.add(ACTION, "SubmitAgreement", new Handler() {
            public Reply handle(Call call) {
                JSONObject a = call.json();
                for (Object o : data.list("news_comments")) {
                    JSONObject c = (JSONObject) o;
                    if (c.getIntValue("id") == a.getIntValue("refId")) {
                        JSONArray by = c.getJSONArray("agreedBy");
                        if (by.contains(call.account())) {
                            return Reply.fail("请勿重复点赞");
                        }
                        by.add(call.account());
                        c.put("agreeNum", c.getIntValue("agreeNum") + 1);
                        return Reply.ok("点赞成功", "点赞成功");
                    }
                }
                return Reply.fail("评论不存在");
            }
        });
    }

    /** A topic's news, top ones first, then the newest; after requestTime only older ones. */
    private Reply newsList(JSONObject cond) {
        String before = cond.getString("requestTime");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object o : data.list("news")) {
            JSONObject n = (JSONObject) o;
            if (n.getIntValue("topic") == cond.getIntValue("topicId") && n.getIntValue("dr") == 0
                    && (before == null || n.getString("lastModifiedOn").compareTo(before) < 0)) {
                found.add(n);
            }
        }
        final boolean firstPage = before == null;
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                if (firstPage && a.getIntValue("istop") != b.getIntValue("istop")) {
                    return b.getIntValue("istop") - a.getIntValue("istop");
                }
                return b.getString("lastModifiedOn").compareTo(a.getString("lastModifiedOn"));
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && i < cond.getIntValue("requestCount"); i++) {
            list.add(Wire.plain(found.get(i), CommonModule.NEWS_KEYS));
        }
        return list.isEmpty() ? Reply.noResult("暂无新闻") : Reply.ok(list);
    }

    private JSONObject news(int id) {
        for (Object o : data.list("news")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
