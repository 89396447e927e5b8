// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.function.Function;

/**
 * action=dailyplm: the work calendar (研发日报). GetPlmReportSummary gives each day's status (0 未填写,
 * 1 已提交, 2 被退回) for weekdays and days with a record; GetPlmReportByWeek gives each day of a week with
 * the user's tasks running that week (hours of that day, dateFlag of the 7 days: "0" not writable, "1"
 * writable, "2" rejected) and the week's task remarks; SaveReport stores hours, new tasks (TMP codes get
 * OTH codes), close-outs (operate 结项) and remarks, posts the days marked "2", and answers the week
 * again. GetAllproject pages the projects (type 1: the user's, 0: all) whose name, code or product
 * line holds the keyword.
 * <p>
 * Data: dailyplm.json {projects: [{projectCode, projectName, productLine, members}], tasks: [{taskCode,
 * taskName, projectCode, projectName, account, startDate, endDate, operate}], hours: [{account, taskCode,
 * date, hours}], days: [{account, date, status}], remarks: [{account, taskCode, monday, remark}]}.
 */
public class DailyPlmModule implements OaModule {

    static final String ACTION = "dailyplm";
    static final String CLOSED = "结项";

    private final OaData data;

    public DailyPlmModule(OaServer server) {
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(ACTION, "GetPlmReportSummary", new Handler() {
            public Reply handle(Call call) {
                final JSONObject qc = call.json();
                return summary(qc, date -> {
                    JSONObject day = find("days", qc.getString("account"), "date", date);
                    return day == null ? null : day.getIntValue("status");
                });
            }
        });
        r.add(ACTION, "GetPlmReportByWeek", new Handler() {
            public Reply handle(Call call) {
                JSONObject qc = call.json();
                return Reply.ok(week(qc.getString("account"), LocalDate.parse(qc.getString("begintime")),
                        LocalDate.parse(qc.getString("endtime"))));
            }
        });
        r.add(ACTION, "SaveReport", new Handler() {
            public Reply handle(Call call) {
                return save(call.account(), call.json());
            }
        });
        r.add(ACTION, "GetAllproject", new Handler() {
            public Reply handle(Call call) {
                JSONObject qc = call.json();
                String key = qc.getString("projectCondition") == null ? "" : qc.getString("projectCondition").trim();
                JSONArray found = new JSONArray();
                for (Object o : plm().getJSONArray("projects")) {
                    JSONObject p = (JSONObject) o;
                    boolean mine = p.getJSONArray("members").contains(qc.getString("account"));
                    if ((qc.getIntValue("type") != 1 || mine) && (p.getString("projectName").contains(key)
                            || p.getString("projectCode").contains(key) || p.getString("productLine").contains(key))) {
                        found.add(Wire.bean("daily.plm.ProjectInfoVO", p, "projectName", "projectCode", "productLine"));
                    }
                }
                int size = Math.max(1, qc.getIntValue("pageSize"));
                int from = (Math.max(1, qc.getIntValue("currentPage")) - 1) * size;
                if (from >= found.size()) {
                    return Reply.noResult("没有找到项目");
                }
                return Reply.ok(new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
            }
        });
    }

    /** Each weekday from begintime to endtime, and any other day that has a status, as {date, status} (none: 0). */
    static Reply summary(JSONObject qc, Function<String, Integer> status) {
        JSONArray list = new JSONArray();
        LocalDate end = LocalDate.parse(qc.getString("endtime"));
        for (LocalDate d = LocalDate.parse(qc.getString("begintime")); !d.isAfter(end); d = d.plusDays(1)) {
            Integer s = status.apply(d.toString());
            if (s != null || d.getDayOfWeek().getValue() <= DayOfWeek.FRIDAY.getValue()) {
                JSONObject m = new JSONObject(true);
                m.put("date", d.toString());
                m.put("status", s == null ? 0 : s);
                list.add(m);
            }
        }
        return Reply.ok(list);
    }

    private JSONObject plm() {
        return data.object("dailyplm");
    }

    /** The record of the account in list whose key has the value, or null. */
    private JSONObject find(String list, String account, String key, String value) {
        for (Object o : plm().getJSONArray(list)) {
            JSONObject x = (JSONObject) o;
            if (account.equals(x.getString("account")) && value.equals(x.getString(key))) {
                return x;
            }
        }
        return null;
    }

    private JSONObject hours(String account, String taskCode, String date) {
        for (Object o : plm().getJSONArray("hours")) {
            JSONObject h = (JSONObject) o;
            if (account.equals(h.getString("account")) && taskCode.equals(h.getString("taskCode"))
                    && date.equals(h.getString("date"))) {
                return h;
            }
        }
        return null;
    }

    /** The week from begin to end as a tagged daily.plm.WeeklyData. */
    private JSONObject week(String account, LocalDate begin, LocalDate end) {
        JSONObject weekly = Wire.bean("daily.plm.WeeklyData");
        JSONArray days = new JSONArray();
        for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
            JSONObject day = find("days", account, "date", d.toString());
            JSONObject pd = new JSONObject(true);
            pd.put("date", d.toString());
            pd.put("status", day == null ? 0 : day.getIntValue("status"));
            JSONArray tasks = new JSONArray();
            for (Object o : plm().getJSONArray("tasks")) {
                JSONObject t = (JSONObject) o;
                if (account.equals(t.getString("account")) && !end.isBefore(LocalDate.parse(t.getString("startDate")))
                        && !begin.isAfter(LocalDate.parse(t.getString("endDate")))) {
                    JSONObject task = Wire.plain(t, "taskCode", "taskName", "projectName", "projectCode", "operate",
                            "startDate", "endDate");
                    JSONObject h = hours(account, t.getString("taskCode"), d.toString());
                    task.put("hours", h == null ? 0 : h.getDoubleValue("hours"));
                    task.put("dateFlag", flags(account, t, begin));
                    tasks.add(task);
                }
            }
            pd.put("tasks", tasks);
            days.add(pd);
        }
        weekly.put("projectData", days);
        JSONArray remarks = new JSONArray();
        for (Object o : plm().getJSONArray("remarks")) {
            JSONObject rd = (JSONObject) o;
            if (account.equals(rd.getString("account")) && begin.toString().equals(rd.getString("monday"))) {
                remarks.add(Wire.plain(rd, "taskCode", "remark", "monday"));
            }
        }
        weekly.put("remarkData", remarks);
        return weekly;
    }

    /** The task's state on the 7 days from monday: outside the task or posted "0", rejected "2", else "1". */
    private JSONArray flags(String account, JSONObject task, LocalDate monday) {
        JSONArray flags = new JSONArray();
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            JSONObject day = find("days", account, "date", d.toString());
            int status = day == null ? 0 : day.getIntValue("status");
            boolean in = !d.isBefore(LocalDate.parse(task.getString("startDate")))
                    && !d.isAfter(LocalDate.parse(task.getString("endDate")));
            flags.add(!in || status == 1 ? "0" : status == 2 ? "2" : "1");
        }
        return flags;
    }

    private Reply save(String account, JSONObject weekly) {
        JSONObject codes = new JSONObject();
        LocalDate first = null;
        LocalDate last = null;
        for (Object o : weekly.getJSONArray("projectData")) {
            JSONObject pd = (JSONObject) o;
            String date = pd.getString("date");
            for (Object ot : pd.getJSONArray("tasks")) {
                JSONObject sent = (JSONObject) ot;
                JSONObject task = task(account, sent, codes);
                if (task.getString("taskCode").startsWith("OTH")) {
                    task.put("operate", sent.getString("operate"));
                }
                JSONObject h = hours(account, task.getString("taskCode"), date);
                if (h == null) {
                    h = new JSONObject(true);
                    h.put("account", account);
                    h.put("taskCode", task.getString("taskCode"));
                    h.put("date", date);
                    plm().getJSONArray("hours").add(h);
                }
                h.put("hours", sent.getDoubleValue("hours"));
            }
            if ("2".equals(pd.getString("saveOrSubmit"))) {
                JSONObject day = find("days", account, "date", date);
                if (day == null) {
                    day = new JSONObject(true);
                    day.put("account", account);
                    day.put("date", date);
                    plm().getJSONArray("days").add(day);
                }
                day.put("status", 1);
            }
            LocalDate d = LocalDate.parse(date);
            first = first == null || d.isBefore(first) ? d : first;
            last = last == null || d.isAfter(last) ? d : last;
        }
        if (weekly.getJSONArray("remarkData") != null) {
            for (Object o : weekly.getJSONArray("remarkData")) {
                JSONObject sent = (JSONObject) o;
                String code = codes.containsKey(sent.getString("taskCode")) ? codes.getString(sent.getString("taskCode"))
                        : sent.getString("taskCode");
                JSONObject rd = null;
                for (Object x : plm().getJSONArray("remarks")) {
                    JSONObject r = (JSONObject) x;
                    if (account.equals(r.getString("account")) && code.equals(r.getString("taskCode"))
                            && sent.getString("monday").equals(r.getString("monday"))) {
                        rd = r;
                    }
                }
                if (rd == null) {
                    rd = new JSONObject(true);
                    rd.put("account", account);
                    rd.put("taskCode", code);
                    rd.put("monday", sent.getString("monday"));
                    plm().getJSONArray("remarks").add(rd);
                }
                rd.put("remark", sent.getString("remark"));
            }
        }
        if (first == null) {
            return Reply.fail("没有要保存的日报");
        }
        return Reply.ok("数据操作成功", week(account, first, last));
    }

    /** The stored task the sent one stands for; a new task (code TMP...) is stored under a new OTH code. */
    private JSONObject task(String account, JSONObject sent, JSONObject codes) {
        String code = sent.getString("taskCode");
        if (codes.containsKey(code)) {
            code = codes.getString(code);
        } else if (code.startsWith("TMP")) {
            JSONArray tasks = plm().getJSONArray("tasks");
            JSONObject t = Wire.plain(sent, "taskName", "projectCode", "projectName", "startDate", "endDate");
            t.put("taskCode", "OTH" + (tasks.size() + 1));
            t.put("account", account);
            tasks.add(t);
            codes.put(code, t.getString("taskCode"));
            return t;
        }
        JSONObject t = find("tasks", account, "taskCode", code);
        if (t == null) {
            throw new Call.BadParams("no task " + code, null);
        }
        return t;
    }
}
