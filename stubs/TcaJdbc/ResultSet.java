// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the driver's ResultSet,
// handed on to the database of the settings by JdbcDriver.
package TcaJdbc;

public interface ResultSet extends java.sql.ResultSet
{
}
