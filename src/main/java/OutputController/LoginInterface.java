package OutputController;

import org.json.simple.JSONObject;

public interface LoginInterface {

	void setSignout(boolean b);

	void setSavePassword(boolean b);

	/**
	 * The password is passed as a byte array rather than a String, and getPassword returns that
	 * same form.
	 */
	void setPassword(byte[] encode);

	void setUserName(String userName);

	void setConnectedDomain(String domain);

	void setFirstName(String fname);

	String getFirstName();

	void setUserRole(String string);

	String getUserRole();

	void setToken(String jobject);

	String getToken();

	void setConnectedProtocol(String protocol);

	void setConnectedUserId(String userId);

	String getConnectedUserId();

	String getUserName();

	boolean getSavePassword();

	byte[] getPassword();

	String getDomain();

	String loginResponse(String data);

	void setLoggedUser(String loggedUser);

	JSONObject getLoggedUser();

	void setTimeout();

	void setTaskActivity(String data, int project_id);

}
