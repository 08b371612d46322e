/*
 * Forwards proxy and agent-string lookups to SFIToolkit and offers a silent download that runs on
 * its own thread. doBackgroundDownload starts that thread and returns 0 at once, so the caller
 * never learns the result. saveToFileQuietly does the work with no progress display, no timeout
 * and no User-Agent header.
 */
package com.fendanex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class StWebTools {
    
    public static void loadStataProxySettings() {
        com.fendanex.sfi.SFIToolkit.loadStataProxySettings();
    }

    public static String getAgentString() {
        return(com.fendanex.sfi.SFIToolkit.getAgentString());
    }
    
    /**
     * args[0] is the URL and args[1] the destination path. A shorter array fails inside the new
     * thread, not in this call.
     */
    private static int doBackgroundDownload(String[] args) {
        Thread t = new Thread(() -> {
            saveToFileQuietly(args[0],args[1]);
        });
        t.start();
        return 0;
    }
    
    /**
     * Returns 0 on success, the HTTP status for a non-200 answer and 5100 for any I/O failure. The
     * output file is opened only after the status check, so a rejected request leaves no file.
     */
    private static int saveToFileQuietly(String url_str, String saveas)
    {
        int rc = 0;
        loadStataProxySettings();
        int i;
        
        File f = new File(saveas);
        try {
            // define connection
            URLConnection conn = null;
            HttpURLConnection hConn = null;
            int respCode=200;
            URL url = new URL(url_str);
            conn = url.openConnection();
            conn.connect();
            Map<String, List<String>> header = conn.getHeaderFields();
            com.fendanex.sfi.SFIToolkit.errorDebug("header: " + header.toString() + "\n");
            if (conn instanceof HttpURLConnection )
            {
                hConn = (HttpURLConnection)conn;
                respCode = hConn.getResponseCode();
                if (respCode != HttpURLConnection.HTTP_OK) 
                {
                    com.fendanex.sfi.SFIToolkit.errorDebug(hConn.getResponseMessage() + "\n");
                    return respCode;
                }
            }          
            //save file
            byte[] bytes = new byte[1024];
            // Try-with-resources closes both streams, and so flushes the output, even when a read
            // or write throws.
            try(BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f)))
            {
                while ((i=bis.read(bytes)) != -1)
                    bos.write(bytes,0,i);
            }
        } catch(IOException ioe) {
            com.fendanex.sfi.SFIToolkit.errorDebug(com.fendanex.sfi.SFIToolkit.stackTraceToString(ioe));
            rc = 5100;
        }
        return(rc);
    }
}
