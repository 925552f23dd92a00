// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the driver's ResultSetMetaData,
// handed on to the database of the settings by JdbcDriver.
package TcaJdbc;

public interface ResultSetMetaData extends java.sql.ResultSetMetaData
{
}
