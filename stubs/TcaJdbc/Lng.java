// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the texts of the listener
// (one English table) and its message boxes.
package TcaJdbc;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

public class Lng
{
	// id, text; %1 is where a message box puts its insert, $+LF+$ is a line break
	static final String[] TEXTS =
	{
		"1", "File",
		"4", "OK",
		"5", "Cancel",
		"12", "Exit",
		"13", "Close",
		"29", "New",
		"304", "Help",
		"400", "About",
		"900", "tcACCESS Listener",
		"905", "No request was registered at the host.",
		"906", "tcACCESS Java Listener$+LF+$%1",
		"910", "Common settings",
		"912", "PC name",
		"914", "Register polling interval",
		"915", "Session polling interval",
		"920", "Request name",
		"922", "Edit",
		"923", "Delete",
		"924", "Edit request",
		"925", "New request",
		"926", "Request",
		"927", "Active",
		"928", "SQL statement",
		"929", "Class to call",
		"930", "Delete request '%1'?",
		"931", "Extended settings",
		"932", "Configuration name",
		"933", "Task list file",
		"934", "Log file",
		"935", "Write log file",
		"940", "SQL statement of request '",
		"941", "' executed, ResultSet handed to class '",
		"942", "Logon to the tcACCESS server canceled.",
		"943", "registered",
		"944", "not registered",
		"945", "deregistered",
		"946", "not deregistered",
		"947", "data: ",
		"948", "PrepareData failed",
		"949", "started",
		"950", "ClearRequest failed",
		"952", "Request '%1' is running and cannot be added now.",
		"953", "Request '%1' is running and cannot be changed now.",
		"954", "Request '%1' is running and cannot be deleted now.",
		"955", "Requests are running. Listening cannot be stopped now.",
		"956", "Requests are running. The listener cannot be ended now.",
		"957", "Call of ",
		"958", " returned ",
		"960", "tcACCESS Java Listener, version ",
		"961", "Listening started",
		"962", "Listening stopped",
		"963", "Listener on",
		"964", "started",
		"965", "stopped",
		"966", "Server",
		"967", "Start",
		"968", "Task list",
		"969", "Test of the request state failed",
		"970", "finished",
		"971", "The configuration is not set properly: TCP/IP and Telnet are the only supported host links.$+LF+$Run Config, set the type of host link to TCP/IP or Telnet and try again.",
		"980", "Connection",
		"981", "Listen via TCP/IP",
		"982", "End host session while listening",
		"983", "Polling interval",
		"984", "Port",
		"985", "Address",
		"986", "seconds",
		"987", "minutes",
		"988", "hours",
		"989", "Continue after processing",
	};

	static Hashtable m_Texts;

	String m_szLanguage;

	public Lng(String szLanguage)
	{
		m_szLanguage = szLanguage;
	}

	public static synchronized String LoadString(int nId)
	{
		if (m_Texts == null)
		{
			m_Texts = new Hashtable();
			for (int i = 0; i < TEXTS.length; i += 2)
				m_Texts.put(Integer.valueOf(TEXTS[i]), TEXTS[i + 1]);
		}
		String szText = (String) m_Texts.get(Integer.valueOf(nId));
		return szText == null ? "String " + nId : szText;
	}

	public int MessageBox(int nTitle, int nText, int nFlags, boolean bModal, Frame Parent)
	{
		return MessageBox(nTitle, nText, null, nFlags, bModal, Parent);
	}

	public int MessageBox(int nTitle, int nText, String szInsert, int nFlags)
	{
		return MessageBox(nTitle, nText, szInsert, nFlags, true, null);
	}

	// nFlags: low digit 2 asks Yes/No, else OK; returns 1 for OK or Yes, 0 for No or a closed box
	public int MessageBox(int nTitle, int nText, String szInsert, int nFlags, boolean bModal, Frame Parent)
	{
		String szText = LoadString(nText);
		if (szInsert != null)
			szText = szText.indexOf("%1") != -1 ? szText.replace("%1", szInsert) : szText + " " + szInsert;
		final Dialog Box = new Dialog(Parent != null ? Parent : new Frame(), LoadString(nTitle), bModal);
		final int[] nResult = new int[1];
		String[] szLines = szText.split("\\$\\+LF\\+\\$");
		Panel Texts = new Panel(new GridLayout(szLines.length, 1));
		for (int i = 0; i < szLines.length; i++)
			Texts.add(new Label(szLines[i]));
		Panel Buttons = new Panel();
		String[] szButtons = (nFlags & 0x0F) == 2 ? new String[] { "Yes", "No" } : new String[] { LoadString(4) };
		for (int i = 0; i < szButtons.length; i++)
		{
			final int nButton = i == 0 ? 1 : 0;
			Button button = new Button(szButtons[i]);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					nResult[0] = nButton;
					Box.dispose();
				}
			});
			Buttons.add(button);
		}
		Box.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				Box.dispose();
			}
		});
		Box.add("Center", Texts);
		Box.add("South", Buttons);
		Box.pack();
		Box.setLocationRelativeTo(Parent);
		Box.setVisible(true);
		return nResult[0];
	}
}
