package AltaVan;

import java.io.IOException;

/**
*   One task reads from System.in and 'listens' for user input which will
*   stop the listener. If 'End' receives this signal it starts the termination
*   procedure.
*
*   This will let the user stop the daemon manually.
*/
class End extends Thread
{
   Listen m_Listen;
   /**
    * Written by end() from another thread; volatile makes that write visible to the loop in run().
    */
   volatile boolean m_bStop;
   long m_lTickCount;

   /**
   *   Constructor, initializes member variables only
   */
   public End (Listen listen)
   {
      m_Listen      = listen;
      m_bStop       = false;
   }

   /**
   *   Implementation of the all important 'run ()' method.
   */
   public void run ()
   {
      m_Listen.WriteTraceln ("\nThread 'End' was startet.\n");
      boolean bContinue = false;
      do {
         try
         {
            sleep (1000);
         }
         catch (InterruptedException e)
         {
         }

         // Start terminating if user wants to stop process
         try
         {
            byte [] bArray = new byte [256];
            // Blocks until a line or end of input arrives, so a call to end() takes effect only
            // after the next read returns. At end of input read gives -1 and the loop keeps
            // polling once a second.
            int nRc = System.in.read (bArray);

            if (nRc > 0)
            {
               String szInput = new String (bArray, 0, nRc);

               // Any input starting with 's' or 'S' asks for confirmation; only an answer starting
               // with 'y' or 'Y' terminates.
               if (szInput.toLowerCase().startsWith ("s"))
               {
                  System.out.println (
                   "Really terminating the listener (Type 'y' and press 'Enter') ?");
                  nRc = System.in.read (bArray);
                  if (nRc > 0)
                  {
                     szInput = new String (bArray, 0, nRc);
                     if (szInput.toLowerCase().startsWith ("y"))
                     {
                     	System.out.println ("Terminating in progress ...");
                     	// Retried every 10 ms until the listener reports it has terminated;
                     	// interrupts do not cut this short.
                     	while (m_Listen.TerminateListen () == false)
                     	{
                     	   try
                     	   {
                     	      sleep (10);     // pause before checking again
                     	   }
                     	   catch (InterruptedException e)
                     	   {
                     	   }
                     	}
                     }
                  }
               }
               else
                  System.out.println (
                 "Type 's' and press 'Enter' to terminate the listener");
            }

         }
         catch (IOException e)
         {
         }
      } while (!m_bStop);
      m_Listen.WriteTraceln ("\nThread 'End' was terminated.\n");
   }

   /** Called from a different object; stops the thread */
   public void end ()
   {
      m_bStop = true;
   }
}
