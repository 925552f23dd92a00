// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the driver's Statement,
// handed on to the database of the settings by JdbcDriver.
package TcaJdbc;

public interface Statement extends java.sql.Statement
{
}
