// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the host link configuration.
package TcaJdbc;

public class CNF5
{
	// type of the communication handler, from ComHandler of the settings ('T' TCP/IP, 'Q' queued, ...)
	public char cComHandler;
}
