/*
 * Serializable holder exposing a user's nick, id, password and session key as public fields.
 */
package com.lormebex.sdk.bean;

import java.io.Serializable;

public class UserCredentials implements Serializable {
	private static final long serialVersionUID = -7499889037809665785L;

	public String nick;
	public String userId;
	public String passwd;
	public String sessionKey;

	@Override
	public String toString() {
		return new StringBuilder("nick:").append(nick).append(",userId:")
				.append(userId).append(",passwd:").append(passwd)
				.append(",sessionKey:").append(sessionKey).toString();
	}
}
