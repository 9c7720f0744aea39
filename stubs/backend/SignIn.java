/*
 * Stand-in for the sign-up and sign-in part of the app maker's servers, and for the SMS gateway that sends the
 * sign-up code: a plain stand-in that keeps its accounts in memory (see BackendServer).
 *   softapidigest 20: makes a 4-digit code for the phone number (pin), keeps it and prints it to its log
 *   softapidigest 21: checks the code; answers the account's pin[..] and password[..], with new[1] when it was
 *   created now, or errorcode[002] when the code is wrong; 24: deletes the account
 *   AIRSIM airsimiccidgetinfo (by SIM ICCID) and esimloginidgetinfo (by login id and password): a session token and
 *   the account, or a non-zero result with displaytxt when a field the app sends is empty;
 *   airtalkmsisdngetinfo: the account of a number.
 */
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

class SignIn {
	final SecureRandom random = new SecureRandom();
	final Map<String, String> codes = new HashMap<>(); // pin -> code sent by "SMS", until used
	final Map<String, String> emails = new HashMap<>(); // pin -> e-mail given with the code request
	final Map<String, String> passwords = new HashMap<>(); // account -> SIP password: the accounts
	final Map<String, String> iccids = new HashMap<>(); // ICCID -> account
	final Map<String, String[]> logins = new HashMap<>(); // eSIM login id -> { password, account }
	final Map<String, String> sessions = new HashMap<>(); // AIRSIM token -> account

	String sendCode(String pin, String email) {
		if (pin.isEmpty())
			return BackendServer.reply("errorcode", "001", "errortext", "no phone number");
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(pin, code);
		if (!email.isEmpty())
			emails.put(pin, email);
		BackendServer.log("SMS to " + pin + ": your sign-up code is " + code);
		return BackendServer.reply("errorcode", "000");
	}

	String verify(String pin, String code) {
		if (code.isEmpty() || !code.equals(codes.get(pin)))
			return BackendServer.reply("errorcode", "002", "errortext", "wrong code");
		codes.remove(pin);
		boolean created = !passwords.containsKey(pin);
		if (created)
			passwords.put(pin, secret(8));
		return BackendServer.reply("errorcode", "000", "pin", pin, "password", passwords.get(pin)) + (created ? "new[1]" : "");
	}

	String delete(String pin) {
		if (passwords.remove(pin) == null)
			return BackendServer.reply("errorcode", "001", "errormsg", "no account " + pin);
		sessions.values().removeIf(pin::equals);
		iccids.values().removeIf(pin::equals);
		logins.values().removeIf(l -> l[1].equals(pin));
		return BackendServer.reply("errorcode", "000");
	}

	/** The account signed up with this e-mail, or null. */
	String accountByEmail(String email) {
		for (Map.Entry<String, String> e : emails.entrySet())
			if (e.getValue().equalsIgnoreCase(email) && passwords.containsKey(e.getKey()))
				return e.getKey();
		return null;
	}

	String iccidLogin(Map<String, String> r) {
		String action = r.get("action"), empty = empty(r, "iccid", "activationcode", "contactnumber", "email", "countrycode",
				"currency", "language", "devtoken");
		if (empty != null)
			return BackendServer.response(action, 1, empty + " is empty", "");
		String account = r.get("countrycode") + r.get("contactnumber"), owner = iccids.get(r.get("iccid"));
		if (owner != null && !owner.equals(account))
			return BackendServer.response(action, 2, "this SIM is registered to another number", "");
		iccids.put(r.get("iccid"), account);
		return session(action, account);
	}

	String esimLogin(Map<String, String> r) {
		String action = r.get("action"), empty = empty(r, "loginid", "password", "language", "devtoken");
		if (empty != null)
			return BackendServer.response(action, 1, empty + " is empty", "");
		String[] login = logins.get(r.get("loginid"));
		if (login == null) {
			String account;
			do {
				account = "88" + String.format("%08d", random.nextInt(100000000));
			} while (passwords.containsKey(account));
			logins.put(r.get("loginid"), login = new String[] { r.get("password"), account });
		} else if (!login[0].equals(r.get("password"))) {
			return BackendServer.response(action, 2, "wrong password", "");
		}
		return session(action, login[1]);
	}

	String msisdnInfo(Map<String, String> r) {
		String action = r.get("action"), empty = empty(r, "msisdn", "language", "devtoken");
		if (empty != null)
			return BackendServer.response(action, 1, empty + " is empty", "");
		if (!passwords.containsKey(r.get("msisdn")))
			return BackendServer.response(action, 3, "no account for " + r.get("msisdn"), "");
		return BackendServer.response(action, 0, null, ",\"account\":" + BackendServer.q(r.get("msisdn")));
	}

	String session(String action, String account) {
		passwords.putIfAbsent(account, secret(8));
		String token = secret(32);
		sessions.put(token, account);
		BackendServer.log("signed in " + account);
		return BackendServer.response(action, 0, null,
				",\"account\":" + BackendServer.q(account) + ",\"auth\":{\"token\":" + BackendServer.q(token) + "}");
	}

	String secret(int length) {
		StringBuilder b = new StringBuilder();
		while (b.length() < length)
			b.append("0123456789abcdefghijkmnpqrstuvwxyz".charAt(random.nextInt(34)));
		return b.toString();
	}

	static String empty(Map<String, String> r, String... keys) {
		for (String k : keys)
			if (r.getOrDefault(k, "").isEmpty())
				return k;
		return null;
	}
}
