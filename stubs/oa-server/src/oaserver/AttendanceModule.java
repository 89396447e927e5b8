// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * action=ehr, attendance: the rules and today's records of a user, punches (station punches inside a
 * location's range, field punches with photo and remark), a person's month of records, the field
 * punches one page at a time, and for a person in charge the statistics of the department by day.
 * <p>
 * Data: attendance.json: "shift" (begin and end time of every day), "kqRules" (station rules of a
 * department code prefix, with their locations and ranges in metres), "wqRules" (field rules: range
 * of the place picker, takePhoto 0 = photo required), "punches" (signType 0 station, 1 field; a
 * photo is stored as an upload and its URL kept in picPath). Users come from users.json by code.
 * <p>
 * A person's day is judged from its punches: no punch at all "[未打卡]", first station punch after the
 * shift begin "[迟到]", a single station punch on a past day "[下班未打卡]", last one before the shift
 * end "[早退]"; a day with a field punch and no station punch is normal. Days without records are
 * judged only when they are today.
 */
public class AttendanceModule implements OaModule {

    public static final String ACTION = "ehr";

    static final String[] RECORD_KEYS = {"id", "empCode", "empName", "signDate", "signLatitude", "signLongitude",
            "signAddress", "detailAddress", "picPath", "remark"};
    static final String[] PUNCH_KEYS = {"ruleId", "signAddress", "detailAddress", "signLatitude", "signLongitude",
            "remark", "os", "mac", "phoneDesc"};
    private static final String NO_PHOTO = "web/attendance/noneAttachment.png";

    private final OaServer server;
    private final OaData data;

    public AttendanceModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(ACTION, "AttendanceInformation", new Handler() {
            public Reply handle(Call call) {
                return Reply.ok(punchClock(call.user()));
            }
        });
        r.add(ACTION, "SubAtten", new Handler() {
            public Reply handle(Call call) {
                return punch(call);
            }
        });
        r.add(ACTION, "GetMyAttendanceCard", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                JSONObject user = byCode(cond.getString("empCode"));
                JSONArray days = new JSONArray();
                for (String date : dates(cond.getString("startStr"), cond.getString("endStr"))) {
                    JSONObject day = user == null ? null : day(user, date);
                    if (day != null) {
                        days.add(day);
                    }
                }
                return Reply.ok(withData(days));
            }
        });
        r.add(ACTION, "GetMyAttendanceCardWQList", new Handler() {
            public Reply handle(Call call) {
                return fieldPage(call.json());
            }
        });
        r.add(ACTION, "GetAttendanceStatistics", new Handler() {
            public Reply handle(Call call) {
                return statistics(call);
            }
        });
        r.add(ACTION, "GetSXBAbenceListInfo", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                JSONArray list = new JSONArray();
                for (JSONObject day : judged(call.user(), cond.getString("calendar"), false)) {
                    JSONObject row = Wire.plain(day, "calendar", "empName", "empCode", "deptName", "tbmStatus");
                    JSONArray station = day.getJSONArray("attSignZDVOList");
                    if (station.size() > 0) {
                        row.put("oneBeginTime", station.getJSONObject(0).getString("signDate"));
                    }
                    if (station.size() > 1) {
                        row.put("twoEndTime", station.getJSONObject(station.size() - 1).getString("signDate"));
                    }
                    list.add(row);
                }
                return Reply.ok(withData(page(list, cond)));
            }
        });
        r.add(ACTION, "GetWQListInfo", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                boolean normal = "normal".equals(cond.getString("type"));
                JSONArray list = new JSONArray();
                for (JSONObject day : judged(call.user(), cond.getString("calendar"), normal)) {
                    JSONObject row = Wire.plain(day, "calendar", "empName", "empCode", "deptName");
                    // the row shows the status as it comes: "[迟到][早退]" goes as the other lists show it, "迟到 | 早退"
                    row.put("status", normal ? "正常" : day.getString("tbmStatus").replaceAll("^\\[|\\]$", "").replace("][", " | "));
                    list.add(row);
                }
                JSONObject lists = new JSONObject(true);
                lists.put(normal ? "attWQNormalVOList" : "attWQAbenceVOList", page(list, cond));
                return Reply.ok(withData(lists));
            }
        });
    }

    // ------------------------------------------------------------------ punching

    /** A PunchClockVO: the user's rules, today's shift and today's records. */
    private JSONObject punchClock(JSONObject user) {
        JSONObject bean = new JSONObject(true);
        JSONObject kq = rule("kqRules", user);
        if (kq != null) {
            JSONObject config = Wire.plain(kq, "id");
            JSONArray locations = new JSONArray();
            locations.addAll(kq.getJSONArray("locations"));
            config.put("attLocVOList", locations);
            bean.put("attConfigKQVO", config);
        }
        JSONObject wq = rule("wqRules", user);
        if (wq != null) {
            bean.put("attConfigWQVO", Wire.plain(wq, "id", "gpsScope", "takePhoto"));
        }
        JSONObject today = day(user, today());
        if (today != null) {
            bean.put("attShiftVO", today.get("attShiftVO"));
            bean.put("attSignZDVOList", today.get("attSignZDVOList"));
            bean.put("attSignWQVOList", today.get("attSignWQVOList"));
        }
        JSONArray list = new JSONArray();
        list.add(bean);
        return withData(list);
    }

    /** SubAtten: a station punch inside a location's range of the user's rule, or a field punch. */
    private Reply punch(Call call) {
        JSONObject cond = call.json();
        JSONObject user = call.user();
        int signType = cond.getIntValue("signType");
        JSONObject rule = rule(signType == 0 ? "kqRules" : "wqRules", user);
        if (rule == null || !rule.getLong("id").equals(cond.getLong("ruleId"))) {
            return Reply.fail(signType == 0 ? "您没有考勤打卡规则" : "您没有外勤打卡规则");
        }
        double lat = Double.parseDouble(cond.getString("signLatitude"));
        double lon = Double.parseDouble(cond.getString("signLongitude"));
        JSONObject punch = Wire.plain(cond, PUNCH_KEYS);
        if (signType == 0) {
            JSONObject at = null;
            for (Object o : rule.getJSONArray("locations")) {
                JSONObject loc = (JSONObject) o;
                if (distance(lat, lon, loc.getDoubleValue("signLatitude"), loc.getDoubleValue("signLongitude"))
                        <= loc.getIntValue("attenceScope")) {
                    at = loc;
                }
            }
            if (at == null) {
                return Reply.fail("不在打卡范围内，打卡无效");
            }
        } else {
            String pic = cond.getString("picPath");
            if ((pic == null || pic.length() == 0) && rule.getIntValue("takePhoto") == 0) {
                return Reply.fail("外勤打卡需要拍照");
            }
            punch.put("picPath", pic == null || pic.length() == 0 ? server.getBaseUrl() + NO_PHOTO : photoUrl(user, pic));
        }
        JSONArray punches = data.object("attendance").getJSONArray("punches");
        long id = 0;
        for (Object o : punches) {
            id = Math.max(id, ((JSONObject) o).getLongValue("id"));
        }
        punch.put("id", id + 1);
        punch.put("empCode", user.getString("code"));
        punch.put("signType", signType);
        punch.put("signDate", CommonModule.now());
        punches.add(punch);
        return Reply.ok("打卡成功", punchClock(user));
    }

    /** Keeps the photo (Base64 JPEG) as an upload; its URL. */
    private String photoUrl(JSONObject user, String base64) {
        Multipart.Part file = new Multipart.Part();
        file.filename = "attendance.jpg";
        file.headers.put("content-type", "image/jpeg");
        file.body = Base64.getMimeDecoder().decode(base64);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("account", user.getString("account"));
        return server.getBaseUrl() + "web/att_" + server.save(file, fields).pk;
    }

    /** GetMyAttendanceCardWQList: the pageSize field punches before (left) or after (right) the one with id. */
    private Reply fieldPage(JSONObject cond) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject p : punches(cond.getString("empCode"), null, 1)) {
            all.add(record(p));
        }
        int at = 0;
        while (at < all.size() && !all.get(at).getLong("id").equals(cond.getLong("id"))) {
            at++;
        }
        int size = cond.getIntValue("pageSize");
        JSONArray out = new JSONArray();
        if (at < all.size()) {
            boolean left = "left".equals(cond.getString("type"));
            out.addAll(left ? all.subList(Math.max(0, at - size), at) : all.subList(at + 1, Math.min(all.size(), at + 1 + size)));
        }
        return Reply.ok(withData(out));
    }

    // ------------------------------------------------------------------ statistics

    /** GetAttendanceStatistics: per day up to today, the department's people judged normal or not. */
    private Reply statistics(Call call) {
        JSONObject cond = call.json();
        JSONArray days = new JSONArray();
        for (String date : dates(cond.getString("startStr"), cond.getString("endStr"))) {
            JSONObject bean = new JSONObject(true);
            bean.put("calendar", date);
            JSONArray normal = people(judged(call.user(), date, true));
            JSONArray absent = people(judged(call.user(), date, false));
            if (normal.size() + absent.size() > 0) {
                bean.put("normalCount", normal.size());
                bean.put("absenceCount", absent.size());
            }
            bean.put("attWQNormalVOList", normal);
            bean.put("attWQAbsenceVOList", absent);
            days.add(bean);
        }
        return Reply.ok(withData(days));
    }

    /** The judged days of the person in charge's department on a date, normal ones or the others. */
    private List<JSONObject> judged(JSONObject inCharge, String date, boolean normal) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : data.list("users")) {
            JSONObject u = (JSONObject) o;
            if (!String.valueOf(inCharge.getString("deptCode")).equals(u.getString("deptCode"))) {
                continue;
            }
            JSONObject day = day(u, date);
            if (day != null && normal == (day.getString("tbmStatus") == null)) {
                out.add(day);
            }
        }
        return out;
    }

    private static JSONArray people(List<JSONObject> days) {
        JSONArray out = new JSONArray();
        for (JSONObject day : days) {
            out.add(Wire.plain(day, "calendar", "empName", "empCode"));
        }
        return out;
    }

    // ------------------------------------------------------------------ a person's day

    /**
     * A MyAttendanceCalendarDataVO day of a user under a station rule (plus empName, deptName), or
     * null when there is nothing to judge.
     */
    private JSONObject day(JSONObject user, String date) {
        JSONObject shift = data.object("attendance").getJSONObject("shift");
        List<JSONObject> station = punches(user.getString("code"), date, 0);
        List<JSONObject> field = punches(user.getString("code"), date, 1);
        String today = today();
        if (rule("kqRules", user) == null || date.compareTo(today) > 0
                || (station.isEmpty() && field.isEmpty() && !date.equals(today))) {
            return null;
        }
        String begin = date + " " + shift.getString("beginTime");
        String end = date + " " + shift.getString("endTime");
        StringBuilder status = new StringBuilder();
        if (station.isEmpty() && field.isEmpty()) {
            status.append("[未打卡]");
        } else if (!station.isEmpty()) {
            String first = station.get(0).getString("signDate");
            String last = station.get(station.size() - 1).getString("signDate");
            if (first.compareTo(begin) > 0) {
                status.append("[迟到]");
            }
            if (station.size() == 1 && date.compareTo(today) < 0) {
                status.append("[下班未打卡]");
            } else if (station.size() > 1 && last.compareTo(end) < 0) {
                status.append("[早退]");
            }
        }
        JSONObject shiftVO = Wire.plain(shift, "shiftType");
        shiftVO.put("beginTime", begin);
        shiftVO.put("endTime", end);
        JSONObject day = new JSONObject(true);
        day.put("calendar", date);
        if (status.length() > 0) {
            day.put("tbmStatus", status.toString());
        }
        day.put("attShiftVO", shiftVO);
        JSONArray zd = new JSONArray();
        for (JSONObject p : station) {
            JSONObject rec = record(p);
            rec.put("beginTime", begin);
            rec.put("endTime", end);
            zd.add(rec);
        }
        JSONArray wq = new JSONArray();
        for (JSONObject p : field) {
            wq.add(record(p));
        }
        day.put("attSignZDVOList", zd);
        day.put("attSignWQVOList", wq);
        day.put("empName", user.getString("name"));
        day.put("empCode", user.getString("code"));
        day.put("deptName", user.getString("dept"));
        return day;
    }

    /** An AttSignRecord of a stored punch. */
    private JSONObject record(JSONObject punch) {
        JSONObject rec = Wire.plain(punch, RECORD_KEYS);
        JSONObject user = byCode(punch.getString("empCode"));
        if (user != null) {
            rec.put("empName", user.getString("name"));
        }
        return rec;
    }

    /** The stored punches of a person of one type, on a date (null: any), oldest first. */
    private List<JSONObject> punches(String empCode, String date, int signType) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : data.object("attendance").getJSONArray("punches")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("empCode").equals(empCode) && p.getIntValue("signType") == signType
                    && (date == null || p.getString("signDate").startsWith(date))) {
                out.add(p);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.getString("signDate").compareTo(b.getString("signDate"));
            }
        });
        return out;
    }

    /** The first rule of the list whose department code the user's department code starts with. */
    private JSONObject rule(String list, JSONObject user) {
        String dept = String.valueOf(user.getString("deptCode"));
        for (Object o : data.object("attendance").getJSONArray(list)) {
            JSONObject rule = (JSONObject) o;
            if (dept.startsWith(rule.getString("deptCode"))) {
                return rule;
            }
        }
        return null;
    }

    private JSONObject byCode(String code) {
        for (Object o : data.list("users")) {
            JSONObject u = (JSONObject) o;
            if (code != null && code.equals(u.getString("code"))) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject withData(Object list) {
        JSONObject vo = new JSONObject(true);
        vo.put("data", list);
        return vo;
    }

    /** Page pageIndex (from 1) of size rows. */
    private static JSONArray page(JSONArray list, JSONObject cond) {
        int size = cond.getIntValue("size");
        int from = Math.min(list.size(), (Math.max(1, cond.getIntValue("pageIndex")) - 1) * size);
        JSONArray out = new JSONArray();
        out.addAll(list.subList(from, Math.min(list.size(), from + size)));
        return out;
    }

    /** The dates (yyyy-MM-dd) from start to end. */
    private static List<String> dates(String start, String end) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        List<String> out = new ArrayList<String>();
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(start));
            while (f.format(c.getTime()).compareTo(end) <= 0) {
                out.add(f.format(c.getTime()));
                c.add(Calendar.DATE, 1);
            }
        } catch (ParseException e) {
            throw new Call.BadParams("not a date: " + start, e);
        }
        return out;
    }

    private static String today() {
        return CommonModule.now().substring(0, 10);
    }

    /** Metres between two points on the earth (great circle). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
