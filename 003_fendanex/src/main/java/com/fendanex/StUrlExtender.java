/*
 * Downloads a URL into a local file and returns an integer status code. saveToFile opens the
 * output file and strips header syntax from the user-agent string. It then passes the stream to
 * saveToFileU, which applies the proxy settings that setHttpProxy stored in static fields and
 * connects. saveToFileU checks the HTTP status, then copies the body while reporting progress
 * through a native callback and polling for a user break. Because the proxy fields are shared
 * static state, setHttpProxy must run before saveToFile for its values to apply, and they stay in
 * effect for every later download.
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

/**
 * Contains all the code needed to Save a Web File locally. Uses HttpURLConnection.
 */
final class StUrlExtender {
        public StUrlExtender() {
        }

        /**
         * Native progress hook: it is called with (0, length) before copying, with (current,
         * length) during the copy, and with (0, 0) once the copy ends for any reason.
         */
        static native void status_show_percent(double prog, double num_bytes);

        /**
         * Opens the target file for writing and downloads the URL into it.
         */
        public static int saveToFile(String url_str, String fname, String uAgent) throws Exception {
                BufferedOutputStream bos = null;
                int rc = 0;
                File f = new File(fname);

                try {
                        // The file is opened, and truncated by FileOutputStream, before any
                        // network work, so an unwritable target fails at once with -603 and no
                        // connection is made.
                        bos = new BufferedOutputStream(new FileOutputStream(f));
                } catch (IOException e1) {
                        SFIToolkit.error("unable to open " + fname + " for writing\n");
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e1));
                        return (-603);
                }

                // Accepts a raw header line: "User-Agent: Foo/1.0\r\n" becomes "Foo/1.0" after
                // this step and the next.
                if (uAgent.startsWith("User-Agent: ")) {
                        uAgent = uAgent.replace("User-Agent: ", "");
                }
                // Carriage returns and newlines are removed anywhere in the string, but only when
                // the string ends with one of them.
                if (uAgent.endsWith("\n") || uAgent.endsWith("\r")) {
                        uAgent = uAgent.replace("\r", "");
                        uAgent = uAgent.replace("\n", "");
                }

                // The output stream is owned and closed here on every path, because saveToFileU
                // closes only its input stream.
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

        /**
         * Stores the proxy settings used by later downloads.
         */
        public static void setHttpProxy(boolean useProxy, String host, int port, boolean useProxyAuth, String user, String passwd) {
                // Only stores the values; saveToFileU turns them into system properties on its
                // next call.
                m_httpProxyEnabled = useProxy;
                m_httpProxyHost = host;
                m_httpProxyPort = port;
                m_httpProxyAuthEnabled = useProxyAuth;
                m_httpProxyUser = user;
                m_httpProxyPw = passwd;
        }

        /**
         * Saves file from URL locally, reporting progress and honouring a user break.
         */
        private static int saveToFileU(String url_str, String uAgent, BufferedOutputStream bos) {
                URL url = null;
                URLConnection conn = null;
                HttpURLConnection hConn = null;
                BufferedInputStream bis = null;
                String response_msg = null;
                int length = 0;
                int rc = 0;
                int respCode = 200; // added to check on HTTP code 

                try {
                        // Proxy settings go into JVM-wide system properties, so they affect every
                        // URL connection in the process; one host and port serve http, https and
                        // ftp alike.
                        if (m_httpProxyEnabled) {
                                System.setProperty("http.agent", uAgent);
                                System.setProperty("http.proxyHost", m_httpProxyHost);
                                System.setProperty("http.proxyPort", (new Integer(m_httpProxyPort)).toString());
                                System.setProperty("https.proxyHost", m_httpProxyHost);
                                System.setProperty("https.proxyPort", (new Integer(m_httpProxyPort)).toString());
                                System.setProperty("ftp.proxyHost", m_httpProxyHost);
                                System.setProperty("ftp.proxyPort", (new Integer(m_httpProxyPort)).toString());
                                url = new URL(url_str); // no URLEncode() for proxy...
                        } else {
                                // Clearing the properties undoes a proxy left behind by an earlier
                                // call that had the proxy enabled.
                                System.clearProperty("http.agent");
                                System.clearProperty("http.proxyHost");
                                System.clearProperty("http.proxyPort");
                                System.clearProperty("https.proxyHost");
                                System.clearProperty("https.proxyPort");
                                System.clearProperty("ftp.proxyHost");
                                System.clearProperty("ftp.proxyPort");
                                url = new URL(url_str); // no URLEncode()
                        }

                        conn = url.openConnection();

                        // Installs a ProxyAuth built from the stored credentials as the
                        // process-wide default Authenticator, and copies the credentials into the
                        // proxy user and password properties; this happens after openConnection
                        // but before connect.
                        if (m_httpProxyAuthEnabled) {
                                Authenticator.setDefault(new ProxyAuth(m_httpProxyUser, m_httpProxyPw));
                                System.setProperty("http.proxyUser", m_httpProxyUser);
                                System.setProperty("https.proxyUser", m_httpProxyUser);
                                System.setProperty("ftp.proxyUser", m_httpProxyUser);
                                System.setProperty("http.proxyPassword", m_httpProxyPw);
                                System.setProperty("https.proxyPassword", m_httpProxyPw);
                                System.setProperty("ftp.proxyPassword", m_httpProxyPw);
                        }

                        conn.setRequestProperty("User-Agent", uAgent);

                        conn.connect();

                        // getContentLength returns -1 when the server sends no length, and
                        // progress reporting in the copy loop is then skipped.
                        length = conn.getContentLength();
                        Map<String, List<String>> header = conn.getHeaderFields();
                        SFIToolkit.errorDebug("header: " + header.toString() + "\n");

                        // check on an HTTP error code and report it a bit
                        // better than the "-1" from the catch handler
                        if (conn instanceof HttpURLConnection) {
                                hConn = (HttpURLConnection) (conn);
                                // Only HTTP(S) connections are checked: any status other than 200
                                // becomes the result, so a 404 returns 404 and the output file
                                // stays empty.
                                respCode = hConn.getResponseCode();
                                if (respCode != HttpURLConnection.HTTP_OK) {
                                        response_msg = hConn.getResponseMessage();
                                        SFIToolkit.errorDebug(response_msg + "\n");
                                        return respCode;
                                }
                        }
                } catch (SSLHandshakeException e) {
                        // Only the two SSL cases also show the message to the user through
                        // error(); both map to -5100, and the handshake catch must come first
                        // because SSLHandshakeException is a subclass of SSLException.
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        SFIToolkit.error(e.getMessage() + "\n");
                        return -5100;
                } catch (SSLException e) {
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        SFIToolkit.error(e.getMessage() + "\n");
                        return -5100;
                } catch (UnknownHostException e) {
                        // UnknownHostException, MalformedURLException and ConnectException all
                        // extend IOException, so they must be caught before the generic
                        // IOException to keep their own codes 2, 11 and 4.
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        return 2;
                } catch (MalformedURLException e) {
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        return 11;
                } catch (ConnectException ce) {
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(ce));
                        return 4;
                } catch (IOException e) {
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        return 7; // (E2BIG)
                } catch (Exception e) {
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        return -1;
                }
                try {
                        int current = 0;
                        int i;
                        // getInputStream can throw FileNotFoundException, for example for a
                        // missing file: URL, which maps to -601 below.
                        bis = new BufferedInputStream(conn.getInputStream());
                        status_show_percent(0.0, (double) length);

                        // Copies one byte per call; the buffered input and output streams keep
                        // this from costing a system call per byte.
                        while ((i = bis.read()) != -1) {
                                bos.write(i);
                                current++;

                                // report progress about once per percent
                                if (length > 0) {
                                        // modsize is about one percent of the length: for length
                                        // 250000, modsize is 2500, so progress goes out at 2500,
                                        // 5000 and so on, plus the last byte; below 100 bytes
                                        // modsize is 0 and every byte reports.
                                        int modsize = length / 100;
                                        if (modsize == 0 || (0 == current % modsize) || (current == length)) {
                                                status_show_percent((double) current, (double) length);
                                        }
                                }
                                // check for a break
                                if (0 < SFIToolkit.pollstd()) {
                                        return 1;
                                }
                        }
                        // Returns 0 here after a full copy; the finally block still runs before
                        // the method returns.
                        return rc;
                } catch (FileNotFoundException e) {
                        SFIToolkit.error("file " + url_str + " not found\n");
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        rc = -601;
                } catch (IOException e) {
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        rc = 7; // (E2BIG)
                } catch (Exception e) {
                        SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e));
                        rc = -1;
                } finally {
                        // Runs on success, break and failure alike, so the progress display is
                        // always reset.
                        status_show_percent(0.0, 0.0);

                        try {
                                if (bis != null) {
                                        bis.close();
                                }
                        } catch (IOException ioe) {
                        }
                }

                return rc;
        }
        private static boolean m_httpProxyEnabled = false;
        private static String m_httpProxyHost = "";
        private static int m_httpProxyPort = 0;
        private static boolean m_httpProxyAuthEnabled = false;
        private static String m_httpProxyUser = "";
        private static String m_httpProxyPw = "";
}
