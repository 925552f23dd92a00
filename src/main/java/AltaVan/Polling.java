package AltaVan;

import java.util.Enumeration;

/**
*   Register polling and session polling while the listener is listening.
*
*   Register polling: every register polling interval the active requests are
*   tested at the host; a request the host does not know any more is
*   registered again.
*   Session polling: every session polling interval the host session is
*   checked; a lost session is opened again and the requests are registered
*   again.
*/
class Polling extends Thread
{
   /**
    * The listener whose settings, task list, server and trace this thread uses; it is read afresh
    * every round, so changed intervals take effect at the next check.
    */
   Listen m_Listen;
   /**
    * Volatile, so the loop sees the flag that end() sets from another thread.
    */
   volatile boolean m_bStop;
   long m_lLastRegisterPolling;
   long m_lLastSessionPolling;

   /**
   *   Constructor, initializes member variables only
   */
   public Polling (Listen listen)
   {
      m_Listen = listen;
      m_bStop  = false;
      Initialize ();
   }

   /**
   *   Start again: the intervals are counted from now on
   */
   void Initialize ()
   {
      // Both intervals count from the same moment, so neither polling runs in the first interval
      // after a start.
      m_lLastRegisterPolling = System.currentTimeMillis ();
      m_lLastSessionPolling  = m_lLastRegisterPolling;
   }

   public void run ()
   {
      m_Listen.WriteTraceln ("\nThread 'Polling' was startet.\n");
      while (!m_bStop)
      {
         try
         {
            // One round a second, so an interval is kept to about a second. An interrupt only
            // wakes the loop early; the stop flag alone ends it.
            sleep (1000);
         }
         catch (InterruptedException e)
         {
         }

         // Read once per round, so a server that is dropped meanwhile is not used halfway through
         // this round.
         Server server = m_Listen.m_Server;
         long lTime = System.currentTimeMillis ();
         if (m_bStop || server == null)
            continue;

         // Intervals are in seconds: with 120, polling runs once 120000 ms have passed. Unlike
         // session polling, 0 does not switch it off: it runs every round.
         if (lTime >= m_lLastRegisterPolling + m_Listen.m_lRegisterPollingInterval * 1000)
         {
            RegisterPolling (server);
            // lTime was taken before the polling, so the next interval counts from the start of
            // this round, not from its end.
            m_lLastRegisterPolling = lTime;
         }
         // An interval of 0 switches session polling off.
         if (m_Listen.m_lSessionPollingInterval > 0 &&
             lTime >= m_lLastSessionPolling + m_Listen.m_lSessionPollingInterval * 1000)
         {
            SessionPolling (server);
            m_lLastSessionPolling = lTime;
         }
      }
      m_Listen.WriteTraceln ("\nThread 'Polling' was terminated.\n");
   }

   /**
   *   registers again every active request the host does not know
   */
   void RegisterPolling (Server server)
   {
      // Never runs while the server's own task polling is active, so the two do not work on the
      // session at the same time.
      WaitForTaskPolling (server);
      server.m_bRegisterPollingActive = true;
      // a session that could not be opened is kept by the server: open it again
      if (!server.m_bStop && server.m_bHostSessionFailure)
         server.EndCHManager ();
      if (!server.m_bStop && server.StartCHManager ())
      {
         server.m_bHostSessionFailure = false;
         m_Listen.WriteTraceln ("Register polling");
         RegisterTasks (server, true);
         // With "End session while listening" the session opened for this round is ended again.
         if (m_Listen.m_bStopWhileListen)
            server.EndCHManager ();
      }
      server.m_bRegisterPollingActive = false;
   }

   /**
   *   opens a lost host session again and registers the active requests again
   */
   void SessionPolling (Server server)
   {
      // A missing session counts as lost only when "End session while listening" is off; otherwise
      // it is missing on purpose.
      WaitForTaskPolling (server);
      server.m_bSessionPollingActive = true;
      // with "End session while listening" no session is open on purpose
      if (!server.m_bStop &&
          (server.m_bHostSessionFailure ||
           (server.m_CHManager == null ? !m_Listen.m_bStopWhileListen : !server.m_CHManager.CheckHostSession ())))
      {
         m_Listen.WriteTraceln ("Session polling: opening the host session again");
         server.EndCHManager ();
         if (server.StartCHManager ())
         {
            server.m_bHostSessionFailure = false;
            RegisterTasks (server, false);
            if (m_Listen.m_bStopWhileListen)
               server.EndCHManager ();
         }
      }
      server.m_bSessionPollingActive = false;
   }

   /**
   *   waits while the server checks or registers the requests itself
   */
   void WaitForTaskPolling (Server server)
   {
      // A stopping server ends the wait as well, so a stop is never held up by task polling.
      while (server.m_bTaskPollingActive && !server.m_bStop)
      {
         try
         {
            sleep (100);
         }
         catch (InterruptedException e)
         {
         }
      }
   }

   /**
   *   registers the active requests of the current mode,
   *   with bUnknownOnly only those the host does not know
   */
   void RegisterTasks (Server server, boolean bUnknownOnly)
   {
      // The loop ends as soon as the server stops or its session is gone, even halfway through the
      // list.
      Enumeration enumeration = m_Listen.m_Tasks.elements ();
      // a lost host connection ends the server's session (Listen.CHClosed)
      while (enumeration.hasMoreElements () && !server.m_bStop && server.m_CHManager != null)
      {
         Task task = (Task) enumeration.nextElement ();
         // Via TCP/IP every active request is registered; in polling mode only those with a
         // polling interval above 0.
         if (task.m_bActive && (m_Listen.m_bListenViaTCPIP || task.m_lPollingInterval > 0))
         {
            // A state of 0 from TestRequestState means the host does not know the request. The
            // session is checked again because the test itself can lose the connection.
            if (!bUnknownOnly ||
                (server.TestRequestState (task.m_szName, true) == 0 && server.m_CHManager != null))
               server.RegisterRequest (task.m_szName);
         }
      }
   }

   /// Called from a different object; stops the thread
   public void end ()
   {
      // Only sets the flag: the thread ends after the current round, within about a second.
      m_bStop = true;
   }
}
