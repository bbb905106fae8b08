/*
 * Checks whether a URL's host is reachable by opening and immediately closing a TCP socket,
 * through one shared instance.
 */
package classes.helpers;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

public class InternetHelper {

	private static InternetHelper instance = new InternetHelper();

	public static InternetHelper getInstance() {
		return instance;
	}

	public boolean testarConexao(String url) {
		try {
			URL u = new URL(url);
			// A port of -1 means the URL names none, so the scheme's default port is used.
			new Socket(u.getHost(), u.getPort() < 0 ? u.getDefaultPort() : u.getPort()).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
