/*
 * Keeps a registry of named JDBC data sources in one static list and exposes Stata-callable
 * commands that add, remove, look up and list entries. Each command first checks its argument
 * count, returning 198 on a mismatch, and reports results as SMCL-formatted text through
 * SFIToolkit. AddDsn builds an StJdbcDsn from its arguments plus credentials read from Stata
 * locals, GetDsnInfo copies a matching entry's fields into Stata globals, and RemoveDsn and
 * ListDsn edit or print the list. Name matching is exact and case-sensitive, and only RemoveDsn
 * trims its input.
 */
package com.fendanex.jdbc;

import com.fendanex.sfi.Macro;
import com.fendanex.sfi.SFIToolkit;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * java plugin for Stata SFI
 */
public class StJdbcDsnUtil
{
    /**
     * Static, so every command call in the same JVM sees the same entries in insertion order;
     * AddDsn refuses a name that is already present, which keeps names unique.
     */
    public static ArrayList<StJdbcDsn> m_dsnList = new ArrayList<StJdbcDsn>();

    /**
     * Expects six arguments in this order: name, jar, driver class, URL, connection options, jar
     * path. A duplicate name prints a notice but still returns 0 and leaves the existing entry
     * unchanged.
     */
    public static int AddDsn(String[] args)
    {
        String  output   = "";
        String  username = "";
        String  password = "";

        if (args.length != 6)
        {
            output  = "Incorrect number of args...\n";
            output += "\tExpected <dsnName>";
            output += " <jar> <driverclass> <url>";
            output += " <prop_hash> <jarpath>\n";
            SFIToolkit.displayln(output);
            return(198);
        }

        // Search current DSN object list for this dsn name.
        String       DsnName = args[0];
        Iterator<StJdbcDsn> itr     = m_dsnList.iterator();
        while (itr.hasNext())
        {
            StJdbcDsn dsnObj = itr.next();
            String[] dsnArray = dsnObj.GetDsnArray();
            // The name is not trimmed here, so "mydb " and "mydb" count as different entries.
            if (dsnArray[0].equals(DsnName))
            {
                output  = "\n{p}{text}data source name {bf:" + DsnName;
                output += "} already exists{p_end}\n";
                output += "{p 4 4 2}Type {result}jdbc remove " + DsnName;
                output += "{text} to remove the DSN.{p_end}";
                SFIToolkit.displayln(output);
                return(0);
            }
        }

        // Credentials are taken from these locals rather than from the arguments, so the caller
        // must set them before calling this method.
        username = Macro.getLocal("j_jdbc_username"); // "" if local DNE
        password = Macro.getLocal("j_jdbc_password"); // "" if local DNE

        StJdbcDsn obj = new StJdbcDsn(args[0], // dsn name
                                      args[1], // jar
                                      args[2], // driver_class
                                      args[3], // url
                                      username,
                                      password,
                                      args[4], // prop_hash
                                      args[5]); // jar_path
        m_dsnList.add(obj);

        output  = "\n{p}{text}data source name {bf:" + args[0];
        output += "} added{p_end}";
        SFIToolkit.displayln(output);

        return(0);
    }

    /**
     * Takes one name, trimmed first. The reserved word "_all" empties the list. A name that is not
     * found prints a notice and still returns 0.
     */
    public static int RemoveDsn(String[] args)
    {
        String  output  = "";

        if (args.length != 1)
        {
            output  = "Incorrect number of args...\n";
            output += "\tExpected <dsnName>\n";
            SFIToolkit.displayln(output);
            return(198);
        }

        // process and fetch the dsn name
        String removeDsnName = args[0].trim();
        Iterator<StJdbcDsn> itr  = m_dsnList.iterator();
        int    idx  = 0;

        // "_all" is reserved keyword to remove all DSNs
        if (removeDsnName.equals("_all"))
        {
            m_dsnList.clear();

            output  = "\n{p}{text}All data source names removed.{p_end}";
            SFIToolkit.displayln(output);
        }
        else
        {
            // idx counts the iterator's position so that remove(idx) deletes the matched entry.
            // The method returns right after removing, so the iterator is never advanced over a
            // changed list, which would throw ConcurrentModificationException.
            while (itr.hasNext() && idx<m_dsnList.size())
            {
                StJdbcDsn dsnObj   = itr.next();
                String[] dsnArray = dsnObj.GetDsnArray();

                if (dsnArray[0].equals(removeDsnName))
                {
                    m_dsnList.remove(idx);

                    output  = "\n{p}{text}data source name {bf:" + removeDsnName;
                    output += "} removed{p_end}";
                    SFIToolkit.displayln(output);
                    return(0);
                }
                idx++;
            }

            output  = "{p}{text}data source name {bf:" + removeDsnName;
            output += "} not found\n{p 4 4 2}Nothing removed{p_end}";
            SFIToolkit.displayln(output);
        }

        return(0);
    }

    /**
     * Copies the first matching entry into the globals dsn, jar, dclass, url, user, pass, connOpts
     * and jarPath. The first nonzero code from setGlobal is returned at once, leaving the globals
     * set before it in place. If no name matches, no global is set and 0 is returned.
     */
    public static int GetDsnInfo(String[] args)
    {
        String             sval  = "";
        int                rc    = 0;

        if (args.length != 1)
        {
            String output  = "Incorrect number of args...\n";
            output += "\tExpected <dsnName>\n";
            SFIToolkit.displayln(output);
            return(198);
        }

        // Search current DSN object list for this dsn name.
        String dsnName = args[0];
        Iterator<StJdbcDsn> itr  = m_dsnList.iterator();
        while (itr.hasNext())
        {
            StJdbcDsn dsnObj   = itr.next();
            String[]  dsnArray = dsnObj.GetDsnArray();

            sval = dsnArray[0];
            // A non-matching entry skips to the next one; on a match, break stops the search after
            // all eight globals are set.
            if (!dsnName.equals(sval)) continue;
            else
            {
                rc = Macro.setGlobal("dsn", sval, 6);
                if (rc != 0) return(rc);

                sval = dsnArray[1];
                rc = Macro.setGlobal("jar", sval, 6);
                if (rc != 0) return(rc);

                sval = dsnArray[2];
                rc = Macro.setGlobal("dclass", sval, 6);
                if (rc != 0) return(rc);

                sval = dsnArray[3];
                rc = Macro.setGlobal("url", sval, 6);
                if (rc != 0) return(rc);

                sval = dsnArray[4];
                rc = Macro.setGlobal("user", sval, 6);
                if (rc != 0) return(rc);

                sval = dsnArray[5];
                rc = Macro.setGlobal("pass", sval, 6);
                if (rc != 0) return(rc);

                sval = dsnArray[6];
                rc = Macro.setGlobal("connOpts", sval, 6);
                if (rc != 0) return(rc);

                sval = dsnArray[7];
                rc = Macro.setGlobal("jarPath", sval, 6);
                if (rc != 0) return(rc);

                break;
            }
        }
        
        return(rc);
    }

    /**
     * Takes no arguments and prints one row per entry, showing the name and the URL starting at
     * column 33. Passwords and other fields are not shown.
     */
    public static int ListDsn(String[] args)
    {
        String           output  = "";
        String          dsnName  = "";
        String              url  = "";
        
        if (args.length > 0)
        {
            output  = "Incorrect number of args...\n";
            output += "\tExpected nothing\n";
            SFIToolkit.displayln(output);
            return(198);
        }

        if (m_dsnList.size()==0)
        {
            output  = "\n{text}{p}No data source names found.{p_end}";
            SFIToolkit.displayln(output);
            return(0);
        }

        output  = "\n{text}Data source name{col 33}URL\n";
        output += "{hline}";
        SFIToolkit.displayln(output);

        for (int i=0; i<m_dsnList.size(); i++)
        {
            StJdbcDsn dsnObj   = m_dsnList.get(i);
            String[] dsnArray = dsnObj.GetDsnArray();
            dsnName = dsnArray[0];
            url =  dsnArray[3];
            // Long URLs are cut to keep rows short. For example, a 55-character URL shows its
            // first 40 characters plus "...", which is 43 characters; a URL of 40 characters or
            // fewer is printed whole.
            if (url.length()>40)
            {
                url = url.substring(0,40);
                url += "...";
            }

            output  = "{result}" + dsnName + "{text}{col 33}";
            output += "{result}" + url;
     
            SFIToolkit.displayln(output);
        }
        output  = "{text}{hline}\n";
        SFIToolkit.displayln(output);
        
        return(0);
    }
    
    /************************************************************************
     * JAVA SFI PLUGIN FIELDS
     ***********************************************************************/

    private static void invokeNewInstance()
    {
        // If construction throws, singleton stays null, so a later init call tries again.
        try
        {
            // Invoke current class's constructor
            singleton = new StJdbcDsnUtil();
        }
        catch (Exception e)
        {
            // The full stack trace is shown when the debug-error channel accepts it; otherwise
            // only the exception message is shown.
            if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n"))
            {
                SFIToolkit.error(e.getMessage());
            }
        }
    }

    // Readies the state of this class; invokes the default constructor
    // once and ignores its arguments.
    
    // Uninitialized readiness of this class to run is flagged via setting
    // the static private variable singleton to null.
    
    private static StJdbcDsnUtil singleton = null; // null flags uninitialized
    /**
     * Always returns 0, even when construction failed.
     */
    public static int init(String[] args)
    {
        if (singleton == null)
        {
            invokeNewInstance();
        }

        return(0);
    }

    /**
     * Unlike init, creates a new instance on every call, without checking singleton.
     */
    public static void main(String[] args)
    {
        invokeNewInstance();
    }
}
