// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONObject;

/**
 * action=bpm: the detail of a process task that its approver opens from the to-do list (QueryTaskDetail).
 * <p>
 * Data: bpm_tasks.json, one record per task with the MobileProcessTask properties; "html" is the form's
 * URL (a page under web/bpm/, opened in the web view) or Base64 HTML.
 */
public class BpmModule implements OaModule {

    public static final String ACTION = "bpm";

    static final String[] TASK_KEYS = {"id", "subject", "html", "actInstId", "formId", "applyerEmail", "hasChart",
            "allowDirectExecute", "formType", "attachList", "buttions"};

    private final OaData data;

    public BpmModule(OaServer server) {
        this.data = server.getData();
    }

    @Override
    public void register(Registry r) {
        r.add(ACTION, "QueryTaskDetail", new Handler() {
            public Reply handle(Call call) {
                JSONObject task = task(call.text());
                if (task == null) {
                    return Reply.noResult("没有此流程任务");
                }
                return Reply.ok(Wire.plain(task, TASK_KEYS));
            }
        });
    }

    /** The task record with the given id, or null. */
    JSONObject task(String id) {
        for (Object o : data.list("bpm_tasks")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("id").equals(id)) {
                return t;
            }
        }
        return null;
    }
}
