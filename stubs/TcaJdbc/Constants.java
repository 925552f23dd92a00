// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the constants the listener uses.
package TcaJdbc;

public class Constants
{
	// URL prefix that the tcACCESS JDBC driver accepts
	public static final String DRIVER_URL = "jdbc:tcaccess:";
}
