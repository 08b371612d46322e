/*
 * Loads the result of an SQL query into the Data store through JDBC, one observation per row.
 * setDBConnection keeps the driver, URL, user and password in static fields, so it must be called
 * before loadsql, which opens a new connection with them on each call. loadsql raises the
 * observation count one row at a time and passes each row to processRow, which creates the
 * variables on the first row. Failures come back as nonzero return codes, with messages sent
 * through SFIToolkit.
 */
package com.fendanex.testsuite;

import com.fendanex.sfi.Data;
import com.fendanex.sfi.SFIToolkit;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

class DBTest {
	static String m_driver = "";
	static String m_url = "";
	static String m_id = "";
	static String m_pw = "";
 
// STATA INTERFACE

static public int setDBConnection(String args[]) {
	// Exactly four arguments are required; on any other count no field changes and 198 is
	// returned.
	if (args.length != 4) {
		SFIToolkit.error("Incorrect number of args...\n"
				 + "\tExpected <driver> <url> <id> <password>\n");
		return 198;
	}
	m_driver = args[0];
	m_url = args[1];
	m_id = args[2];
	m_pw = args[3];
	return 0;
}
 
 
static public int loadsql(String args[])
{
	int rc = 0;
	Statement statement = null;
	Connection conn = null;
	String driver = m_driver;
	String url = m_url;
	String id = m_id;
	String passwd = m_pw;
	
	if (args.length != 1) {
		SFIToolkit.error("Incorrect number of args...\n\tExpected <sql_query>\n");
		return (198);
	}
	
	// 1-based number of the row being loaded; processRow also uses it to detect the first row.
	int obs = 1;
   
	try {
		Class.forName(driver);
		conn = DriverManager.getConnection(url, id, passwd);
		
	// For a MySQL driver, a forward-only, read-only statement with a fetch size of
	// Integer.MIN_VALUE makes the driver stream rows one by one instead of holding the whole
	// result in memory.
	if (driver.contains("mysql"))
	{
		statement = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		statement.setFetchSize(Integer.MIN_VALUE);
	}
	else
		statement = conn.createStatement();
		
		String sql = args[0];
		boolean status = statement.execute(sql);
		// execute returns false when the SQL produced an update count rather than a result set;
		// nothing is loaded, 0 is returned, and finally still closes the connection.
		if (!status) return 0;
		ResultSet rs = statement.getResultSet();
		ResultSetMetaData rsmd = rs.getMetaData();
		while(rs.next()) {

			// The observation count is raised to obs before the row is stored, so after n rows the
			// dataset holds n observations.
			if ((rc = Data.setObsTotal(obs)) != 0) {
				SFIToolkit.error("Error adding obs:"+obs+"\n");
				break;
			}
			rc = processRow(rs, rsmd, obs);
			if (rc != 0) break;
			++obs;
			if (SFIToolkit.pollstd() > 0) { // allow control-break
				rc = 1;
				break;
			}
		}

		rs.close();
		statement.close();
		conn.close();
	} catch (Exception e) {
		// The stack trace is offered to errorDebug first, and the plain message is printed only if
		// that returns false; any exception yields 5100.
		if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e)+"\n")) {
			SFIToolkit.error(e.getMessage() + "\n");
		}
			rc = 5100;
	} finally {
		try { if (conn != null) conn.close(); } catch (Exception e) {}
	}
	SFIToolkit.callGC();
	return rc;
} // loadsql

/**
 * On the first row each column also gets a new variable whose storage type follows the JDBC type.
 * Values are stored by the 1-based column number i, so columns and variables share numbering.
 * Returns the first nonzero code from adding a variable, else 0.
 */
private static int processRow(ResultSet rs, ResultSetMetaData rsmd, long obs)
	throws Exception
{
	int rc=0;
	double dVal;
	int iVal;
	String val;

	for(int i=1; i <= rsmd.getColumnCount(); ++i) {
		int type = rsmd.getColumnType(i);
		if (type==Types.INTEGER) {

			if (obs==1) 
				if ( (rc = Data.addVarLong(rsmd.getColumnName(i)) ) != 0)
					return rc;
                            iVal = rs.getInt(i);
                            // wasNull must follow the getter: getInt returns 0 for SQL NULL, so
                            // this check is what stores the missing value instead of 0.
                            if (rs.wasNull())
                                Data.storeNum(i, obs, Data.getMissingValue());
                            else
                                Data.storeNum(i, obs, iVal);
		}
                else if (type == Types.BIT)
                {
			if (obs == 1)
				if ( (rc = Data.addVarByte(rsmd.getColumnName(i))) != 0)
					return rc;

                            iVal = rs.getInt(i);
                            if (rs.wasNull())
                                Data.storeNum(i, obs, Data.getMissingValue());
                            else
                                Data.storeNum(i, obs, iVal);
                }
		else if (type == Types.TINYINT  || type == Types.SMALLINT) 
                {
			if (obs == 1)
				if ( (rc = Data.addVarInt(rsmd.getColumnName(i)))!= 0) 
					return rc;                	
                            iVal = rs.getInt(i);
                            if (rs.wasNull())
                                Data.storeNum(i, obs, Data.getMissingValue());
                            else
                                Data.storeNum(i, obs, iVal);
                }
		else if (type==Types.DECIMAL || type==Types.NUMERIC || type==Types.DOUBLE) {
   	
			if (obs==1) 
				if ( ( rc = Data.addVarDouble(rsmd.getColumnName(i)) ) != 0)
					return rc;

                    dVal = rs.getDouble(i);
                    if (rs.wasNull())
                    	Data.storeNum(i, obs, Data.getMissingValue());
                    else
                        Data.storeNum(i, obs, dVal);
		}
		else if (type == Types.FLOAT || type == Types.REAL)
		{
			if (obs==1) 
				if ( (rc = Data.addVarFloat(rsmd.getColumnName(i)) ) != 0)
					return rc;

                    dVal = rs.getFloat(i);
                    if (rs.wasNull())
                    	Data.storeNum(i, obs, Data.getMissingValue());
                    else
                        Data.storeNum(i, obs, dVal);


		}
		else { // everything else; at least try.
			// Any other type is read as text; NULL becomes an empty string, and the variable is
			// created with length 1.
			val = rs.getString(i);
			if (val == null || rs.wasNull())
				val = "";
			if (obs==1) 
				if ( (rc = Data.addVarStr(rsmd.getColumnName(i),1)) != 0)
					return rc;

			Data.storeStr(i, obs, val);
		}
	}

	return rc;
}   

}  // end of DBTest
