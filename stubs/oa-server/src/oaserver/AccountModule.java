// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The account's own settings: suggestions and the SMS code for a phone (action=common), the extension
 * number and the bound mobile phone (action=ehr, UpdateInfo and BindPhone).
 * <p>
 * Data: users.json (companyPhone, mobilePhone and lastUpdateTime change, so the directory sync sends the
 * user again), suggestions.json (each suggestion kept as {time, account, name, content}). A code sent
 * to a phone (GetNewPhoneCheckCode) is kept under the phone number: {@code OaServer.lastCheckCode(phone)}.
 * Changing the mobile phone takes the code of the old phone (BindPhone) and then that of the new one.
 */
public class AccountModule implements OaModule {

    public static final String EHR = "ehr";

    private final OaData data;
    private final Users users;
    /** Accounts whose current phone was confirmed by BindPhone, so UpdateInfo may change it. */
    private final Set<String> phoneChecked = new HashSet<String>();

    public AccountModule(OaServer server) {
        this.data = server.getData();
        this.users = server.getUsers();
    }

    @Override
    public void register(Registry r) {
        r.add(CommonModule.ACTION, "Suggest", new Handler() {
            public Reply handle(Call call) {
                JSONObject s = call.json();
                String content = s.getString("content");
                if (content == null || content.trim().length() == 0) {
                    return Reply.fail("意见反馈内容不能为空");
                }
                JSONObject kept = new JSONObject(true);
                kept.put("time", CommonModule.now());
                kept.put("account", call.account());
                kept.put("name", s.getString("name"));
                kept.put("content", content);
                data.list("suggestions").add(kept);
                return Reply.ok("提交成功，感谢您的反馈", "提交成功");
            }
        });
        r.add(CommonModule.ACTION, "GetNewPhoneCheckCode", new Handler() {
            public Reply handle(Call call) {
                String phone = call.text().trim();
                users.newCheckCode(phone);
                return Reply.ok("验证码已发送至" + phone, "验证码已发送");
            }
        });
        r.add(EHR, "BindPhone", new Handler() {
            public Reply handle(Call call) {
                String phone = call.user().getString("mobilePhone");
                JSONObject u = call.json();
                if (!phone.equals(u.getString("mobilePhone")) || !users.useCheckCode(phone, u.getString("checkCode"))) {
                    return Reply.fail("验证码错误");
                }
                phoneChecked.add(call.account());
                return Reply.ok("验证成功", "验证成功");
            }
        });
        r.add(EHR, "UpdateInfo", new Handler() {
            public Reply handle(Call call) {
                return updateInfo(call);
            }
        });
    }

    /** New extension and/or mobile phone; a new mobile phone needs the old one checked and its own code. */
    private Reply updateInfo(Call call) {
        JSONObject user = call.user();
        JSONObject u = call.json();
        String mobile = u.getString("mobilePhone");
        if (mobile != null && !mobile.equals(user.getString("mobilePhone"))) {
            if (!phoneChecked.contains(call.account()) || !users.useCheckCode(mobile, u.getString("checkCode"))) {
                return Reply.fail("验证码错误");
            }
            phoneChecked.remove(call.account());
            user.put("mobilePhone", mobile);
        }
        if (u.getString("companyPhone") != null) {
            user.put("companyPhone", u.getString("companyPhone"));
        }
        user.put("lastUpdateTime", CommonModule.now());
        return Reply.ok("修改成功", "修改成功");
    }
}
