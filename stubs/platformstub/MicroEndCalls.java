// Part of the platform server stand-in: the calls of the web-game kit (microend) that the account
// part does not answer: account registration (through the account part) and real-name binding.
package platformstub;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

class MicroEndCalls {
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private final PlatformServer server;

    MicroEndCalls(PlatformServer server) {
        this.server = server;
        server.on("register_account", this::registerAccount);
        server.on("bind_real_name", this::bindRealName);
    }

    /** A new email account: a fresh user upgraded with the email, as anony_login then anony_upgrade. */
    private JSONObject registerAccount(JSONObject p) throws Exception {
        JSONObject user = server.handler("anony_login").handle(new JSONObject().put("device_id", "account:" + p.optString("login_email")));
        return server.handler("anony_upgrade").handle(new JSONObject(p.toString()).put("uid", user.getString("uid")));
    }

    /** The real name of a known user: the 18-character id number gives the birth date, hence the age. */
    private JSONObject bindRealName(JSONObject p) throws Exception {
        server.handler("get_bind_info").handle(p); // throws for an unknown user
        String id = p.optString("id_number");
        LocalDate birth;
        try {
            if (!id.matches("\\d{17}[\\dX]") || p.optString("real_name").isEmpty()) {
                throw new IllegalArgumentException();
            }
            birth = LocalDate.parse(id.substring(6, 14), BIRTH);
        } catch (RuntimeException e) {
            return new JSONObject().put("error_code", 1110).put("error_msg", "invalid real name or id number");
        }
        return new JSONObject().put("error_code", 0).put("error_msg", "")
                .put("age", Period.between(birth, LocalDate.now()).getYears());
    }
}
