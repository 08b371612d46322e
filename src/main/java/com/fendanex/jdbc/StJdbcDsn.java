/*
 * Holds the eight settings of one named JDBC data source; they are set only by the constructor and
 * no method here changes them afterwards.
 */
package com.fendanex.jdbc;

public class StJdbcDsn
{
    private String m_dsnName;
    private String m_jarFile;
    private String m_driverClass;
    private String m_url;
    private String m_user;
    private String m_password;
    private String m_connectOptions;
    private String m_jarFilePath;

    public StJdbcDsn(String name, String jar, String dClass, String url, String user, String pass, String connOpts, String jarPath)
    {
        m_dsnName = name;
        m_jarFile = jar;
        m_driverClass = dClass;
        m_url = url;
        m_user = user;
        m_password = pass;
        m_connectOptions = connOpts;
        m_jarFilePath = jarPath;
    }

    /**
     * Returns a new array on each call, so callers may modify it freely; callers index it by
     * position: 0 name, 1 jar, 2 driver class, 3 URL, 4 user, 5 password, 6 connection options, 7
     * jar path.
     */
    public String[] GetDsnArray()
    {
        String[] ret_Array = new String[8];
        ret_Array[0] = m_dsnName;
        ret_Array[1] = m_jarFile;
        ret_Array[2] = m_driverClass;
        ret_Array[3] = m_url;
        ret_Array[4] = m_user;
        ret_Array[5] = m_password;
        ret_Array[6] = m_connectOptions;
        ret_Array[7] = m_jarFilePath;

        return (ret_Array);
    }
}
