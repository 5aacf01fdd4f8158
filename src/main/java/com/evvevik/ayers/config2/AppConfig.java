/*
 * Holds one shared, mutable set of connection and session settings: server, login id, current and
 * new password, token, ticket, session key, charset, and the debug, secure and logged-in flags.
 * getInstance creates the single object on its first call and returns that same object on every
 * later call, so all callers read and write the same fields. String fields start as null and flags
 * start as false, except the charset.
 */
package com.evvevik.ayers.config2;

public final class AppConfig {

    /**
     * Charset name returned by getCharset until setCharset replaces it.
     */
    private String charset = "big5";
    private String loginId = null;
    private String server = null;
    private String password = null;
    private String newPassword = null;
    private String token = null;
    private boolean secure = false;
    private String ticket = null;
    private String sessionKey = null;
    private boolean debug = false;
    private boolean loggedIn = false;
    /**
     * Assigned only by the first getInstance call, and never cleared in this class.
     */
    private static AppConfig instance = null;

    /**
     * Get Config Instance
     *
     * @return an instance of AppConfig
     */
    public static AppConfig getInstance(){
        if(instance == null){
            instance = new AppConfig();
        }
        return instance;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

}
