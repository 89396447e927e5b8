// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * action=bpm: process tasks (detail, approval, history, user ids) and the expense charts of a task's form.
 * <p>
 * Data: bpm_tasks.json, one record per task: subject, applyer (account), form fields {label, value, pick: a
 * field whose users the page asks the app for}, or "url" for a task shown as a web page; buttons; "holders"
 * (who hold it now), "next" (approvers in order), "communicators" (asked for their view), "status"
 * (running/completed/rejected), "history". The form values the app sends back (bounds, JSON) are kept.
 * bpm_charts.json: "combos" per kind (act/cus/bus) and expense "records" {formId, email, date, money, act,
 * cus, bus}. users.json. Each holder and communicator of a running task has an open type-2 record in
 * todos.json (kept in step with the task here), so the task shows in their to-do list.
 * <p>
 * SubmitApproval by operation type: 1 agree (the next approver gets the task when all holders agreed),
 * 2 reject (the task ends), 6 assign (the chosen users hold it instead), 7 retroactive (they hold it too),
 * 16 communicate (they are asked; their reply only adds to the history), 17 add approver (they hold it,
 * then it comes back to the sender when action is 1, else goes on).
 */
public class BpmModule implements OaModule {

    public static final String ACTION = "bpm";
    private static final String[] BUTTON_KEYS = {"btnname", "isnormaluse", "operatortype", "position", "icon", "url"};

    private final OaData data;
    private final Users users;

    public BpmModule(OaServer server) {
        this.data = server.getData();
        this.users = server.getUsers();
        for (Object t : data.list("bpm_tasks")) {
            syncTodos((JSONObject) t, ((JSONObject) t).getString("arriveTime"));
        }
    }

    @Override
    public void register(Registry r) {
        r.add(ACTION, "QueryTaskDetail", new Handler() {
            public Reply handle(Call call) {
                JSONObject task = task("id", call.text());
                return task == null ? Reply.fail("任务不存在或已处理") : Reply.ok(detail(task));
            }
        });
        r.add(ACTION, "SubmitApproval", new Handler() {
            public Reply handle(Call call) {
                return submit(call.json(), call.user());
            }
        });
        r.add(ACTION, "QueryApprovalHistory", new Handler() {
            public Reply handle(Call call) {
                JSONObject task = task("actInstId", call.text());
                return task == null ? Reply.fail("没有审批记录") : Reply.ok(base64(historyHtml(task)));
            }
        });
        r.add(ACTION, "QueryBpmIds", new Handler() {
            public Reply handle(Call call) {
                StringBuilder ids = new StringBuilder();
                for (String account : call.text().replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                    if (account.length() > 0) {
                        JSONObject u = users.find(account);
                        ids.append(ids.length() > 0 ? "," : "").append(u == null ? "" : u.getString("pk"));
                    }
                }
                return Reply.ok(ids.toString());
            }
        });
        r.add(ACTION, "QueryChartCombo", new Handler() {
            public Reply handle(Call call) {
                return combos(call.json());
            }
        });
        r.add(ACTION, "QueryChart", new Handler() {
            public Reply handle(Call call) {
                return chart(call.json());
            }
        });
    }

    // ------------------------------------------------------------------ tasks

    private JSONObject task(String key, String value) {
        for (Object o : data.list("bpm_tasks")) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A plain bpm.MobileProcessTask: the form as Base64 HTML (or the task's page URL) and the task's buttons. */
    private JSONObject detail(JSONObject task) {
        JSONObject vo = Wire.plain(task, "id", "subject", "actInstId", "formId", "hasChart", "allowDirectExecute",
                "formType", "attachList");
        vo.put("applyerEmail", users.find(task.getString("applyer")).getString("email"));
        vo.put("html", task.getString("url") != null ? task.getString("url") : base64(formHtml(task)));
        JSONArray buttons = new JSONArray();
        for (Object b : task.getJSONArray("buttons")) {
            buttons.add(Wire.plain((JSONObject) b, BUTTON_KEYS));
        }
        vo.put("buttions", buttons);
        return vo;
    }

    /** The form page: beforeClick answers wst.startFunction with the form's values as JSON {label: value}. */
    private static String formHtml(JSONObject task) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
                + "function beforeClick(type){var d={},r=document.getElementById('form').rows;"
                + "for(var i=0;i<r.length;i++){d[r[i].cells[0].innerText]=r[i].cells[1].innerText;}"
                + "wst.startFunction(JSON.stringify(d));}"
                + "function getUser_callback(id,users){document.getElementById(id).innerText="
                + "JSON.parse(users).map(function(u){return u.name;}).join(',');}"
                + "</script></head><body><h3>").append(task.getString("subject")).append("</h3><table id=\"form\">");
        JSONArray form = task.getJSONArray("form");
        for (int i = 0; i < form.size(); i++) {
            JSONObject f = form.getJSONObject(i);
            html.append("<tr><th>").append(f.getString("label")).append(f.getBooleanValue("pick")
                    ? "</th><td id=\"f" + i + "\" onclick=\"wst.openSelectUser('f" + i + "','0')\">" : "</th><td>")
                    .append(f.getString("value")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private Reply submit(JSONObject vo, JSONObject user) {
        JSONObject task = task("id", vo.getString("taskId"));
        String account = user.getString("account");
        JSONArray holders = task == null ? null : task.getJSONArray("holders");
        JSONArray asked = task == null ? null : task.getJSONArray("communicators");
        if (task == null || !"running".equals(task.getString("status"))
                || !holders.contains(account) && !asked.contains(account)) {
            return Reply.fail("任务不存在或已处理");
        }
        List<String> to = new ArrayList<String>();
        if (vo.getJSONArray("to") != null) {
            to.addAll(vo.getJSONArray("to").toJavaList(String.class));
        }
        String op = vo.getString("operationType");
        String action;
        if (to.isEmpty() && ("6".equals(op) || "7".equals(op) || "16".equals(op) || "17".equals(op))) {
            return Reply.fail("请选择人员");
        } else if (!holders.contains(account)) {
            asked.remove(account);
            action = "沟通反馈";
        } else if ("1".equals(op)) {
            holders.remove(account);
            action = "同意";
        } else if ("2".equals(op)) {
            holders.clear();
            asked.clear();
            task.put("status", "rejected");
            action = "驳回";
        } else if ("6".equals(op) || "17".equals(op)) {
            holders.remove(account);
            addNew(holders, to);
            if ("17".equals(op) && vo.getIntValue("action") == 1) {
                task.getJSONArray("next").add(0, account);
            }
            action = ("6".equals(op) ? "转交给" : "加签给") + names(to);
        } else if ("7".equals(op)) {
            addNew(holders, to);
            action = "补签给" + names(to);
        } else if ("16".equals(op)) {
            addNew(asked, to);
            action = "沟通给" + names(to);
        } else {
            return Reply.fail("不支持的操作：" + op);
        }
        JSONArray form = task.getJSONArray("form");
        String bounds = vo.getString("bounds");
        if (form != null && bounds != null && bounds.startsWith("{")) {
            JSONObject values = JSON.parseObject(bounds);
            for (Object f : form) {
                String label = ((JSONObject) f).getString("label");
                if (values.get(label) != null) {
                    ((JSONObject) f).put("value", values.getString(label));
                }
            }
        }
        JSONArray next = task.getJSONArray("next");
        if (holders.isEmpty() && "running".equals(task.getString("status"))) {
            if (next.isEmpty()) {
                asked.clear();
                task.put("status", "completed");
            } else {
                holders.add(next.remove(0));
            }
        }
        JSONObject entry = new JSONObject(true);
        entry.put("time", CommonModule.now());
        entry.put("account", account);
        entry.put("action", action);
        entry.put("opinion", vo.getString("approvalNote"));
        task.getJSONArray("history").add(entry);
        syncTodos(task, CommonModule.now().substring(0, 16));
        return Reply.ok("提交成功", action);
    }

    /** Closes the task's open to-dos of those no longer on it; opens one for each newcomer. */
    private void syncTodos(JSONObject task, String arrived) {
        List<String> on = new ArrayList<String>();
        if ("running".equals(task.getString("status"))) {
            on.addAll(task.getJSONArray("holders").toJavaList(String.class));
            on.addAll(task.getJSONArray("communicators").toJavaList(String.class));
        }
        for (Object o : data.list("todos")) {
            JSONObject todo = (JSONObject) o;
            if (task.getString("id").equals(todo.getString("refId")) && "open".equals(todo.getString("status"))
                    && !on.remove(todo.getString("account"))) {
                todo.put("status", "done");
            }
        }
        for (String account : on) {
            JSONObject todo = new JSONObject(true);
            todo.put("account", account);
            todo.put("status", "open");
            todo.put("type", 2);
            todo.put("tinyType", "bpm");
            todo.put("refId", task.getString("id"));
            todo.put("businessType", "BPM");
            todo.put("businessTypepy", "BPM");
            todo.put("businessTypezm", "BPM");
            todo.put("leftUpLabel", "标题");
            todo.put("leftUpContent", task.getString("subject"));
            todo.put("leftDownLabel", "发起人");
            todo.put("leftDownContent", users.find(task.getString("applyer")).getString("name"));
            todo.put("rightUpLabel", "流程");
            todo.put("rightUpContent", task.getString("flowName"));
            todo.put("rightDownLabel", "到达时间");
            todo.put("rightDownContent", arrived);
            todo.put("extraInfo1", "0");
            data.list("todos").add(todo);
        }
    }

    private static void addNew(JSONArray accounts, List<String> to) {
        for (String a : to) {
            if (!accounts.contains(a)) {
                accounts.add(a);
            }
        }
    }

    private String names(List<String> accounts) {
        StringBuilder s = new StringBuilder();
        for (String a : accounts) {
            JSONObject u = users.find(a);
            s.append(s.length() > 0 ? "、" : "").append(u == null ? a : u.getString("name"));
        }
        return s.toString();
    }

    private String historyHtml(JSONObject task) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                .append(task.getString("subject")).append("</h3><table><tr><th>时间</th><th>处理人</th><th>操作</th>"
                        + "<th>意见</th></tr>");
        for (Object o : task.getJSONArray("history")) {
            JSONObject h = (JSONObject) o;
            html.append("<tr><td>").append(h.getString("time")).append("</td><td>")
                    .append(users.find(h.getString("account")).getString("name")).append("</td><td>")
                    .append(h.getString("action")).append("</td><td>")
                    .append(h.getString("opinion") == null ? "" : h.getString("opinion")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    // ------------------------------------------------------------------ charts

    /** QueryChartCombo: the entries of the kind (act/cus/bus) that the form's expense records name. */
    private Reply combos(JSONObject cond) {
        String kind = kind(cond.getString("type"));
        JSONArray list = new JSONArray();
        for (Object o : data.object("bpm_charts").getJSONObject("combos").getJSONArray(kind)) {
            JSONObject combo = (JSONObject) o;
            for (JSONObject rec : records(cond.getString("formId"))) {
                if (combo.getString("VALUE").equals(rec.getString(kind))) {
                    list.add(Wire.plain(combo, "TEXT", "VALUE"));
                    break;
                }
            }
        }
        return list.isEmpty() ? Reply.noResult("没有数据") : Reply.ok(list);
    }

    /**
     * QueryChart: PersonalChart sums the applicant's expenses per month from beginTime to endTime (yyyy-MM);
     * the other charts sum, per month, the expenses naming the chosen entry: all of them and the applicant's.
     */
    private Reply chart(JSONObject cond) {
        String type = cond.getString("type");
        String email = cond.getString("account");
        Map<String, double[]> months = new TreeMap<String, double[]>();
        if ("PersonalChart".equals(type)) {
            String begin = cond.getString("beginTime");
            String end = cond.getString("endTime");
            for (String m = begin; m.compareTo(end) <= 0; m = nextMonth(m)) {
                months.put(m, new double[2]);
            }
        }
        String kind = "PersonalChart".equals(type) ? null : kind(type);
        for (JSONObject rec : records(cond.getString("formId"))) {
            String month = rec.getString("date").substring(0, 7);
            boolean own = rec.getString("email").equalsIgnoreCase(email);
            if (kind == null ? own && months.containsKey(month) : rec.getString(kind).equals(cond.getString("comboxValue"))) {
                if (!months.containsKey(month)) {
                    months.put(month, new double[2]);
                }
                months.get(month)[0] += rec.getDoubleValue("money");
                months.get(month)[1] += own ? rec.getDoubleValue("money") : 0;
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, double[]> m : months.entrySet()) {
            JSONObject item = new JSONObject(true);
            item.put("beginDate", m.getKey());
            if (kind == null) {
                item.put("money", m.getValue()[0]);
            } else {
                item.put("moneyTotal", m.getValue()[0]);
                item.put("moneyPersonal", m.getValue()[1]);
            }
            list.add(item);
        }
        return list.isEmpty() ? Reply.noResult("没有数据") : Reply.ok(list);
    }

    /** The record property a combo or chart type is about. */
    private static String kind(String type) {
        return type.startsWith("getAct") || type.startsWith("CrmAct") ? "act"
                : type.startsWith("getCus") || type.startsWith("Custom") ? "cus" : "bus";
    }

    private List<JSONObject> records(String formId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : data.object("bpm_charts").getJSONArray("records")) {
            if (((JSONObject) o).getString("formId").equals(formId)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private static String nextMonth(String month) {
        int y = Integer.parseInt(month.substring(0, 4));
        int m = Integer.parseInt(month.substring(5, 7));
        return m == 12 ? String.format("%04d-01", y + 1) : String.format("%04d-%02d", y, m + 1);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(Wire.UTF8));
    }
}
