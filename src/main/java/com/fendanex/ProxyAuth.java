package com.fendanex;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Gives the host's proxy user and password to the proxy that asks for them.
 */
public class ProxyAuth extends Authenticator {
	private final String user;
	private final String password;

	public ProxyAuth(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Returning null for server requests means these credentials are offered only to proxies,
		// never to the sites behind them.
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
