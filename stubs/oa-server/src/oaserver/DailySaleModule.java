// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * action=dailysale: the sales daily reports. HasAuthority: "0" without the report module, "2" for the
 * sales staff, else "1" (the work calendar of DailyPlmModule). A day's report (GetSaleReportByDay) is
 * saved by SaveSaleReport to the day the user opened last (the Report carries no date); new activities
 * get ids. GetSaleReportSummary: each weekday (and day with a report) with status 1 when written, else
 * 0. CRM pickers: QueryCrmCustomers / QueryCrmOppo by keyword, QueryCrmContacts of the customer (or of
 * the opportunity's customers), 30 a page. GetFeeSummary: the fees of the activities of a department's
 * sales staff (type 1, code = dept code) or of one person (type 2, code = account) in a date range;
 * GetFeeDetail: that person's reports in the range as a page where a leader comments (SaveComment);
 * GetLeaderComment: the comments on the user's own reports as a page. Pages are Base64 UTF-8 HTML.
 * The shipping-notice receipt page (web/sales/receipt/receipt.do) sends a receipt picture up through the
 * app's bridge (uploadImage, systemTag "receipt") and lists the uploaded ones.
 * <p>
 * Data: dailysale.json {staff: [accounts], activityTypes: [{name, children}], customers: [{rowId,
 * customerName}], opportunities: [{rowId, oppName, saleStageName, accounts: [customer rowIds]}], contacts:
 * [{conName, conDept, customer}], reports: [{id, account, date, notes, tomorrowPlan, activitys}],
 * comments: [{reportId, account, level, comment, time}]}; users.json (names, departments, modules).
 */
public class DailySaleModule implements OaModule {

    static final String ACTION = "dailysale";
    private static final int PAGE = 30;
    private static final String RECEIPT = "receipt";

    private final OaServer server;
    private final OaData data;
    private final Users users;
    /** account -> the day whose report the user opened last. */
    private final Map<String, String> opened = new HashMap<String, String>();

    public DailySaleModule(OaServer server) {
        this.server = server;
        this.data = server.getData();
        this.users = server.getUsers();
    }

    @Override
    public void register(Registry r) {
        server.servePage("sales/receipt/receipt.do", null, none -> receiptPage());
        r.add(ACTION, "HasAuthority", new Handler() {
            public Reply handle(Call call) {
                JSONObject user = users.find(call.text());
                if (user == null || !user.getJSONArray("modules").contains("report")) {
                    return Reply.ok("0");
                }
                return Reply.ok(sale().getJSONArray("staff").contains(user.getString("account")) ? "2" : "1");
            }
        });
        r.add(ACTION, "GetSaleReportSummary", new Handler() {
            public Reply handle(Call call) {
                final JSONObject qc = call.json();
                return DailyPlmModule.summary(qc, date -> report(qc.getString("account"), date) == null ? null : 1);
            }
        });
        r.add(ACTION, "GetSaleReportByDay", new Handler() {
            public Reply handle(Call call) {
                String date = call.text();
                opened.put(call.account(), date);
                JSONObject stored = report(call.account(), date);
                JSONObject report = Wire.bean("daily.sale.Report", stored, "notes", "tomorrowPlan", "activitys");
                if (stored == null) {
                    report.put("activitys", new JSONArray());
                }
                return Reply.ok(report);
            }
        });
        r.add(ACTION, "SaveSaleReport", new Handler() {
            public Reply handle(Call call) {
                return saveReport(call.account(), call.json());
            }
        });
        r.add(ACTION, "LoadActivityType", new Handler() {
            public Reply handle(Call call) {
                return Reply.ok(sale().getJSONArray("activityTypes"));
            }
        });
        r.add(ACTION, "QueryCrmCustomers", new Handler() {
            public Reply handle(Call call) {
                JSONObject qp = call.json();
                JSONArray found = new JSONArray();
                for (Object o : sale().getJSONArray("customers")) {
                    if (((JSONObject) o).getString("customerName").contains(keywords(qp))) {
                        found.add(o);
                    }
                }
                return page(found, qp);
            }
        });
        r.add(ACTION, "QueryCrmOppo", new Handler() {
            public Reply handle(Call call) {
                JSONObject qp = call.json();
                JSONArray found = new JSONArray();
                for (Object o : sale().getJSONArray("opportunities")) {
                    JSONObject opp = (JSONObject) o;
                    if (opp.getString("oppName").contains(keywords(qp))) {
                        JSONObject vo = Wire.plain(opp, "rowId", "oppName", "saleStageName");
                        JSONArray accounts = new JSONArray();
                        for (Object id : opp.getJSONArray("accounts")) {
                            accounts.add(customer((String) id));
                        }
                        vo.put("accRowId", accounts.getJSONObject(0).getString("rowId"));
                        vo.put("accName", accounts.getJSONObject(0).getString("customerName"));
                        vo.put("crmAccountVOs", accounts);
                        found.add(vo);
                    }
                }
                return page(found, qp);
            }
        });
        r.add(ACTION, "QueryCrmContacts", new Handler() {
            public Reply handle(Call call) {
                JSONObject qp = call.json();
                JSONArray customers = new JSONArray();
                if (qp.getString("custId") != null) {
                    customers.add(qp.getString("custId"));
                } else if (qp.getString("busiId") != null) {
                    customers = opportunity(qp.getString("busiId")).getJSONArray("accounts");
                }
                JSONArray found = new JSONArray();
                for (Object o : sale().getJSONArray("contacts")) {
                    JSONObject c = (JSONObject) o;
                    if (customers.contains(c.getString("customer"))) {
                        found.add(Wire.plain(c, "conName", "conDept"));
                    }
                }
                return page(found, qp);
            }
        });
        r.add(ACTION, "GetLeaderComment", new Handler() {
            public Reply handle(Call call) {
                return Reply.ok(html(leaderComments(call.text())));
            }
        });
        r.add(ACTION, "GetFeeSummary", new Handler() {
            public Reply handle(Call call) {
                return feeSummary(call.json());
            }
        });
        r.add(ACTION, "GetFeeDetail", new Handler() {
            public Reply handle(Call call) {
                JSONObject qc = call.json();
                return Reply.ok(html(feeDetail(qc.getString("account"), qc.getString("begintime"), qc.getString("endtime"))));
            }
        });
        r.add(ACTION, "SaveComment", new Handler() {
            public Reply handle(Call call) {
                JSONObject sent = call.json();
                if (reportById(sent.getIntValue("reportId")) == null) {
                    return Reply.fail("日报不存在");
                }
                JSONObject c = Wire.plain(sent, "reportId", "level", "comment");
                c.put("account", call.account());
                c.put("time", CommonModule.now());
                sale().getJSONArray("comments").add(c);
                return Reply.ok("提交成功", null);
            }
        });
    }

    private JSONObject sale() {
        return data.object("dailysale");
    }

    private JSONObject report(String account, String date) {
        for (Object o : sale().getJSONArray("reports")) {
            JSONObject rp = (JSONObject) o;
            if (account.equals(rp.getString("account")) && date.equals(rp.getString("date"))) {
                return rp;
            }
        }
        return null;
    }

    private JSONObject reportById(int id) {
        for (Object o : sale().getJSONArray("reports")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject customer(String rowId) {
        for (Object o : sale().getJSONArray("customers")) {
            if (rowId.equals(((JSONObject) o).getString("rowId"))) {
                return (JSONObject) o;
            }
        }
        throw new IllegalStateException("no customer " + rowId);
    }

    private JSONObject opportunity(String rowId) {
        for (Object o : sale().getJSONArray("opportunities")) {
            if (rowId.equals(((JSONObject) o).getString("rowId"))) {
                return (JSONObject) o;
            }
        }
        throw new Call.BadParams("no opportunity " + rowId, null);
    }

    private static String keywords(JSONObject qp) {
        return qp.getString("keywords") == null ? "" : qp.getString("keywords").trim();
    }

    /** Page currentPage (1-based) of 30; past the last one: sid 2. */
    private static Reply page(JSONArray found, JSONObject qp) {
        int from = (Math.max(1, qp.getIntValue("currentPage")) - 1) * PAGE;
        if (from >= found.size()) {
            return Reply.noResult("没有更多数据");
        }
        return Reply.ok(new JSONArray(found.subList(from, Math.min(found.size(), from + PAGE))));
    }

    private Reply saveReport(String account, JSONObject sent) {
        String date = opened.get(account);
        if (date == null) {
            return Reply.fail("请先打开要填写的日报");
        }
        JSONObject report = report(account, date);
        if (report == null) {
            report = new JSONObject(true);
            report.put("id", nextId(false));
            report.put("account", account);
            report.put("date", date);
            sale().getJSONArray("reports").add(report);
        }
        report.put("notes", sent.getString("notes"));
        report.put("tomorrowPlan", sent.getString("tomorrowPlan"));
        int next = nextId(true);
        for (Object o : sent.getJSONArray("activitys")) {
            next = Math.max(next, ((JSONObject) o).getIntValue("id") + 1);
        }
        JSONArray activities = new JSONArray();
        for (Object o : sent.getJSONArray("activitys")) {
            JSONObject a = (JSONObject) o;
            a.remove("class");
            if (a.get("id") == null) {
                a.put("id", next++);
            }
            activities.add(a);
        }
        report.put("activitys", activities);
        return Reply.ok("提交成功", null);
    }

    /** One more than the largest id of the reports (activities false) or of their activities. */
    private int nextId(boolean activities) {
        int max = 0;
        for (Object o : sale().getJSONArray("reports")) {
            JSONArray items = ((JSONObject) o).getJSONArray("activitys");
            if (!activities) {
                max = Math.max(max, ((JSONObject) o).getIntValue("id"));
            } else if (items != null) {
                for (Object x : items) {
                    max = Math.max(max, ((JSONObject) x).getIntValue("id"));
                }
            }
        }
        return max + 1;
    }

    private Reply feeSummary(JSONObject qc) {
        JSONArray list = new JSONArray();
        for (Object o : data.list("users")) {
            JSONObject u = (JSONObject) o;
            boolean match = qc.getIntValue("type") == 1
                    ? String.valueOf(u.getString("deptCode")).startsWith(qc.getString("code"))
                    && sale().getJSONArray("staff").contains(u.getString("account"))
                    : u.getString("account").equals(qc.getString("code"));
            if (match) {
                double fee = 0;
                for (JSONObject rp : reports(u.getString("account"), qc.getString("begintime"), qc.getString("endtime"))) {
                    for (Object a : rp.getJSONArray("activitys")) {
                        if ("Y".equals(((JSONObject) a).getString("hasFee"))) {
                            fee += ((JSONObject) a).getDoubleValue("feeAmount");
                        }
                    }
                }
                JSONObject row = Wire.plain(u, "account", "name");
                row.put("feeAmount", fee);
                list.add(row);
            }
        }
        return list.isEmpty() ? Reply.noResult("没有找到相关人员") : Reply.ok(list);
    }

    /** The account's reports dated from begin to end (yyyy-MM-dd), by date. */
    private List<JSONObject> reports(String account, String begin, String end) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : sale().getJSONArray("reports")) {
            JSONObject rp = (JSONObject) o;
            String date = rp.getString("date");
            if (account.equals(rp.getString("account")) && date.compareTo(begin) >= 0 && date.compareTo(end) <= 0) {
                list.add(rp);
            }
        }
        list.sort((a, b) -> a.getString("date").compareTo(b.getString("date")));
        return list;
    }

    private String feeDetail(String account, String begin, String end) {
        StringBuilder body = new StringBuilder();
        JSONObject user = users.find(account);
        body.append("<h3>").append(esc(user == null ? account : user.getString("name"))).append(' ').append(begin)
                .append(" ~ ").append(end).append("</h3>");
        int last = 0;
        for (JSONObject rp : reports(account, begin, end)) {
            last = rp.getIntValue("id");
            body.append("<div class='report'><h4>").append(rp.getString("date")).append("</h4>");
            for (Object o : rp.getJSONArray("activitys")) {
                JSONObject a = (JSONObject) o;
                body.append("<p>").append(esc(a.getString("typeId"))).append('/').append(esc(a.getString("subTypeId")))
                        .append(' ').append(esc(a.getString("custName"))).append('：').append(esc(a.getString("workContent")));
                if ("Y".equals(a.getString("hasFee"))) {
                    body.append(" 费用 ").append(a.getDoubleValue("feeAmount")).append(' ').append(esc(a.getString("feeDesc")));
                }
                body.append("</p>");
            }
            body.append("<p>明日计划：").append(esc(rp.getString("tomorrowPlan"))).append("</p><ul id='c")
                    .append(last).append("'>");
            for (Object o : sale().getJSONArray("comments")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("reportId") == last) {
                    body.append("<li>").append(comment(c)).append("</li>");
                }
            }
            body.append("</ul><button onclick=\"wst.submitDailyReportComment('").append(last)
                    .append("')\">批注</button></div>");
        }
        body.append("<script>var current='").append(last).append("';")
                .append("function getDailyReportInfo(){wst.submitDailyReportComment(current);}")
                .append("function appendComment(name,level,content){var li=document.createElement('li');")
                .append("li.textContent=name+'（'+level+'）：'+content;document.getElementById('c'+current).appendChild(li);}")
                .append("</script>");
        return body.toString();
    }

    private String leaderComments(String account) {
        StringBuilder body = new StringBuilder("<h3>领导批注</h3>");
        for (Object o : sale().getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            JSONObject rp = reportById(c.getIntValue("reportId"));
            if (rp != null && rp.getString("account").equals(account)) {
                body.append("<div onclick=\"wst.showDailyReport('").append(rp.getString("date")).append("')\">")
                        .append(rp.getString("date")).append(' ').append(comment(c)).append("</div>");
            }
        }
        return body.toString();
    }

    private String comment(JSONObject c) {
        JSONObject leader = users.find(c.getString("account"));
        return esc(leader == null ? c.getString("account") : leader.getString("name")) + "（" + esc(c.getString("level"))
                + "）：" + esc(c.getString("comment"));
    }

    private static String html(String body) {
        String page = "<html><head><meta charset='utf-8'></head><body>" + body + "</body></html>";
        return Base64.getEncoder().encodeToString(page.getBytes(Wire.UTF8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /** The receipt page: a button that sends a picture up through the bridge, then each uploaded receipt. */
    private String receiptPage() {
        List<Object> rows = new ArrayList<Object>();
        rows.add("上传回单");
        rows.add("<button onclick=\"wst.wbInvoke('uploadImage', JSON.stringify({parmIn: {max: 1, systemTag: '" + RECEIPT
                + "', attachments: []}, parmOut: {field: 'receipt'}}))\">选择图片</button>"
                + "<script>var KmoaApi = {callback: function () { location.reload(); }};</script>");
        for (OaServer.Upload up : server.uploads(RECEIPT)) {
            rows.add(users.name(up.account) + " " + up.name);
            rows.add("<img src=\"" + server.getBaseUrl() + "web/att_" + up.pk + "\" width=\"200\">");
        }
        return OaServer.page("发货通知回单", rows.toArray());
    }
}
