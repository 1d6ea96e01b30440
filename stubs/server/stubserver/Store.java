package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The stand-in server's state, in memory, and the answer to each command computed from it.
 */
public class Store {

	/** A refused request; its message is sent back as the #fail text. */
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	public final List<JSONObject> accounts = new ArrayList<>();
	public final List<JSONObject> siocsTrans = new ArrayList<>();

	String answer(String cmd, JSONObject req) throws Exception {
		switch (cmd) {
			case "/newacc": return newAccount(req);
			case "/siocstran": return siocsTran(req);
			default: throw new Fail("Unknown command " + cmd);
		}
	}

	public JSONObject account(String email) {
		for (JSONObject account : accounts)
			if (account.optString("email").equalsIgnoreCase(email))
				return account;
		return null;
	}

	private String newAccount(JSONObject req) throws Exception {
		if (account(req.getString("email")) != null)
			throw new Fail("The e-mail " + req.getString("email") + " already has an account");
		JSONObject account = new JSONObject(req.toString()).put("id", accounts.size() + 1);
		accounts.add(account);
		return String.valueOf(account.getInt("id"));
	}

	/** Records a SIOCS registration or clocking (devID, IMEI, UserName, TranType); answers their count. */
	private String siocsTran(JSONObject req) {
		siocsTrans.add(req);
		return String.valueOf(siocsTrans.size());
	}
}
