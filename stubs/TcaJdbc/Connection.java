// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the driver's Connection,
// handed on to the database of the settings by JdbcDriver.
package TcaJdbc;

import java.sql.SQLException;

public interface Connection extends java.sql.Connection
{
	// bDeallocate: also end the host session of the connection; the stand-in has none of its own
	public void close(boolean bDeallocate) throws SQLException;
}
