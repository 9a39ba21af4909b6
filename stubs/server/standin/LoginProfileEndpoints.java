/*
 * Stand-in server endpoints: log-in (api2/account/verify_credentials) and the user profile
 * (api2/user/profile), in JSON and XML. Part of the stand-in server, not of the app.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginProfileEndpoints implements StandIn.Endpoints {

    /** The reader the start command signs in with. */
    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    @Override
    public void register(StandIn s) {
        if (s.state.find(DEMO_MOBILE) == null) {
            s.state.addUser("reader", DEMO_MOBILE, "reader@example.com", DEMO_PASSWORD);
        }

        // LoginMsg {code: 0 ok, 1 wrong password, 2 no such user; user: UserModel}
        s.json("api2/account/verify_credentials", req -> login(s, req));
        s.xml("api2/account/verify_credentials", req -> {
            Map<String, Object> r = login(s, req);
            if (!Integer.valueOf(0).equals(r.get("code"))) {
                throw new StandIn.Fail("error.user.auth_failed", (Integer) r.get("code") == 1 ? "wrong password" : "no such user");
            }
            @SuppressWarnings("unchecked") Map<String, Object> user = (Map<String, Object>) r.get("user");
            return "<user>" + StandIn.xmlOf(user) + "</user>";
        });

        s.json("api2/user/profile", req -> profile(s, req));
        s.xml("api2/user/profile", req -> StandIn.xmlOf(profile(s, req)));
        s.multiName("api2/user/profile", "user"); // as parse.GetBooksListInfo reads it
    }

    private static Map<String, Object> login(StandIn s, StandIn.Request req) {
        String account = req.param("mobile", req.param("email", req.param("username")));
        State.User u = s.state.find(account);
        Map<String, Object> r = new LinkedHashMap<>();
        if (u == null) {
            r.put("code", 2);
        } else if (!req.need("password").equals(u.plainPassword) && !req.param("password").equals(u.password)) {
            r.put("code", 1);
        } else {
            r.put("code", 0);
            r.put("user", s.state.profile(u, u));
        }
        return r;
    }

    /** The profile of uid (the signed-in user when no uid is given). */
    private static Map<String, Object> profile(StandIn s, StandIn.Request req) {
        State.User viewer = req.optUser();
        String uid = req.param("uid");
        State.User u = uid == null || uid.isEmpty() ? req.user() : s.state.users.get(uid);
        if (u == null) throw new StandIn.Fail("10003", "no such user: " + uid);
        return s.state.profile(u, viewer);
    }
}
