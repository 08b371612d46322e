/*
 * Downloads a URL into a local file, reports progress through the native status_show_percent and
 * turns each failure into an integer return code. saveToFile opens the output stream, hands it to
 * saveToFileU and closes it afterward, so saveToFileU writes to that stream but never closes it.
 * saveToFileU loads proxy settings, applies the c(timeout1) connect timeout and the agent string,
 * connects, and checks the HTTP status. Only after a 200, or on a non-HTTP connection, does it
 * copy the body in 1024-byte chunks.
 */
package com.fendanex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

final class StUrlExtender {
    public StUrlExtender() {
        super();
    }

    static native void status_show_percent(final double current,final double max);
    /**
     * Returns -603 when the file cannot be opened, otherwise the code from saveToFileU. The file
     * is created before any connection is made, so it exists even when the download fails.
     */
    public static int saveToFile(String url_str,String fname)
    throws java.lang.Exception
    {
        BufferedOutputStream bos = null;
        int rc = 0;
        File f = new File(fname);
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
        } catch (IOException ioe) {
            com.fendanex.sfi.SFIToolkit.error("unable to open " + fname + " for writing\n");
            com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(ioe));
            return(-603);
        }
        try {
            rc = saveToFileU(url_str,bos);
        } catch(Exception e) {
            com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(e));
        } finally {
            try {
                // Closing flushes the bytes still held in bos, so the last partial buffer reaches
                // disk only here.
                if (bos != null)    bos.close();
            } catch(IOException ioe2) {
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(ioe2));
            }
        }
        return(rc);
    }
    
    private static int saveToFileU(String url_str,BufferedOutputStream bos)
    {
        URL url;
        URLConnection conn = null;
        HttpURLConnection hConn = null;
        int i,current,ittr,length = 0;
        BufferedInputStream bis = null;
        int rc = 0;
        int respCode=200;
        try {
            com.fendanex.sfi.SFIToolkit.loadStataProxySettings();
            url = new URL(url_str);
            conn = url.openConnection();
            // get value of c(timeout1)
            String timeout1 = com.fendanex.sfi.Macro.getGlobal("c(timeout1)");
            try {
                // c(timeout1) is read as whole seconds, so "30" becomes a 30000 ms connect
                // timeout. A missing or non-numeric value makes parseInt throw; that is only
                // logged, and the default timeout stays.
                int timeout = Integer.parseInt(timeout1);
                conn.setConnectTimeout(timeout*1000);
            } catch (java.lang.NumberFormatException e) {
                com.fendanex.sfi.SFIToolkit.errorDebug(e.getMessage() + "\n");
            }
            conn.setRequestProperty("User-Agent", com.fendanex.sfi.SFIToolkit.getAgentString()); 
            conn.connect();
            // getContentLength gives -1 when no length is sent, which turns off the per-chunk
            // progress updates below.
            length = conn.getContentLength();
            Map<String, List<String>> header = conn.getHeaderFields();
            com.fendanex.sfi.SFIToolkit.errorDebug("header: " + header.toString() + "\n");
            if (conn instanceof HttpURLConnection )
            {
                    hConn = (HttpURLConnection)conn;
                    respCode = hConn.getResponseCode();
                    // A non-200 status, such as 404, becomes the return value itself.
                    if (respCode != HttpURLConnection.HTTP_OK) 
                    {
                          com.fendanex.sfi.SFIToolkit.errorDebug(hConn.getResponseMessage() + "\n");
                          return respCode;
                    }
                }
            } catch (javax.net.ssl.SSLHandshakeException sslh) {
                // The handshake case must precede SSLException, and every network case must
                // precede IOException, because each is a subclass and Java rejects an unreachable
                // catch.
                com.fendanex.sfi.SFIToolkit.error("ssl handshake error\n");
                com.fendanex.sfi.SFIToolkit.error("{p 4 4 2}" + sslh.toString().replaceAll("\\n"," ") + "{p_end}");
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(sslh));
                return(-603);
            } catch (javax.net.ssl.SSLException ssle) {
                com.fendanex.sfi.SFIToolkit.error("ssl error\n");
                com.fendanex.sfi.SFIToolkit.error("{p 4 4 2}" + ssle.toString().replaceAll("\\n"," ") + "{p_end}");
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(ssle));
                return(-603);
            } catch(UnknownHostException uhe) {
                // Codes: 2 for an unknown host, 11 for a malformed URL, 21 for a timeout, 4 for a
                // refused connection, 7 for other I/O errors and -1 for anything else.
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(uhe));
                return(2);
            } catch(MalformedURLException me) {
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(me));
                return(11);
            } catch(java.net.SocketTimeoutException toe) {
                // could be java.net.SocketTimeoutException if we set timeout
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(toe));
                return(21);
            } catch(java.net.ConnectException toe) {
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(toe));
                return(4);
            } catch(IOException ioe) {
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(ioe));
                return(7);
            } catch(Exception e) {
                com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(e));
                return(-1);
            }
        try {
            // save data
            current = 0;
            ittr = 0;
            byte[] bytes = new byte[1024];
            bis = new BufferedInputStream(conn.getInputStream());
            status_show_percent(0,length);
            while (true)
            {
                if ((i=bis.read(bytes)) == -1)
                    break;
                bos.write(bytes,0,i);
                current += i;
                // ittr is compared before its increment and taken modulo 10 after it, so updates
                // go out on reads 1, 10, 20 and so on, plus the read that makes current equal
                // length.
                if (length>0 && (ittr++==0 || ittr%10==0 || current==length))
                    status_show_percent(current,length);
                // A positive pollstd result stops the copy with rc 1 and keeps the bytes already
                // written.
                if (com.fendanex.sfi.SFIToolkit.pollstd()>0) {
                    rc = 1;
                    break;
                }
            }
        } catch(FileNotFoundException fnf) {
            com.fendanex.sfi.SFIToolkit.error("file " + url_str + " not found\n");
            com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(fnf));
            rc = (-601);
        } catch(IOException ioe) {
            com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(ioe));
            rc = 7;
        } catch(Exception e) {
            com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(e));
            rc = -1;
        } finally {
            // Passing 0,0 resets the display on every exit path from the copy.
            status_show_percent(0,0);
            try {
                if (bis      != null) bis.close();
            } catch(IOException ioe2) { }
        }
        return(rc);
    }
}
