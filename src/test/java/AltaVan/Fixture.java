package AltaVan;

import TcaJdbc.TcaHost;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** the stand-in host in the test JVM and listeners started on their own settings and task lists */
class Fixture
{
	/**
	 * One port for the host that every test in this JVM shares.
	 */
	static final int HOST_PORT = 47131;
	static final File DIR = new File("target/test-classes");
	static TcaHost m_Host;
	static int m_nCount;

	/**
	 * The host is made lazily, once per JVM, until RestartHost drops it.
	 */
	static synchronized TcaHost Host() throws IOException
	{
		if (m_Host == null)
			m_Host = new TcaHost(HOST_PORT);
		return m_Host;
	}

	// the host is down for lDown ms, forgets everything and the sessions are lost
	static synchronized TcaHost RestartHost(long lDown) throws Exception
	{
		// The new host starts with an empty log and no registrations, so tests can count its first
		// logon as 1.
		Host().Stop();
		m_Host = null;
		Thread.sleep(lDown);
		return Host();
	}

	// writes tN.ini (with szIni's lines) and tN.lst (the tasks); returns the arguments with /ini:tN.ini
	static String[] Settings(String szIni, String szTasks, String... args) throws IOException
	{
		Host();
		// Each call gets new file names (t1, t2, ...), so tests never share settings or task
		// lists.
		String szName = "t" + (++m_nCount);
		File lst = Write(szName + ".lst", "#Command list for the tcACCESS listener\n" + szTasks);
		// ListenPort=0 lets the listener take a free port. szIni comes after these defaults, so
		// its keys replace them; for example ListenPort=47188 is used instead of 0.
		Write(szName + ".ini", "ListenViaTCPIP=Y\nListenAddress=127.0.0.1\nListenPort=0\nListenPcName=TESTPC\n"
			+ "ListenTaskName=" + lst.getAbsolutePath().replace('\\', '/') + "\n" + szIni);
		String[] szArgs = new String[args.length + 1];
		System.arraycopy(args, 0, szArgs, 0, args.length);
		// /ini comes last, after the caller's arguments.
		szArgs[args.length] = "/ini:" + szName + ".ini";
		return szArgs;
	}

	// starts the listener in window mode on its own settings and tasks
	static Listen Start(String szIni, String szTasks, String... args) throws IOException
	{
		return new Listen(Settings(szIni, szTasks, args));
	}

	static File Write(String szName, String szText) throws IOException
	{
		// Written into the test class path, where the listener also looks for its settings.
		File file = new File(DIR, szName);
		FileWriter Out = new FileWriter(file);
		Out.write(szText);
		Out.close();
		return file;
	}

	static void Stop(Listen listen)
	{
		if (listen.m_Server != null)
			listen.StopListening();
		if (listen.m_objFrame != null)
			((ListenFrame) listen.m_objFrame).dispose();
	}

	static void WaitFor(String szWhat, BooleanSupplier Condition)
	{
		// 15 seconds at most. The condition is tested once more afterwards, so the assertion
		// reports the final state.
		long lEnd = System.currentTimeMillis() + 15000;
		while (!Condition.getAsBoolean() && System.currentTimeMillis() < lEnd)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
		assertTrue(Condition.getAsBoolean(), szWhat);
	}

	static boolean HostSaid(String szLine)
	{
		return m_Host.m_vLog.contains(szLine);
	}

	// waits until the host cleared request szRequestNr of szName; returns "rc=0x... 'message'"
	static String Cleared(String szName, String szRequestNr)
	{
		String szStart = "cleared '" + szName + "' RI=" + szRequestNr + " ";
		WaitFor(szStart, () -> Said(szStart) != null);
		// The text after the prefix, for example "rc=0x0 'done A=1'".
		return Said(szStart).substring(szStart.length());
	}

	static String Said(String szStart)
	{
		// Goes over a copy, because the host adds lines while tests read.
		for (Object Line : m_Host.m_vLog.toArray())
			if (((String) Line).startsWith(szStart))
				return (String) Line;
		return null;
	}

	static int Count(String szStart)
	{
		int nCount = 0;
		for (Object Line : m_Host.m_vLog.toArray())
			nCount += ((String) Line).startsWith(szStart) ? 1 : 0;
		return nCount;
	}

	static boolean Registered(String szName)
	{
		return m_Host.m_Registrations.containsKey(szName);
	}

	// the test database behind the JDBC stand-in
	static Connection Database() throws SQLException
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so
		// tables stay between statements.
		return DriverManager.getConnection("jdbc:h2:mem:tca;DB_CLOSE_DELAY=-1", "sa", "");
	}

	static String Frame(Listen listen)
	{
		return ((ListenFrame) listen.m_objFrame).m_TextAreaStatus.getText();
	}
}
