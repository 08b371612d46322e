/*
 * Downloads a URL into a local file while reporting progress and honouring a user break request,
 * after copying proxy and user-agent settings from native host calls into JVM system properties.
 * saveToFile opens the output file, cleans the agent string and hands both to saveToFileU.
 * saveToFileU reloads the proxy settings, connects, checks the HTTP status and then copies the
 * response byte by byte. Errors come back as integer return codes rather than exceptions, and the
 * output stream is closed in saveToFile's finally block.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

final class StUrlExtender {
	public StUrlExtender() {
	}

	static native void status_show_percent(double pos, double total);

	static native boolean getProxyEnabled();

	static native String getProxyHost();

	static native int getProxyPort();

	static native boolean getProxyAuthEnabled();

	static native String getProxyUser();

	static native String getProxyPasswd();

	static native String getAgent();

	/**
	 * These are process-wide system properties, so they affect every later URL connection in the
	 * JVM; saveToFileU calls this before each download so current host proxy preferences apply,
	 * and the same host and port are used for http, https and ftp.
	 */
	static void loadStataProxySettings() {
		System.setProperty("http.agent", getAgent());

		// Stata's proxy enables all protocols.
		if (StUrlExtender.getProxyEnabled()) {
			System.setProperty("http.proxyHost", StUrlExtender.getProxyHost());
			System.setProperty("http.proxyPort", new Integer(getProxyPort()).toString());

			System.setProperty("https.proxyHost", StUrlExtender.getProxyHost());
			System.setProperty("https.proxyPort", new Integer(getProxyPort()).toString());

			System.setProperty("ftp.proxyHost", StUrlExtender.getProxyHost());
			System.setProperty("ftp.proxyPort", new Integer(getProxyPort()).toString());

			// Proxy preferences from Stata used here.
			if (getProxyAuthEnabled()) {
				// An empty value disables no authentication scheme, which lets Basic credentials
				// be sent when tunnelling HTTPS through the proxy.
				System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");

				Authenticator.setDefault(new ProxyAuth(StUrlExtender.getProxyUser(), StUrlExtender.getProxyPasswd()));

				System.setProperty("http.proxyUser", StUrlExtender.getProxyUser());
				System.setProperty("https.proxyUser", StUrlExtender.getProxyUser());
				System.setProperty("ftp.proxyUser", StUrlExtender.getProxyUser());

				System.setProperty("http.proxyPassword", StUrlExtender.getProxyPasswd());
				System.setProperty("https.proxyPassword", StUrlExtender.getProxyPasswd());
				System.setProperty("ftp.proxyPassword", StUrlExtender.getProxyPasswd());
			} else { // No auth
				// An authenticator with empty credentials replaces any one installed by an earlier
				// call that had authentication enabled.
				Authenticator.setDefault(new ProxyAuth("", ""));

				System.clearProperty("http.proxyUser");
				System.clearProperty("https.proxyUser");
				System.clearProperty("ftp.proxyUser");

				System.clearProperty("http.proxyPassword");
				System.clearProperty("https.proxyPassword");
				System.clearProperty("ftp.proxyPassword");

			}

		} else { // No proxy
			// Clearing host and port stops a proxy enabled by an earlier call from persisting; the
			// user and password properties are left unchanged on this path.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");

			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");

			System.clearProperty("ftp.proxyHost");
			System.clearProperty("ftp.proxyPort");
		}

	}

	/**
	 * The native agent may arrive as a full header line, for example "User-Agent: X\r\n", which
	 * this reduces to "X".
	 */
	static String getAgentString() {
		// If the agent is in the default Stata HTTP header format, remove it
		String uAgent = StUrlExtender.getAgent();
		if (uAgent.startsWith("User-Agent: ")) {
			uAgent = uAgent.replace("User-Agent: ", "");
		}
		// Every CR and LF in the string is stripped, but only when the string ends with one of
		// them.
		if (uAgent.endsWith("\n") || uAgent.endsWith("\r")) {
			uAgent = uAgent.replace("\r", "");
			uAgent = uAgent.replace("\n", "");
		}

		return uAgent;
	}

	/**
	 * Save contents from the given URL to the file.
	 *
	 * @param url_str the URL to load
	 * @param fname   the file to write to
	 * @return return code identifying the action of the method.
	 */
	public static int saveToFile(String url_str, String fname) throws Exception {
		BufferedOutputStream bos = null;
		int rc = 0;

		File f = new File(fname);
		try {
			// Opening the stream creates or truncates the file before any network access, so a
			// failed download can leave an empty or partial file.
			bos = new BufferedOutputStream(new FileOutputStream(f));
		} catch (IOException e) {
			SFIToolkit.error("unable to open " + fname + " for writing\n");
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			return -603;
		}

		String uAgent = StUrlExtender.getAgentString();
		try {

			rc = saveToFileU(url_str, uAgent, bos);

		} catch (Exception e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));

		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			}
		}

		return rc;
	}

	private static int saveToFileU(String url_str, String uAgent, BufferedOutputStream bos) {
		URLConnection conn = null;
		HttpURLConnection hConn = null;
		BufferedInputStream bis = null;
		int length = 0;
		int c;
		int rc = 0;
		// Starting at 200 lets non-HTTP connections such as ftp skip the status check below.
		int respCode = 200;

		try {
			StUrlExtender.loadStataProxySettings();

			URL url = new URL(url_str);

			conn = url.openConnection();
			conn.setRequestProperty("User-Agent", uAgent);
			conn.connect();

			// A missing length gives -1, which disables the percentage updates in the copy loop.
			length = conn.getContentLength();

			Map<String, List<String>> header = conn.getHeaderFields();
			SFIToolkit.errorDebug("header: " + header.toString() + "\n");

			if (conn instanceof HttpURLConnection) {
				hConn = (HttpURLConnection) conn;
				respCode = hConn.getResponseCode();
				if (respCode != 200) {
					SFIToolkit.errorDebug(hConn.getResponseMessage() + "\n");
					// The status is returned as is, for example 404, and nothing is written to the
					// file.
					return respCode;
				}
			}

		} catch (SSLHandshakeException e) {
			// SSLHandshakeException extends SSLException, which extends IOException, so these
			// catches must stay ordered from most to least specific or the later ones become
			// unreachable.
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			SFIToolkit.error(e.getMessage() + "\n");
			return -5100;
		} catch (SSLException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			SFIToolkit.error(e.getMessage() + "\n");
			return -5100;
		} catch (UnknownHostException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			return 2;
		} catch (MalformedURLException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			return 11;
		} catch (ConnectException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			return 4;
		} catch (IOException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			return 7;
		} catch (Exception e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			return -1;
		}

		try {
			int current = 0;

			bis = new BufferedInputStream(conn.getInputStream());

			StUrlExtender.status_show_percent(0, length);

			// Reads one byte per call; the buffered stream keeps this from hitting the network
			// each time.
			while ((c = bis.read()) != -1) {
				bos.write(c);

				current++;

				if (length > 0) {
					int modsize;
					// Progress is reported about once per percent: a length of 250000 gives
					// modsize 2500, so updates at 2500, 5000 and so on; below 100 bytes modsize is
					// 0 and every byte reports, and the last byte always reports through current
					// == length.
					modsize = length / 100;

					if ((modsize == 0) || (current % modsize == 0) || (current == length)) {
						StUrlExtender.status_show_percent(current, length);
					}
				}

				// stop when a break was requested
				if (SFIToolkit.pollstd() > 0) {
					// Bytes already copied stay in the file when the user breaks.
					rc = 1;
					break;
				}

			}
		} catch (FileNotFoundException e) {
			SFIToolkit.error("file " + url_str + " not found\n");
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			rc = -601;
		} catch (IOException e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			rc = 7;
		} catch (Exception e) {
			SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
			rc = -1;
		} finally {

			// Resets the progress display on every exit from the copy loop, including errors and
			// breaks.
			StUrlExtender.status_show_percent(0, 0);
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {

			}

		}

		return rc;
	}

}
