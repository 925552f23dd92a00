/*
 * Registers the tasks defined in the Listen properties with a host through a CHManager session,
 * then waits for work in one of two modes. In TCP mode it accepts connections on a server socket;
 * in polling mode it calls CheckPollingTasks about once a second. For each accepted connection,
 * the first line decides whether a Service thread starts for a named request (RN=) or a generic
 * one, and polling starts Service threads for tasks that are due. The flags m_bTaskPollingActive,
 * m_bRegisterPollingActive and m_bSessionPollingActive let end() and CheckPollingTasks wait until
 * the others are cleared, and m_bStop ends both loops. end() sets m_bStop before it connects to
 * its own port, so the accept loop closes that wake-up connection instead of dispatching it.
 */
package AltaVan;

import TcaJdbc.CHManager;
import TcaJdbc.CNF5;
import TcaJdbc.IniChecker;
import TcaJdbc.Lng;
import TcaJdbc.PRB;
import TcaJdbc.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/*************************************************************************
** This is the main Java class for server socket listening.
** This class checks if there are active requests for registering and
** actually registers. Additionally it will poll the TS database to get information about
** requests that should be started by this class.
** If socket listening is not enabled, the class calls itself to check for active requests to register.
**
** You may substitute this class by your own to get customized behaviour
*************************************************************************
*/

class Server extends Thread
{

/**********************************************************************************
** Attributes of this class
**********************************************************************************
*/

	private ServerSocket	serverSocket 				= null;
	/**
	 * Holds the connection most recently returned by accept() in run.
	 */
	private Socket			clientSocket				= null;

	/**
	 * The owning Listen supplies the language object, ini checker, properties, task list, polling
	 * thread and all trace and print output, so it must be non-null when the constructor runs.
	 */
	Listen			m_Listen					;
	String			m_szPcName					;
	String			m_szAddress					;
	int				m_nPort						;
	/**
	 * Each key is a request name and each value a semicolon-separated definition. A missing key
	 * yields the default "No entry;N;No entry", and DeregisterAllActiveTasks reads the character
	 * after the first ';' as the deregister marker.
	 */
	Properties		m_Properties				;
	/**
	 * Created lazily by StartCHManager and set back to null by EndCHManager or by a failed start;
	 * every host call goes through it, so callers check it for null first.
	 */
	CHManager		m_CHManager					;
	IniChecker		m_IniChecker				;
	Lng				m_Lng						;
	/**
	 * m_szPar and m_szDat hold the reply parameter and data of the last successful
	 * TestRequestState, cut to the replied lengths.
	 */
	String			m_szPar						;
	String			m_szDat						;
	/**
	 * Request number parsed from "RI=" in the last reply parameter; the next TestRequestState
	 * sends it back to the host, and it is null when no number was parsed.
	 */
	String			m_szRequestNr				;
	Vector			m_vRunningTasks				;
	/**
	 * Guards m_vRunningTasks through GetRunningTasks and FreeRunningTasks rather than through a
	 * Java lock held by the caller.
	 */
	boolean			m_bRunningTasksLock			;
	boolean			m_bSocketOpen				;
	/**
	 * Volatile because end() sets it from another thread while the accept loop, the polling loop
	 * and CheckPollingTasks read it.
	 */
	volatile boolean	m_bStop						;
	/**
	 * Set to true in the constructor; CheckPollingTasks starts a task only while it is true.
	 */
	boolean			m_bCheck					;
	/**
	 * When m_bCommunicationError is set, this holds the communication return code; otherwise it
	 * holds the server return code.
	 */
	long			m_lErrorCode				;
	boolean			m_bCommunicationError		;
	/**
	 * While set, the polling loop in run skips CheckPollingTasks. StartCHManager and
	 * CheckPollingTasks set it, and RegisterAllActiveTasks and TestRequestState set or clear it.
	 */
	boolean			m_bHostSessionFailure		;
	/**
	 * Set by RegisterAllActiveTasks and cleared by DeregisterAllActiveTasks.
	 */
	boolean			m_bProcessingActive			;
	/**
	 * The three activity flags are volatile because end() and CheckPollingTasks spin on them from
	 * other threads until they become false.
	 */
	volatile boolean	m_bTaskPollingActive		;
	volatile boolean	m_bRegisterPollingActive	;
	volatile boolean	m_bSessionPollingActive		;




/**********************************************************************************
** Constructor of Server
**********************************************************************************
*/

	public Server( String szPcName, int nPort, String szAddress, Listen listen )
	{
		m_Listen = listen;

		m_Lng = m_Listen.m_Lng;

		m_IniChecker = m_Listen.m_IniChecker;

		m_szPcName = szPcName;

		m_nPort = nPort;

		m_szAddress = szAddress;

		m_Properties = m_Listen.m_Properties;

		// Initial capacity 3, growing by 3 elements at a time.
		m_vRunningTasks = new Vector( 3, 3 );

		m_bStop = false;

		m_bCheck = true;

		// No request number exists until TestRequestState parses one from a reply.
		m_szRequestNr = null;

	}




/**********************************************************************************
** run() takes the request from the host and runs them
**********************************************************************************
*/

	public void run()
	{
		m_Listen.WriteTraceln( "\nThread 'Server' was startet.\n" );

		// The address passed to the constructor is used here only in the start and stop messages.
		String	szLocalHostName = m_szAddress;

		// TCP mode listens on a socket; the else branch polls without opening any socket.
		if (m_Listen.m_bListenViaTCPIP)
		{
			try
			{

			//Register active requests and start polling thread if necessary

				//create server socket
				serverSocket = CreateServerSocket();

				if (serverSocket != null)
				{
					m_Listen.PrintTimeStamp();
					m_Listen.PrintTextln( Lng.LoadString( 963 ) + " '"+szLocalHostName+"' " + Lng.LoadString( 964 ) );

					//register all tasks
					m_bTaskPollingActive = true;

					// Registration happens after the socket exists, so RegisterRequest can report
					// the real local port when m_nPort is 0.
					int nRegistered = RegisterAllActiveTasks();

					// Cleared straight after registration so end() and CheckPollingTasks do not
					// wait on it.
					m_bTaskPollingActive = false;

					//start polling thread if necessary or start again
					if (m_Listen.m_PollingThread != null)
					{
						// An existing polling thread is re-initialised after every registration
						// pass.
						m_Listen.m_PollingThread.Initialize();
					}

					// RegisterAllActiveTasks returns a count that starts at zero, so listening
					// goes ahead even when no task was registered.
					if (nRegistered >= 0)
					{
						//wait for calls of the host
						while (serverSocket != null && (clientSocket = serverSocket.accept ()) != null )
						{
							//wait for calls of the host
							if (m_bStop)
							{
								// With m_bStop set, this connection is the one end() opens to wake
								// accept(), so it is closed without being read.
								clientSocket.close();
								break;
							}
							else
							{
								m_Listen.LogTimeStamp();
								m_Listen.LogTextln( "Server::run -> SocketAccepted("+clientSocket.toString()+")" );
								// SocketAccepted runs on this thread, so the next accept() waits
								// until the line has been read and the Service thread started.
								SocketAccepted( clientSocket );
								m_Listen.LogTimeStamp();
								m_Listen.LogTextln( "Server::run -> SocketAccepted("+clientSocket.toString()+") returned" );
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				/* This catches the hang up in accept if called by listen */

				if (m_bSocketOpen)	m_Listen.WriteTraceln( "Server:run --> IOException: "+e.toString());
			}
			finally
			{
				//terminate thread
				m_Listen.PrintTimeStamp();
				m_Listen.PrintTextln( Lng.LoadString( 963 ) + " '"+szLocalHostName+"' " + Lng.LoadString( 965 ) );
				m_Listen.WriteTraceln( "\n\nThread 'Server' was terminated." );

				//stop polling thread (if stopped, end() does it)
				if (!m_bStop && m_Listen.m_PollingThread != null)
				{
					// When the loop ends for any reason other than end(), such as an accept
					// failure or a socket that was never created, the polling thread is stopped
					// here. When m_bStop is set, end() does this instead.
					m_Listen.m_PollingThread.end();
					m_Listen.m_PollingThread = null;
				}
			}
		}
		else
		{
		//Start polling thread for service calls that needs to be registered

			//register all "registered" tasks
			m_bTaskPollingActive = true;

			// Same registration pass as in TCP mode, except that only active tasks with a polling
			// interval above zero are registered.
			int nRegistered = RegisterAllActiveTasks();

			m_bTaskPollingActive = false;

			//start polling thread if necessary or start again
			if (m_Listen.m_PollingThread != null)
			{
				m_Listen.m_PollingThread.Initialize();
			}

			if (nRegistered >= 0)
			{
				//check polling tasks until end was triggered
				do
				{
					// While the host session is flagged as failed, no task is polled; the thread
					// only sleeps until something clears the flag or end() is called.
					if (!m_bHostSessionFailure)
					{
						CheckPollingTasks();
					}

					try
					{
						// Gives the one-second polling cadence; m_bStop is checked only after the
						// sleep, so a stop can take up to a second to be noticed.
						sleep( 1000 );
					}
					catch( InterruptedException e )
					{
					}
				}
				while(!m_bStop);

				m_Listen.PrintTimeStamp();
				m_Listen.PrintTextln( Lng.LoadString( 963 ) + " '"+szLocalHostName+"' " + Lng.LoadString( 965 ) );
				m_Listen.WriteTraceln( "\n\nThread 'Server' was terminated." );
			}
		}
	}




/**********************************************************************************
** end() terminates the server socket
**********************************************************************************
*/

	public void end()
	{
		// Set first so the accept loop, the polling loop and any later CheckPollingTasks call all
		// see the stop.
		m_bStop = true;

		if (m_bTaskPollingActive || m_bRegisterPollingActive || m_bSessionPollingActive)
		{
			m_Listen.WriteTraceln( "Stopping listening in progress" );
			// Waits in 100 ms steps with no time limit until every running poll or registration
			// clears its flag, so the host session is not pulled away mid-call.
			while (m_bTaskPollingActive || m_bRegisterPollingActive || m_bSessionPollingActive)
			{
				try
				{
					sleep( 100 );
				}
				catch( InterruptedException e )
				{
				}
			}
		}

		if (serverSocket != null)
		{
			try
			{
				//connect to ourselfves to terminate accept
				InetAddress	IAddress = InetAddress.getLocalHost();
				if (IAddress != null)
				{
					new Socket( IAddress, serverSocket.getLocalPort() ).close();
				}
				else
				{
					m_Listen.WriteTraceln( "Server:end --> No server available" );
				}
			}
			catch (UnknownHostException e)
			{
				System.out.println("Server:end --> Unknown host");
			}
			catch (IOException e)
			{
				System.out.println("Server:end --> IO-Error "+e);
			}
		}

		//deregisters all active tasks
		DeregisterAllActiveTasks();

		//close server socket
		CloseServerSocket();

		//stop polling thread
		if (m_Listen.m_PollingThread != null)
		{
			// Also done here because run skips stopping the polling thread when m_bStop is set.
			m_Listen.m_PollingThread.end();
			m_Listen.m_PollingThread = null;
		}
	}




/**********************************************************************************
** Getter, Setter and modifier methods
**********************************************************************************
*/


	synchronized Vector	GetRunningTasks()
	{
		// A non-blocking try-lock: the first caller gets the vector and takes the lock, and later
		// callers get null until FreeRunningTasks is called. A caller that received the vector
		// must release it.
		if (!m_bRunningTasksLock)
		{
			m_bRunningTasksLock = true;

			return m_vRunningTasks;
		}
		else return null;
	}

	/**
	 * Releases the lock without checking who took it.
	 */
	synchronized void FreeRunningTasks()
	{
		if (m_bRunningTasksLock)
		{
			m_bRunningTasksLock = false;
		}
	}



/**********************************************************************************
** CheckPollingTasks() checks if there are pollable tasks and polls it
**********************************************************************************
*/

	synchronized void CheckPollingTasks()
	{
		// Synchronized, so only one thread at a time can run a polling pass on this server.
		if (m_bStop) return;

		//start CHManager if not yet done
		if (m_CHManager == null)
		{
			// The return value is ignored; if the start fails, m_CHManager stays null and each due
			// task below treats that as a host failure.
			StartCHManager();
		}

		Task			task;
		Enumeration	enumeration	= m_Listen.m_Tasks.elements();
		// One timestamp for the whole pass, so every task is judged against the same moment.
		long			lTime			= System.currentTimeMillis();

		//poling for tasks to check

		//while register task is running, wait
		if (m_bRegisterPollingActive || m_bSessionPollingActive)
		{
			// Waits in 100 ms steps until register and session polling are both inactive before it
			// marks task polling as active.
			m_Listen.WriteTraceln( "Polling for tasks delayed." );

			while (m_bRegisterPollingActive || m_bSessionPollingActive)
			{
				try
				{
					sleep( 100 );
				}
				catch( InterruptedException e )
				{
				}
			}
		}

		// Tells end() a pass is in progress; every return below clears the flag again.
		m_bTaskPollingActive = true;

		while (true)
			{
			if (m_bStop)
			{
				m_bTaskPollingActive = false;
				return;
			}

			if (enumeration.hasMoreElements())
			{
				task = (Task) enumeration.nextElement();

				//check time for request to run
				if (task.m_bActive && task.m_lPollingInterval > 0 && task.PollingNeeded(lTime) && m_bCheck)
				{
					// Rechecked for each due task, and a missing manager counts as a failed
					// session.
					m_bHostSessionFailure = m_CHManager == null;

					//check if there is a session already
					if (!m_bHostSessionFailure)
					{
						m_bHostSessionFailure = !m_CHManager.CheckHostSession();
					}

					//start
					m_Listen.WriteTraceln(  "Checking task '"+task.m_szName+"' now." );

					if (!m_bHostSessionFailure)
					{
						// Starts a Service thread and does not wait for it, so several due tasks
						// can run at once.
						TaskWantedForPolling( task.m_szName );
					}
					else
					{
						m_Listen.WriteTraceln(  "Host is unreachable.\n" );

						// The pass stops at the first unreachable host, and the remaining tasks
						// wait for a later pass. The failure flag stays set, so the polling loop
						// in run stops calling this method.
						m_bTaskPollingActive = false;
						return;
					}
				}
			}
			else
			{
				m_bTaskPollingActive = false;
				return;
			}
		}
	}




/**********************************************************************************
** CreateServerSocket() creates a tereminal server socket
**********************************************************************************
*/

	ServerSocket CreateServerSocket()
	{
		// This local variable shadows the field; run stores the returned socket in the field.
		ServerSocket	serverSocket = null;

		try
		{
			m_Listen.WriteTraceln( "Creating server Socket" );
			// Port 0 asks the system for a free port, so the port actually bound is read back and
			// printed.
			serverSocket = new ServerSocket( m_nPort );
			if (m_nPort == 0)
			{
				m_Listen.WriteTraceln( "Used free port: "+serverSocket.getLocalPort() );
				m_Listen.PrintTimeStamp();
				m_Listen.PrintTextln( "Used port for server socket: "+serverSocket.getLocalPort() );
			}
			else
			{
				m_Listen.PrintTimeStamp();
				m_Listen.PrintTextln( "Used port for server socket: "+m_nPort );
			}

			m_Listen.WriteTraceln( "ready." );
			// run checks this flag to decide whether an IOException from accept() is worth
			// tracing.
			m_bSocketOpen = true;
		}
		catch (IOException e)
		{
			System.out.println("Server:CreateServerSocket --> IOException: "+e.toString());
			// A null socket makes run skip registration and listening, and run's finally block
			// then stops the polling thread.
			serverSocket = null;
		}

		return serverSocket;
	}




/**********************************************************************************
** CloseServerSocket()
**********************************************************************************
*/

	void CloseServerSocket()
	{
		if (serverSocket != null)
		{
			m_Listen.WriteTraceln( "Closing server socket" );

			try
			{
				serverSocket.close ();
				// The field and m_bSocketOpen are reset only when close() succeeds.
				serverSocket = null;
				m_bSocketOpen = false;
			}
			catch (IOException e)
			{
				System.out.println("Server:CloseServerSocket --> IOException: "+e.toString());
				System.err.println (e);
			}
			catch (Exception e)
			{
				System.out.println("Server:CloseServerSocket --> Exception: "+e.toString());
				System.err.println (e);
			}
		}
	}




/**********************************************************************************
** StartCHManager()
**********************************************************************************
*/

	boolean StartCHManager()
	{
		// Idempotent: an existing manager is reused, and no new session is allocated.
		if (m_CHManager != null)
		{
			return true;
		}

		boolean	bContinue = true;

		m_Listen.WriteTraceln(  "Creating communication handler..." );

		//create new communication handler manager object
		try
		{
			// The Listen object is registered with the new manager before any session is
			// allocated.
			m_CHManager = new CHManager( m_IniChecker, m_Listen.m_bQuiet, m_Listen.m_CHManagerProperties );
			m_CHManager.RegisterObject( m_Listen );

			CNF5			Cnf;

			Cnf = m_CHManager.m_Config.GetConfig();
			// Without a readable configuration, no session is allocated and the start fails.
			if (Cnf == null)
			{
				System.out.println( "\n\nError reading configuration files." );

				bContinue = false;
			}

			if (m_Listen.m_bQuiet)
			{
				m_CHManager.m_bQuiet = true;
			}

			//allocate sessions
			if (bContinue)
			{
				// A non-zero return from AllocateSession means no session. The cause is then told
				// apart by the exception text the manager stores.
				if ( m_CHManager.AllocateSession( null, -1, m_Listen.m_szUserName, m_Listen.m_szPassword, null, m_Listen.m_szShowLogon, 'A' ) != 0 )
				{
					if ( m_CHManager != null )
					{
						if (m_CHManager.m_szSqlException.equals("Login canceled"))
						{
							m_Listen.WriteTraceln("Connecting to tcACCESS server was canceled");
							m_Listen.PrintTimeStamp();
							m_Listen.PrintTextln( Lng.LoadString( 942 ) );

							bContinue = false;
						}
						else if (m_CHManager.m_szSqlException.equals("Config file not set properly (TCP/IP and Telnet are the only supported protocols at the moment)"))
						{
							m_Listen.WriteTraceln( "\n\nConfig file not set properly (TCP/IP and Telnet are the only supported protocols at the moment)" );
							m_Listen.WriteTraceln( "\n\nRun Config and set type of host link to TCP/IP or Telnet, then try again.\n" );

							if (!m_Listen.m_bQuiet)
							{
								this.m_Lng.MessageBox( 900, 971, 257, true, (ListenFrame)m_Listen.m_objFrame );
							}
							else
							{
								System.out.println( Lng.LoadString( 971 ) );
							}

							bContinue = false;
						}
						else
						{
							// With register polling configured, the failure is marked as a
							// host-session failure. The reset block below is then skipped, and the
							// server keeps running and retries later.
							if (m_Listen.m_lRegisterPollingInterval > 0) m_bHostSessionFailure = true;
							m_Listen.WriteTraceln( "\n\nCannot connect to tcACCESS server on "+m_CHManager.m_szHost+":"+m_CHManager.m_nPort+". Is there a tcACCESS server running on the machine/port you are trying to connect to?" );

							bContinue = false;
						}
					}
					else
					{
						if (m_Listen.m_lRegisterPollingInterval > 0) m_bHostSessionFailure = true;

						bContinue = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_Listen.WriteTraceln( "\n\nCannot connect to tcACCESS server"+(m_CHManager == null ? "" : " on "+m_CHManager.m_szHost+":"+m_CHManager.m_nPort)+". Is there a tcACCESS server running on the machine/port you are trying to connect to?" );

			bContinue = false;
		}

		if (bContinue)
		{
			m_Listen.WriteTraceln( "ready." );

			// Later sessions reuse the user name and password accepted for this one, with the
			// show-logon value set to "N".
			m_Listen.m_szUserName = m_CHManager.m_szUserName;
			m_Listen.m_szPassword = m_CHManager.m_szPassword;
			m_Listen.m_szShowLogon = "N";

			// Checked only when register polling is configured. A host version above 4000 supports
			// task status, and exactly 4000 supports it only if the PTF section contains "113".
			// For example, 4000 with a section holding "113" gives true, while 3999 gives false.
			m_Listen.m_bTaskStatusSupported = false;
			if (m_Listen.m_lRegisterPollingInterval > 0)
			{
				long lHostVersion = m_CHManager.GetHostVersion();

				if (lHostVersion > 4000)
				{
					m_Listen.m_bTaskStatusSupported = true;
				}
				else if (lHostVersion == 4000)
				{
					String szPtfSection = m_CHManager.GetHostPtfSection();
					if (szPtfSection.indexOf( "113" ) != -1)
					{
						m_Listen.m_bTaskStatusSupported = true;
					}
				}

				if (m_Listen.m_bTaskStatusSupported) m_Listen.WriteTraceln( "\n\nTask status supported." );
			}
		}
		else
		{
			m_Listen.WriteTraceln( "failed." );

			//reset if not as a result of a polling
			if (!m_bHostSessionFailure)
			{
				CloseServerSocket();

				m_CHManager	= null;
				m_Listen.m_Server	= null;
				m_bStop	= true;

				//stop polling thread
				if (m_Listen.m_PollingThread != null)
				{
					m_Listen.m_PollingThread.end();
					m_Listen.m_PollingThread = null;
				}

				if (m_Listen.m_objFrame != null)
				{
					if (((ListenFrame)m_Listen.m_objFrame).m_CheckBoxMenuItem != null) ((ListenFrame)m_Listen.m_objFrame).m_CheckBoxMenuItem.setState( false );
					if (((ListenFrame)m_Listen.m_objFrame).m_CommonItem != null) ((ListenFrame)m_Listen.m_objFrame).m_CommonItem.setEnabled( true );
					if (((ListenFrame)m_Listen.m_objFrame).m_ExtendedItem != null) ((ListenFrame)m_Listen.m_objFrame).m_ExtendedItem.setEnabled( true );
				}
			}
		}

		// The frame gets focus back whether or not the start succeeded.
		if (m_Listen.m_objFrame != null)
		{
			((ListenFrame)m_Listen.m_objFrame).requestFocus();
		}

		return bContinue;
	}




/**********************************************************************************
** EndCHManager()
**********************************************************************************
*/

	void EndCHManager()
	{
		m_Listen.WriteTraceln(  "Closing communication handler" );

		if (m_CHManager != null)
		{
		//deallocate session and close child windows if necessary

			try
			{
				// Exceptions are swallowed so the manager is still dropped even if deallocation
				// fails.
				m_CHManager.DeallocateSession( true );
			}
			catch(Exception e) {}

			// Child windows are closed only when the manager is not in quiet mode.
			if (m_CHManager.m_CH != null) if (!m_CHManager.m_bQuiet) m_CHManager.m_CH.CloseChildWnd();
			m_CHManager = null;
		}
	}




/**********************************************************************************
** RegisterAllActiveTasks()
**********************************************************************************
*/

	int RegisterAllActiveTasks()
	{
		String		szValue, szEntry;
		Task		task;

		m_bProcessingActive = true;

		m_Listen.WriteTraceln(  "Registering to host...\n" );

		int nRegistered = 0;

		// Both branches rebuild m_Listen.m_Tasks from the properties, so the task list matches the
		// configuration even when the host cannot be reached.
		Enumeration	enumeration		= m_Properties.propertyNames();

		if (StartCHManager())
		{
			//normal session
			m_bHostSessionFailure = m_CHManager == null;

			// A session that exists but fails its check still lets the tasks be listed, but none
			// of them is registered.
			if (!m_bHostSessionFailure)	m_bHostSessionFailure = !m_CHManager.CheckHostSession();

			m_Listen.m_Tasks.removeAllElements();

			while ( enumeration.hasMoreElements() )
			{
				szEntry = (String)enumeration.nextElement();
				szValue = m_Properties.getProperty( szEntry, "No entry;N;No entry" );

				// The converted name is used both as the task name and as the name registered with
				// the host.
				szEntry = EditRequestDialog.InsertWhiteSpaces( szEntry );

				task = new Task( szEntry, szValue );
				m_Listen.m_Tasks.addElement( task );

				//check if session was successful
				int nRc = -1;

				// Registration needs a working session and an active task, plus either TCP mode or
				// a polling interval above zero. For example, in polling mode an active task with
				// interval 0 is listed but not registered.
				if (!m_bHostSessionFailure)
				{
					//check if register needed
					if (task.m_bActive)
					{
						if (m_Listen.m_bListenViaTCPIP)
						{
							nRc = RegisterRequest( szEntry );
						}
						else
						{
							if (task.m_lPollingInterval > 0)
							{
								nRc = RegisterRequest( szEntry );
							}
						}
					}
				}

				// Only a return code of 0 counts as registered.
				if (nRc == 0) nRegistered++;
			}

			//reset host if additive
			if (m_Listen.m_bStopWhileListen)
			{
				// With m_bStopWhileListen, the session is closed after registration. Later polling
				// reopens it through StartCHManager, while TaskWanted and the other dispatch
				// methods then hand Service a null manager.
				EndCHManager();
			}
		}
		else
		{
			// With no session, the tasks are still listed so polling can find them, but nothing is
			// registered and polling is held back by the failure flag.
			m_bHostSessionFailure = true;

			m_Listen.m_Tasks.removeAllElements();

			while ( enumeration.hasMoreElements() )
			{
				szEntry = (String)enumeration.nextElement();
				szValue = m_Properties.getProperty( szEntry, "No entry;N;No entry" );

				szEntry = EditRequestDialog.InsertWhiteSpaces( szEntry );

				task = new Task( szEntry, szValue );
				m_Listen.m_Tasks.addElement( task );
			}
		}

		if (nRegistered > 0)
		{
			m_Listen.WriteTraceln(  "ready." );

			System.out.flush();
		}
		else
		{
			m_Listen.PrintTimeStamp();
			m_Listen.PrintTextln( Lng.LoadString( 905 ) );

			m_Listen.WriteTraceln(  "\n\nNo task was registered to the host." );
		}

		return nRegistered;
	}




/**********************************************************************************
** DeregisterAllActiveTasks()
**********************************************************************************
*/

	void DeregisterAllActiveTasks()
	{
		String		szValue, szEntry;

		m_Listen.WriteTraceln(  "Unregistering from host...\n" );

		Enumeration	enumeration		= m_Properties.propertyNames();

		// Opens a session if none exists, so deregistration also works after the session was
		// closed.
		if (StartCHManager())
		{
			while ( enumeration.hasMoreElements() )
			{
				szEntry = (String)enumeration.nextElement();
				szValue = m_Properties.getProperty( szEntry, "No entry;N;No entry" );

				szEntry = EditRequestDialog.InsertWhiteSpaces( szEntry );

				int nRc = -1;

				// Deregisters only when the character after the first ';' is 'Y'. For example,
				// "A;Y;B" deregisters the entry and "A;N;B" skips it.
				int nIndex = szValue.indexOf( ";" );

				if (nIndex != -1)
				{
					if (szValue.charAt( nIndex+1 ) == 'Y')
					{
						nRc = DeRegisterRequest( szEntry );
					}
				}
			}
			// The task list is cleared only when a session could be started.
			m_Listen.m_Tasks.removeAllElements();
		}

		m_bProcessingActive = false;

		// The session is closed whether or not deregistration ran.
		EndCHManager();
	}




/**********************************************************************************
** RegisterRequest()
**********************************************************************************
*/

	int RegisterRequest( String szEntry )
	{
		int nRc = -1;

		// In TCP mode the host receives the PC name, address and port to call back on. In polling
		// mode only the PC name is sent.
		if (m_Listen.m_bListenViaTCPIP)
		{
			if (m_nPort != 0)
			{
				nRc = m_CHManager.RegisterListening( szEntry, m_szPcName, m_szAddress, m_nPort, m_Listen.m_bSequential );
			}
			else
			{
				// With port 0, the port the system chose is read from the open socket, so this
				// branch needs CreateServerSocket to have succeeded first, as run ensures.
				nRc = m_CHManager.RegisterListening( szEntry, m_szPcName, m_szAddress, serverSocket.getLocalPort(), m_Listen.m_bSequential );
			}
		}
		else
		{
			nRc = m_CHManager.RegisterListening( szEntry, m_szPcName, m_Listen.m_bSequential );
		}

		m_Listen.PrintTimeStamp();

		m_Listen.PrintText( Lng.LoadString( 926 ) + " '"+ szEntry +"': " );
		if (nRc == 0)
		{
			m_Listen.PrintTextln( Lng.LoadString( 943 ) );
		}
		else
		{
			m_Listen.PrintTextln( Lng.LoadString( 944 ) );
		}

		return nRc;
	}




/**********************************************************************************
** DeRegisterRequest()
**********************************************************************************
*/

	int DeRegisterRequest( String szEntry )
	{
		int nRc = m_CHManager.DeRegisterListening( szEntry, m_szPcName );

		m_Listen.PrintTimeStamp();

		m_Listen.PrintText( Lng.LoadString( 926 ) + " '"+ szEntry +"': " );
		if (nRc == 0)
		{
			m_Listen.PrintTextln( Lng.LoadString( 945 ) );
		}
		else
		{
			m_Listen.PrintTextln( Lng.LoadString( 946 ) );
		}

		return nRc;
	}




/**********************************************************************************
** SocketAccepted()
**********************************************************************************
*/

	void SocketAccepted( Socket		clientSocket )
	{
		BufferedReader	in;
		String			szParam		= null;

		try
		{
			clientSocket.setSoTimeout( 60000 );	// a caller that sends nothing blocks no further calls
			in = new BufferedReader( new InputStreamReader( clientSocket.getInputStream() ) );

			// Only the first line is read and trimmed; a caller that closes without sending
			// anything leaves szParam null.
			if ( (szParam = in.readLine()) != null )
			{
				szParam = szParam.trim();
				m_Listen.WriteTraceln(  "'"+szParam+"' received from HOST." );
				m_Listen.LogTimeStamp();
				m_Listen.LogTextln( "Server::SocketAccepted -> '"+szParam+"' received from HOST." );
			}
		}
		catch ( IOException e)
		{
			System.out.println("Server:SocketAccepted --> IOException: "+e.toString());
		}

		try
		{
			// The connection is closed before any task is started, whether or not a line was
			// received.
			if (clientSocket != null)
			{
				clientSocket.close ();
			}
		}
		catch (IOException e)
		{
			System.out.println("Server:SocketAccepted --> IOException: "+e.toString());
		}

		//nothing was received
		if (szParam == null) return;

		// The search is case-insensitive, so "rn=" also selects a specific request. A line without
		// "RN=" starts a generic Service.
		int nIndex = szParam.toUpperCase().indexOf( "RN=" );

		if (nIndex != -1)
		{
			SpecialTaskWanted( szParam );
		}
		else
		{
			TaskWanted();
		}
	}




/**********************************************************************************
** TestRequestState()
**********************************************************************************
*/

	int TestRequestState( String szEntry )
	{
		// Shorthand for the non-test form.
		return TestRequestState( szEntry, false );
	}

	int TestRequestState( String szEntry, boolean bTest )
	{
		// Sends back the request number parsed from the previous reply, or null if there was none.
		PRB	prb = m_CHManager.TestRequestState( szEntry, m_szRequestNr, m_szPcName, bTest );

		m_bCommunicationError = prb.bml_comm_rc != 0;
		// For example, a communication code of 5 makes the error code 5 with m_bCommunicationError
		// true. A communication code of 0 makes the error code the server code.
		m_lErrorCode = m_bCommunicationError?prb.bml_comm_rc:prb.bml_server_rc;

		// A communication error sets the failure flag, and only a zero error code clears it here.
		if (m_bCommunicationError && m_lErrorCode != 0) m_bHostSessionFailure = true;
		if (m_lErrorCode == 0) m_bHostSessionFailure = false;

		// Test mode returns 1 or 0. With task status supported, it returns 1 only for a zero error
		// code; otherwise it returns 1 only for server code 0x20B00022 without a communication
		// error.
		if (bTest)
		{
			int nResult = 0;

			if (m_Listen.m_bTaskStatusSupported)
			{
				if (m_lErrorCode == 0x00000000)	nResult = 1;
			}
			else
			{
				if (!m_bCommunicationError && m_lErrorCode == 0x20B00022)	nResult = 1;
			}

			return nResult;
		}

		// Outside test mode, that server code returns 1 and clears the failure flag, and any other
		// non-zero code returns 0. Only a zero code goes on to the reply parsing.
		if (!m_bCommunicationError && m_lErrorCode == 0x20B00022)
		{
			m_bHostSessionFailure = false;

			return 1;
		}
		else if (m_lErrorCode != 0)
		{
			return 0;
		}

		// Both reply buffers are cut to the lengths the host reported, then converted with
		// Utilities.ConvertOemToLocal.
		m_szPar = new String( prb.bml_rep_par );
		m_szDat = new String( prb.bml_rep_dat );
		m_szPar	= m_szPar.substring( 0, prb.bml_replied_par_len);
		m_szDat	= m_szDat.substring( 0, prb.bml_replied_dat_len);
		m_szPar	= Utilities.ConvertOemToLocal( m_szPar );
		m_szDat	= Utilities.ConvertOemToLocal( m_szDat );

		m_Listen.WriteTraceln(  "TestRequestState provides: "+Long.toHexString( prb.bml_server_rc )+", Reply-Par: "+m_szPar+", Reply-Dat: "+m_szDat );

		// Reset first so a reply without "RI=" leaves no stale request number.
		m_szRequestNr = null;
		int nIndex = 0;
		// Keeps exactly three characters after "RI="; for example, "RI=017,X" gives "017".
		if ((nIndex = m_szPar.indexOf( "RI=" )) != -1)
		{
			m_szRequestNr = m_szPar.substring( nIndex+3, nIndex+6 );
		}

		if ( prb.bml_comm_rc == 0 && prb.bml_server_rc == 0x20B00022)
		{
			return (int)prb.bml_server_rc;
		}
		else if ( prb.bml_comm_rc != 0 || prb.bml_server_rc != 0)
		{
			m_Listen.PrintTimeStamp();
			m_Listen.PrintTextln( Lng.LoadString( 926 ) + " '"+ szEntry +"': " + Lng.LoadString( 969 ) + ": 0x"+Long.toHexString( prb.bml_server_rc )+", 0x"+Long.toHexString( prb.bml_comm_rc ) );
		}

		return (int)prb.bml_server_rc;
	}




/**********************************************************************************
** TaskWantedForPolling()
** A task is available and should be taken
**********************************************************************************
*/

	void TaskWantedForPolling( String szEntry )
	{
		// Polling passes no request number, and the current manager, or null if none, is shared
		// with the Service thread.
		if (m_CHManager != null)
		{
			(new Service( szEntry, null, this, m_CHManager, m_IniChecker ) ).start();
		}
		else
		{
			(new Service( szEntry, null, this, null, m_IniChecker ) ).start();
		}
	}




/**********************************************************************************
** SpecialTaskWanted()
** A speific task is available and should be taken
**********************************************************************************
*/

	void SpecialTaskWanted( String szParam )
	{
		m_Listen.LogTimeStamp();
		m_Listen.LogTextln( "Server::SpecialTaskWanted ("+szParam+")" );

		// The name runs from after "RN=" to the next comma or the end of the line. For example,
		// "RN=PAY,RI=12" gives the entry "PAY" and the request number "12".
		int nIndex = szParam.toUpperCase().indexOf( "RN=" );
		int nIndexEnd = nIndex;
		while (nIndexEnd < szParam.length() && szParam.charAt(nIndexEnd) != ',') nIndexEnd++;
		String szEntry = szParam.substring( nIndex+3, nIndexEnd );

		// Searches the upper-cased copy but cuts from the original, so the values keep their case.
		// Unlike TestRequestState, the request number may have any length.
		nIndex = szParam.toUpperCase().indexOf( "RI=" );
		String szRequestNr = null;
		if (nIndex != -1)
		{
			nIndexEnd = nIndex;
			while (nIndexEnd < szParam.length() && szParam.charAt(nIndexEnd) != ',') nIndexEnd++;
			szRequestNr = szParam.substring( nIndex+3, nIndexEnd );
		}

		// The Service thread gets the current manager, or null when no session is held.
		if (m_CHManager != null)
		{
			(new Service( szEntry, szRequestNr, this, m_CHManager, m_IniChecker ) ).start();
		}
		else
		{
			(new Service( szEntry, szRequestNr, this, null, m_IniChecker ) ).start();
		}
	}




/**********************************************************************************
** TaskWanted()
** A task is available and should be taken
**********************************************************************************
*/

	void TaskWanted()
	{
		m_Listen.LogTimeStamp();
		m_Listen.LogTextln( "Server::TaskWanted" );

		// The manager is handed on only when the configuration's cComHandler is 'Q' or the
		// configuration cannot be read; otherwise, and whenever there is no manager, the Service
		// gets null.
		if (m_CHManager != null)
		{
			CNF5			Cnf;

			Cnf = m_CHManager.m_Config.GetConfig();
			if (Cnf != null)
			{
				if (Cnf.cComHandler == 'Q')
				{
					(new Service( null, null, this, m_CHManager, m_IniChecker ) ).start();
				}
				else
				{
					(new Service( null, null, this, null, m_IniChecker ) ).start();
				}
			}
			else
			{
				(new Service( null, null, this, m_CHManager, m_IniChecker ) ).start();
			}
		}
		else
		{
			(new Service( null, null, this, null, m_IniChecker ) ).start();
		}
	}


} //Server
