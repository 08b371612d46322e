/*
 * Loads the result of one SQL query into the Stata dataset through the SFI Data API.
 * setDBConnection must be called first to store the driver class, URL, user and password in static
 * fields. loadsql then connects with those settings, runs the query and, for each returned row,
 * grows the observation count and passes the row to processRow. processRow creates one Stata
 * variable per column on the first row and stores each value according to its JDBC type. Return
 * codes are 198 for a wrong argument count, 5100 for any exception and 1 for a user break.
 */
package com.fendanex.testsuite;

import com.fendanex.sfi.Data;
import com.fendanex.sfi.Missing;
import com.fendanex.sfi.SFIToolkit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

class DBTest {
    /**
     * These start empty, so calling loadsql before setDBConnection fails in Class.forName and
     * returns 5100.
     */
    static String m_driver = "";
    static String m_url    = "";
    static String m_id     = "";
    static String m_pw     = "";

    /**
     * Overwrites any earlier settings; the four values are stored without checking their contents.
     */
    public static int setDBConnection(final String[] args) {
        if (args.length!=4) {
            SFIToolkit.error("Incorrect number of args...\n"
                             +"\tExpected <driver> <url> <id> <password>\n");
            return(198);
        }

        m_driver = args[0];
        m_url    = args[1];
        m_id     = args[2];
        m_pw     = args[3];
        return(0);
    }
    
    public static int loadsql(final String[] args) {
        int        rc   = 0;
        Statement  statement = null;
        Connection conn = null;

        String     driver = m_driver;
        String     url    = m_url;
        String     id     = m_id;
        String     passwd = m_pw;

        if (args.length!=1) {
            SFIToolkit.error("Incorrect number of args...\n"
                             +"\tExpected <sql_query>\n");
            return(198);
        }

        // Holds the 1-based Stata observation number for the next row. processRow also uses obs ==
        // 1 as its signal to create variables.
        int obs = 1;

        try {
            Class.forName(driver);
            conn = DriverManager.getConnection(url, id, passwd);
            if (driver.contains("mysql")) {
                // stream rows one at a time
                statement =
                    conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                         ResultSet.CONCUR_READ_ONLY);
                // MySQL Connector/J treats a fetch size of Integer.MIN_VALUE on a forward-only,
                // read-only statement as a request to stream rows instead of buffering the whole
                // result in memory.
                statement.setFetchSize( Integer.MIN_VALUE );
            } else {
                statement = conn.createStatement();
            }

            String sql = args[0];
            boolean status = statement.execute(sql);
            // This early return skips callGC, but the finally block still closes the connection.
            if (!status) {  //no result in query; a benign query like"SET AUTOCOMMIT=1;" e.g.
                return 0;
            }

            ResultSet          rs   = statement.getResultSet();
            ResultSetMetaData  rsmd = rs.getMetaData();

            while (rs.next()) {
                // increment Stata's obs count; every var then writes one
                // value per row loaded
                if ((rc = Data.setObsTotal(obs)) != 0) {
                    SFIToolkit.error("Error adding obs:"+obs+"\n");
                    break ;
                }

                // A failure stops loading, but rows already stored stay in the dataset.
                if ((rc = processRow(rs, rsmd, obs)) != 0) break ;
                obs += 1;

                // stop when the user requests a break
                if (SFIToolkit.pollstd() > 0) {
                    rc = 1;
                    break ;
                }
            }
            rs.close();
            statement.close();
            // The finally block closes the connection again. Under the JDBC contract, closing an
            // already closed connection has no effect.
            conn.close();
        }
        catch (Exception e) {
            if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
                SFIToolkit.error(e.getMessage()+"\n");
            }
            // Every exception type maps to this single code. The message or stack trace shown
            // above is the only detail the caller gets.
            rc=5100;
        }
        finally {
            try { if (conn != null) conn.close(); } catch (Exception e) {}
        }

        SFIToolkit.callGC();
        return(rc);
    }

    /**
     * Writes one result-set row into observation obs, storing column i into variable index i. This
     * matches the order in which the variables are created when obs is 1. Each variable is named
     * after its column and typed by the column's JDBC type.
     */
    private static int processRow(ResultSet rs, ResultSetMetaData rsmd, long obs) throws Exception {
        int rc = 0;
        int type, i;
        String val;

        for (i=1; i<=rsmd.getColumnCount(); i++) {
            type =  rsmd.getColumnType(i);
            switch (type) {
            case Types.INTEGER: {
                if (obs==1) {
                    rc = Data.addVarLong(rsmd.getColumnName(i));
                    if (rc != 0) {
                        return(rc);
                    }
                }
                
                // getInt returns 0 for SQL NULL, so wasNull is checked after the read to store a
                // Stata missing value instead of 0.
                int iVal = rs.getInt(i);
                if (rs.wasNull()) {
                    Data.storeNum(i,obs,Missing.getValue());
                }
                else {
                    Data.storeNum(i,obs,iVal);
                }
                break;
            }
            // Small integer columns go into an int variable rather than the long variable used for
            // INTEGER.
            case Types.TINYINT:
            case Types.SMALLINT: {
                if (obs==1) {
                    rc = Data.addVarInt(rsmd.getColumnName(i));
                    if (rc != 0) {
                        return(rc);
                    }
                }
                
                int iVal = rs.getInt(i);
                if (rs.wasNull()) {
                    Data.storeNum(i,obs,Missing.getValue());
                }
                else {
                    Data.storeNum(i,obs,iVal);
                }
                break;
            }
            // BIT columns are read as integers and stored in a byte variable.
            case Types.BIT: {
                if (obs==1) {
                    rc = Data.addVarByte(rsmd.getColumnName(i));
                    if (rc != 0) {
                        return (rc);
                    }
                }
                
                int iVal = rs.getInt(i);
                if (rs.wasNull()) {
                    Data.storeNum(i,obs,Missing.getValue());
                }
                else {
                    Data.storeNum(i,obs,iVal);
                }
                break;
            }
            case Types.FLOAT: 
            case Types.REAL: {
                if (obs==1) {
                    rc = Data.addVarFloat(rsmd.getColumnName(i));
                    if (rc != 0) {
                        return (rc);
                    }
                }
                
                // The float read is widened to double before storing, but the target variable is
                // of float type.
                double dVal = rs.getFloat(i);
                if (rs.wasNull()) {
                    Data.storeNum(i,obs,Missing.getValue());
                }
                else {
                    Data.storeNum(i,obs,dVal);
                }
                break;
            }
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE: {
                if (obs==1) {
                    rc = Data.addVarDouble(rsmd.getColumnName(i));
                    if (rc != 0) {
                        return (rc);
                    }
                }
                // DECIMAL and NUMERIC values pass through getDouble, so any digits beyond double
                // precision are not kept.
                double dVal = rs.getDouble(i);
                if (rs.wasNull()) {
                    Data.storeNum(i, obs, Missing.getValue());
                }
                else {
                    Data.storeNum(i, obs, dVal);
                }
                
                break;
            }
            default: {
                // all other column types are loaded as strings
                val = rs.getString(i);
                // SQL NULL becomes an empty string, so after loading, NULL and empty text cannot
                // be told apart.
                if (val==null || rs.wasNull()) {
                    val = "";
                }
                if (obs==1) {
                    rc = Data.addVarStr(rsmd.getColumnName(i), 1);
                    if (rc != 0)
                        return(rc);
                }
                Data.storeStr(i, obs, val);
                break;
            }
            }
        }
        
        // Returns 0 when every column was stored; a nonzero code is returned earlier, only when
        // creating a variable fails on the first row.
        return rc;
    }
}
