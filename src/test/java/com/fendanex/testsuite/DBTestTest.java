/*
 * Checks that DBTest copies a JDBC query result into an emptied Data set. An in-memory H2 table is
 * made once before the tests. The test then clears the dataset, sets a connection and loads a
 * query. Last, it reads back the count, names, types, values and widths.
 */
package com.fendanex.testsuite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fendanex.sfi.Data;
import com.fendanex.sfi.Missing;

import host.Launcher;

class DBTestTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
	 * the connection DBTest opens later still finds the cars table.
	 */
	static final String URL = "jdbc:h2:mem:dbtest;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void database() throws Exception {
		Launcher.load();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("create table cars (id integer, mpg double, make varchar(40), price numeric(8,2))");
			s.execute("insert into cars values (1, 22.5, 'AMC', 4099.75), (2, null, 'Buick Skylark', 4816)");
		}
	}

	@Test
	void queryResultFillsTheEmptyDataset() {
		// Dropping variable 1 until none remain empties the dataset, whatever an earlier test left
		// in it.
		while (Data.getVarCount() > 0) {
			Data.dropVar(1);
		}
		Data.setObsTotal(0);
		assertEquals(0, DBTest.setDBConnection(new String[] { "org.h2.Driver", URL, "sa", "" }));
		assertEquals(0, DBTest.loadsql(new String[] { "select id, mpg, make, price from cars order by id" }));

		assertEquals(2, Data.getObsTotal());
		assertEquals("ID", Data.getVarName(1));
		assertEquals(Data.TYPE_LONG, Data.getType(1));
		// Indices are 1-based, variable before observation: variable 1 (ID), observation 2 holds
		// the second row's id, 2.
		assertEquals(2, Data.getNum(1, 2));
		assertEquals(Data.TYPE_DOUBLE, Data.getType(2));
		assertEquals(22.5, Data.getNum(2, 1));
		assertTrue(Missing.isMissing(Data.getNum(2, 2)));
		assertEquals("Buick Skylark", Data.getStr(3, 2));
		// "Buick Skylark" has 13 characters, more than "AMC", so it sets the width.
		assertEquals(13, Data.getStrVarWidth(3), "the str variable widened to its longest value");
		assertEquals(4099.75, Data.getNum(4, 1), "a numeric column keeps its decimals");
		assertEquals(5100, DBTest.loadsql(new String[] { "select * from nosuchtable" }));
	}
}
