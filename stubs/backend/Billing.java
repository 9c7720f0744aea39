/*
 * Stand-in for the billing part of the app maker's servers: a plain stand-in that takes no payments, so every
 * account is unpaid (balance 0, talk time 0). softapidigest 1 (balance), 2 (talk time), 3 (balance after a call),
 * 7 (account by e-mail) and 4 (call-back rate, at RATE) answer errorcode[000] with those values; 5 (call-back) is
 * refused with errorcode[003] and 22 (calling-card recharge) with errorcode[004]; an unknown account gets
 * errorcode[001]. AIRSIM airtalkvalidpackage answers that the signed-in account has no valid package.
 */
package backend;

import java.util.Map;

class Billing {
	static final String RATE = System.getProperty("backend.RATE", "0.10");
	static final String BALANCE = "0.00";
	final SignIn signIn;

	Billing(SignIn signIn) {
		this.signIn = signIn;
	}

	String answer(String req, Map<String, String> q) {
		String pin = q.getOrDefault("pin", ""), minutes = String.valueOf((int) (Double.parseDouble(BALANCE) / Double.parseDouble(RATE)));
		if (req.equals("4"))
			return BackendServer.reply("errorcode", "000", "resultrate", RATE, "balance", BALANCE, "maxtalklen", minutes);
		if (req.equals("7")) {
			String account = signIn.accountByEmail(q.getOrDefault("email", ""));
			pin = account == null ? "" : account;
		}
		if (!signIn.passwords.containsKey(pin))
			return BackendServer.reply("errorcode", "001", "errortext", "no account " + pin);
		switch (req) {
		case "1":
			return BackendServer.reply("errorcode", "000", "balance", BALANCE, "postpaid", "0");
		case "2":
			return BackendServer.reply("errorcode", "000", "balance", BALANCE, "maxtalklen", minutes);
		case "3":
			return BackendServer.reply("errorcode", "000", "balance", BALANCE, "charge", "0.00");
		case "7":
			return BackendServer.reply("errorcode", "000", "pin", pin, "balance", BALANCE);
		case "5":
			return BackendServer.reply("errorcode", "003", "errortext", "call-back refused: balance " + BALANCE);
		default: // 22
			return BackendServer.reply("errorcode", "004", "errortext", "calling card not accepted: no payments here",
					"balance", BALANCE);
		}
	}

	String validPackage(Map<String, String> r) {
		String action = r.get("action"), account = signIn.sessions.get(r.getOrDefault("token", ""));
		if (account == null || !account.equals(r.get("account")))
			return BackendServer.response(action, 1, "not signed in", "");
		return BackendServer.response(action, 2, "no valid package for " + account, "");
	}
}
