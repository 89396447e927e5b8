// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Projects (PSMS), timesheets (PPM) and the timesheet calendar. action=psms: QueryComplaints (the complaints
 * the user raised or handles; view "all", or "follow" for those not closed; by keyword, paged),
 * QueryComplaintsType, QueryProjectOpen (project notices by keyword, paged). action=ppm: GetTimeSheetList (each
 * day of the range with its stored timesheet; a working day without one is "未提交"). action=psmsevent:
 * QueryWeekEvent (the user's events in the range, grouped by day).
 * <p>
 * Data: psms.json {complaintTypes, complaints, projects, timesheets, weekEvents}. A timesheet or event seeded
 * with "day" (days from the server's start) gets its date at start. Each entry's page is drawn from it:
 * web/psms/complaint.html?id=, project.html?id=, calendar.html?id= (an event), web/ppm/timesheet.html?date=
 * (the day's timesheets); the forms for a new complaint (?type=) and a new event are files under web/psms/.
 */
public class PsmsModule implements OaModule {

    static final String PSMS = "psms";
    private static final String DAY = "yyyy-MM-dd";

    private final OaServer server;
    private final OaData data;

    public PsmsModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
        for (Object o : psms().getJSONArray("timesheets")) {
            JSONObject t = (JSONObject) o;
            if (t.get("day") != null) {
                t.put("timeSheetDate", day(t.getIntValue("day")));
            }
        }
        for (Object o : psms().getJSONArray("weekEvents")) {
            JSONObject e = (JSONObject) o;
            if (e.get("day") != null) {
                e.put("startTime", day(e.getIntValue("day")) + " " + e.getString("start"));
                e.put("endTime", day(e.getIntValue("day")) + " " + e.getString("end"));
            }
        }
    }

    @Override
    public void register(Registry r) {
        r.add(PSMS, "QueryComplaints", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                String view = cond.getString("view");
                JSONArray found = new JSONArray();
                for (Object o : psms().getJSONArray("complaints")) {
                    JSONObject c = (JSONObject) o;
                    boolean mine = call.account().equals(c.getString("account")) || call.account().equals(c.getString("handler"));
                    boolean open = !"已关闭".equals(c.getString("status"));
                    if (mine && ("all".equals(view) || "follow".equals(view) && open) && matches(c, cond)) {
                        found.add(row(c, "complaint"));
                    }
                }
                return page(found, cond);
            }
        });
        r.add(PSMS, "QueryComplaintsType", new Handler() {
            public Reply handle(Call call) {
                return Reply.ok(psms().getJSONArray("complaintTypes"));
            }
        });
        r.add(PSMS, "QueryProjectOpen", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                JSONArray found = new JSONArray();
                for (Object o : psms().getJSONArray("projects")) {
                    if (matches((JSONObject) o, cond)) {
                        found.add(row((JSONObject) o, "project"));
                    }
                }
                return page(found, cond);
            }
        });
        r.add("ppm", "GetTimeSheetList", new Handler() {
            public Reply handle(Call call) throws Exception {
                return timesheets(call.account(), call.json());
            }
        });
        r.add("psmsevent", "QueryWeekEvent", new Handler() {
            public Reply handle(Call call) {
                return weekEvents(call.account(), call.json());
            }
        });
        server.servePage("psms/complaint.html", "id", id -> {
            JSONObject c = entry("complaints", "id", id);
            return c == null ? null : OaServer.page(c.getString("title"), "申告人", name(c, "account"),
                    "处理人", name(c, "handler"), "状态", c.get("status"));
        });
        server.servePage("psms/project.html", "id", id -> {
            JSONObject p = entry("projects", "id", id);
            return p == null ? null : OaServer.page(p.getString("title"));
        });
        server.servePage("psms/calendar.html", "id", id -> {
            JSONObject e = entry("weekEvents", "id", id);
            return e == null ? null : OaServer.page(e.getString("title"), "开始", e.get("startTime"),
                    "结束", e.get("endTime"), "人员", name(e, "account"), "编辑", e.get("canEdit"));
        });
        server.servePage("ppm/timesheet.html", "date", date -> {
            List<Object> rows = new ArrayList<Object>();
            for (Object o : psms().getJSONArray("timesheets")) {
                JSONObject t = (JSONObject) o;
                if (date.equals(t.getString("timeSheetDate"))) {
                    rows.add(name(t, "account"));
                    rows.add(t.getString("status"));
                }
            }
            return OaServer.page("工时单 " + date, rows.isEmpty() ? new Object[] {"状态", "未提交"} : rows.toArray());
        });
    }

    /** The entry of the list whose key has the value, or null. */
    private JSONObject entry(String list, String key, String value) {
        for (Object o : psms().getJSONArray(list)) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The name of the user the entry's key holds. */
    private String name(JSONObject entry, String key) {
        return server.getUsers().name(entry.getString(key));
    }

    private JSONObject psms() {
        return data.object(PSMS);
    }

    private static boolean matches(JSONObject entry, JSONObject cond) {
        String keywords = cond.getString("keywords");
        return keywords == null || entry.getString("title").contains(keywords.trim());
    }

    /** A MobileComplaintVO: the title and the page web/psms/&lt;page&gt;.html?id=&lt;id&gt;. */
    private JSONObject row(JSONObject entry, String page) {
        JSONObject row = Wire.plain(entry, "title");
        row.put("url", data.getBaseUrl() + "web/psms/" + page + ".html?id=" + entry.getString("id"));
        return row;
    }

    /** Page currentPage (from 1) of pagePage rows; a page past the last one is sid 2. */
    static Reply page(JSONArray found, JSONObject cond) {
        int size = cond.getIntValue("pagePage") > 0 ? cond.getIntValue("pagePage") : 20;
        int from = (Math.max(cond.getIntValue("currentPage"), 1) - 1) * size;
        if (from > 0 && from >= found.size()) {
            return Reply.noResult("没有更多记录");
        }
        return Reply.ok(new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
    }

    private Reply timesheets(String account, JSONObject cond) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat(DAY);
        Calendar day = Calendar.getInstance();
        day.setTime(f.parse(cond.getString("beginDate")));
        String end = cond.getString("endDate");
        JSONArray list = new JSONArray();
        for (String date = f.format(day.getTime()); date.compareTo(end) <= 0; day.add(Calendar.DATE, 1), date = f.format(day.getTime())) {
            JSONObject sheet = null;
            for (Object o : psms().getJSONArray("timesheets")) {
                JSONObject t = (JSONObject) o;
                if (account.equals(t.getString("account")) && date.equals(t.getString("timeSheetDate"))) {
                    sheet = t;
                }
            }
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            if (sheet != null || weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
                JSONObject ppmData = new JSONObject(true);
                ppmData.put("timeSheetDate", date);
                ppmData.put("status", sheet != null ? sheet.getString("status") : "未提交");
                ppmData.put("url", data.getBaseUrl() + "web/ppm/timesheet.html?date=" + date);
                list.add(ppmData);
            }
        }
        return Reply.ok(list);
    }

    private Reply weekEvents(String account, JSONObject cond) {
        String begin = cond.getString("beginDate");
        String end = cond.getString("endDate");
        Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
        for (Object o : psms().getJSONArray("weekEvents")) {
            JSONObject e = (JSONObject) o;
            String start = e.getString("startTime");
            if (account.equals(e.getString("account")) && start.compareTo(begin) >= 0 && start.compareTo(end) <= 0) {
                String date = start.substring(0, DAY.length());
                if (!days.containsKey(date)) {
                    days.put(date, new JSONArray());
                }
                days.get(date).add(Wire.plain(e, "id", "title", "startTime", "endTime", "canEdit"));
            }
        }
        if (days.isEmpty()) {
            return Reply.noResult("本周暂无工时记录");
        }
        JSONArray list = new JSONArray();
        for (JSONArray events : days.values()) {
            JSONObject detail = new JSONObject(true);
            detail.put("customerTimeEveryDayVO", events);
            list.add(detail);
        }
        return Reply.ok(list);
    }

    /** The date the given number of days from today. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(DAY).format(c.getTime());
    }
}
