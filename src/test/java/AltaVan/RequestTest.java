/*
 * Sends requests from the test host to a listener in this JVM and checks three things: the return
 * code and message the host clears, what the task classes in Tasks recorded, and how the in-memory
 * H2 database changed. A task-list line names the task class in its first field and may end with
 * an SQL statement. A select gets its %KEY% markers filled from the two request data strings and
 * hands its rows to EvaluateResultSet. For insert, update and delete, the request data is a query
 * that PrepareResultSet runs, and its rows fill the ? markers.
 */
package AltaVan;

import java.sql.Connection;
import java.sql.ResultSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static AltaVan.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** requests of the host run through Server and Service: the task class, the SQL, the return codes */
class RequestTest
{
	Listen m_Listen;

	Listen Listening(String szTasks) throws Exception
	{
		m_Listen = Start("", szTasks);
		m_Listen.StartListening();
		// Only the first task's registration is awaited. The m_Server and size checks
		// short-circuit, so get(0) is never called on an empty list.
		WaitFor("registered", () -> m_Listen.m_Server != null && m_Listen.m_Tasks.size() > 0 && Registered(((Task) m_Listen.m_Tasks.get(0)).m_szName));
		return m_Listen;
	}

	@AfterEach
	void StopListener()
	{
		Stop(m_Listen);
	}

	static String Rows(String szQuery) throws Exception
	{
		StringBuilder Rows = new StringBuilder();
		// Database opens the named in-memory database with DB_CLOSE_DELAY=-1, so tables made by
		// Sql survive between connections.
		try (Connection con = Database(); ResultSet rs = con.createStatement().executeQuery(szQuery))
		{
			while (rs.next())
				Rows.append(rs.getString(1)).append('|').append(rs.getString(2)).append(' ');
		}
		return Rows.toString().trim();
	}

	static int Sessions() throws Exception
	{
		// Rows reads two columns, so a dummy 0 fills the second one, and the count is the part
		// before the '|'.
		return Integer.parseInt(Rows("select count(*), 0 from information_schema.sessions").split("\\|")[0]);
	}

	static void Sql(String szSql) throws Exception
	{
		try (Connection con = Database())
		{
			con.createStatement().execute(szSql);
		}
	}

	@Test
	void StartWorkGetsTheDataAndTheHostItsReturnCode() throws Exception
	{
		Listening("WORK=AltaVan.Tasks$Work;Y;N;0;\n");
		assertEquals("rc=0x0 'done A=1,B=2'", Cleared("WORK", m_Host.Request("WORK", "A=1,B=2", null)));
		assertTrue(Tasks.m_vCalls.contains("start A=1,B=2"));
		// A nonzero short returned by StartWork reaches the host inside the full code spelled out
		// here.
		assertEquals("rc=0x10b00005 'done RC=5'", Cleared("WORK", m_Host.Request("WORK", "RC=5", null)));
		WaitFor("finished", () -> Frame(m_Listen).contains("Request 'WORK': finished"));
	}

	@Test
	void SelectReplacesKeysAndHandsTheRowsToEvaluateResultSet() throws Exception
	{
		// The doubled quote stores the text q'x in row 4.
		Sql("create table sel(a int, b varchar(10)); insert into sel values (1, 'x'), (2, 'y'), (3, 'z'), (4, 'q''x'), (5, 'v'), (6, 'w')");
		Listening("SEL=AltaVan.Tasks$Work;Y;N;0;select a, b from sel where a >= %LOW% and a <= %HIGH% and b <> '%LOW%'\n"
			+ "SELIN=AltaVan.Tasks$Work;Y;N;0;select a * 10, b as updated from sel where a in (%A%,%B%) or a in (%C%,%D%) or b = %NAME%\n");
		// LOW comes from the first data and HIGH from the second. Only a = 2 passes, and b <> '2'
		// keeps row 2|y, so the output shows "row 2|y" and not "row 3|z".
		assertEquals("rc=0x0 'evaluated'", Cleared("SEL", m_Host.Request("SEL", "LOW=2", "HIGH=2")));
		assertTrue(Tasks.m_vCalls.contains("row 2|y"));
		assertFalse(Tasks.m_vCalls.contains("row 3|z"));
		// a column named like a modifying statement, several keys in each pass, a value with a quote
		assertEquals("rc=0x0 'evaluated'", Cleared("SELIN", m_Host.Request("SELIN", "A=1,B=3,NAME=q'x", "C=5,D=6")));
		assertTrue(Tasks.m_vCalls.containsAll(java.util.List.of("row 10|x", "row 30|z", "row 40|q'x", "row 50|v", "row 60|w")), Tasks.m_vCalls.toString());
		// 2 is in neither IN list and b of row 2 is not q'x, so row 2 must be absent.
		assertFalse(Tasks.m_vCalls.contains("row 20|y"));
	}

	@Test
	void InsertUpdateAndDeleteTakeTheRowsOfPrepareResultSet() throws Exception
	{
		Sql("create table src(a int, b varchar(10)); create table dst(a int, b varchar(10)); insert into src values (1, 'x'), (2, 'y')");
		Listening("INS=AltaVan.Tasks$Work;Y;N;0;insert into dst (b, a) values (?, ?)\n"
			+ "INSPOS=AltaVan.Tasks$Work;Y;N;0;insert into dst values (?, ?)\n"
			+ "UPD=AltaVan.Tasks$Work;Y;N;0;update dst set b = ? where a = ?\n"
			+ "DEL=;Y;N;0;delete from dst where a = %ID%\n"
			+ "UPDKEY=AltaVan.Tasks$Work;Y;N;0;update dst set b = %B% where a = ?\n"
			+ "UPDALL=AltaVan.Tasks$Work;Y;N;0;update dst set b = %B% where a = %ID%\n");
		// INS lists its columns as (b, a), yet the rows of "select a, b" land as 1|x and 2|y. The
		// rows fill the ? markers by column name, as the NOCOL error below also shows.
		assertEquals("rc=0x0 ''", Cleared("INS", m_Host.Request("INS", "select a, b from src", null)));
		assertEquals("1|x 2|y", Rows("select a, b from dst order by a"));
		Cleared("INSPOS", m_Host.Request("INSPOS", "select a + 10, b from src", null));
		Cleared("UPD", m_Host.Request("UPD", "select 1 as a, 'new' as b", null));
		assertEquals("rc=0x0 ''", Cleared("DEL", m_Host.Request("DEL", "ID=11", null)));
		// INSPOS has no column list and adds 11|x and 12|y, UPD sets b to 'new' where a = 1, and
		// DEL, with no class, deletes a = 11.
		assertEquals("1|new 2|y 12|y", Rows("select a, b from dst order by a"));
		// keys of the data beside the ? of the rows, and in a statement with a ResultSet and no ?
		assertEquals("rc=0x0 ''", Cleared("UPDKEY", m_Host.Request("UPDKEY", "select 2 as a", "B=o'k")));
		// The single row of "select 1" only triggers the statement; both values come from the
		// keys, so row 12 gets 'all'.
		assertEquals("rc=0x0 ''", Cleared("UPDALL", m_Host.Request("UPDALL", "select 1", "B=all,ID=12")));
		assertEquals("1|new 2|o'k 12|all", Rows("select a, b from dst order by a"));
	}

	@Test
	void ErrorsReachTheHostAsReturnCodes() throws Exception
	{
		Listening("NOCLASS=AltaVan.Tasks$Missing;Y;N;0;\n"
			+ "THROWS=AltaVan.Tasks$Fail;Y;N;0;\n"
			+ "BADSQL=AltaVan.Tasks$Work;Y;N;0;select a, b from nosuchtable\n"
			+ "NOCOL=AltaVan.Tasks$Work;Y;N;0;update nosuchtable set nope = ? where a = ?\n"
			+ "NORS=AltaVan.Tasks$Work;Y;N;0;insert into nosuchtable (a, b) values (?, ?)\n"
			+ "NODEF=;Y;N;0;\n");
		// The number of open database sessions is taken before the failures and compared
		// afterwards, so a connection left open by an error fails the test.
		int nSessions = Sessions();
		assertTrue(Cleared("NOCLASS", m_Host.Request("NOCLASS", "", null)).startsWith("rc=0x10b02003 'CallStartWork - ClassNotFoundException"));
		assertTrue(Cleared("THROWS", m_Host.Request("THROWS", "", null)).startsWith("rc=0x10b02005 'InvocationTargetException"));
		assertTrue(Cleared("BADSQL", m_Host.Request("BADSQL", "", null)).startsWith("rc=0x10b02002 'SQLException occured"));
		assertEquals("rc=0x10b02002 'SQLException occured: Wanted column 'nope' not in ResultSet.'",
			Cleared("NOCOL", m_Host.Request("NOCOL", "select 1 as a, 2 as b", null)));
		assertEquals("rc=0x10b02002 'SQLException occured: No ResultSet was prepared by 'AltaVan.Tasks$Work.PrepareResultSet()'.'",
			Cleared("NORS", m_Host.Request("NORS", "", null)));
		assertEquals("rc=0x10b02001 'No class was defined for calling StartWork'", Cleared("NODEF", m_Host.Request("NODEF", "", null)));
		// An Error thrown by the task is reported with the same prefix as an exception.
		assertTrue(Cleared("THROWS", m_Host.Request("THROWS", "ERROR", null)).startsWith("rc=0x10b02005 'InvocationTargetException"));
		assertEquals(nSessions, Sessions(), "connections closed after the errors");
	}
}
