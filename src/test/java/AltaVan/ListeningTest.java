/*
 * Drives a listener in this JVM against the test host. The tests cover registration on start and
 * deregistration on stop, calls arriving on the registered TCP port, and listening by polling
 * instead of TCP/IP. They also cover the register polling and session polling of the Polling
 * thread. Polling wakes about once a second and compares the elapsed time with interval * 1000 ms.
 * An interval of 1 plus a sleep of 2 to 2.5 seconds therefore gives a polling kind two or more
 * chances to act, and an interval of 600 keeps register polling out of a session polling test.
 */
package AltaVan;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.net.Socket;
import org.junit.jupiter.api.Test;

import static AltaVan.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** listening via TCP/IP and by polling, registering at the host, and the polling threads */
class ListeningTest
{
	@Test
	void StartRegistersActiveRequestsAndStopDeregistersThem() throws Exception
	{
		// "$WS$" in a task key stands for a space in the registered name, so REG$WS$A appears at
		// the host as "REG A". REG_OFF has N in its active field and is not registered.
		Listen listen = Start("", "REG$WS$A=AltaVan.Tasks$Work;Y;N;0;\nREG_OFF=AltaVan.Tasks$Work;N;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> Registered("REG A"));
		// The host keeps address and port in fields 1 and 2 of the registration. ListenPort=0 in
		// Settings makes the listener take a free port.
		int nPort = Integer.parseInt(((String[]) m_Host.m_Registrations.get("REG A"))[2]);
		assertTrue(nPort > 0, "a free port");
		assertTrue(HostSaid("registered 'REG A' PC 'TESTPC' at 127.0.0.1:" + nPort));
		assertFalse(Registered("REG_OFF"));
		assertTrue(Frame(listen).contains("Request 'REG A': registered"));

		listen.StopListening();
		assertFalse(Registered("REG A"));
		assertTrue(HostSaid("deregistered 'REG A' PC 'TESTPC'"));
		// After stopping, a connection to that port must be refused.
		assertThrows(java.io.IOException.class, () -> new Socket("127.0.0.1", nPort).close());
		Stop(listen);
	}

	@Test
	void GivenPortIsUsed() throws Exception
	{
		Listen listen = Start("ListenPort=47188\n", "PORTED=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> HostSaid("registered 'PORTED' PC 'TESTPC' at 127.0.0.1:47188"));
		Stop(listen);
	}

	@Test
	void CallWithoutRequestNameRunsThePendingRequestAndCallsThatStartNothingEnd() throws Exception
	{
		Listen listen = Start("", "WOKEN=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> Registered("WOKEN"));
		String[] szReg = (String[]) m_Host.m_Registrations.get("WOKEN");
		m_Host.Wake("WOKEN");
		try (Socket socket = new Socket(szReg[1], Integer.parseInt(szReg[2])))
		{
			// An unknown request name must start no task, which the next wait checks.
			new PrintWriter(socket.getOutputStream(), true).println("RN=UNKNOWN,RI=001");
		}
		WaitFor("nothing runs", () -> listen.m_Server.m_vRunningTasks.isEmpty());
		// A pending entry holds name, request number, data and second data. The next Wake makes
		// the listener run it, and the host clears it with the task's message.
		m_Host.m_vPending.add(new String[] { "WOKEN", "900", "W=1", null });
		m_Host.Wake("WOKEN");
		assertEquals("rc=0x0 'done W=1'", Cleared("WOKEN", "900"));
		WaitFor("nothing runs", () -> listen.m_Server.m_vRunningTasks.isEmpty());
		((ListenFrame) listen.m_objFrame).actionPerformed(new ActionEvent(listen.m_objFrame, 0, "Stop"));
		assertNull(listen.m_Server);
		Stop(listen);
	}

	@Test
	void PollingRunsDueRequestsAndContinuesOnlyWhenSet() throws Exception
	{
		// Without TCP/IP, RegisterTasks registers only active tasks whose polling interval is
		// above 0, so NOPOLL stays unregistered.
		Listen listen = Start("ListenViaTCPIP=N\n", "POLL1=AltaVan.Tasks$Work;Y;N;1;\nPOLL2=AltaVan.Tasks$Work;Y;Y;1;\nNOPOLL=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> HostSaid("registered 'POLL2' PC 'TESTPC' (polling)"));
		assertFalse(Registered("NOPOLL"));
		assertEquals("rc=0x0 'done P=1'", Cleared("POLL1", m_Host.Request("POLL1", "P=1", null)));
		assertEquals("rc=0x0 'done Q=1'", Cleared("POLL2", m_Host.Request("POLL2", "Q=1", null)));
		// POLL1 has N in its third field and POLL2 has Y. After its first request POLL1 is not
		// polled again, so this request stays uncleared, while POLL2 still clears Q=2.
		String szRequestNr = m_Host.Request("POLL1", "P=2", null);
		assertEquals("rc=0x0 'done Q=2'", Cleared("POLL2", m_Host.Request("POLL2", "Q=2", null)));
		Thread.sleep(2500);
		assertNull(Said("cleared 'POLL1' RI=" + szRequestNr), "not polled again");
		Stop(listen);
	}

	@Test
	void EndSessionWhileListeningLetsEveryTaskOpenItsOwn() throws Exception
	{
		Listen listen = Start("StopWhileListen=Y\n", "SWL=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		// With StopWhileListen the session is closed after registering. The wait also covers the
		// end of the server's task polling, so the logon count below is not disturbed.
		WaitFor("registered, session closed", () -> Registered("SWL") && listen.m_Server.m_CHManager == null && !listen.m_Server.m_bTaskPollingActive);
		int nLogons = Count("logon");
		assertEquals("rc=0x0 'done S=1'", Cleared("SWL", m_Host.Request("SWL", "S=1", null)));
		// Each request opens exactly one session of its own, so logons rise by one, and the
		// session is closed again afterwards.
		assertEquals(nLogons + 1, Count("logon"));
		assertNull(listen.m_Server.m_CHManager);
		Stop(listen);
	}

	@Test
	void EndSessionWhileListeningIsNoLostSessionForSessionPolling() throws Exception
	{
		// With StopWhileListen, SessionPolling treats a null session manager as closed on purpose,
		// not lost. No session is reopened and nothing is registered again over the 2.5 seconds.
		Listen listen = Start("StopWhileListen=Y\nListenRegisterPolling=600\nListenSessionPolling=1\n", "SWLP=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> Registered("SWLP"));
		Thread.sleep(2500);
		assertEquals(1, Count("registered 'SWLP' "));
		Stop(listen);
	}

	@Test
	void RegisterPollingRegistersWhatTheHostForgot() throws Exception
	{
		Listen listen = Start("ListenRegisterPolling=1\nListenSessionPolling=0\n", "RP=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> Registered("RP"));
		// Removing the registration only at the host makes TestRequestState report the request
		// unknown (0), which is the one case RegisterPolling registers again.
		m_Host.m_Registrations.remove("RP");
		WaitFor("registered again", () -> Registered("RP"));
		Thread.sleep(2200);
		// Two register lines are the first registration plus one re-registration; known requests
		// are only tested, not registered again.
		assertEquals(2, Count("registered 'RP' "), "only what the host forgot");
		Stop(listen);
	}

	@Test
	void RegisterPollingOpensTheSessionAgainAfterAHostOutage() throws Exception
	{
		Listen listen = Start("ListenRegisterPolling=1\nListenSessionPolling=0\n", "RPO=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> Registered("RPO"));
		// The new host instance starts with an empty log, so one logon means the listener logged
		// on exactly once to it. Register polling sees the session failure, ends the manager,
		// starts it again and re-registers.
		RestartHost(5000);
		WaitFor("session and registration again", () -> Count("logon") == 1 && Registered("RPO"));
		Stop(listen);
	}

	@Test
	void SessionPollingOpensALostSessionAgain() throws Exception
	{
		Listen listen = Start("ListenRegisterPolling=600\nListenSessionPolling=1\n", "SP=AltaVan.Tasks$Work;Y;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> Registered("SP"));
		// Session polling finds CheckHostSession false, reopens the session and registers every
		// active request without testing it first.
		RestartHost(0);
		WaitFor("session and registration again", () -> Count("logon") == 1 && Registered("SP"));
		assertTrue(listen.m_Server.m_CHManager.CheckHostSession());
		Stop(listen);
	}

	@Test
	void SequentialProcessingLetsTheSecondRequestWait() throws Exception
	{
		// /s turns on sequential processing.
		Listen listen = Start("", "SEQ=AltaVan.Tasks$Work;Y;N;0;\n", "/s");
		listen.StartListening();
		WaitFor("registered", () -> Registered("SEQ"));
		String szFirst = m_Host.Request("SEQ", "SLEEP=800", null);
		String szSecond = m_Host.Request("SEQ", "SLEEP=801", null);
		Cleared("SEQ", szFirst);
		Cleared("SEQ", szSecond);
		// The second request may start only after the first one's sleep of about 800 ms has ended.
		assertTrue(Tasks.m_vCalls.indexOf("end SLEEP=800") < Tasks.m_vCalls.indexOf("start SLEEP=801"));
		Stop(listen);
	}
}
