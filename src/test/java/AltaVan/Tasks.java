package AltaVan;

import TcaJdbc.CHManager;
import TcaJdbc.Constants;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** task classes of a user, as the task lists of the tests name them */
public class Tasks
{
	/**
	 * Shared by every test and never cleared, so tests tell calls apart by their data strings. It
	 * is filled on the listener's threads.
	 */
	static Vector m_vCalls = new Vector();

	public static class Work implements CalledByListen
	{
		// data "RC=n" returns n, "SLEEP=ms" works that long
		public ReturnStruct StartWork(String szParam, CHManager MyCHManager)
		{
			m_vCalls.add("start " + szParam);
			try
			{
				if (szParam.startsWith("SLEEP="))
					Thread.sleep(Long.parseLong(szParam.substring(6)));
			}
			catch (InterruptedException e)
			{
			}
			m_vCalls.add("end " + szParam);
			// "RC=5" returns 5; any other data returns 0.
			short sReturn = szParam.startsWith("RC=") ? Short.parseShort(szParam.substring(3)) : 0;
			return new ReturnStruct(sReturn, "done " + szParam, null);
		}

		// the request data is the query whose rows feed the statement; no data, no ResultSet
		public ReturnStruct PrepareResultSet(String szQuery, CHManager MyCHManager) throws SQLException
		{
			// Empty data gives no ResultSet; a statement with ? then fails as the NORS request
			// expects.
			if (szQuery.length() == 0)
				return new ReturnStruct((short) 0, "", null);
			try (java.sql.Connection con = DriverManager.getConnection(Constants.DRIVER_URL + "::"))
			{
				return new ReturnStruct((short) 0, "", con.createStatement().executeQuery(szQuery));
			}
		}

		public ReturnStruct EvaluateResultSet(ResultSet rs, CHManager MyCHManager) throws SQLException
		{
			while (rs.next())
				m_vCalls.add("row " + rs.getString(1) + "|" + rs.getString(2));
			return new ReturnStruct((short) 0, "evaluated", null);
		}
	}

	public static class Fail implements CalledByListen
	{
		// data "ERROR" throws an Error
		public ReturnStruct StartWork(String szParam, CHManager MyCHManager)
		{
			// Error and IllegalStateException both reach the host as 0x10b02005.
			if (szParam.equals("ERROR"))
				throw new Error("broken");
			throw new IllegalStateException("broken");
		}

		public ReturnStruct PrepareResultSet(String szQuery, CHManager MyCHManager)
		{
			throw new IllegalStateException("broken");
		}

		public ReturnStruct EvaluateResultSet(ResultSet rs, CHManager MyCHManager)
		{
			throw new IllegalStateException("broken");
		}
	}
}
