/*
 * Represents one polled job: a name, SQL text, a class name to call, two flags and a polling
 * interval in seconds. It is built from explicit values or by parsing a semicolon-separated entry
 * string. PollingNeeded checks a millisecond time against the last poll plus the interval, and
 * SetLastPolling moves that reference forward.
 */
package AltaVan;

import java.util.Enumeration;
import java.util.Vector;

class Task
{
  String m_szName;
  String m_szEntry;
  
  String m_szSQL;
  String m_szClassToCall;
  
  boolean m_bActive;
  boolean m_bContinueAfterProcessing;
  
  long    m_lPollingInterval;
  long    m_lLastPolling;
  
  Task(String szName, String szSQL, String szClassToCall, boolean bActive, boolean bContinueAfterProcessing, long lPollingInterval)
  {
  	m_szName                   = szName;
  	m_szSQL                    = szSQL;
  	m_szClassToCall            = szClassToCall;
  	m_bActive                  = bActive;
  	m_bContinueAfterProcessing = bContinueAfterProcessing;
  	m_lPollingInterval         = lPollingInterval;
  	m_lLastPolling             = System.currentTimeMillis();
  	m_szEntry                  = null;
  }
  
  // Entry format: "ClassToCall;Active(Y/N);ContinueAfterProcessing(Y/N);PollingInterval;SQL"
  Task(String szName, String szEntry)
  {
  	m_szName  = szName;
  	m_szEntry = szEntry;
  	
  	// With a null entry every other field keeps its default: inactive, interval 0 and last polling
  	// 0.
  	if (m_szEntry == null)
  	{
  		return;
  	}
  	
  	// Example "Cls;Y;N;30;SELECT 1" gives class "Cls" and active true, then skips "Y;" to leave
  	// "N;30;SELECT 1".
  	int nIndex = m_szEntry.indexOf(";");
  	
  	if (nIndex != -1)
  	{
      m_szClassToCall = m_szEntry.substring(0, nIndex);
      
      if (m_szEntry.charAt(nIndex + 1) == 'Y')
      {
      	m_bActive = true;
      }
      else
      {
      	m_bActive = false;
      }
      
      m_szSQL = m_szEntry.substring(nIndex + 3);
      
      nIndex = m_szSQL.indexOf(";");
      
      // Only a one-character flag is read; otherwise the remainder stays as SQL and the interval
      // stays 0.
      if (nIndex != -1 && nIndex == 1)
      {
      	if (m_szSQL.charAt(0) == 'Y')
      	{
      		m_bContinueAfterProcessing = true;
      	}
      	else
      	{
      		m_bContinueAfterProcessing = false;
      	}
      	
      	m_szSQL = m_szSQL.substring(nIndex + 1);

      	nIndex  = m_szSQL.indexOf(";");

      	if (nIndex != -1)
      	{
      		String szPollingInterval = m_szSQL.substring(0, nIndex);

      		try
      		{
      			m_lPollingInterval = Integer.parseInt(szPollingInterval);
      		}
      		catch (NumberFormatException NFE)
      		{
      			// A non-numeric interval becomes 0, so the task is due on every check.
      			m_lPollingInterval = 0;
      		}
      		
      		m_szSQL = m_szSQL.substring(nIndex + 1);
      	}
      	
      	
      }

      m_lLastPolling = System.currentTimeMillis();
		}
  }
  
  void SetLastPolling(long lLastPolling)
  {
  	m_lLastPolling = lLastPolling;
  }
  
  boolean PollingNeeded(long lTime)
  {
  	boolean bReturn = false;
  	
  	// The interval is converted to milliseconds. For example, last 10000 and interval 30 mean the
  	// task is due from 40000.
  	if (lTime >= m_lLastPolling + m_lPollingInterval * 1000)
  	{
  		bReturn = true;
  	}
  	
  	return bReturn;
  }
  
  static Task GetByName(Vector Tasks, String szName)
  {
  	Enumeration enumeration = Tasks.elements();
  	
  	while (enumeration.hasMoreElements())
  	{
  		Task task = (Task)enumeration.nextElement();
  		
  		// The first task with an exactly equal name is returned. If none matches, the method
  		// returns null.
  		if (task.m_szName.equals(szName))
  		{
  			return task;
  		}
  	}
  	
  	return null;
  }
}
