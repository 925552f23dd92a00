// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the driver's PreparedStatement,
// handed on to the database of the settings by JdbcDriver.
package TcaJdbc;

public interface PreparedStatement extends java.sql.PreparedStatement, Statement
{
}
