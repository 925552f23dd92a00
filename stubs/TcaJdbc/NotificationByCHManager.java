// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: told by CHManager when the host connection is lost.
package TcaJdbc;

public interface NotificationByCHManager
{
	public void CHClosed();
}
