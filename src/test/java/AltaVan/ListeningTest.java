package AltaVan;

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
		Listen listen = Start("", "REG$WS$A=AltaVan.Tasks$Work;Y;N;0;\nREG_OFF=AltaVan.Tasks$Work;N;N;0;\n");
		listen.StartListening();
		WaitFor("registered", () -> Registered("REG A"));
		int nPort = Integer.parseInt(((String[]) m_Host.m_Registrations.get("REG A"))[2]);
		assertTrue(nPort > 0, "a free port");
		assertTrue(HostSaid("registered 'REG A' PC 'TESTPC' at 127.0.0.1:" + nPort));
		assertFalse(Registered("REG_OFF"));
		assertTrue(Frame(listen).contains("Request 'REG A': registered"));

		listen.StopListening();
		assertFalse(Registered("REG A"));
		assertTrue(HostSaid("deregistered 'REG A' PC 'TESTPC'"));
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
}
