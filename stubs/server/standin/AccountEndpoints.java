/*
 * Stand-in server endpoints of the account screens: registration, SMS and e-mail codes, password
 * reset, sign-in by code or by a Weibo/QQ/WeChat account (api2/sso), binding other accounts, and
 * profile edits. Log-in by password and the profile itself are in LoginProfileEndpoints.
 * Part of the stand-in server (stubs/server), not of the app.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AccountEndpoints implements StandIn.Endpoints {

    /** Addresses whose last code was checked right (by api2/sms/check), until they use it. */
    private final Set<String> verified = new LinkedHashSet<>();

    @Override
    public void register(StandIn s) {
        State st = s.state;

        // IsNewUserBean {isnew: 0 registered / 1 new; user}
        s.json("api2/account/isnew", req -> {
            State.User u = st.find(req.need("m"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("isnew", u == null ? 1 : 0);
            r.put("user", u == null ? null : st.profile(u, null));
            return r;
        });

        // action 1: register, 2: verify an account / reset, 3: log in by code, 4: bind to a sign-in
        s.json("api2/sms/send", req -> {
            String mobile = req.need("mobile");
            String action = req.param("action", "1");
            boolean known = st.find(mobile) != null;
            if ("1".equals(action) && known) throw new StandIn.Fail("该手机号已注册");
            if (("2".equals(action) || "3".equals(action)) && !known) throw new StandIn.Fail("该手机号尚未注册");
            st.sendCode(mobile, action);
            return new LinkedHashMap<>();
        });

        // SMSCheckBean {check: 1 right / 0 wrong, code, msg}
        s.json("api2/sms/check", req -> {
            String mobile = req.need("mobile");
            boolean ok = st.checkCode(mobile, req.param("code"));
            if (ok) verified.add(mobile);
            return check(ok, ok ? "验证成功" : "验证码错误");
        });

        // binds the signed-in-by-SSO account (uid, t_id, type) to a mobile number proved by code
        s.json("api2/sms/bind", req -> {
            String mobile = req.need("mobile");
            if (!st.checkCode(mobile, req.param("code"))) return check(false, "验证码错误");
            State.User sso = st.users.get(req.param("uid", ""));
            State.User u = st.find(mobile);
            if (u == null) {
                if (sso == null) throw new StandIn.Fail("10003", "no such user");
                u = sso;
                u.mobile = mobile;
            } else if (sso != null && sso != u) {
                u.bind.putAll(sso.bind);
                st.users.remove(sso.uid);
            }
            u.bind.put(platform(req.param("type")), req.param("t_id", ""));
            Map<String, Object> r = check(true, "绑定成功");
            r.put("userinfo", st.profile(u, u));
            return r;
        });

        // LoginMsg {code: 0 ok, 1 wrong code, 2 no such user; user}
        s.json("api2/account/loginwithcode", req -> {
            String mobile = req.need("mobile");
            State.User u = st.find(mobile);
            Map<String, Object> r = new LinkedHashMap<>();
            if (u == null) {
                r.put("code", 2);
            } else if (!st.checkCode(mobile, req.param("code")) && !verified.contains(mobile)) {
                r.put("code", 1);
            } else {
                verified.remove(mobile);
                r.put("code", 0);
                r.put("user", st.profile(u, u));
            }
            return r;
        });

        s.json("api2/account/randusername", req -> {
            String name;
            do {
                name = "书友" + st.nextId();
            } while (st.find(name) != null);
            Map<String, Object> r = check(true, "");
            r.put("username", name);
            return r;
        });

        // SMSCheckBean {code: 1 taken / 0 free}
        s.json("api2/account/isnewusername", req -> {
            boolean taken = st.find(req.need("username")) != null;
            return check(taken, taken ? "用户名已经被使用" : "");
        });

        // RegisterResult {user}; m is the mobile number (or e-mail address) proved before;
        // register2 (the older screens) also takes the place and an uploaded avatar
        s.json("api2/account/register3", req -> register(s, req));
        s.json("api2/account/register2", req -> register(s, req));

        // CodeMsgBean {code: 1 ok, msg}: a new password after the number was proved by code
        s.json("api2/account/resetpasswd", req -> {
            String mobile = req.need("mobile");
            State.User u = st.find(mobile);
            if (u == null) return codeMsg(0, "该手机号尚未注册");
            if (!verified.remove(mobile)) return codeMsg(0, "请先验证手机号");
            st.setPassword(u, req.need("password"));
            return codeMsg(1, "密码已重置");
        });

        // mails a reset link (its code) to a registered address
        s.json("api2/account/findbyemail", req -> {
            String email = req.need("email");
            if (st.find(email) == null || !email.contains("@")) return codeMsg(0, "该邮箱尚未注册");
            st.sendCode(email, "reset");
            return codeMsg(1, "邮件已发送到您的邮箱");
        });

        // the older XML form of the same request (LoginRetrieveDialogActivity)
        s.xml("api2/account/forget", req -> {
            String email = req.need("email");
            if (st.find(email) == null || !email.contains("@")) throw new StandIn.Fail("error.account.not_exist", "该邮箱尚未注册");
            st.sendCode(email, "reset");
            return "<msg>邮件已发送到您的邮箱</msg>";
        });

        // the page the reset mail links to: email, code (from the mail) and the new password
        s.raw("api2/account/resetbyemail", req -> {
            String email = req.need("email");
            State.User u = st.find(email);
            boolean ok = u != null && st.checkCode(email, req.param("code")) && req.param("password", "").length() >= 6;
            if (ok) st.setPassword(u, req.param("password"));
            req.send(ok ? 200 : 400, "text/html; charset=utf-8",
                    ("<html><body>" + (ok ? "密码已重置" : "链接无效") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });

        // mails a confirmation to an address the signed-in (or registering) user wants
        s.json("api2/account/emails", req -> {
            String email = req.need("email");
            State.User owner = st.find(email);
            if (owner != null && owner != req.optUser()) return codeMsg(0, "该邮箱已被使用");
            st.sendCode(email, "verify");
            return codeMsg(1, "邮件已发送到您的邮箱");
        });

        // sets the signed-in user's e-mail once a confirmation mail went to it
        s.json("api2/email/set", req -> {
            State.User u = req.user();
            String email = req.need("email");
            State.User owner = st.find(email);
            if (owner != null && owner != u) return codeMsg(0, "该邮箱已被使用");
            if (st.lastCode(email) == null) return codeMsg(0, "请先验证邮箱");
            u.email = email;
            u.validateemail = "1";
            return codeMsg(1, "设置邮箱成功");
        });

        s.json("api2/user/setmobile", req -> {
            State.User u = req.user();
            String mobile = req.need("mobile");
            if (!st.checkCode(mobile, req.param("code")) && !verified.contains(mobile)) return codeMsg(0, "验证码错误");
            State.User owner = st.find(mobile);
            if (owner != null && owner != u) return codeMsg(0, "该手机号已被使用");
            verified.remove(mobile);
            u.mobile = mobile;
            return codeMsg(1, "设置手机成功");
        });

        // the older screens set the e-mail address in one step
        s.json("api2/user/setemail", req -> {
            State.User u = req.user();
            String email = req.need("email");
            State.User owner = st.find(email);
            if (owner != null && owner != u) return codeMsg(0, "该邮箱已被使用");
            u.email = email;
            u.validateemail = "1";
            return codeMsg(1, "设置邮箱成功");
        });

        // VerifyBean {verify: "1" right / "0" wrong}: the signed-in user's password
        s.json("api2/user/verify", req -> {
            State.User u = req.user();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("verify", req.param("password", "").equals(u.plainPassword) ? "1" : "0");
            return r;
        });

        s.json("api2/user/setpassword", req -> {
            State.User u = req.user();
            String password = req.need("password");
            if (password.length() < 6) return codeMsg(0, "密码不能少于6位");
            st.setPassword(u, password);
            return codeMsg(1, "密码修改成功");
        });

        // The web sign-in that OAuthLoginActivity shows (fromid=douban ...): a form for the account
        // on that site; sending it signs in (a new user on first use) and redirects to the page
        // whose address carries uid and password, which the app watches for.
        s.raw("api2/login/index", req -> {
            String platform = req.param("fromid", "douban");
            String account = req.param("account");
            if (account == null || account.isEmpty()) {
                page(req, 200, "<form action=\"\" method=\"get\"><input type=\"hidden\" name=\"fromid\" value=\""
                        + StandIn.esc(platform) + "\"/>" + StandIn.esc(platform) + " 账号 <input name=\"account\"/>"
                        + "<input type=\"submit\" value=\"登录\"/></form>");
                return;
            }
            State.User u = null;
            for (State.User x : st.users.values()) {
                if (account.equals(x.bind.get(platform))) u = x;
            }
            boolean fresh = u == null;
            if (fresh) {
                u = st.addUser(platform + "_" + account, null, null, Long.toHexString(Double.doubleToLongBits(Math.random())));
                u.bind.put(platform, account);
            }
            signedIn(s, req, u, fresh);
        });

        // The binding page that BindThirtyPartyWithOAuthActivity shows to the signed-in user.
        s.raw("api2/setting/index", req -> {
            State.User u = req.user();
            String platform = req.param("fromid", "douban");
            String account = req.param("account");
            if (account == null || account.isEmpty()) {
                page(req, 200, "<form action=\"\" method=\"get\"><input type=\"hidden\" name=\"fromid\" value=\""
                        + StandIn.esc(platform) + "\"/>" + StandIn.esc(platform) + " 账号 <input name=\"account\"/>"
                        + "<input type=\"submit\" value=\"绑定\"/></form>");
                return;
            }
            for (State.User x : st.users.values()) {
                if (account.equals(x.bind.get(platform))) x.bind.remove(platform);
            }
            u.bind.put(platform, account);
            signedIn(s, req, u, false);
        });
        s.raw("mobile/user/loginsucceed", req -> page(req, 200, "登录成功"));

        // SSOLoginBean: the app's user for a Weibo (target absent), QQ or WeChat account
        s.json("api2/sso", req -> {
            String platform = platform(req.param("target"));
            String tid = req.need("t_id");
            req.need("access_token");
            State.User u = null;
            for (State.User x : st.users.values()) {
                if (tid.equals(x.bind.get(platform))) u = x;
            }
            boolean old = u != null;
            if (u == null) {
                u = st.addUser(platform + "_" + tid, null, null, Long.toHexString(Double.doubleToLongBits(Math.random())));
                u.bind.put(platform, tid);
                }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("uid", u.uid);
            r.put("username", u.username);
            r.put("password", u.password);
            r.put("fromid", platform);
            r.put("headurl", u.headurl);
            r.put("newuser", old ? 0 : 1);
            r.put("validateemail", u.validateemail);
            r.put("old_user", old && u.mobile != null ? 1 : 0);
            r.put("bind_mobile", u.mobile != null ? 1 : 0);
            return r;
        });

        s.json("api2/user/bind", req -> {
            State.User u = st.users.get(req.need("uid"));
            if (u == null || u != req.optUser()) return check(false, "绑定失败");
            String platform = platform(req.param("type"));
            String tid = req.need("t_id");
            for (State.User x : st.users.values()) {
                if (tid.equals(x.bind.get(platform))) x.bind.remove(platform);
            }
            u.bind.put(platform, tid);
            return check(true, "绑定成功");
        });

        s.json("api2/user/cancelbind", req -> {
            State.User u = st.users.get(req.need("uid"));
            String platform = platform(req.param("type"));
            if (u == null || u != req.optUser() || !req.param("t_id", "").equals(u.bind.get(platform))) {
                return check(false, "解绑失败");
            }
            u.bind.remove(platform);
            return check(true, "解绑成功");
        });

        // UploadModel {fileid, url}: an avatar picture, kept with the server's uploads
        s.json("api2/account/upload", req -> {
            byte[] img = req.file("avatar");
            if (img == null && !req.files.isEmpty()) img = req.files.values().iterator().next();
            if (img == null) throw new StandIn.Fail("10002", "missing parameter avatar");
            String url = s.store(img, "jpg");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("fileid", url.substring(url.lastIndexOf('/') + 1, url.length() - 4));
            r.put("url", url);
            return r;
        });

        // the oldest registration dialog (XML): e-mail, password, names, place and avatar at once
        s.xml("api2/account/register", req -> {
            String email = req.need("email");
            String username = req.need("username");
            if (st.find(email) != null) throw new StandIn.Fail("error.account.email_exists", "该邮箱已注册");
            if (st.find(username) != null) throw new StandIn.Fail("error.account.username_exists", "用户名已经被使用");
            State.User u = st.addUser(username, null, email, req.need("password"));
            editProfile(s, u, req);
            return userXml(u);
        });
        s.xml("api2/bookroom/updateuser", req -> {
            State.User u = req.user();
            if (req.param("email") != null) u.email = req.param("email");
            if (req.param("password") != null) st.setPassword(u, req.param("password"));
            editProfile(s, u, req);
            return userXml(u);
        });
        s.xml("api2/account/upload", req -> {
            byte[] img = req.file("avatar");
            if (img == null) throw new StandIn.Fail("10002", "missing parameter avatar");
            String url = s.store(img, "jpg");
            return "<status>0</status><data><id>" + url.substring(url.lastIndexOf('/') + 1, url.length() - 4)
                    + "</id><url>" + StandIn.esc(url) + "</url></data>";
        });

        // UpdateUserInfo {user}: profile fields of the signed-in user
        s.json("api2/bookroom/updateuserbase", req -> {
            State.User u = req.user();
            String username = req.param("username");
            if (username != null && !username.isEmpty() && !username.equals(u.username)) {
                if (st.find(username) != null) throw new StandIn.Fail("用户名已经被使用");
                u.username = username;
            }
            if (req.param("storename") != null) u.storename = req.param("storename");
            if (req.param("introduction") != null) u.introduction = req.param("introduction");
            if (req.param("province") != null) u.province = req.param("province");
            if (req.param("city") != null) u.city = req.param("city");
            if (req.param("county") != null) u.county = req.param("county");
            String avatar = req.param("avatar_id");
            if (avatar != null && !avatar.isEmpty()) u.headurl = s.url() + "assets/uploads/" + avatar + ".jpg";
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("user", st.profile(u, u));
            return r;
        });

        // SuccessResult {success: "1"}: the web log-in that the scanned QR code stands for
        s.json("api2/account/loginwithqrcode", req -> {
            req.user();
            req.need("k");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("success", "1");
            return r;
        });
    }

    private Map<String, Object> register(StandIn s, StandIn.Request req) {
        State st = s.state;
        String m = req.need("m");
        String nickname = req.need("nickname");
        String password = req.need("password");
        boolean email = m.contains("@");
        if (st.find(m) != null) throw new StandIn.Fail("该账号已注册");
        // a mobile number must be proved by SMS code first; an address gets its confirmation mail after
        if (!email && !verified.contains(m)) throw new StandIn.Fail("请先验证手机号");
        if (st.find(nickname) != null) throw new StandIn.Fail("用户名已经被使用");
        verified.remove(m);
        State.User u = st.addUser(nickname, email ? null : m, email ? m : null, password);
        if (email) st.sendCode(m, "verify");
        u.province = req.param("province", "");
        u.city = req.param("city", "");
        u.county = req.param("county", "");
        String avatar = req.param("avatar_id");
        if (avatar != null && !avatar.isEmpty()) u.headurl = s.url() + "assets/uploads/" + avatar + ".jpg";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("user", st.profile(u, u));
        return r;
    }

    private static void page(StandIn.Request req, int status, String body) throws java.io.IOException {
        req.send(status, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void signedIn(StandIn s, StandIn.Request req, State.User u, boolean fresh) throws java.io.IOException {
        String to = s.url() + "index.php/mobile/user/loginsucceed?uid=" + u.uid + "&password=" + u.password
                + "&newuser=" + (fresh ? 1 : 0) + "&username=" + java.net.URLEncoder.encode(u.username, "UTF-8")
                + "&headurl=" + java.net.URLEncoder.encode(u.headurl, "UTF-8");
        req.exchange.getResponseHeaders().set("Location", to);
        page(req, 302, "<a href=\"" + StandIn.esc(to) + "\">登录成功</a>");
    }

    private static void editProfile(StandIn s, State.User u, StandIn.Request req) {
        if (req.param("storename") != null) u.storename = req.param("storename");
        if (req.param("province") != null) u.province = req.param("province");
        if (req.param("city") != null) u.city = req.param("city");
        if (req.param("county") != null) u.county = req.param("county");
        String avatar = req.param("avatar_id");
        if (avatar != null && !avatar.isEmpty()) u.headurl = s.url() + "assets/uploads/" + avatar + ".jpg";
    }

    private static String userXml(State.User u) {
        return "<user><uid>" + u.uid + "</uid><username>" + StandIn.esc(u.username) + "</username><password>"
                + u.password + "</password></user>";
    }

    /** The platform name the server keeps: Weibo when the app sends none. */
    private static String platform(String target) {
        return target == null || target.isEmpty() ? "sina" : target;
    }


    private static Map<String, Object> check(boolean ok, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("check", ok ? 1 : 0);
        r.put("code", ok ? 1 : 0);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> codeMsg(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }
}
