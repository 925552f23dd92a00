/*
 * Runs one server request as a thread: the constructor registers the instance in the server's
 * running-task vector and calls Initialize on the creating thread, which waits for polling to end,
 * picks the request, checks its state and sets m_bStartTask. run() then picks a path from the
 * task's SQL: no SQL calls StartWork on the configured class; INSERT, UPDATE or DELETE feeds rows
 * from PrepareResultSet into a prepared statement; any other SQL runs a query and hands the result
 * set to EvaluateResultSet. Each path reports its outcome through ClearRequest, which also removes
 * the instance from the running tasks. Placeholders of the form %key% in the SQL are turned into
 * extra '?' parameters, and their positions and values are tracked in m_vSqlMarks and
 * m_vSqlValues.
 */
package AltaVan;

import TcaJdbc.CHManager;
import TcaJdbc.CNF5;
import TcaJdbc.Connection;
import TcaJdbc.Constants;
import TcaJdbc.IniChecker;
import TcaJdbc.JdbcDriver;
import TcaJdbc.Lng;
import TcaJdbc.PRB;
import TcaJdbc.PreparedStatement;
import TcaJdbc.ResultSet;
import TcaJdbc.ResultSetMetaData;
import TcaJdbc.Statement;
import TcaJdbc.Utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

//*****************************************************************************
//*************************** Class Service ************************************
//*****************************************************************************

class Service extends Thread
{
  /**
   * Task SQL; PrepareSqlStatement overwrites it with the text after %key% substitution, so later
   * calls see '?' where placeholders were.
   */
  private String         m_szSql = null;
  /**
   * Name of the class whose StartWork, EvaluateResultSet or PrepareResultSet is looked up and
   * invoked through reflection.
   */
  private String         m_szClass = null;
  /**
   * Reply parameter text from PrepareData; stays null unless the reply parameter contained "RD=Y"
   * and that call succeeded.
   */
  private String         m_szPreparedData = null;
  private CHManager      m_CHManager = null;
  private IniChecker     m_IniChecker = null;
  private Server         m_Server = null;
  private Listen         m_Listen = null;
  private Lng            m_Lng = null;
  private Properties     m_Properties = null;
  /**
   * Set only by Initialize when the request state test returns 0; run() checks it, and other
   * Service instances read it in sequential mode to decide whether to wait.
   */
  private boolean        m_bStartTask = false;
  /**
   * True only when StartCHManager created its own CHManager, so EndCHManager never closes one that
   * was passed in.
   */
  private boolean        m_bCloseNeeded = false;
  /**
   * Given by the constructor or taken from "RI=" in the first state reply; it is passed to every
   * CHManager call for this request.
   */
  private String         m_szRequestNr = null;
  /**
   * Zero-based '?' positions created by %key% substitution, kept index for index with
   * m_vSqlValues.
   */
  private Vector         m_vSqlMarks = new Vector();
  private Vector         m_vSqlValues = new Vector();
  /**
   * Package-visible because other Service instances read m_szRequest while they wait; m_szPar and
   * m_szDat hold the reply parameter and data of the last state test.
   */
  String                 m_szRequest = null;
  String                 m_szPar = null;
  String                 m_szDat = null;
  
  
  /**
   * Initialize runs inside the constructor, so the creating thread blocks through its waits and
   * the request is chosen before start() is called.
   */
  public Service(String szRequest, String szRequestNr, Server server, CHManager CHmanager, IniChecker Inichecker)
  {
    m_Server = server;
    
    m_Listen = m_Server.m_Listen;
    m_Lng = m_Listen.m_Lng;
    m_Properties = m_Listen.m_Properties;
    
    m_szRequest = szRequest;
    m_szRequestNr = szRequestNr;
    m_CHManager = CHmanager;
    m_IniChecker = Inichecker;
    
    // Added before Initialize so that sequential checks by other instances already see this one;
    // it leaves the vector through Initialize's non-zero-state branch, through run() when not
    // started, or through ClearRequest.
    m_Server.m_vRunningTasks.addElement(this);
    
    Initialize();
  }
  
  
  //1. Falls vom Client kein Request vorgegeben wurde, den ersten aktiven Request
  //   mit gültigem Status in das Feld m_szRequest schreiben.
  //
  //2. Status des Requests checken, abhängig vom Rückgabewert davon "PrepareData"
  //   ausführen und den Task zum Start vorbereiten
  void Initialize()
  {
    boolean bAlreadyRunning = false;
        
    // Creates a CHManager only when none was passed in; Initialize does not check the returned
    // flag.
    StartCHManager();
    
    boolean bFirst = true;
    // Polls every 50 ms while either server polling flag is set; bFirst limits the log message to
    // the first pass.
    while (m_Server.m_bRegisterPollingActive || m_Server.m_bSessionPollingActive)
    {
      if (bFirst)
      {
	m_Listen.LogTimeStamp();
	m_Listen.LogTextln("Service::Initialize -> Waiting as register polling active");
	bFirst = false;
      }

      try
      {
        sleep(50);
      }
      catch (InterruptedException e)
      {
      }
    }
    m_Listen.LogTimeStamp();
    m_Listen.LogTextln("Service::Initialize -> start");

    String szEntry;
    Task task;


    // Without a client request, the first property whose value has 'Y' right after its first ';'
    // and whose state test returns 0 becomes the request; the order is that of propertyNames, not
    // file order. Example: value "Daily;Y;x" gives ';' at 5 and 'Y' at 6, so that entry is tested.
    if (m_szRequest == null)
    {
      Enumeration enumeration = m_Properties.propertyNames();
    
      while (enumeration.hasMoreElements())
      {
        szEntry = (String) enumeration.nextElement();
        // The default value has 'N' after its first ';', so it would never be selected.
        String szValue = m_Properties.getProperty(szEntry, "No entry;N;No entry");

        // The key is passed through InsertWhiteSpaces before it is used, so the request name can
        // differ from the raw property key.
        szEntry = EditRequestDialog.InsertWhiteSpaces(szEntry);
      
        int nIndex1 = szValue.indexOf(";");
    
        if (nIndex1 != -1)
        {
          if (szValue.charAt(nIndex1 + 1) == 'Y')
          {
            int nRc;
	    
            nRc = TestRequestState(szEntry);
        
            if (nRc == 0)
            {
              m_szRequest = szEntry;
              break;
            }
          }
        }
      }
    }   
    
      if (m_szRequest != null)
      {
	m_Listen.LogTimeStamp();
	m_Listen.LogTextln("Service::Initialize -> Actual task: '" + m_szRequest + "'");

	// In sequential mode each pass scans the running tasks; the first other instance with
	// m_bStartTask set causes a 1 s sleep and a new scan, while instances not yet started are only
	// logged.
	if (m_Listen.m_bSequential)
	{
	  do
	  {
	    Vector vRunningTasks = m_Server.GetRunningTasks();
	    
	    if (vRunningTasks != null)
	    {
	      Enumeration TaskEnum = vRunningTasks.elements();
        
	      bAlreadyRunning = false;
        
	      while (TaskEnum.hasMoreElements())
	      {
		Service service = (Service) TaskEnum.nextElement();
        
		if (service != this)
		{
		  m_Listen.LogTimeStamp();
		  m_Listen.LogTextln("Service::Initialize -> task '" + service.m_szRequest + "' (" + service.toString() + ") already running");
		  
		  if (service.m_bStartTask)
		  {
  		    m_Listen.LogTimeStamp();
  		    m_Listen.LogTextln("Service::Initialize -> delaying task '" + m_szRequest + "' as another task is already processing");
		  
		    bAlreadyRunning = true;
		  
		    try
		    {
		      sleep(1000L);
		      break;
		    }
		    catch (InterruptedException e)
		    {
		      break;
		    }
		  }
		}
	      }
	    }
        
	    if (bAlreadyRunning)
	    {
	      // Called before the next GetRunningTasks of the loop, matching the call at the end of
	      // Initialize.
	      m_Server.FreeRunningTasks();
	    }
	  }
	  while (bAlreadyRunning);
	}
      
	m_Listen.LogTimeStamp();
	m_Listen.LogTextln("Service::Initialize -> Task '" + m_szRequest + "' (" + toString() + ") running now.");
      
	// The task must be configured and active; its state is then tested again, which also covers
	// requests passed in by the caller.
	task = Task.GetByName(m_Listen.m_Tasks, m_szRequest);
      
	if ((task != null) && task.m_bActive)
	{
	  int nRc;
	
	  nRc = TestRequestState(m_szRequest);
      
	  if (nRc == 0)
	  {
	    m_Listen.PrintTimeStamp();
	    m_Listen.PrintTextln(Lng.LoadString(926) + " '" + m_szRequest + "': " + Lng.LoadString(949));
	  
	    // Must follow TestRequestState, because PrepareData reads the m_szPar that this call has
	    // just set.
	    m_szPreparedData = PrepareData(m_szRequest);

	    m_Listen.PrintTimeStamp();
	    m_Listen.PrintTextln(Lng.LoadString(926) + " '" + m_szRequest + "': " + Lng.LoadString(947) + m_szDat + (", " + m_szPreparedData));
	  
	    // run() chooses its path from these two copies of the task settings.
	    m_szClass = task.m_szClassToCall;
	    m_szSql = task.m_szSQL;
	  
	    // Cleared while the task is started; run() sets it back to true at the end.
	    m_Server.m_bCheck = false;
	  
	    m_bStartTask = true;
	  }
	  else
	  {
            // A request that is not ready is dropped from the running tasks, and its last polling
            // time restarts from now.
            m_Server.m_vRunningTasks.removeElement(this);
	    
	    task.SetLastPolling(System.currentTimeMillis());
	  }
	}
      }
      
      // Reached on every path, including when no request was found.
      m_Server.FreeRunningTasks();
  }
  
  
  
 //Fragt den Status des Requests ab und merkt sich Reply-Par und Reply-Dat.
 //Ist noch keine Request-Nummer bekannt, wird sie aus "RI=xxx" im Reply-Par übernommen.
 //Rückgabewert ist der Server-Returncode.
  int TestRequestState(String szEntry)
  {
    // With m_szRequestNr still null, the request number can be learned from this reply further
    // down.
    PRB prb = m_CHManager.TestRequestState(szEntry, m_szRequestNr, m_Server.m_szPcName);

    // The reply buffers are cut to the replied lengths and then converted with ConvertOemToLocal
    // before anyone reads them.
    m_szPar = new String(prb.bml_rep_par);
    m_szDat = new String(prb.bml_rep_dat);
    
    m_szPar = m_szPar.substring(0, prb.bml_replied_par_len);
    m_szDat = m_szDat.substring(0, prb.bml_replied_dat_len);
    
    m_szPar = Utilities.ConvertOemToLocal(m_szPar);
    m_szDat = Utilities.ConvertOemToLocal(m_szDat);

    // Trace and log lines show at most 256 characters of each reply.
    m_Listen.WriteTraceln("TestRequestState provides: " + Long.toHexString(prb.bml_server_rc) + ", Reply-Par: " + m_szPar.substring(0, Math.min(256, m_szPar.length())) + ", Reply-Dat: " + m_szDat.substring(0, Math.min(256, m_szDat.length())));
    
    m_Listen.LogTimeStamp();
    m_Listen.LogTextln("Service::TestRequestState -> Reply-Par: '" + m_szPar.substring(0, Math.min(256, m_szPar.length())) + "'");
    m_Listen.LogTimeStamp();
    m_Listen.LogTextln("Service::TestRequestState -> Reply-Dat: '" + m_szDat.substring(0, Math.min(256, m_szDat.length())) + "'");

    // Exactly three characters after "RI=" are taken. Example: "XX,RI=042" has "RI=" at 3, so
    // substring(6, 9) gives "042".
    if (m_szRequestNr == null)
    {
      int nIndex = 0;
      
      if ((nIndex = m_szPar.indexOf("RI=")) != -1)
      {
	m_szRequestNr = m_szPar.substring(nIndex + 3, nIndex + 6);
      }
    }

    // This specific server code with a zero communication code is returned without printing the
    // error line that other non-zero codes get.
    if ((prb.bml_comm_rc == 0) && 
        (prb.bml_server_rc == 0x20B00022L))
    {
      return (int) prb.bml_server_rc;
    }
    
    if ((prb.bml_comm_rc != 0) || (prb.bml_server_rc != 0))
    {
      m_Listen.PrintTimeStamp();
      m_Listen.PrintTextln(Lng.LoadString(926) + " '" + szEntry + "': " + Lng.LoadString(969) + ": 0x" + Long.toHexString(prb.bml_server_rc) + ", 0x" + Long.toHexString(prb.bml_comm_rc));
    }
    
    // Callers treat only 0 as ready; any other value, including the code above, means the request
    // is not started.
    return (int) prb.bml_server_rc; 
  }


 //Holt die vorbereiteten Daten, wenn der Reply-Par "RD=Y" enthält.
  String PrepareData(String szEntry)
  {
    PRB prb;
    String szPreparedData = null;
  
    // Without "RD=Y" in the last reply parameter, the method returns null and
    // SetPreparedDataInSqlStatement leaves the SQL unchanged.
    if ((m_szPar != null) && (m_szPar.length() != 0) && (m_szPar.indexOf("RD=Y") != -1))
    {
    
      prb = m_CHManager.PrepareData(szEntry,  m_Server.m_szPcName, m_szRequestNr);

      // On failure the server code is printed and null is returned, so the task still runs, just
      // without prepared data.
      if ((prb.bml_comm_rc == 0) && (prb.bml_server_rc == 0))
      {
        szPreparedData = new String(prb.bml_rep_par);
        szPreparedData = szPreparedData.substring(0, prb.bml_replied_par_len);
	szPreparedData = Utilities.ConvertOemToLocal(szPreparedData);
      
        m_Listen.LogTimeStamp();
        m_Listen.LogTextln("Service::PrepareData -> Prepared data: '" + szPreparedData.substring(0, Math.min(256, szPreparedData.length())) + "'");            
      }
      else
      {
        m_Listen.PrintTimeStamp();
        m_Listen.PrintText(Lng.LoadString(926) + " '" + szEntry + "': ");
        m_Listen.PrintTextln(Lng.LoadString(948) + ":  0x" + Long.toHexString(prb.bml_server_rc));
      }
    }
    return szPreparedData;
  }


  public void run() 
  {
    // A request that was not started only leaves the running tasks; neither ClearRequest nor
    // EndCHManager is called for it.
    if (! m_bStartTask)
    {
      m_Server.m_vRunningTasks.removeElement(this);
      return;
    }

    // Dispatch example: " Update t set a=?" trimmed and lower-cased starts with "update" and goes
    // to CallPrepareResultSet, while "select ..." goes to CallEvaluateResultSet.
    if ((m_szSql == null) || (m_szSql.length() == 0))
    {
      CallStartWork();
    }
    else if ((m_szSql.trim().toLowerCase().startsWith("insert")) || (m_szSql.trim().toLowerCase().startsWith("update")) || (m_szSql.trim().toLowerCase().startsWith("delete")))
    {
      CallPrepareResultSet();
    }
    else
    {
      CallEvaluateResultSet();
    }

    // Comes after the handler, because each handler reports through m_CHManager in ClearRequest,
    // and EndCHManager may set it to null.
    EndCHManager();
    
    //Setzt die letzte Ausführungszeit; ohne Weiterverarbeitung wird der
    //Task damit nicht mehr fällig.
    Task task = Task.GetByName(m_Listen.m_Tasks, m_szRequest);
    if (task != null)
    {
      if (! task.m_bContinueAfterProcessing)
      {
        // Subtracting the interval in milliseconds plus 1 s keeps last polling plus interval below
        // Long.MAX_VALUE. Example: a 60 s interval gives MAX_VALUE - 61000, and adding 60000
        // leaves MAX_VALUE - 1000.
        task.SetLastPolling(Long.MAX_VALUE - (task.m_lPollingInterval * 1000L) - 1000L);
      }
      else
      {
        task.SetLastPolling(System.currentTimeMillis());
      }
    }

    m_Listen.PrintTimeStamp();
    m_Listen.PrintText(Lng.LoadString(926) + " '" + m_szRequest + "': ");
    m_Listen.PrintTextln(Lng.LoadString(970));

    // Restores the flag that Initialize cleared when the task started.
    m_Server.m_bCheck = true;
  }
  
  
  void CallStartWork()
  {
    Class                   cl;
    Method                  m = null;
    Method                  s = null;
    Method                  metode[];
    boolean                 bPermissionDenied = false;
    String                  MethName = "StartWork";
    // Ends up as either the locally filled error struct or the struct returned by StartWork; the
    // finally block reports whichever it is.
    CalledByListen.ReturnStruct     RetStr = null;

    try
    {
      RetStr = new CalledByListen.ReturnStruct();

      // Without a configured class no call is made, and ERR_COMMON_ERROR is reported.
      if ((m_szClass != null) && (m_szClass.length() != 0))
      {
	cl = null;
      
	// Loading failures are recorded in RetStr and leave cl null, so nothing is invoked and that
	// error code reaches ClearRequest.
	try
	{
	  cl = Class.forName(m_szClass);
	}
	catch (ClassNotFoundException e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_CLASSNOTFOUNDEXCEPTION;
	  RetStr.m_szReturn = "CallStartWork - ClassNotFoundException occured: " + e.toString();
        
	  System.out.println("CallStartWork: " + e.toString());

          m_Server.m_Listen.LogTimeStamp();
          m_Server.m_Listen.LogTextln("CallStartWork: " + e.toString());
	}
	catch (Exception e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
	  RetStr.m_szReturn = "CallStartWork - Exception occured: " + e.toString();
	
	  System.out.println("CallStartWork: " + e.toString());

          m_Server.m_Listen.LogTimeStamp();
          m_Server.m_Listen.LogTextln("CallStartWork: " + e.toString());
	}
	catch (java.lang.Error e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ERROR;
	  RetStr.m_szReturn = "CallStartWork - Error occured: " + e.toString();
	
	  System.out.println("CallStartWork: " + e.toString());

          m_Server.m_Listen.LogTimeStamp();
          m_Server.m_Listen.LogTextln("CallStartWork: " + e.toString());
	}

	if (cl != null)
	{
	  // getMethods lists public methods, inherited ones included; matching is by name only, so the
	  // last overload named StartWork wins.
	  metode = cl.getMethods();
      
	  for (int i = 0; i < metode.length; i++)
	  {
	    if (metode[i].getName().equals(MethName))
	    {
	      m = metode[i];
	    }
	    else if (metode[i].getName().equals("CreatePermissionCode"))
	    {
	      s = metode[i];
	    }
	  }

	  bPermissionDenied = false;
      
	  if (! bPermissionDenied)
	  {
	    try
	    {
	      if (m != null)
	      {

                m_Server.m_Listen.LogTimeStamp();
                m_Server.m_Listen.LogTextln("CallStartWork: Trying to invoke method StartWork");
		Object[] obj = new Object[2];
		obj[0] = m_szDat;
		obj[1] = m_CHManager;
		
                m_Server.m_Listen.LogTimeStamp();
                m_Server.m_Listen.LogTextln("Invoking '" + m_szClass + ".StartWork(" + m_szDat + ")' now.");
	
		// A fresh instance from the no-argument constructor is used for each run, with arguments
		// (m_szDat, m_CHManager). If StartWork returns null, RetStr becomes null and the finally
		// block falls back to the parameterless ClearRequest.
		RetStr = (CalledByListen.ReturnStruct) m.invoke(cl.newInstance(), obj);

                m_Server.m_Listen.PrintTimeStamp();
                m_Server.m_Listen.PrintTextln(Lng.LoadString(957) + "'" + m_szClass + ".StartWork(" + m_szDat + ")' "+ Lng.LoadString(958) + "0x" + Integer.toHexString(RetStr.m_sReturn));
	      }
	      else
	      {
	        m_Server.m_Listen.LogTimeStamp();
	        m_Server.m_Listen.LogTextln("CallStartWork: Method StartWork not found in class '" + m_szClass + "'");
	      }
	    }
	    catch (IllegalAccessException IAE)
	    {
	      m_Server.m_Listen.LogTimeStamp();
	      m_Server.m_Listen.LogTextln("CallStartWork caused an IllegalAccessException: " + IAE.toString());
	    
	      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ILLEGALACCESSEXCEPTION;
	      RetStr.m_szReturn = "IllegalAccessException occured: " + IAE.toString();

	      System.out.println(IAE.toString());
	    }
	    catch (InvocationTargetException ITE)
	    {

	      // StartWork itself threw: the target exception and its stack go to the log, and
	      // ERR_INVOCATIONTARGETEXCEPTION is reported.
	      Throwable Th;
      
	      m_Server.m_Listen.LogTimeStamp();
	      m_Server.m_Listen.LogTextln("CallStartWork caused an InvocationTargetException: " + ITE.toString());
	      m_Server.m_Listen.LogTimeStamp();
	      m_Server.m_Listen.LogTextln("Class: '" + cl.toString() + "', Method: '" + m.toString() + "'");
	      Th = ITE.getTargetException();

	      m_Server.m_Listen.LogTimeStamp();
	      m_Server.m_Listen.LogTextln("TargetException: " + Th.toString());
	      m_Server.m_Listen.LogWriteExStack(Th);
	      Th.printStackTrace();

              m_Server.m_Listen.PrintTimeStamp();
              m_Server.m_Listen.PrintTextln(Lng.LoadString(957) + "'" + m_szClass + ".StartWork(" + m_szDat + ")' " + Lng.LoadString(958) + "InvocationTargetException: " + Th.toString());
       
	      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_INVOCATIONTARGETEXCEPTION;
	      RetStr.m_szReturn = "InvocationTargetException occured: " + ITE.toString();
	  
	      System.out.println(ITE.toString());
          
	    }
            catch (Exception e)
	    {
	      m_Server.m_Listen.LogTimeStamp();
	      m_Server.m_Listen.LogTextln("CallStartWork caused an exception: " + e.toString());
	    
	      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
	      RetStr.m_szReturn = "Exception occured: " + e.toString();

	      System.out.println(e.toString());
	    }
	  }
	}
      }
      else
      {
	RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_COMMON_ERROR;
	RetStr.m_szReturn = "No class was defined for calling " + MethName;
      }
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
    }
    finally
    {
      // ClearRequest is called exactly once, whatever happened above.
      if (RetStr != null)
      {
	ClearRequest(RetStr);
      }
      else
      {
	ClearRequest();
      }
    }

  }
  
  
  void CallEvaluateResultSet()
  {
    ResultSet                   rs = null;
    Statement                   stmt = null;
    Class                       cl;
    Method                      m = null;
    Method                      metode[];
    String                      MethName = "EvaluateResultSet";
    CalledByListen.ReturnStruct         RetStr = null;
      
    try
    {
      // The returned struct carries the result set in m_objReturn and the statement in m_objTemp;
      // when the query fails, rs stays null and RetStr keeps the error code.
      RetStr = ExecuteSqlStatement();
    
      rs = (ResultSet) RetStr.m_objReturn;
      stmt = (Statement) RetStr.m_objTemp;
    
      // A null rs matches neither branch, so the error from ExecuteSqlStatement is what gets
      // reported.
      if ((rs != null) && (m_szClass != null) && (m_szClass.length() != 0))
      {
	cl = null;
      
	try
	{
	  cl = Class.forName(m_szClass);
	}
	catch (ClassNotFoundException e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_CLASSNOTFOUNDEXCEPTION;
	  RetStr.m_szReturn = "CallEvaluateResultSet - ClassNotFoundException occured: " + e.toString();
	
	  System.out.println("CallEvaluateResultSet: " + e.toString());
	}
	catch (Exception e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
	  RetStr.m_szReturn = "CallEvaluateResultSet - Exception occured: " + e.toString();
	
	  System.out.println("CallEvaluateResultSet: " + e.toString());

          m_Server.m_Listen.LogTimeStamp();
          m_Server.m_Listen.LogTextln("CallEvaluateResultSet: " + e.toString());
	}
	catch (java.lang.Error e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ERROR;
	  RetStr.m_szReturn = "CallEvaluateResultSet - Error occured: " + e.toString();
	
	  System.out.println("CallEvaluateResultSet: " + e.toString());

	  m_Server.m_Listen.LogTimeStamp();
	  m_Server.m_Listen.LogTextln("CallEvaluateResultSet: " + e.toString());
	}
	
	if (cl != null)
	{
	  metode = cl.getMethods();
      
	  for (int i = 0; i < metode.length; i++)
	  {
	    if (metode[i].getName().equals(MethName))
	    {
	      m = metode[i];
	    }
	  }

	  try
	  {
	    if (m != null)
	    { 
	      Object[] obj = new Object[2];
	      obj[0] = rs;
	      obj[1] = m_CHManager;
	      // Called with (rs, m_CHManager); the struct it returns replaces the one from
	      // ExecuteSqlStatement.
	      RetStr = (CalledByListen.ReturnStruct) m.invoke(cl.newInstance(), obj);
	    
              m_Server.m_Listen.PrintTimeStamp();
              m_Server.m_Listen.PrintTextln(Lng.LoadString(926) + " '" + m_szRequest + "': " + Lng.LoadString(957) + "'" + m_szClass + ".EvaluateResultSet(ResultSet rs)' " + Lng.LoadString(958) + "0x" + Integer.toHexString(RetStr.m_sReturn));
	    }
	  }
	  catch (IllegalAccessException IAE)
	  {
	    RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ILLEGALACCESSEXCEPTION;
	    RetStr.m_szReturn = "IllegalAccessException occured: " + IAE.toString();
	  
	    System.out.println(IAE.toString());
	  }
	  catch (InvocationTargetException ITE)
	  {
      
	    Throwable Th;
      
            m_Server.m_Listen.LogTimeStamp();
            m_Server.m_Listen.LogTextln("CallEvaluateResultSet caused an InvocationTargetException: " + ITE.toString());
	    m_Server.m_Listen.LogTimeStamp();
	    m_Server.m_Listen.LogTextln("Class: '" + cl.toString() + "', Method: '" + m.toString() + "'");
	    Th = ITE.getTargetException();
            m_Server.m_Listen.LogTimeStamp();
            m_Server.m_Listen.LogTextln("TargetException: " + Th.toString());
            m_Server.m_Listen.LogWriteExStack(Th);

	    Th.printStackTrace();
        
            m_Server.m_Listen.PrintTimeStamp();
            m_Server.m_Listen.PrintTextln(Lng.LoadString(926) + " '" + m_szRequest + "': " + Lng.LoadString(957) + "'" + m_szClass + ".EvaluateResultSet(ResultSet rs)' " + Lng.LoadString(958) + "InvocationTargetException: " + Th.toString());
        
	    RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_INVOCATIONTARGETEXCEPTION;
	    RetStr.m_szReturn = "InvocationTargetException occured: " + ITE.toString();
	  
            System.out.println(ITE.toString());
	  }
	  catch(Exception e)
	  {
	    RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
	    RetStr.m_szReturn = "Exception occured: " + e.toString();
	  
            System.out.println(e.toString());
	  }
	}
      }
      else if (rs != null)
      {
	if ((m_szClass != null) && (m_szClass.length() != 0))
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_COMMON_ERROR;
	  RetStr.m_szReturn = "An unknown error occured";
	}
	else
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_COMMON_ERROR;
	  RetStr.m_szReturn = "No class was defined for calling " + MethName;
	}
      }
    }
    catch (Exception e)
    {
      if (RetStr != null)
      {
	RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
	RetStr.m_szReturn = "Exception occured: " + e.toString();
      }
      
      System.out.println(e.toString());
    }
    finally
    {
      // The outcome is reported before rs and the statement are closed, so a failure while closing
      // cannot stop the report.
      if (RetStr != null)
      {
	ClearRequest(RetStr);
      }
      else
      {
	ClearRequest();
      }
      
      try
      {
        if (rs != null)
	{
	  rs.close();
	}
          
	if (stmt != null)
	{
	  stmt.close();
	}
      }
      catch (SQLException ex)
      {
        RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_SQLEXCEPTION;
        RetStr.m_szReturn = "SQLException occured: " + ex.getMessage();
      }
    }
  }
  
  
  void CallPrepareResultSet()
  {
    ResultSet                   rs = null;
    Class                       cl;
    Method                      m = null;
    Method                      metode[];
    boolean                     bInsertSql = false;
    String                      MethName = "PrepareResultSet";
    CalledByListen.ReturnStruct         RetStr = null;
    
    String                      szColumns[] = null;
    String                      url = Constants.DRIVER_URL + "::";
    PreparedStatement           prepstmt;
    Connection                  con;
    
    //Abfragen wie viele Fragezeichen im SQL enthalten sind.
    GetQuestionmarksInSql();

    // One entry per unquoted '?'. For "insert into t values(?,?)" no column names are written and
    // both entries stay null, so a null last entry marks rows that are bound by position.
    szColumns = ParseSqlStatement();
      
    if (szColumns.length > 0)
    {
      bInsertSql = (szColumns[szColumns.length - 1] == null);
    }

    con = null;
    
    try
    {
      RetStr = new CalledByListen.ReturnStruct();

      String szJdk = null;
      
      // A lexical comparison: "1.1.8" sorts below "1.2" and takes setLogStream, while "17" sorts
      // above it because '7' is greater than '.'. Both branches turn DriverManager logging off.
      try
      {
	szJdk = System.getProperty("java.version", null);
      }
      catch (Exception e)
      {
      }
      
      if ((szJdk != null) && (szJdk.compareTo("1.2") < 0))
      {
	DriverManager.setLogStream(null);
      }
      else
      {
	DriverManager.setLogWriter(null);
      }
      
      // Loads and initializes the driver class before DriverManager is asked for a driver for url.
      Class.forName("TcaJdbc.JdbcDriver");
      JdbcDriver newDriver = (JdbcDriver) DriverManager.getDriver(url);
    
      // The connection uses this service's CHManager, so it goes through the same session.
      con = (Connection) newDriver.connect(url, new Properties(), m_CHManager, m_Listen.m_IniLoader, m_Listen.m_szConLogFile);


      if ((m_szClass != null) && (m_szClass.length() > 0))
      {
	cl = null;
      
	try
	{
	  cl = Class.forName(m_szClass);
	}
	catch (ClassNotFoundException e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_CLASSNOTFOUNDEXCEPTION;
	  RetStr.m_szReturn = "ClassNotFoundException occured: " + e.toString();
	
	  System.out.println("CallPrepareResultSet: " + e.toString());
	}
	catch (Exception e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
	  RetStr.m_szReturn = "CallPrepareResultSet - Exception occured: " + e.toString();
	
	  System.out.println("CallPrepareResultSet: " + e.toString());

          m_Server.m_Listen.LogTimeStamp();
          m_Server.m_Listen.LogTextln("CallPrepareResultSet: " + e.toString());
	}
	catch (java.lang.Error e)
	{
	  RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ERROR;
	  RetStr.m_szReturn = "CallPrepareResultSet - Error occured: " + e.toString();
	
	  System.out.println("CallPrepareResultSet: " + e.toString());

	  m_Server.m_Listen.LogTimeStamp();
	  m_Server.m_Listen.LogTextln("CallPrepareResultSet: " + e.toString());
	}

	if (cl != null)
	{
	  metode = cl.getMethods();
      
	  for (int i = 0; i < metode.length; i++)
	  {
	    if (metode[i].getName().equals(MethName))
	    {
	      m = metode[i];
	    }
	  }

	  try
	  {
	    if (m != null)
	    { 
	      Object[] obj = new Object[2];
	      obj[0] = m_szDat;
	      obj[1] = m_CHManager;
	    			
	      // PrepareResultSet gets (m_szDat, m_CHManager) and must return the source rows in
	      // m_objReturn.
	      RetStr = (CalledByListen.ReturnStruct) m.invoke(cl.newInstance(), obj);
	    			
	      rs = (ResultSet) RetStr.m_objReturn;
              				
              m_Server.m_Listen.PrintTimeStamp();
              m_Server.m_Listen.PrintTextln(Lng.LoadString(957) + "'" + m_szClass + ".PrepareResultSet(" + m_szDat + ")' " + Lng.LoadString(958) + "0x" + Integer.toHexString(RetStr.m_sReturn));
	    }
	  }
	  catch (IllegalAccessException IAE)
	  {
	    RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ILLEGALACCESSEXCEPTION;
	    RetStr.m_szReturn = "IllegalAccessException occured: " + IAE.toString();
	  
	    System.out.println("Service.CallPrepareResultSet --> IllegalAccessException: " + IAE.toString());
	  }
	  catch (InvocationTargetException ITE)
	  {
      
	    Throwable Th;
      
            m_Server.m_Listen.LogTimeStamp();
            m_Server.m_Listen.LogTextln("CallPrepareResultSet caused an InvocationTargetException: " + ITE.toString());
	    m_Server.m_Listen.LogTimeStamp();
	    m_Server.m_Listen.LogTextln("Class: '" + cl.toString() + "', Method: '" + m.toString() + "'");
            Th = ITE.getTargetException();
	    m_Server.m_Listen.LogTimeStamp();
	    m_Server.m_Listen.LogTextln("TargetException: " + Th.toString());
	    m_Server.m_Listen.LogWriteExStack(Th);
        
            Th.printStackTrace();
        
            m_Server.m_Listen.PrintTimeStamp();
            m_Server.m_Listen.PrintTextln(Lng.LoadString(957) + "'" + m_szClass + ".PrepareResultSet(" + m_szDat + ")' " + Lng.LoadString(958) + "InvocationTargetException: " + Th.toString());
        
	    RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_INVOCATIONTARGETEXCEPTION;
	    RetStr.m_szReturn = "InvocationTargetException occured: " + ITE.toString();
	  
	    System.out.println("Service.CallPrepareResultSet --> InvocationTargetException: " + ITE.toString());
	  }
	  catch(Exception e)
	  {
	    RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
	    RetStr.m_szReturn = "Exception occured: " + e.toString();
	  
	    System.out.println("Service.CallPrepareResultSet --> Exception: " + e.toString());
	  }
	}
      }

      // Decision table: no class with '?' present is an error; no class and no '?' executes once;
      // a class without a result set but with '?' is an error; result set and '?' copy row by row;
      // result set without '?' executes once.
      if ((m_szClass == null || m_szClass.length() == 0) && szColumns.length > 0)
      {
        RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_COMMON_ERROR;
        RetStr.m_szReturn = "No class was defined but ResultSet is needed for executing sql-statement.";
        throw new SQLException("No class was defined but ResultSet is needed for executing sql-statement.", "S1C00");
      }

      if ((m_szClass == null || m_szClass.length() == 0) && szColumns.length == 0)  // means that there is no ResultSet needed
      {
        prepstmt = PrepareSqlStatement(con);
        
        prepstmt.execute();
        prepstmt.close();
      }
      else if (rs == null && szColumns.length > 0)
      {
	RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_COMMON_ERROR;
	RetStr.m_szReturn = "No ResultSet was prepared by '" + m_szClass + ".PrepareResultSet()'.";

        throw new SQLException("No ResultSet was prepared by '" + m_szClass + ".PrepareResultSet()'.", "S1C00");
      }
      else if (rs != null && szColumns.length > 0)
      {
	ResultSetMetaData rsmd = (ResultSetMetaData) rs.getMetaData();
      
	int numCols = rsmd.getColumnCount();
	boolean bFound = false;
	String szColName = "";
      
	// Named columns must each appear in the result set, compared without case. Unnamed INSERT
	// values need the '?' count to equal the result set's column count.
	if (! bInsertSql)
	{
	  for (int j = 0; j < szColumns.length; j++)
	  {
	    bFound = false;
	    for (int i = 1; i <= numCols; i++)
	    {
	      szColName = rsmd.getColumnName(i);
	      if (szColName.equalsIgnoreCase(szColumns[j]))
	      {
	        bFound = true;
	        break;
	      }
	    }
        
	    if (! bFound)
	    {
	      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_COMMON_ERROR;
	      RetStr.m_szReturn = "Wanted column '" + szColumns[j] + "' not in ResultSet.";
	    
              throw new SQLException("Wanted column '" + szColumns[j] + "' not in ResultSet.", "S1C00");
	    }
	  }
	}
        else
	{
          if (szColumns.length != numCols)
          {
            RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_COMMON_ERROR;
            RetStr.m_szReturn = "Columns not specified and number of ? differ from number of columns in ResultSet.";
            
            throw new SQLException("Columns not specified and number of ? differ from number of columns in ResultSet.", "S1C00");
          }
        }
    
        // Substitution can add '?' parameters recorded in m_vSqlMarks; GetColumnParameter skips
        // them when it maps column numbers to parameter indices.
        prepstmt = PrepareSqlStatement(con);
      
      boolean more = rs.next();
    
      int nLine = 0;

      // One executeUpdate per source row. Example: with result columns (A, B) and szColumns
      // ["b","a"], B is bound to GetColumnParameter(1) and A to GetColumnParameter(2).
      while (more)
      {
	if (bInsertSql)
	{
	  for (int j = 1; j <= numCols; j++)
	  {
	    prepstmt.setObject(GetColumnParameter(j), rs.getObject(j));
	  }
	}
	else
	{
	  for (int i = 0; i < szColumns.length; i++)
	  {
	    for (int j = 1; j <= numCols; j++)
	    {
	      if (rsmd.getColumnName(j).equalsIgnoreCase(szColumns[i]))
	      {
		prepstmt.setObject(GetColumnParameter(i + 1), rs.getObject(j));
	      }
	    }
	  }
	}
	
	prepstmt.executeUpdate();
    
	more = rs.next();
      }

      prepstmt.close();
      }
      else if (rs != null && szColumns.length == 0)
      {
        prepstmt = PrepareSqlStatement(con);

        prepstmt.execute();
        prepstmt.close();
      }
      
      if (con != null)
      {
	con.close(false);
      }
    }
    catch (SQLException e)
    {
      SQLException ex;
      ex = e;
 
      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_SQLEXCEPTION;
      RetStr.m_szReturn = "SQLException occured: " + ex.getMessage();
  
      System.out.println("\n*** SQLException caught ***\n");
  
      while (ex != null)
      {
        System.out.println("SQLState: " + ex.getSQLState());
        System.out.println("Message:  " + ex.getMessage());
        System.out.println("Vendor:   " + ex.getErrorCode());
        System.out.println("");
        ex = ex.getNextException();
      }
    }
    catch (Exception ex)
    {
      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
      RetStr.m_szReturn = "Exception occured: " + ex.toString();
      
      ex.printStackTrace();
    }
    catch (Error e)
    {
      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ERROR;
      RetStr.m_szReturn = "Error occured: " + e.toString();
      
      e.printStackTrace();
    }
    finally
    {
      // Reports first and then closes rs and the connection; closing errors are printed only.
      if (RetStr != null)
      {
	ClearRequest(RetStr);
      }
      else
      {
	ClearRequest();
      }

      try
      {
        if (rs != null)
	{
	  rs.close();
	}

        if (con != null)
	{
	  con.close(false);
	}
      }
      catch (SQLException e)
      {
        System.out.println("SQLException at closing the connection: " + e.toString());
      }
    }
  }
  
  
  synchronized void ClearRequest(CalledByListen.ReturnStruct RetStr)
  {
    String szReturn;
    int    nReturn = 0;

    szReturn = RetStr.m_szReturn;
    // A zero code stays 0; any other code is offset, so m_sReturn 5 becomes 0x10B00005.
    if (RetStr.m_sReturn != 0)
    {
      nReturn = 0x10B00000 + RetStr.m_sReturn;
    }

    m_Listen.LogTimeStamp();
    m_Listen.LogText("Service::ClearRequest for task '" + m_szRequest + "' (" + toString() + ")\r\n");
    m_Listen.LogTimeStamp();
    m_Listen.LogText("  Returning: '" + szReturn + "' (0x" + Integer.toHexString(nReturn) + ")\r\n");

    // Sends the final result and text for this request number to the server.
    PRB prb = m_CHManager.ClearRequest(m_szRequest, m_Server.m_szPcName, m_szRequestNr, nReturn, szReturn);

    m_Listen.WriteTraceln("ClearRequest provides: C-RC: 0x" + Long.toHexString(prb.bml_comm_rc));
    m_Listen.WriteTraceln("                       S-RC: 0x" + Long.toHexString(prb.bml_server_rc));
    
    if ((prb.bml_comm_rc != 0) || (prb.bml_server_rc != 0))
    {
      m_Listen.PrintTimeStamp();
      m_Listen.PrintText(Lng.LoadString(926) + " '" + m_szRequest + "': ");
      m_Listen.PrintText(Lng.LoadString(950) + ": C-RC: 0x" + Long.toHexString(prb.bml_comm_rc));
      m_Listen.PrintTextln(", S-RC: 0x" + Long.toHexString(prb.bml_server_rc));
    }
    
    // Leaving the running tasks is what lets sequentially waiting instances in Initialize go
    // ahead.
    m_Server.m_vRunningTasks.removeElement(this);
  }
  
  
  // Wird aufgerufen, wenn keine Rückmeldung von der aufgerufenen Klasse zurückgeliefert wird.
  synchronized void ClearRequest()
  {
    // Fixed text and ERR_CLASSNOTFOUNDEXCEPTION under the same offset as the other overload, used
    // whenever no struct is available.
    String szReturn = "Class 'CalledByListen$ReturnStruct' not found.";
    int    nReturn = 0x10B00000 + CalledByListen.ReturnStruct.ERR_CLASSNOTFOUNDEXCEPTION;
      
    m_Listen.LogTimeStamp();
    m_Listen.LogText("Service::ClearRequest for task '" + m_szRequest + "' (" + toString() + ")\n");
    
    PRB prb = m_CHManager.ClearRequest(m_szRequest, m_Server.m_szPcName, m_szRequestNr, nReturn, szReturn);

    m_Listen.WriteTraceln("ClearRequest provides: 0x" + Long.toHexString(prb.bml_server_rc));
    
    if ((prb.bml_comm_rc != 0) || (prb.bml_server_rc != 0))
    {
      m_Listen.PrintTimeStamp();
      m_Listen.PrintText(Lng.LoadString(926) + " '" + m_szRequest + "': ");
      m_Listen.PrintText(Lng.LoadString(950) + ": C-RC: 0x" + Long.toHexString(prb.bml_comm_rc));
      m_Listen.PrintTextln(", S-RC: 0x" + Long.toHexString(prb.bml_server_rc));
    }
    
    m_Server.m_vRunningTasks.removeElement(this);
  }
  
  
  boolean StartCHManager()
  {
    boolean bContinue = true;
    CNF5 Cnf = null;

    // Creates a CHManager only when none was supplied; m_bCloseNeeded records that this instance
    // owns it.
    if (m_CHManager == null)
    {
      m_Listen.WriteTraceln("Creating communication handler for Service...");
    
      m_bCloseNeeded = true;
      
      try
      {
        m_CHManager = new CHManager(m_IniChecker, m_Listen.m_bQuiet, m_Listen.m_CHManagerProperties);

	Cnf = m_CHManager.m_Config.GetConfig();

	// Without a configuration no session is requested and false is returned.
	if (Cnf == null)
	{
	  System.out.println("\n\nError reading configuration files.");
	  bContinue = false;
        }

	if (m_Listen.m_bQuiet)
	{
	  m_CHManager.m_bQuiet = true;
	}

	if (bContinue)
	{
	  // Any non-zero result counts as a failure; the text in m_szSqlException decides which
	  // message goes to the trace.
	  if (m_CHManager.AllocateSession(null, -1, m_Server.m_Listen.m_szUserName, m_Server.m_Listen.m_szPassword, null, m_Server.m_Listen.m_szShowLogon, 'A') != 0)
	  {
	    if (m_CHManager.m_szSqlException.equals("Config file not set properly (TCP/IP and Telnet are the only supported protocols at the moment)"))
	    {
	      m_Listen.WriteTraceln("\n\nConfig file not set properly (TCP/IP and Telnet are the only supported protocols at the moment)");
	      m_Listen.WriteTraceln("\n\nRun Config and set type of host link to TCP/IP or Telnet, then try again.\n");
	      bContinue = false;
	    }
	    else
	    {
	      m_Listen.WriteTraceln("\n\nCannot connect to tcACCESS server on " + m_CHManager.m_szHost + ":" + m_CHManager.m_nPort + ". Is there a " + "tcACCESS" + " server running on the machine/port you are trying to connect to?");
	      bContinue = false;
	    }
	  }
        }
      }
      catch(Exception e)
      {
	e.printStackTrace();
	m_Listen.WriteTraceln("\n\nCannot connect to tcACCESS server" + (m_CHManager == null ? "" : " on " + m_CHManager.m_szHost + ":" + m_CHManager.m_nPort) + ". Is there a " + "tcACCESS" + " server running on the machine/port you are trying to connect to?");
	bContinue = false;
      }
      
      if (bContinue)
      {
	m_Listen.WriteTraceln("ready.");
      
	System.out.flush();
      }
    }
    
    return bContinue;
  }

  
  void EndCHManager()
  {
    // A CHManager passed in by the caller stays open here.
    if (m_bCloseNeeded)
    {
      m_Listen.WriteTraceln("Closing communication handler for Service...");

      if (m_CHManager != null)
      {
	// Closing the session.
	try
	{
	  // Deallocation errors are ignored, so the reference is still dropped afterwards.
	  m_CHManager.DeallocateSession(true);
	}
	catch (Exception e)
	{
	}

	// The child window exists only in non-quiet mode.
	if ((m_CHManager.m_CH != null) && (! m_CHManager.m_bQuiet))
	{
	  m_CHManager.m_CH.CloseChildWnd();
	}

	// After this, no CHManager call can follow, which is why run() calls this last.
	m_CHManager = null;
      }
    }
  }
  
  
  CalledByListen.ReturnStruct ExecuteSqlStatement()
  {
    CalledByListen.ReturnStruct RetStr = new CalledByListen.ReturnStruct();
    String url = Constants.DRIVER_URL + "::";
    ResultSet rs = null;
    PreparedStatement stmt = null;
    Connection con = null;
    
    try
    {
      String szJdk = null;
      
      try
      {
	szJdk = System.getProperty("java.version", null);
      }
      catch (Exception e)
      {
      }
      
      if ((szJdk != null) && (szJdk.compareTo("1.2") < 0))
      {
	DriverManager.setLogStream(null);
      }
      else
      {
	DriverManager.setLogWriter(null);
      }
      
      Class.forName("TcaJdbc.JdbcDriver");
      
      JdbcDriver newDriver = (JdbcDriver) DriverManager.getDriver(url);
    
      con = (Connection) newDriver.connect(url, new Properties(), m_CHManager, m_Listen.m_IniLoader, m_Listen.m_szConLogFile);

      // Placeholder substitution and parameter binding happen here, before the query runs.
      stmt = PrepareSqlStatement(con);

      rs = (ResultSet) stmt.executeQuery();

      m_Server.m_Listen.PrintTimeStamp();

      String szMessage = Lng.LoadString(940) + m_szRequest;
      szMessage += Lng.LoadString(941) + m_szClass + "'";

      m_Server.m_Listen.PrintTextln(szMessage);

      if (con != null)
      {
	con.close(false);
      }
    }
    catch (SQLException e)
    {
      SQLException ex;
      ex = e;

      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_SQLEXCEPTION;
      RetStr.m_szReturn = "SQLException occured: " + ex.getMessage();
  
      System.out.println("\n*** SQLException caught ***\n");
  
      while (ex != null)
      {
        System.out.println("SQLState: " + ex.getSQLState());
        System.out.println("Message:  " + ex.getMessage());
        System.out.println("Vendor:   " + ex.getErrorCode());
        System.out.println("");
        ex = ex.getNextException();
      }
    }
    catch (Exception ex)
    {
      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_EXCEPTION;
      RetStr.m_szReturn = "Exception occured: " + ex.getMessage();
      
      ex.printStackTrace();
    }
    catch (Error e)
    {
      RetStr.m_sReturn = CalledByListen.ReturnStruct.ERR_ERROR;
      RetStr.m_szReturn = "Error occured: " + e.getMessage();
      
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (con != null)
	{
	  con.close(false);
	}
      }
      catch (SQLException e)
      {
        System.out.println("SQLException at closing the connection: " + e.toString());
      }
    }

    // rs and stmt are returned even after an error, as null if that step was not reached; the
    // caller closes them.
    RetStr.m_objReturn = rs;
    RetStr.m_objTemp = stmt;
    return RetStr;
  }


  String SetDataInSqlStatement()
  {
    // Without reply data the SQL is returned unchanged and no parameters are recorded.
    if (m_szDat == null || m_szDat.length() == 0)
    {
      return m_szSql;
    }
    else
    {
      boolean bInQuotes = false;
      int i, j, nMarks = 0;
      String szSql = new String(m_szSql);

      // Counts unquoted '?' so each substitution knows its position. Example: "update t set a = ?
      // where id = %ID%" with data "ID=17,NAME=X" becomes "... id = ?" and records AddSqlValue(1,
      // "17").
      for (i = 0; i < szSql.length(); i++)
      {
	int c = szSql.charAt(i);

	if (c == '\'')
	{
	  bInQuotes = !bInQuotes;
	}
      
	if (c == '?' && !bInQuotes)
	{
	  nMarks++;
	}

	if (c == '%' && !bInQuotes)
	{
	  int     nStart = i;
        
	  // The key runs to the next '%'; its value is the text after "key=" in the data, up to the
	  // next ',' or the end.
	  for (i = i + 1; i < szSql.length() && szSql.charAt(i) != '%'; i++);
        
	  int nEnd = i;
        
	  String szKey = szSql.substring(nStart + 1, nEnd) + "=";
	  int nIndex = m_szDat.indexOf(szKey);
        
	  // An unknown key leaves the %...% text in place, and scanning continues after the closing
	  // '%'.
	  if (nIndex != -1)
	  {
	    for (j = nIndex; j < m_szDat.length() && m_szDat.charAt(j) != ','; j++);
          
	    String szSubstitute = m_szDat.substring(nIndex + szKey.length(), j);
          
	    //Der Wert wird als Parameter gesetzt; weiter ab dem eingesetzten '?'
	    szSql = szSql.substring(0, nStart) + "?" + szSql.substring(nEnd + 1);
	    AddSqlValue(nMarks, szSubstitute);
	    // The loop's i++ lands on the inserted '?', so it is counted in nMarks like any other
	    // mark.
	    i = nStart - 1;
          }
        }
      }

      return szSql;
    }
  }


  String SetPreparedDataInSqlStatement()
  {
    // Same scan as SetDataInSqlStatement, but over prepared data; it runs second, so the '?' from
    // the first pass are counted here too.
    if (m_szPreparedData == null || m_szPreparedData.length() == 0)
    {
      return m_szSql;
    }
    else
    {
      boolean bInQuotes = false;
      int i, j, nMarks = 0;
      String szSql = new String(m_szSql);

      for (i = 0; i < szSql.length(); i++)
      {
	int c = szSql.charAt(i);

	if (c == '\'')
	{
	  bInQuotes = !bInQuotes;
	}
      
	if (c == '?' && !bInQuotes)
	{
	  nMarks++;
	}

	if (c == '%' && !bInQuotes)
	{
	  int     nStart = i;
        
	  for (i = i + 1; i < szSql.length() && szSql.charAt(i) != '%'; i++);
        
	  int nEnd = i;
        
	  String szKey = szSql.substring(nStart + 1, nEnd) + "=";
	  int nIndex = m_szPreparedData.indexOf(szKey);
        
	  // Value taken up to the next ',' in m_szPreparedData, or to its end.
	  if (nIndex != -1)
	  {
	    for (j = nIndex; j < m_szPreparedData.length() && m_szPreparedData.charAt(j) != ','; j++);
          
	    String szSubstitute = m_szPreparedData.substring(nIndex + szKey.length(), j);
          
	    //Der Wert wird als Parameter gesetzt; weiter ab dem eingesetzten '?'
	    szSql = szSql.substring(0, nStart) + "?" + szSql.substring(nEnd + 1);
	    AddSqlValue(nMarks, szSubstitute);
	    i = nStart - 1;
          }
        }
      }

      return szSql;
    }
  }


  //Setzt die Daten in das SQL-Statement ein und bereitet es mit ihren Werten als Parameter vor
  PreparedStatement PrepareSqlStatement(Connection con) throws SQLException
  {
    // Order matters: reply data first, then prepared data, so AddSqlValue can shift the earlier
    // marks when a later '?' lands before them.
    m_szSql = SetDataInSqlStatement();
    m_szSql = SetPreparedDataInSqlStatement();

    PreparedStatement prepstmt = (PreparedStatement) con.prepareStatement(m_szSql);
    // Every statement built here gets a 60-second query timeout.
    prepstmt.setQueryTimeout(60);

    for (int k = 0; k < m_vSqlMarks.size(); k++)
    {
      // Marks are zero-based and JDBC parameters one-based, so mark 1 binds parameter 2; values
      // are bound as strings.
      prepstmt.setString(((Integer) m_vSqlMarks.elementAt(k)).intValue() + 1, (String) m_vSqlValues.elementAt(k));
    }
    return prepstmt;
  }


  //Merkt sich den Wert eines Platzhalters, der zum nMark-ten '?' (ab 0) des SQL-Statements wurde
  void AddSqlValue(int nMark, String szValue)
  {
    for (int k = 0; k < m_vSqlMarks.size(); k++)
    {
      int nOldMark = ((Integer) m_vSqlMarks.elementAt(k)).intValue();

      // A '?' inserted at nMark moves the existing marks at or after it one place on. Example:
      // marks [1] plus a new mark 0 give [2, 0].
      if (nOldMark >= nMark)
      {
        m_vSqlMarks.setElementAt(Integer.valueOf(nOldMark + 1), k);
      }
    }
    m_vSqlMarks.addElement(Integer.valueOf(nMark));
    m_vSqlValues.addElement(szValue);
  }


  //Parameterindex (ab 1) des nColumn-ten Fragezeichens einer Spalte, die Platzhalter übersprungen
  int GetColumnParameter(int nColumn)
  {
    int nParameter = 0;

    while (nColumn > 0)
    {
      // Counts zero-based positions and skips recorded marks, returning a one-based index.
      // Example: with marks {1}, column 2 passes positions 0 and 2 and returns 3.
      if (! m_vSqlMarks.contains(Integer.valueOf(nParameter++)))
      {
        nColumn--;
      }
    }
    return nParameter;
  }


  //Schreibt die Spaltennamen, die zu den Fragezeichen gehören, ins Stringarray
  String[] ParseSqlStatement()
  {
    String[] szColumns = null;
    int nIndex = -1;
    int i = 0;
    int nColumn = 0;
    int nColumnCount = 0;
    boolean bBracket;
    int nStart, nEnd, nColumnStart, nColumnEnd, nSearch, nContinue;
    boolean bInQuotes = false;
    boolean bContinueFor = false;
    String szSql = new String(m_szSql);
  
    // Sized by the count of unquoted '?' before any substitution, so substituted %key% marks are
    // not included.
    nColumnCount = GetQuestionmarksInSql();
    	
    szColumns = new String[nColumnCount];
    
    //Werte die vor, hinter oder zwischen den Klammer stehen, auslesen    
    for (i = 0; i < szSql.length(); i++)
    {
      int c = szSql.charAt(i);

      if (c == '\'')
      {
        bInQuotes = !bInQuotes;
      }
      
      if (c == '?' && !bInQuotes)
      {
        nSearch = i-1;
	nContinue = 0;
	bBracket = false;
        
        // The backward search stops at '=' for SET/WHERE style or at '(' for a value list; "where
        // f(x) = ?" reaches '=' first.
        while (szSql.charAt(nSearch) != '=')
	{
	  if (szSql.charAt(nSearch) == '(')
	  {
	    bBracket = true;
	    break;
	  }
          nSearch--;
        }

	// For a value list, nContinue moves forward to its closing ')', past all '?' of that list.
	if (bBracket)
	{
	  //Values() nach hinten bis zur nächsten schließenden Klammer durchsuchen
          nContinue = nSearch;
          while (szSql.charAt(nContinue) != ')')
	  {
	    nContinue++;
	  }

	  //Ende der vorangehenden Klammer feststellen
          //Überprüfen ob dieser Teil zu values() gehört
          while (szSql.charAt(nSearch) != ')')
	  {
	    // Reaching -1 means there is no ')' before the list, as in "insert into t values(?,?)"; no
	    // names are stored and the scan jumps to the list's end.
	    if (--nSearch == -1)
	    {
	      i = nContinue;                                 //Überspringt das bekannte '?' und geht zum End-Wert
	      bContinueFor = true;
	      break;
	    }
	  }

	  if (bContinueFor)
	  {
	    continue;
	  }

	  // Position of the closing ')' of the column list that comes before VALUES.
	  int nBracketEnd = nSearch;

	  //Anfang der vorangehenden Klammer feststellen
	  while (szSql.charAt(nSearch) != '(')
	  {
	    nSearch--;
	  }

	  //Spaltennamen aus der Klammer rausschreiben, Start- und Endposition speichern
          while (nSearch < nBracketEnd)
	  {
	    // Spaces, commas and the '(' are skipped; a name ends at a space, ',' or ')'. Example:
	    // "(a, b)" yields "a" then "b".
	    while ((szSql.charAt(nSearch) == ' ') || (szSql.charAt(nSearch) == ',') || (szSql.charAt(nSearch) == '('))
	    {
	      nSearch++;
	    }
            
	    nColumnStart = nSearch;

	    while ((szSql.charAt(nSearch) != ' ') && (szSql.charAt(nSearch) != ',') && (szSql.charAt(nSearch) != ')'))
	    {
	      nSearch++;
	    }
            
	    nColumnEnd = nSearch;
	    szColumns[nColumn++] = szSql.substring(nColumnStart, nColumnEnd);
          }
	  // Skips the rest of the value list, so its other '?' are not parsed again.
	  i = nContinue;
	}
	else
	{
	  //eventuelle Leerzeichen und '=' vor dem Fragezeichen überspringen
	  for (nEnd = i - 1; (szSql.charAt(nEnd) == ' ') || (szSql.charAt(nEnd) == '='); nEnd--);

  	  //Anfang des Spaltennamens suchen (Leerzeichen oder Beistrich)
	  for (nStart = nEnd - 1; (szSql.charAt(nStart) != ' ') && (szSql.charAt(nStart) != ','); nStart--);

	  // Example: "set a = ?" steps back over " =" to 'a', then to the space before it, which
	  // yields "a"; a ',' also ends the search.
	  szColumns[nColumn++] = szSql.substring(nStart + 1, nEnd + 1);
	}
      }
    }

    return szColumns;
  }



  //Zählt die Fragezeichen außerhalb von Anführungszeichen im SQL-String.
  int GetQuestionmarksInSql()
  {
    int i;
    int nColumnCount = 0;
    boolean bInQuotes = false;
    String szSql = new String(m_szSql);
  
    for (i = 0; i < szSql.length(); i++)
    {
      int c = szSql.charAt(i);

      // Toggling on single quotes keeps '?' inside literals out of the count. Example: "where a =
      // '?' and b = ?" counts 1.
      if (c == '\'')
      {
        bInQuotes = !bInQuotes;
      }
      
      if (c == '?' && !bInQuotes)
      {
        nColumnCount++;
      }
    }
    
    return nColumnCount;
  }
}
