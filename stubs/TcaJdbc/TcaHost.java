// Stand-in for the tcACCESS host server, which can't be had: a plain host for the listener's calls.
// It keeps the registrations and the pending requests in memory, answers the calls of CHManager
// (one thread a connection, one line a call, logons accepted as given) and calls the listeners.
// Its console is the host operator's:
//   request NAME [DATA] [| PREPARED]   queues a request and calls NAME's listener with RN=NAME,RI=nnn
//   wake NAME                          calls NAME's listener without RN=
//   list                               shows registrations and pending requests
// Start: java -cp target/classes TcaJdbc.TcaHost [port]   (default: Port of tcaccess.ini)
package TcaJdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TcaHost extends Thread
{
	static final long RC_NOT_REGISTERED = 0x20B00021L;
	static final long RC_NOTHING_PENDING = 0x20B00022L;
	static final long RC_NO_REQUEST = 0x20B00023L;
	static final String VERSION = "4100";

	ServerSocket	m_ServerSocket;
	Vector			m_vSessions = new Vector();
	// request name -> { PC name, address, port, sequential }
	public Hashtable	m_Registrations = new Hashtable();
	// pending requests: { name, RI, data, prepared data }
	public Vector		m_vPending = new Vector();
	// every line the host printed
	public Vector		m_vLog = new Vector();
	int				m_nRequestNr;

	public TcaHost(int nPort) throws IOException
	{
		m_ServerSocket = new ServerSocket();
		m_ServerSocket.setReuseAddress(true);
		m_ServerSocket.bind(new java.net.InetSocketAddress(nPort));
		setDaemon(true);
		start();
		Print("tcACCESS stand-in host listening on port " + m_ServerSocket.getLocalPort());
	}

	public static void main(String[] args) throws IOException
	{
		IniChecker Ini = new IniLoader(null, "N", false).GetIniChecker(null, "N", null);
		TcaHost Host = new TcaHost(Integer.parseInt(args.length > 0 ? args[0] : Ini.GetValue("Port", "0")));
		BufferedReader In = new BufferedReader(new InputStreamReader(System.in));
		String szLine;
		while ((szLine = In.readLine()) != null)
			Host.Command(szLine.trim());
	}

	void Command(String szLine)
	{
		String[] szWords = szLine.split("\\s+", 2);
		String szRest = szWords.length > 1 ? szWords[1] : "";
		if (szWords[0].equals("request") && szRest.length() != 0)
		{
			String[] szParts = szRest.split("\\|", 2);
			String[] szNameData = szParts[0].trim().split("\\s+", 2);
			Request(szNameData[0], szNameData.length > 1 ? szNameData[1] : "", szParts.length > 1 ? szParts[1].trim() : null);
		}
		else if (szWords[0].equals("wake") && szRest.length() != 0)
			Wake(szRest);
		else if (szWords[0].equals("list"))
		{
			for (Enumeration e = m_Registrations.keys(); e.hasMoreElements();)
			{
				String szName = (String) e.nextElement();
				String[] szReg = (String[]) m_Registrations.get(szName);
				Print("registered '" + szName + "' PC '" + szReg[0] + "'" + (szReg[1].length() != 0 ? " at " + szReg[1] + ":" + szReg[2] : " (polling)"));
			}
			for (int i = 0; i < m_vPending.size(); i++)
			{
				String[] szReq = (String[]) m_vPending.elementAt(i);
				Print("pending '" + szReq[0] + "' RI=" + szReq[1] + " data '" + szReq[2] + "'" + (szReq[3] != null ? " prepared '" + szReq[3] + "'" : ""));
			}
		}
		else if (szLine.length() != 0)
			Print("commands: request NAME [DATA] [| PREPARED], wake NAME, list");
	}

	// queues a request and calls its listener; returns the request number
	public synchronized String Request(String szName, String szData, String szPrepared)
	{
		m_nRequestNr = m_nRequestNr % 999 + 1;
		String szRequestNr = (m_nRequestNr < 100 ? (m_nRequestNr < 10 ? "00" : "0") : "") + m_nRequestNr;
		m_vPending.addElement(new String[] { szName, szRequestNr, szData, szPrepared });
		Print("request '" + szName + "' RI=" + szRequestNr + " queued");
		CallListener(szName, "RN=" + szName + ",RI=" + szRequestNr);
		return szRequestNr;
	}

	public void Wake(String szName)
	{
		CallListener(szName, "WAKEUP");
	}

	void CallListener(String szName, String szLine)
	{
		String[] szReg = (String[]) m_Registrations.get(szName);
		if (szReg == null || szReg[1].length() == 0)
			return;
		try
		{
			Socket socket = new Socket(szReg[1], Integer.parseInt(szReg[2]));
			new PrintWriter(socket.getOutputStream(), true).println(szLine);
			socket.close();
			Print("called " + szReg[1] + ":" + szReg[2] + " with '" + szLine + "'");
		}
		catch (IOException e)
		{
			Print("calling " + szReg[1] + ":" + szReg[2] + " failed: " + e.getMessage());
		}
	}

	// accepts the sessions of the listeners
	public void run()
	{
		try
		{
			while (true)
			{
				final Socket socket = m_ServerSocket.accept();
				m_vSessions.addElement(socket);
				new Thread()
				{
					public void run()
					{
						Session(socket);
					}
				}.start();
			}
		}
		catch (IOException e)
		{
		}
	}

	// closes the host: the sessions are lost, and so are registrations and requests
	public void Stop() throws IOException, InterruptedException
	{
		m_ServerSocket.close();
		join(5000);		// the port is free once accept has returned
		for (int i = 0; i < m_vSessions.size(); i++)
			((Socket) m_vSessions.elementAt(i)).close();
	}

	void Session(Socket socket)
	{
		try
		{
			BufferedReader In = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter Out = new PrintWriter(socket.getOutputStream(), true);
			String szLine;
			while ((szLine = In.readLine()) != null)
				Out.println(Join(Answer(Split(szLine))));
		}
		catch (IOException e)
		{
		}
		m_vSessions.removeElement(socket);
	}

	// one call: { command, arguments }; the answer: { rc, reply parameters, reply data }
	synchronized String[] Answer(String[] szCall)
	{
		String szCommand = szCall[0];
		if (szCommand.equals("LOGON"))
			Print("logon of user '" + szCall[1] + "'" + ("N".equals(szCall[3]) ? " (no logon dialog)" : ""));
		else if (szCommand.equals("VERSION"))
			return Reply(0, VERSION, "");
		else if (szCommand.equals("REGISTER"))
		{
			m_Registrations.put(szCall[1], new String[] { szCall[2], szCall[3], szCall[4], szCall[5] });
			Print("registered '" + szCall[1] + "' PC '" + szCall[2] + "'" + (szCall[3].length() != 0 ? " at " + szCall[3] + ":" + szCall[4] : " (polling)"));
		}
		else if (szCommand.equals("DEREGISTER"))
		{
			if (m_Registrations.remove(szCall[1]) == null)
				return Reply(RC_NOT_REGISTERED, "", "");
			Print("deregistered '" + szCall[1] + "' PC '" + szCall[2] + "'");
		}
		else if (szCommand.equals("TEST"))
		{
			if (!m_Registrations.containsKey(szCall[1]))
				return Reply(RC_NOT_REGISTERED, "", "");
			if (szCall[4].equals("Y"))
				return Reply(0, "", "");
			String[] szReq = Find(szCall[1], szCall[2]);
			if (szReq == null)
				return Reply(RC_NOTHING_PENDING, "", "");
			return Reply(0, "RI=" + szReq[1] + (szReq[3] != null ? ",RD=Y" : ""), szReq[2]);
		}
		else if (szCommand.equals("PREPARE"))
		{
			String[] szReq = Find(szCall[1], szCall[3]);
			return szReq == null ? Reply(RC_NO_REQUEST, "", "") : Reply(0, szReq[3] == null ? "" : szReq[3], "");
		}
		else if (szCommand.equals("CLEAR"))
		{
			String[] szReq = Find(szCall[1], szCall[3]);
			if (szReq == null)
				return Reply(RC_NO_REQUEST, "", "");
			m_vPending.removeElement(szReq);
			Print("cleared '" + szCall[1] + "' RI=" + szReq[1] + " rc=0x" + Integer.toHexString(Integer.parseInt(szCall[4])) + " '" + szCall[5] + "'");
		}
		return Reply(0, "", "");
	}

	// the pending request of that name with that number, or the first one when no number is given
	String[] Find(String szName, String szRequestNr)
	{
		for (int i = 0; i < m_vPending.size(); i++)
		{
			String[] szReq = (String[]) m_vPending.elementAt(i);
			if (szReq[0].equals(szName) && (szRequestNr.length() == 0 || szReq[1].equals(szRequestNr)))
				return szReq;
		}
		return null;
	}

	static String[] Reply(long lRc, String szPar, String szDat)
	{
		return new String[] { Long.toString(lRc), szPar, szDat };
	}

	void Print(String szLine)
	{
		m_vLog.addElement(szLine);
		System.out.println("HOST: " + szLine);
	}

	// fields of one line, each URL-encoded, separated by blanks; null travels as an empty field
	static String Join(String[] szFields)
	{
		StringBuffer Line = new StringBuffer();
		try
		{
			for (int i = 0; i < szFields.length; i++)
				Line.append(i > 0 ? " " : "").append(szFields[i] == null ? "" : URLEncoder.encode(szFields[i], "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return Line.toString();
	}

	static String[] Split(String szLine)
	{
		String[] szFields = szLine.split(" ", -1);
		try
		{
			for (int i = 0; i < szFields.length; i++)
				szFields[i] = URLDecoder.decode(szFields[i], "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return szFields;
	}
}
