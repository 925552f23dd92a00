/*
 * Runs the listener the way a user starts it from a command line. Child launches AltaVan.Listen in
 * a separate JVM on the test class path and collects its merged output on a reader thread. A test
 * can then wait for text with Said, type console lines with Type and read the exit code with
 * Ended. Tests that need window mode, or the host's own view, start the listener inside this JVM
 * through Fixture.Start and check the test host's log and registrations. Each Settings call writes
 * a fresh tN.ini and tN.lst, so tests never share a task list.
 */
package AltaVan;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

import static AltaVan.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** the command line as a user types it: a child process where the listener ends itself or reads the console */
class CommandLineTest
{
	// the listener as a child process on the test's class path; its output collects in Output
	static class Child
	{
		Process m_Process;
		/**
		 * Written by the reader thread and read by the test thread; StringBuffer's synchronized
		 * methods let both touch it.
		 */
		StringBuffer m_Output = new StringBuffer();

		Child(String... args) throws Exception
		{
			List<String> Command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "AltaVan.Listen"));
			Command.addAll(Arrays.asList(args));
			// Merging stderr into stdout lets one reader drain everything the child prints, so the
			// child cannot stall on a full pipe.
			m_Process = new ProcessBuilder(Command).redirectErrorStream(true).start();
			// The reader ends when the child closes its output, which normally happens when the
			// process exits.
			new Thread(() -> {
				try (BufferedReader In = new BufferedReader(new InputStreamReader(m_Process.getInputStream())))
				{
					for (String szLine; (szLine = In.readLine()) != null;)
						m_Output.append(szLine).append('\n');
				}
				catch (Exception e)
				{
				}
			}).start();
		}

		void Said(String szText)
		{
			// Searches all output collected so far, not only new lines, and fails after the 15
			// second limit of WaitFor.
			WaitFor("said: " + szText, () -> m_Output.indexOf(szText) != -1);
		}

		void Type(String szLine)
		{
			// Autoflush is on, so the line reaches the child's console input at once. The writer
			// is left open, because closing it would close the child's stdin.
			new PrintWriter(m_Process.getOutputStream(), true).println(szLine);
		}

		int Ended() throws Exception
		{
			assertTrue(m_Process.waitFor(30, TimeUnit.SECONDS), "ended");
			// The process can exit before the reader thread has appended its last lines; the pause
			// gives it time before the test reads m_Output.
			Thread.sleep(200);
			return m_Process.exitValue();
		}
	}

	@Test
	void HelpAndMissingSettingsEndTheListener() throws Exception
	{
		Child Help = new Child("help");
		// The test expects help to end the process with exit code 0, while a nonexistent ini file
		// ends it with 1.
		assertEquals(0, Help.Ended());
		assertTrue(Help.m_Output.toString().contains("Parameter for Listen:\n/?            : shows this help"), Help.m_Output.toString());
		assertTrue(Help.m_Output.toString().contains("/xl           : activates the extended logging"));
		Child Missing = new Child("/ini:nosuch.ini");
		assertEquals(1, Missing.Ended());
		assertTrue(Missing.m_Output.toString().contains("Unable to find INI-file 'nosuch.ini'"));
		assertTrue(new ListenIniChecker(false, null).GetIniFromResource("listen.ini"), "settings found as a resource");
	}

	@Test
	void QuietModeListensLogsAndStopsWhenTold() throws Exception
	{
		File Log = new File("target/testlog/quiet/quiet.log");
		Log.getParentFile().mkdirs();
		Log.delete();
		// Settings appends "/ini:tN.ini" after "/q". The Y in the second field makes QUIET active,
		// so it is registered at start.
		Child Quiet = new Child(Settings("ListenLogName=" + Log.getPath() + "\n", "QUIET=AltaVan.Tasks$Work;Y;N;0;\n", "/q"));
		Quiet.Said("or type 's' and press 'Enter' to terminate the listener");
		WaitFor("registered", () -> Registered("QUIET"));
		// Ending from the console takes two steps: "s" asks for termination and "y" confirms it.
		Quiet.Type("s");
		Quiet.Said("Really terminating the listener (Type 'y' and press 'Enter') ?");
		Quiet.Type("y");
		Quiet.Ended();
		assertFalse(Registered("QUIET"));
		String szLog = Files.readString(Log.toPath());
		assertTrue(szLog.contains("=START=") && szLog.contains("Version " + Listen.STR_VERSION)
			&& szLog.contains("Request 'QUIET': registered") && szLog.contains("Listening stopped"), szLog);
		// That line is only written with /xl, which ExtendedLoggingWritesTheLogLines checks.
		assertFalse(szLog.contains("task processing activated"), "only with /xl");
	}

	@Test
	void BackgroundModeStopsOnTheStopFile() throws Exception
	{
		File Log = new File("target/testlog/background/background.log");
		Log.getParentFile().mkdirs();
		Child Background = new Child(Settings("ListenLogName=" + Log.getPath() + "\n", "BACK=AltaVan.Tasks$Work;Y;N;0;\n", "/b"));
		Background.Said("Listener started in background mode.");
		WaitFor("registered", () -> Registered("BACK"));
		// The stop file goes into the log's directory. The test expects the listener to end and
		// delete the file.
		File Stop = new File(Log.getParentFile(), "stop.now");
		Stop.createNewFile();
		Background.Ended();
		assertFalse(Stop.exists());
		assertFalse(Registered("BACK"));
	}

	@Test
	void TestAndDebugOptions() throws Exception
	{
		// /? ends the process after printing help, so the output of /test and /d printed before it
		// can be checked once Ended returns.
		Child Options = new Child("/test", "/d", "/?");
		Options.Ended();
		assertTrue(Options.m_Output.toString().contains("Listen.Test: class Evaluate loaded"), Options.m_Output.toString());
		assertTrue(Options.m_Output.toString().contains("IniChecker::GetIniFromClassPath --> ini found in classpath"));
	}

	@Test
	void AutoStartHandsTheLogonOnToTheHost() throws Exception
	{
		// /sp starts listening without StartListening, as the menu check box asserted below shows,
		// and the test expects the logon to reach the host without a dialog.
		Listen listen = Start("", "AUTO=AltaVan.Tasks$Work;Y;N;0;\n", "/sp", "/id:bob", "/pw:secret", "/nl");
		WaitFor("registered", () -> Registered("AUTO"));
		assertTrue(HostSaid("logon of user 'bob' (no logon dialog)"));
		assertTrue(((ListenFrame) listen.m_objFrame).m_CheckBoxMenuItem.getState());
		Stop(listen);
	}

	@Test
	void ExtendedLoggingWritesTheLogLines() throws Exception
	{
		File Log = new File("target/testlog/extended/xl.log");
		Log.getParentFile().mkdirs();
		Log.delete();
		Listen listen = Start("ListenLogName=" + Log.getPath() + "\n", "XL=AltaVan.Tasks$Work;Y;N;0;\n", "/xl", "/s");
		listen.StartListening();
		WaitFor("registered", () -> Registered("XL"));
		// Request returns the host's request number, and Cleared waits until the host has cleared
		// that number.
		Cleared("XL", m_Host.Request("XL", "X=1", null));
		Stop(listen);
		String szLog = Files.readString(Log.toPath());
		assertTrue(szLog.contains("Sequential task processing activated.") && szLog.contains("Server::SpecialTaskWanted (RN=XL,"), szLog);
	}

	@Test
	void TracingWritesTheHostCallsToConsoleAndFile() throws Exception
	{
		File ConLog = new File("target/testlog/trace/trace_cons.log");
		ConLog.getParentFile().mkdirs();
		ConLog.delete();
		PrintStream Out = System.out;
		ByteArrayOutputStream Console = new ByteArrayOutputStream();
		// Console output is captured here and restored in the finally block, so later tests print
		// normally even when an assertion fails.
		System.setOut(new PrintStream(Console, true));
		try
		{
			Listen listen = Start("ListenLog=Y\nListenLogName=target/testlog/trace/trace.log\n", "TRACED=AltaVan.Tasks$Work;Y;N;0;\n", "/tr:B");
			listen.StartListening();
			WaitFor("registered", () -> Registered("TRACED"));
			Stop(listen);
		}
		finally
		{
			System.setOut(Out);
		}
		assertTrue(Console.toString().contains("tcACCESS trace: RegisterListening(TRACED, TESTPC, 127.0.0.1, "), Console.toString());
		// The test expects the file trace to appear beside trace.log under the name
		// trace_cons.log.
		assertTrue(Files.readString(ConLog.toPath()).contains("DeRegisterListening(TRACED, TESTPC) = 0x0"));
	}
}
