// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * action=ehr: leave, signed-card and business-travel applications and their approval, attachments,
 * personal and department assessments, face talks and the user's attendance exceptions.
 * <p>
 * Data: ehr.json ({"leaders": {account: [approver accounts]}, "approveBtns", "applications",
 * "assessments", "deptAssessments", "talkSchemes", "talks", "talkBtns", "periodLevels",
 * "exceptions"}), users.json, todos.json. An application is stored as the tagged bean the app sent
 * plus "account" and "history"; submitting it opens a to-do (type 1, tinyType B6/6201/B5) for each
 * approver chosen, and the approval closes it. HTML details are sent Base64-encoded, as the app reads them.
 */
public class EhrModule implements OaModule {

    public static final String ACTION = "ehr";

    /** Submit method, bean class, to-do tinyType, pk prefix, title. */
    private static final String[][] KINDS = {
            {"SubmitLeaveApply", "ehr.LeaveApplicationVO", "B6", "LA", "请假申请"},
            {"SubmitSignedCardApply", "ehr.SignedCardApplicationVO", "6201", "SC", "签卡申请"},
            {"SubmitBusinessTravelApply", "ehr.BusinessTravelApplicationVO", "B5", "BT", "出差申请"}};
    /** Detail rows of an application: sub-record property, label. */
    private static final String[][] SUB_LABELS = {{"beginDate", "开始日期"}, {"beginTime", "开始时间"},
            {"endDate", "结束日期"}, {"endTime", "结束时间"}, {"leaveReason", "请假原因"}, {"signedDate", "签卡日期"},
            {"signedTime", "签卡时间"}, {"reason", "签卡原因"}, {"remark", "备注"}, {"businessPlace", "出差地点"},
            {"businessReason", "出差原因"}};
    /** FaceTalkVO properties the talker or the talked-to may change. */
    private static final String[] TALK_INPUT = {"talkDate", "talkAddress", "personFeedback", "managerTalkContent",
            "betterbehave", "shortage", "improvement", "advices", "remark", "writeImprove", "focusWorkContent",
            "abilityImproveContent"};

    private final OaServer server;
    private final OaData data;
    private final Users users;

    public EhrModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
        this.users = server.getUsers();
    }

    private JSONObject ehr() {
        return data.object("ehr");
    }

    private JSONArray ehrList(String key) {
        return listOf(ehr(), key);
    }

    @Override
    public void register(Registry r) {
        for (final String[] kind : KINDS) {
            r.add(ACTION, kind[0], new Handler() {
                public Reply handle(Call call) {
                    return submitApply(call, kind);
                }
            });
        }
        r.add(ACTION, "QueryApplyList", new Handler() {
            public Reply handle(Call call) {
                String pk = call.text();
                JSONArray list = new JSONArray();
                for (Object o : ehrList("applications")) {
                    JSONObject app = (JSONObject) o;
                    JSONObject applyUser = app.getJSONObject("applyUser");
                    if (applyUser != null && pk.equals(applyUser.getString("pk"))) {
                        list.add(0, app);
                    }
                }
                return list.isEmpty() ? Reply.noResult("暂无申请记录") : Reply.ok(list);
            }
        });
        r.add(ACTION, "UploadAttachment", new Handler() {
            public Reply handle(Call call) {
                byte[] bytes = Base64.getMimeDecoder().decode(call.plain());
                JSONArray atts = ehrList("attachments");
                JSONObject att = new JSONObject(true);
                att.put("pk", "EA" + (100001 + atts.size()));
                att.put("name", att.getString("pk") + ".jpg");
                att.put("ext", "jpg");
                att.put("type", 1);
                att.put("sizeNote", bytes.length + "B");
                att.put("account", call.account());
                Multipart.Part file = new Multipart.Part();
                file.filename = att.getString("name");
                file.headers.put("content-type", "image/jpeg");
                file.body = bytes;
                Map<String, String> fields = new HashMap<String, String>();
                fields.put("account", call.account());
                fields.put("systemTag", ACTION);
                att.put("url", server.getBaseUrl() + "web/att_" + server.save(file, fields).pk);
                atts.add(att);
                return Reply.ok("上传成功", Wire.plain(att, "pk", "name", "ext", "type", "sizeNote", "url"));
            }
        });
        r.add(ACTION, "QueryApprovalDetail", new Handler() {
            public Reply handle(Call call) {
                return approvalDetail(call.json());
            }
        });
        r.add(ACTION, "QueryApprovalSuggestion", new Handler() {
            public Reply handle(Call call) {
                JSONObject app = find(ehrList("applications"), "applicationPK", call.text());
                StringBuilder html = new StringBuilder();
                for (Object h : app == null ? new JSONArray() : app.getJSONArray("history")) {
                    JSONObject e = (JSONObject) h;
                    row(html, e.getString("time"), e.getString("name") + " " + e.getString("result") + "：" + e.getString("opinion"));
                }
                return html(html.length() == 0 ? "<p>暂无审批记录</p>" : html.toString());
            }
        });
        r.add(ACTION, "SubmitApproval", new Handler() {
            public Reply handle(Call call) {
                return approve(call);
            }
        });
        r.add(ACTION, "QueryAssessmentScheme", new Handler() {
            public Reply handle(Call call) {
                JSONObject cond = call.json();
                JSONArray list = new JSONArray();
                for (JSONObject as : tasks("assessments", cond)) {
                    if (!as.getBooleanValue("submitted")) {
                        list.add(Wire.plain(as, "pk", "name"));
                    }
                }
                return list.isEmpty() ? Reply.noResult("考核方案已全部提交") : Reply.ok(list);
            }
        });
        r.add(ACTION, "QueryPeExamineeList", new Handler() {
            public Reply handle(Call call) {
                return examineeLevels(find(ehrList("assessments"), "pk", call.json().getString("pk")));
            }
        });
        r.add(ACTION, "ChangePersonAssessment", new Handler() {
            public Reply handle(Call call) {
                JSONObject change = call.json();
                JSONObject user = examinee(change.getString("pk"));
                if (user == null) {
                    return Reply.fail("被考核人不存在");
                }
                user.put("userLevel", change.getString("lv"));
                JSONObject entry = new JSONObject(true);
                entry.put("time", CommonModule.now());
                entry.put("name", users.name(call.account()));
                entry.put("lv", change.getString("lv"));
                entry.put("reason", change.getString("reason"));
                listOf(user, "changes").add(entry);
                return Reply.ok("调整成功", "调整成功");
            }
        });
        r.add(ACTION, "QueryDeptList", new Handler() {
            public Reply handle(Call call) {
                JSONArray list = new JSONArray();
                for (JSONObject dept : tasks("deptAssessments", call.json())) {
                    if (!dept.getBooleanValue("confirmed")) {
                        list.add(Wire.plain(dept, "pk", "deptName"));
                    }
                }
                return list.isEmpty() ? Reply.noResult("部门已全部确认") : Reply.ok(list);
            }
        });
        r.add(ACTION, "SubmitApprovalNotFlow", new Handler() {
            public Reply handle(Call call) {
                return submitNotFlow(call);
            }
        });
        r.add(ACTION, "QueryFackTalkSchemeList", new Handler() {
            public Reply handle(Call call) {
                JSONArray list = new JSONArray();
                for (Object o : ehrList("talkSchemes")) {
                    JSONObject scheme = (JSONObject) o;
                    if (!talks(scheme.getString("pk"), call.account()).isEmpty()) {
                        list.add(Wire.plain(scheme, "pk", "pointTime", "examSchema", "status"));
                    }
                }
                return list.isEmpty() ? Reply.noResult("暂无面谈") : Reply.ok(list);
            }
        });
        r.add(ACTION, "QueryFackTalkSchemeUserList", new Handler() {
            public Reply handle(Call call) {
                JSONArray list = new JSONArray();
                for (JSONObject talk : talks(call.json().getString("pkBill"), call.account())) {
                    JSONObject vo = new JSONObject(true);
                    vo.put("pk", talk.getString("pk"));
                    vo.put("personUser", users.name(talk.getString("examinee")));
                    vo.put("talkMaster", users.name(talk.getString("master")));
                    vo.put("status", talkStatusName(talk.getIntValue("status")));
                    list.add(vo);
                }
                return list.isEmpty() ? Reply.noResult("暂无面谈人员") : Reply.ok(list);
            }
        });
        r.add(ACTION, "QueryFaceTalkDetail", new Handler() {
            public Reply handle(Call call) {
                JSONObject talk = find(ehrList("talks"), "pk", call.json().getString("pkBill"));
                return talk == null ? Reply.fail("面谈记录不存在") : Reply.ok(talkVO(talk, call.account()));
            }
        });
        r.add(ACTION, "SubmitFaceTalk", new Handler() {
            public Reply handle(Call call) {
                return submitTalk(call);
            }
        });
        r.add(ACTION, "QueryPeriodExamLv", new Handler() {
            public Reply handle(Call call) {
                StringBuilder html = new StringBuilder();
                JSONArray levels = ehr().getJSONObject("periodLevels").getJSONArray(call.text());
                for (Object o : levels == null ? new JSONArray() : levels) {
                    row(html, ((JSONObject) o).getString("period"), ((JSONObject) o).getString("level"));
                }
                return html(html.length() == 0 ? "<p>暂无历史考核结果</p>" : html.toString());
            }
        });
        r.add(ACTION, "QueryException", new Handler() {
            public Reply handle(Call call) {
                String pk = call.text();
                JSONArray list = new JSONArray();
                for (Object o : ehrList("exceptions")) {
                    JSONObject e = (JSONObject) o;
                    if (pk.equals(e.getString("ehrUser"))) {
                        list.add(Wire.plain(e, "beginDate", "endDate", "exceptionDesc"));
                    }
                }
                return list.isEmpty() ? Reply.noResult("暂无异常") : Reply.ok(list);
            }
        });
    }

    // ------------------------------------------------------------------ applications

    /** Without flowTo: the applicant's approvers to choose from; with it: stored, sent to their to-do lists. */
    private Reply submitApply(Call call, String[] kind) {
        JSONObject app = call.json();
        JSONArray flowTo = app.getJSONArray("flowTo");
        if (flowTo == null || flowTo.isEmpty()) {
            return chooseApprover(call.account());
        }
        JSONArray apps = ehrList("applications");
        JSONObject saved = find(apps, "applicationPK", app.getString("applicationPK"));
        if (saved == null) {
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            app.put("applicationPK", String.format("%s%s%03d", kind[3], day, apps.size() + 1));
            app.put("history", new JSONArray());
            apps.add(app);
        } else {
            app.put("history", saved.get("history"));
            apps.set(apps.indexOf(saved), app);
        }
        app.put("account", call.account());
        app.put("applyDate", CommonModule.now());
        setStatus(app, 3, "审批中");
        for (Object u : flowTo) {
            openTodo(app, kind, ((JSONObject) u).getString("account"));
        }
        return Reply.ok("提交成功", app);
    }

    /** The account's approvers (ehr.json "leaders") as tagged ehr.EhrUser beans. */
    private Reply chooseApprover(String account) {
        JSONArray list = new JSONArray();
        JSONArray leaders = ehr().getJSONObject("leaders").getJSONArray(account);
        for (Object a : leaders == null ? new JSONArray() : leaders) {
            JSONObject user = users.find((String) a);
            JSONObject ehrUser = Wire.bean("ehr.EhrUser", user, CommonModule.IDENTITY_KEYS);
            if (user.getJSONObject("ehrUser") != null) {
                ehrUser.put("pk", user.getJSONObject("ehrUser").getString("pk"));
            }
            list.add(ehrUser);
        }
        return list.isEmpty() ? Reply.fail("没有可选的审批人") : Reply.ok("请选择审批人", list);
    }

    private void openTodo(JSONObject app, String[] kind, String approver) {
        String applicant = users.name(app.getString("account"));
        JSONObject todo = new JSONObject(true);
        todo.put("account", approver);
        todo.put("status", "open");
        todo.put("type", 1);
        todo.put("tinyType", kind[2]);
        todo.put("refId", app.getString("applicationPK"));
        todo.put("businessType", "E-HR");
        todo.put("businessTypepy", "E-HR");
        todo.put("businessTypezm", "EHR");
        todo.put("leftUpLabel", "标题");
        todo.put("leftUpContent", applicant + "的" + kind[4]);
        todo.put("leftDownLabel", "申请人");
        todo.put("leftDownContent", applicant);
        todo.put("rightUpLabel", "类型");
        todo.put("rightUpContent", typeName(app, kind[4]));
        todo.put("rightDownLabel", "提交时间");
        todo.put("rightDownContent", app.getString("applyDate").substring(0, 16));
        todo.put("extraInfo1", ehr().getJSONArray("approveBtns"));
        data.list("todos").add(todo);
    }

    private static String typeName(JSONObject app, String fallback) {
        JSONObject type = app.getJSONObject("type");
        if (type == null) {
            return fallback;
        }
        return type.getString(type.containsKey("leaveName") ? "leaveName" : "businessTypeName");
    }

    /** Agrees or rejects (the button's operatortype 1 or other), or with operatortype 0 passes it on. */
    private Reply approve(Call call) {
        JSONObject vo = call.json();
        JSONObject app = find(ehrList("applications"), "applicationPK", vo.getString("applyPk"));
        if (app == null) {
            return Reply.fail("单据不存在");
        }
        JSONObject sugg = vo.getJSONObject("suggestion");
        int result = sugg.getIntValue("approvalResult");
        JSONArray flowTo = vo.getJSONArray("flowTo");
        if (result == 0 && (flowTo == null || flowTo.isEmpty())) {
            return chooseApprover(call.account());
        }
        closeTodos(call.account(), app.getString("applicationPK"));
        String button = String.valueOf(result);
        for (Object b : ehr().getJSONArray("approveBtns")) {
            if (((JSONObject) b).getIntValue("operatortype") == result) {
                button = ((JSONObject) b).getString("btnname");
            }
        }
        JSONObject entry = new JSONObject(true);
        entry.put("time", CommonModule.now());
        entry.put("name", users.name(call.account()));
        entry.put("result", button);
        entry.put("opinion", sugg.getString("approvalSuggestion"));
        listOf(app, "history").add(entry);
        if (result == 0) {
            for (String[] kind : KINDS) {
                if (kind[1].equals(app.getString("class"))) {
                    for (Object u : flowTo) {
                        openTodo(app, kind, ((JSONObject) u).getString("account"));
                    }
                }
            }
        } else if (result == 1) {
            setStatus(app, 1, "审批通过");
        } else {
            setStatus(app, 8, "已驳回");
        }
        return Reply.ok("审批成功", null);
    }

    private static void setStatus(JSONObject app, int status, String name) {
        app.put("approvalStatus", status);
        app.put("approvalStatusName", name);
    }

    private void closeTodos(String account, String refId) {
        for (Object o : data.list("todos")) {
            JSONObject todo = (JSONObject) o;
            if (refId.equals(todo.getString("refId")) && account.equalsIgnoreCase(todo.getString("account"))) {
                todo.put("status", "done");
            }
        }
    }

    // ------------------------------------------------------------------ details (HTML)

    private Reply approvalDetail(JSONObject cond) {
        String type = String.valueOf(cond.getString("pkBillType"));
        StringBuilder html = new StringBuilder();
        if ("psn".equals(type)) {
            JSONObject user = examinee(cond.getString("pkBill"));
            if (user == null) {
                return Reply.fail("被考核人不存在");
            }
            row(html, "姓名", user.getString("userName"));
            row(html, "部门", user.getString("userDept"));
            row(html, "考核等级", user.getString("userLevel"));
            for (Object c : listOf(user, "changes")) {
                JSONObject e = (JSONObject) c;
                row(html, e.getString("time"), e.getString("name") + "调整为" + e.getString("lv") + "：" + e.getString("reason"));
            }
        } else if (type.startsWith("dpt")) {
            for (JSONObject dept : tasks("deptAssessments", cond.getString("pkBill"), null)) {
                if (dept.getString("pk").equals(cond.getString("pk")) || cond.getString("pk") == null) {
                    row(html, "部门", dept.getString("deptName"));
                    row(html, "考核等级", dept.getString("level"));
                    row(html, "说明", dept.getString("remark"));
                }
            }
        } else {
            JSONObject app = find(ehrList("applications"), "applicationPK", cond.getString("pkBill"));
            if (app == null) {
                return Reply.fail("单据不存在");
            }
            row(html, "申请人", users.name(app.getString("account")));
            row(html, "申请日期", app.getString("applyDate"));
            row(html, "类型", typeName(app, "签卡"));
            List<JSONObject> subs = new ArrayList<JSONObject>();
            for (String key : new String[]{"subList", "busiSub"}) {
                Object sub = app.get(key);
                if (sub instanceof JSONArray) {
                    subs.addAll(((JSONArray) sub).toJavaList(JSONObject.class));
                } else if (sub != null) {
                    subs.add((JSONObject) sub);
                }
            }
            for (JSONObject sub : subs) {
                for (String[] label : SUB_LABELS) {
                    if (sub.get(label[0]) != null) {
                        Object v = sub.get(label[0]);
                        row(html, label[1], v instanceof JSONObject ? ((JSONObject) v).getString("reasonName") : v.toString());
                    }
                }
            }
            row(html, "附件", String.valueOf(app.get("attachments") == null ? 0 : app.getJSONArray("attachments").size()));
            row(html, "状态", app.getString("approvalStatusName"));
        }
        return html(html.toString());
    }

    private static void row(StringBuilder html, String label, String value) {
        html.append("<tr><th>").append(esc(label)).append("</th><td>").append(esc(value)).append("</td></tr>");
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply html(String body) {
        String page = "<html><head><meta charset=\"utf-8\"/></head><body><table>" + body + "</table></body></html>";
        return Reply.ok(Base64.getEncoder().encodeToString(page.getBytes(Wire.UTF8)));
    }

    // ------------------------------------------------------------------ assessments

    /** Records of an ehr.json list whose refId is cond.pk and whose account is cond.account. */
    private List<JSONObject> tasks(String key, JSONObject cond) {
        return tasks(key, cond.getString("pk"), cond.getString("account"));
    }

    private List<JSONObject> tasks(String key, String refId, String account) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : ehrList(key)) {
            JSONObject t = (JSONObject) o;
            if (t.getString("refId").equals(refId) && (account == null || account.equalsIgnoreCase(t.getString("account")))) {
                out.add(t);
            }
        }
        return out;
    }

    /** Row 0 is everyone; then one row per level of the scheme with the examinees rated so. */
    private Reply examineeLevels(JSONObject as) {
        if (as == null) {
            return Reply.fail("考核方案不存在");
        }
        JSONArray all = as.getJSONArray("examinees");
        JSONArray rows = new JSONArray();
        rows.add(level("全部", 100, all));
        for (Object o : as.getJSONArray("levels")) {
            JSONObject lv = (JSONObject) o;
            JSONArray users = new JSONArray();
            for (Object u : all) {
                if (lv.getString("level").equals(((JSONObject) u).getString("userLevel"))) {
                    users.add(u);
                }
            }
            rows.add(level(lv.getString("level"), lv.getIntValue("percent"), users));
        }
        return Reply.ok(rows);
    }

    private static JSONObject level(String name, int percent, JSONArray users) {
        JSONObject row = new JSONObject(true);
        row.put("level", name);
        row.put("percent", percent);
        row.put("realCount", users.size());
        JSONArray examinee = new JSONArray();
        for (Object u : users) {
            examinee.add(Wire.plain((JSONObject) u, "userPK", "userName", "userDept", "userLevel"));
        }
        row.put("examinee", examinee);
        return row;
    }

    private JSONObject examinee(String userPK) {
        for (Object o : ehrList("assessments")) {
            JSONObject user = find(((JSONObject) o).getJSONArray("examinees"), "userPK", userPK);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /**
     * psn: the schemes holding the examinees in extras are submitted. dpt*: extras is the dept pk
     * ("null" for the to-do's depts), or pk,level,Base64(reason) when the level is changed; the dept is confirmed.
     * The to-do closes when nothing of its task is left.
     */
    private Reply submitNotFlow(Call call) {
        JSONObject vo = call.json();
        String refId = vo.getString("pk");
        List<String> extras = Arrays.asList(String.valueOf(vo.getString("extras")).split(","));
        boolean left = false;
        if ("psn".equals(vo.getString("type"))) {
            for (JSONObject as : tasks("assessments", refId, call.account())) {
                for (Object u : as.getJSONArray("examinees")) {
                    if (extras.contains(((JSONObject) u).getString("userPK"))) {
                        as.put("submitted", true);
                    }
                }
                left |= !as.getBooleanValue("submitted");
            }
        } else {
            for (JSONObject dept : tasks("deptAssessments", refId, call.account())) {
                if (dept.getString("pk").equals(extras.get(0)) || "null".equals(extras.get(0))) {
                    if (extras.size() > 2) {
                        dept.put("level", extras.get(1));
                        dept.put("remark", new String(Base64.getMimeDecoder().decode(extras.get(2)), Wire.UTF8));
                    }
                    dept.put("confirmed", true);
                }
                left |= !dept.getBooleanValue("confirmed");
            }
        }
        if (!left) {
            closeTodos(call.account(), refId);
        }
        return Reply.ok("提交成功", null);
    }

    // ------------------------------------------------------------------ face talks

    /** The scheme's talks that the account holds (as talker) or is held in. */
    private List<JSONObject> talks(String scheme, String account) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : ehrList("talks")) {
            JSONObject talk = (JSONObject) o;
            if (talk.getString("scheme").equals(scheme) && (account.equalsIgnoreCase(talk.getString("master"))
                    || account.equalsIgnoreCase(talk.getString("examinee")))) {
                out.add(talk);
            }
        }
        return out;
    }

    private static String talkStatusName(int status) {
        switch (status) {
            case -1:
                return "待面谈";
            case 2:
                return "已保存";
            case 4:
                return "待确认";
            default:
                return "已完成";
        }
    }

    /** A plain ehr.FaceTalkVO; isLead 0 for the talker, 2 for the one talked to; buttons while it is their turn. */
    private JSONObject talkVO(JSONObject talk, String account) {
        JSONObject vo = (JSONObject) talk.clone();
        boolean master = account.equalsIgnoreCase(talk.getString("master"));
        int status = talk.getIntValue("status");
        vo.put("personUser", users.name(talk.getString("examinee")));
        vo.put("talkMaster", users.name(talk.getString("master")));
        vo.put("pkExaminee", talk.getString("examinee"));
        vo.put("isLead", master ? 0 : 2);
        boolean turn = master ? status == -1 || status == 2 : status == 4;
        vo.put("btns", turn ? ehr().getJSONArray("talkBtns") : new JSONArray());
        return vo;
    }

    /** Keeps what was written; the button's operatortype 1 hands it on (talker → talked-to → done), others save. */
    private Reply submitTalk(Call call) {
        JSONObject vo = call.json();
        JSONObject talk = find(ehrList("talks"), "pk", vo.getString("pk"));
        if (talk == null) {
            return Reply.fail("面谈记录不存在");
        }
        for (String key : TALK_INPUT) {
            talk.put(key, vo.get(key));
        }
        boolean master = call.account().equalsIgnoreCase(talk.getString("master"));
        int op = vo.getJSONArray("btns").getJSONObject(0).getIntValue("operatortype");
        if (op == 1) {
            talk.put("status", master ? 4 : 6);
        } else if (master) {
            talk.put("status", 2);
        }
        return Reply.ok("操作成功", null);
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list == null ? new JSONArray() : list) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONArray listOf(JSONObject o, String key) {
        JSONArray list = o.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            o.put(key, list);
        }
        return list;
    }
}
