/*
 * Declares accessors for the signed-in session (credentials, domain, protocol, user id, role,
 * token and first name), plus handlers for the login response and task activity.
 */
package OutputController;

import org.json.simple.JSONObject;

public interface LoginInterface {

	void setSignout(boolean isSignout);

	void setSavePassword(boolean isPasswordSet);

	/**
	 * The password is passed as a byte array in both directions.
	 */
	void setPassword(byte[] password);

	void setUserName(String userName);

	void setConnectedDomain(String domain);

	void setFirstName(String fname);

	String getFirstName();

	void setUserRole(String userRole);

	String getUserRole();

	void setToken(String token);

	String getToken();

	void setConnectedProtocol(String protocol);

	void setConnectedUserId(String userId);

	String getConnectedUserId();

	String getUserName();

	boolean getSavePassword();

	byte[] getPassword();

	String getDomain();

	String loginResponse(String response);

	void setLoggedUser(String loggedUser);

	JSONObject getLoggedUser();

	void setTimeout();

	void setTaskActivity(String response, int projectId);

}
