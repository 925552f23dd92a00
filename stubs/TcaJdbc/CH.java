// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the communication handler window.
// The stand-in has no child windows; CHManager.m_CH stays null.
package TcaJdbc;

public class CH
{
	public void CloseChildWnd()
	{
	}
}
