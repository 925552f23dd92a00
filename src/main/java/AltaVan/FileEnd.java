package AltaVan;

import java.io.File;

/**
*   One task waits for the creation of a 'stop.now' file. If this file is found
*   the listener gets terminated.
*
*   This will let the user stop the listener without using the console
*   window.
*/
class FileEnd extends Thread
{
   /**
    * Poll interval in milliseconds, so a stop file is noticed up to 10 seconds after it appears.
    */
   static final int LOOK_FOR_STOP_FILE = 10000;
   Listen m_Listen;
   volatile boolean m_bStop;
   String  m_szStopFile;
	File    m_StopFile;

   /**
   *   Constructor, initializes member variables only
   */
   public FileEnd (Listen listen)
   {
      m_Listen      = listen;
      m_bStop       = false;
      m_szStopFile  = m_Listen.m_IniChecker.GetLogDir ();
      String szLogFile = m_Listen.m_szLogFile;

      // A log file path with a directory puts the stop file beside the log, e.g.
      // "C:\logs\listen.log" gives "C:/logs/stop.now"; otherwise the log directory is used.
      if (szLogFile != null && szLogFile.length () != 0)
      {
         szLogFile = szLogFile.replace ('\\', '/');
         int nIndex = szLogFile.lastIndexOf ("/");
         if (nIndex != -1)
         {
            m_szStopFile = szLogFile.substring (0, nIndex + 1);
         }
      }
      m_szStopFile = m_szStopFile.replace ('\\', '/');

      if (!m_szStopFile.endsWith ("/"))
         m_szStopFile = new StringBuffer (m_szStopFile).append ("/").toString ();
      m_szStopFile = new StringBuffer (m_szStopFile)
                     .append ("stop.now").toString ();
		m_StopFile = new File (m_szStopFile);
		// A stop file left from an earlier run is removed so the listener is not stopped right
		// after starting.
		if (m_StopFile.exists ())
			m_StopFile.delete ();
   }

   /**
   *   Implementation of the all important 'run ()' method.
   */
   public void run ()
   {
      m_Listen.WriteTraceln ("\nThread 'FileEnd' was startet.\n");

      boolean bContinue = false;
      do {
         try
         {
            sleep (LOOK_FOR_STOP_FILE);
         }
         catch (InterruptedException e)
         {
         }
         // Checked only after each sleep, so end() takes up to one poll interval to take effect.
         if (m_bStop)
      		break;            // while

         m_Listen.WriteTraceln ("\nThread 'FileEnd' searches for stop file.\n");

			if (m_StopFile.exists ())    // does file exist?
			{                            // yes, stop listener
				System.out.println ("Terminating in progress ...");
				while (m_Listen.TerminateListen (false) == false)
				{
					try
					{
						sleep (10);       // pause before checking again
					}
					catch (InterruptedException e)
					{
					}
				}
         	try
         	{
         		// Removed before exit so the next start does not find it.
         		m_StopFile.delete ();
         	}
            catch (SecurityException e)
         	{
                System.out.println (
                  new StringBuffer ("FileEnd --> SecurityException: ")
                     .append (e.toString ()).toString ());
            }
            catch (Exception e)
         	{
                System.out.println (
                  new StringBuffer ("FileEnd --> Exception: ")
                     .append (e.toString ()).toString ());
            }
         	// Ends the whole process with status 1, so the closing trace line is written only when
         	// the loop stops through end().
         	System.exit (1);    // leaves loop anyways
			}
      } while (true);

      m_Listen.WriteTraceln ("\nThread 'FileEnd' was terminated.\n");
   }

   /// Called from a different object; stops the thread
   public void end ()
   {
      m_bStop = true;
   }
}
