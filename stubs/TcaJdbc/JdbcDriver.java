// Stand-in for the tcACCESS JDBC driver (TcaJdbc), which can't be had: it accepts the tcACCESS URLs and hands
// the SQL on to the database named by JdbcUrl in the tcACCESS settings (an H2 database). Query results are
// disconnected copies (CachedRowSet), readable after the connection is closed.
package TcaJdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class JdbcDriver implements Driver
{
	static
	{
		try
		{
			DriverManager.registerDriver(new JdbcDriver());
		}
		catch (SQLException e)
		{
			System.out.println("JdbcDriver: " + e.toString());
		}
	}

	public java.sql.Connection connect(String szUrl, Properties Info) throws SQLException
	{
		return connect(szUrl, Info, null, new IniLoader(null, "N", false), null);
	}

	public Connection connect(String szUrl, Properties Info, CHManager CHManager, IniLoader Loader, String szConLogFile) throws SQLException
	{
		if (!acceptsURL(szUrl))
			return null;
		IniChecker Ini = CHManager != null ? CHManager.m_Config : Loader.GetIniChecker(Info, "N", szConLogFile);
		String szDatabase = Ini.GetValue("JdbcUrl", "");
		if (szDatabase.length() == 0)
			throw new SQLException("No JdbcUrl in the tcACCESS settings", "08001");
		return (Connection) Wrap(DriverManager.getConnection(szDatabase, Ini.GetValue("JdbcUser", ""), Ini.GetValue("JdbcPassword", "")));
	}

	public boolean acceptsURL(String szUrl)
	{
		return szUrl != null && szUrl.startsWith(Constants.DRIVER_URL);
	}

	public DriverPropertyInfo[] getPropertyInfo(String szUrl, Properties Info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 4;
	}

	public int getMinorVersion()
	{
		return 1;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	// wraps an object of the database as the TcaJdbc type the listener casts to; a ResultSet becomes a disconnected copy
	static Object Wrap(Object Target) throws SQLException
	{
		Class Type;
		if (Target instanceof java.sql.ResultSet && !(Target instanceof CachedRowSet))
		{
			CachedRowSet Rows = RowSetProvider.newFactory().createCachedRowSet();
			Rows.populate((java.sql.ResultSet) Target);
			((java.sql.ResultSet) Target).close();
			Target = Rows;
		}
		if (Target instanceof java.sql.ResultSet)
			Type = ResultSet.class;
		else if (Target instanceof java.sql.PreparedStatement)
			Type = PreparedStatement.class;
		else if (Target instanceof java.sql.Statement)
			Type = Statement.class;
		else if (Target instanceof java.sql.ResultSetMetaData)
			Type = ResultSetMetaData.class;
		else if (Target instanceof java.sql.Connection)
			Type = Connection.class;
		else
			return Target;
		final Object Delegate = Target;
		return Proxy.newProxyInstance(JdbcDriver.class.getClassLoader(), new Class[] { Type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if (method.getName().equals("close") && args != null)
				{
					method = java.sql.Connection.class.getMethod("close");	// close(boolean bDeallocate)
					args = null;
				}
				try
				{
					return Wrap(method.invoke(Delegate, args));
				}
				catch (InvocationTargetException e)
				{
					throw e.getTargetException();
				}
			}
		});
	}
}
