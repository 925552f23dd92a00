// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the communication handler manager,
// the listener's session with the tcACCESS host. It talks to the stand-in host TcaHost over one socket,
// one line a call. A call whose host can't be reached returns a nonzero bml_comm_rc; it never throws.
package TcaJdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

public class CHManager
{
	static final long COMM_ERROR = 0x30B00001L;	// host not reached

	public IniChecker	m_Config;
	public boolean		m_bQuiet;
	public String		m_szSqlException = "";
	public String		m_szHost;
	public int			m_nPort;
	public String		m_szUserName;
	public String		m_szPassword;
	public CH			m_CH;

	NotificationByCHManager	m_Notify;
	Socket				m_Socket;
	BufferedReader		m_In;
	PrintWriter			m_Out;

	public CHManager(IniChecker Ini, boolean bQuiet, Properties Props)
	{
		m_Config = new IniChecker(Ini.m_szIniName, Props, Ini.m_szTraceFlag, Ini.m_szConLogFile);
		m_bQuiet = bQuiet;
		m_szHost = m_Config.GetValue("Host", "localhost");
		try
		{
			m_nPort = Integer.parseInt(m_Config.GetValue("Port", "0"));
		}
		catch (NumberFormatException e)
		{
			m_nPort = 0;
		}
	}

	public void RegisterObject(NotificationByCHManager Notify)
	{
		m_Notify = Notify;
	}

	// opens the session with the host; 0 when it is open, else m_szSqlException says why
	public int AllocateSession(String szConnection, int nSession, String szUserName, String szPassword,
		String szNewPassword, String szShowLogon, char cType)
	{
		m_szUserName = szUserName;
		m_szPassword = szPassword;
		try
		{
			m_Socket = new Socket();
			m_Socket.connect(new InetSocketAddress(m_szHost, m_nPort), 5000);
			m_In = new BufferedReader(new InputStreamReader(m_Socket.getInputStream(), "UTF-8"));
			m_Out = new PrintWriter(m_Socket.getOutputStream(), true);
		}
		catch (IOException e)
		{
			m_Socket = null;
			m_szSqlException = "Cannot connect to " + m_szHost + ":" + m_nPort + ": " + e.getMessage();
			m_Config.Trace("AllocateSession(" + m_szHost + ":" + m_nPort + ") failed: " + e.getMessage());
			return -1;
		}
		PRB prb = Call("AllocateSession", new String[] { "LOGON", szUserName, szPassword, szShowLogon });
		if (prb.bml_comm_rc != 0 || prb.bml_server_rc != 0)
		{
			m_szSqlException = "Logon refused by " + m_szHost + ":" + m_nPort;
			return -1;
		}
		return 0;
	}

	public void DeallocateSession(boolean bForce)
	{
		if (m_Socket != null)
		{
			Call("DeallocateSession", new String[] { "LOGOFF" });
			Close();
		}
	}

	public boolean CheckHostSession()
	{
		PRB prb = Call("CheckHostSession", new String[] { "CHECK" });
		return prb.bml_comm_rc == 0 && prb.bml_server_rc == 0;
	}

	public long GetHostVersion()
	{
		try
		{
			return Long.parseLong(Par(Call("GetHostVersion", new String[] { "VERSION" })));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public String GetHostPtfSection()
	{
		return Par(Call("GetHostPtfSection", new String[] { "PTF" }));
	}

	// registration of a request that the host calls at szAddress:nPort
	public int RegisterListening(String szEntry, String szPcName, String szAddress, int nPort, boolean bSequential)
	{
		return Rc(Call("RegisterListening", new String[] { "REGISTER", szEntry, szPcName, szAddress, Integer.toString(nPort), bSequential ? "Y" : "N" }));
	}

	// registration of a request that the listener polls
	public int RegisterListening(String szEntry, String szPcName, boolean bSequential)
	{
		return RegisterListening(szEntry, szPcName, "", 0, bSequential);
	}

	public int DeRegisterListening(String szEntry, String szPcName)
	{
		return Rc(Call("DeRegisterListening", new String[] { "DEREGISTER", szEntry, szPcName }));
	}

	public PRB TestRequestState(String szEntry, String szRequestNr, String szPcName)
	{
		return TestRequestState(szEntry, szRequestNr, szPcName, false);
	}

	// bTest: asks only whether the request is registered
	public PRB TestRequestState(String szEntry, String szRequestNr, String szPcName, boolean bTest)
	{
		return Call("TestRequestState", new String[] { "TEST", szEntry, szRequestNr, szPcName, bTest ? "Y" : "N" });
	}

	public PRB PrepareData(String szEntry, String szPcName, String szRequestNr)
	{
		return Call("PrepareData", new String[] { "PREPARE", szEntry, szPcName, szRequestNr });
	}

	public PRB ClearRequest(String szEntry, String szPcName, String szRequestNr, int nReturn, String szReturn)
	{
		return Call("ClearRequest", new String[] { "CLEAR", szEntry, szPcName, szRequestNr, Integer.toString(nReturn), szReturn });
	}

	// sends one call to the host and reads its reply: rc, reply parameters, reply data
	synchronized PRB Call(String szName, String[] szFields)
	{
		PRB prb = new PRB();
		String szReply = null;
		if (m_Socket != null)
		{
			m_Out.println(TcaHost.Join(szFields));
			try
			{
				szReply = m_In.readLine();
			}
			catch (IOException e)
			{
			}
		}
		if (szReply == null)
		{
			prb.bml_comm_rc = COMM_ERROR;
			if (m_Socket != null)
			{
				Close();
				if (m_Notify != null)
					m_Notify.CHClosed();
			}
		}
		else
		{
			String[] szReplies = TcaHost.Split(szReply);
			prb.bml_server_rc = Long.parseLong(szReplies[0]);
			prb.bml_rep_par = Utilities.ConvertLocalToOem(szReplies[1]);
			prb.bml_rep_dat = Utilities.ConvertLocalToOem(szReplies[2]);
			prb.bml_replied_par_len = prb.bml_rep_par.length;
			prb.bml_replied_dat_len = prb.bml_rep_dat.length;
		}
		StringBuffer szTrace = new StringBuffer(szName).append("(");
		for (int i = 1; i < szFields.length; i++)
			szTrace.append(i > 1 ? ", " : "").append(szFields[0].equals("LOGON") && i == 2 ? "***" : szFields[i]);
		m_Config.Trace(szTrace.append(") = 0x").append(Long.toHexString(prb.bml_server_rc))
			.append(", comm 0x").append(Long.toHexString(prb.bml_comm_rc)).toString());
		return prb;
	}

	void Close()
	{
		try
		{
			m_Socket.close();
		}
		catch (IOException e)
		{
		}
		m_Socket = null;
	}

	static String Par(PRB prb)
	{
		return Utilities.ConvertOemToLocal(new String(prb.bml_rep_par));
	}

	static int Rc(PRB prb)
	{
		return (int) (prb.bml_comm_rc != 0 ? prb.bml_comm_rc : prb.bml_server_rc);
	}
}
