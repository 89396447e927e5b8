// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Dinner orders and questionnaires, action=kmoa. GetMealOrder: the user's order of today (not ordered when
 * none is stored), with the questionnaire the meal page invites to, read-only outside 09:00-14:00 (the
 * server's clock); OrderMeal: orders ("1") or cancels ("0") today's dinner and answers the new state,
 * refused outside that time; GetMyQuestionnaire: the questionnaires whose name holds the keywords, 20 to a
 * page (currentPage, from 1).
 * <p>
 * Data: meal.json {orders (each {account, date, isOrder, clientType, time}, an eaten one with "is_eat": "1"),
 * questionnaires ({id, name}; each drawn as the page web/kmoa/questionnaire.html?id=&lt;id&gt;), mealQuestionnaire
 * (its id)}.
 */
public class MealModule implements OaModule {

    static final String KMOA = "kmoa";
    /** Orders are made and cancelled from 09:00 until 14:00, as the order screen tells the user. */
    private static final LocalTime OPEN = LocalTime.of(9, 0);
    private static final LocalTime CLOSE = LocalTime.of(14, 0);

    private final OaServer server;
    private final OaData data;

    public MealModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(KMOA, "GetMealOrder", new Handler() {
            public Reply handle(Call call) {
                return Reply.ok(mealOrder(call.user(), order(call.account())));
            }
        });
        r.add(KMOA, "OrderMeal", new Handler() {
            public Reply handle(Call call) {
                if (!open()) {
                    return Reply.fail("每日可操作时间段为09:00-14:00");
                }
                JSONObject sent = call.json();
                JSONObject order = order(call.account());
                if (order == null) {
                    order = new JSONObject(true);
                    order.put("account", call.account());
                    order.put("date", today());
                    meal().getJSONArray("orders").add(order);
                }
                order.put("isOrder", "1".equals(sent.getString("isOrder")) ? "1" : "0");
                order.put("clientType", sent.getString("clientType"));
                order.put("time", CommonModule.now());
                return Reply.ok("1".equals(order.getString("isOrder")) ? "预订成功" : "已取消预订", mealOrder(call.user(), order));
            }
        });
        r.add(KMOA, "GetMyQuestionnaire", new Handler() {
            public Reply handle(Call call) {
                String keywords = call.json().getString("keywords");
                JSONArray list = new JSONArray();
                for (Object o : meal().getJSONArray("questionnaires")) {
                    JSONObject q = (JSONObject) o;
                    if (keywords == null || q.getString("name").contains(keywords.trim())) {
                        list.add(questionnaire(q));
                    }
                }
                return list.isEmpty() ? Reply.noResult("暂无问卷") : PsmsModule.page(list, call.json());
            }
        });
        server.servePage("kmoa/questionnaire.html", "id", id -> {
            for (Object o : meal().getJSONArray("questionnaires")) {
                if (id.equals(((JSONObject) o).getString("id"))) {
                    return OaServer.page(((JSONObject) o).getString("name"));
                }
            }
            return null;
        });
    }

    private JSONObject meal() {
        return data.object("meal");
    }

    /** The user's order of today, or null. */
    private JSONObject order(String account) {
        for (Object o : meal().getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (account.equals(order.getString("account")) && today().equals(order.getString("date"))) {
                return order;
            }
        }
        return null;
    }

    /** A plain kmoa.MealOrderVO of the user's order (null: not ordered). */
    private JSONObject mealOrder(JSONObject user, JSONObject order) {
        JSONObject vo = new JSONObject(true);
        vo.put("userEmail", user.getString("account"));
        vo.put("badgeNumber", user.getString("code"));
        vo.put("isOrder", order == null ? "0" : order.getString("isOrder"));
        vo.put("readonly", open() ? "0" : "1");
        vo.put("is_eat", order == null || order.get("is_eat") == null ? "0" : order.getString("is_eat"));
        vo.put("checkTime", DateTimeFormatter.ofPattern("yyyy-MM-dd EEEE", Locale.CHINA).format(LocalDate.now(server.getClock())));
        vo.put("clientType", order == null ? null : order.getString("clientType"));
        for (Object o : meal().getJSONArray("questionnaires")) {
            JSONObject q = (JSONObject) o;
            if (q.getString("id").equals(meal().getString("mealQuestionnaire"))) {
                vo.put("qMsg", "邀请您参与《" + q.getString("name") + "》");
                vo.put("qUrl", questionnaire(q).getString("dumpUrl"));
            }
        }
        return vo;
    }

    /** A tagged kmoa.QuestionnaireVo. */
    private JSONObject questionnaire(JSONObject q) {
        JSONObject vo = Wire.bean("kmoa.QuestionnaireVo", q, "name");
        vo.put("dumpUrl", data.getBaseUrl() + "web/kmoa/questionnaire.html?id=" + q.getString("id"));
        return vo;
    }

    private String today() {
        return LocalDate.now(server.getClock()).toString();
    }

    /** Whether orders may be made or cancelled now. */
    private boolean open() {
        LocalTime now = LocalTime.now(server.getClock());
        return !now.isBefore(OPEN) && now.isBefore(CLOSE);
    }
}
