/*
 * Starts and runs a command listener, as a GUI window or from the console, and handles its
 * settings, command list and log file. main checks the Java version and builds a Listen, whose
 * Initialize parses the switches, reads listener settings through ListenIniChecker and loads the
 * command list into m_Properties. StartListening opens the log, starts the optional Polling thread
 * and a Server on the configured address and port, and in quiet mode starts threads that wait for
 * a stop request. StopListening and TerminateListen undo this, and TerminateListen also saves the
 * window geometry to the ini file. Output goes through PrintText/PrintTextln to the frame and the
 * log, while LogText/LogTextln write only with extended logging.
 */
package AltaVan;

import TcaJdbc.IniChecker;
import TcaJdbc.IniLoader;
import TcaJdbc.Lng;
import TcaJdbc.NotificationByCHManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

/**
* the class contains the logic to start the listen
*/
public class Listen implements NotificationByCHManager
{
  static final String LOGFILE = "listen.log";

    // the version parts are cut out of the tagged strings below
  public static final String INTERN_MAIN_VERSION = "MAINVERSION_9";
  public static final String INTERN_SUB_VERSION = "SUBVERSION_0";
  public static final String INTERN_REVISION = "$Rev: 12 $";

  /**
   * "MAINVERSION_" is 12 characters long, so this yields "9".
   */
  public static final String STR_MAIN_VERSION =
    INTERN_MAIN_VERSION.substring(12);
  /**
   * "SUBVERSION_" is 11 characters long, so this yields "0".
   */
  public static final String STR_SUB_VERSION =
    INTERN_SUB_VERSION.substring(11);
  /**
   * Drops the 6-character "$Rev: " prefix and the trailing " $": for "$Rev: 12 $" (length 10) this
   * is substring(6, 8), giving "12".
   */
  public static final String STR_REVISION =
    INTERN_REVISION.substring(6, INTERN_REVISION.length() - 2);
  /**
   * With the values above the result is "9.0.12", which is shown at start-up and written into each
   * log header.
   */
  public static final String STR_VERSION =
    new String(STR_MAIN_VERSION.concat(".").concat(STR_SUB_VERSION).concat(".").concat(STR_REVISION));

  /**
   * Default command list file, searched for along the class path when the ini names no task list.
   */
  static final String LIST_NAME = "listen.lst";
  /**
   * Written as the comment line at the top of the list file by SaveList.
   */
  static final String HEADER = "Command list for the tcACCESS listener";
  static final int WIDTH = 500;
  static final int HEIGHT = 400;


  //following variables are component variables!

  int		m_nWidth;
  int 	m_nHeight;
  int		m_nXPos;
  int		m_nYPos;
  Lng 		m_Lng;
  IniLoader		m_IniLoader;
  IniChecker	m_IniChecker;
  ListenIniChecker m_ListenIniChecker;
  Color 	m_BackColor;
  Font 	m_Font;
  Server 	m_Server;
  Properties 	m_Properties;
  InputStream m_InputStream;
  String 		m_szListName;
  /**
   * Starts with room for 5 elements and grows by 5.
   */
  Vector 		m_Tasks;
  InetAddress	m_InetAddress;
  String 		m_szPcName;
  String 		m_szRequest;
  String 		m_szAddress;
  String 		m_szConfig;
  String 		m_szTaskList;
  String 		m_szLog;
  int			m_nPort;
  int			m_nPollingInterval;
  boolean	m_bContinueAfterProcessing;
  boolean 	m_bStopWhileListen;
  boolean	m_bListenViaTCPIP;
  boolean	m_bDebug;
  boolean	m_bQuiet;
  boolean	m_bBackground;
  boolean	m_bExtendedLogging;
  boolean 	m_bSequential;
  long 		m_lRegisterPollingInterval;
  long 		m_lSessionPollingInterval;
  Polling		m_PollingThread;
  boolean 	m_bTaskStatusSupported;
  String 		m_szUserName;
  String 		m_szPassword;
  String 		m_szShowLogon;
  String 		m_szConfigurationFile;
  String 		m_szList;
  String		m_szTraceFlag;
  String		m_szGivenIni;
  boolean		m_bLog;
  String 		m_szLogFile;
  String 		m_szConLogFile;
  /**
   * Open append stream of the log file; non-null only between a successful PrepareLog and
   * CloseLog.
   */
  OutputStream m_Out;

  //componentvar
  Object 			m_objFrame;

  /**
   * Passed to IniLoader.GetIniChecker; holds the configuration name under the key "SLOT" when one
   * is set.
   */
  Properties		m_CHManagerProperties;

  public static void main( String[] args )
  {
	String szJdk = System.getProperty("java.version");

	// A lexicographic string compare, so for example "1.1.3" is rejected and "1.8.0" passes.
	if ( szJdk.compareTo("1.1.4") < 0)
	{
		System.out.println("\n\nJava version " + System.getProperty("java.version")  + " too old. Expected at least 1.1.4");
		boolean bQuiet = false;
		// Only "/q" is looked for here, so that quiet mode suppresses the message box before any
		// other setup is done.
		if  ( args.length > 0 )
		for ( int i=0; i<args.length; i++ )
        {
          if ( args[i].equalsIgnoreCase( "/q" ) )
          {
			bQuiet = true;
			break;
          }
        }
        if ( !bQuiet )
		{
			ListMessageBox LMB = new ListMessageBox( "tcACCESS JListener", "Java version " + System.getProperty("java.version")  + " too old. Expected at least 1.1.4" );
			LMB.setVisible( true );
		}
        // Exits with status 0 even though the listener did not start.
        System.exit( 0 );
	}

    new Listen( args );
  }

  public Listen( String [] args )
  {
    Initialize( args );
  }

  /**
   * Order matters here: the switches must be parsed first because ListenIniChecker needs the debug
   * flag and the /ini: name, the IniChecker is needed for the language, and the command list is
   * loaded before the optional autostart.
   */
  void Initialize( String [] args )
  {
    m_Server    = null;
    m_Tasks     = new Vector( 5, 5 );
    boolean bAutoStart = false;
    m_szUserName = null;
    m_szPassword = null;
    m_szShowLogon = null;
	  m_CHManagerProperties = null;
    m_szConfigurationFile = null;
    m_szList = null;
    m_szTraceFlag = "N";
    m_szGivenIni = null;

    // Flags can be combined; "/b" implies "/q", and both imply "/sp", so quiet and background
    // modes always start listening at once.
    if  ( args.length > 0 )
      for ( int i=0; i<args.length; i++ )
	{
		if ( args[i].equalsIgnoreCase( "/d" ) )
		{
			m_bDebug			= true;
		}

		if ( args[i].equalsIgnoreCase( "/sp" ) )
		{
			bAutoStart			= true;
		}
		if ( args[i].equalsIgnoreCase( "/q" ) )
		{
			m_bQuiet = true;
			bAutoStart			= true;
		}
		if ( args[i].equalsIgnoreCase( "/b" ) )
		{
			m_bBackground = true;
			m_bQuiet			= true;
			bAutoStart			= true;
		}

		if ( args[i].equalsIgnoreCase( "/xl" ) )
		{
			m_bExtendedLogging	= true;
		}

		if ( args[i].equalsIgnoreCase( "/nl" ) )
		{
			m_szShowLogon = "N";
		}

		if ( args[i].equalsIgnoreCase( "/s" ) )
		{
			m_bSequential = true;
		}

        int nIndex = -1;
        // indexOf matches the prefix anywhere in the argument, and the value is everything after
        // it; "/ini:my.ini" gives "my.ini".
        if ( ( nIndex = args[i].toLowerCase().indexOf("/ini:")) != -1 )
        {
          m_szGivenIni = args[i].substring(nIndex+"/ini:".length());
        }
        if ( ( nIndex = args[i].toLowerCase().indexOf("/id:")) != -1 )
        {
          m_szUserName = args[i].substring(nIndex+"/id:".length());
        }

        if ( ( nIndex = args[i].toLowerCase().indexOf("/pw:")) != -1 )
        {
          m_szPassword = args[i].substring(nIndex+"/pw:".length());
        }

        if ( ( nIndex = args[i].toLowerCase().indexOf("/tr:")) != -1 )
        {
          // Upper-cased so "/tr:c" and "/tr:C" select the same trace destination.
          m_szTraceFlag = args[i].substring(nIndex+"/tr:".length()).toUpperCase();
        }

        if ( ( nIndex = args[i].toLowerCase().indexOf("/test")) != -1 )
        {
          // test = forname of class
          try
          {
            Class.forName("Evaluate");
            System.out.println("Listen.Test: class Evaluate loaded");
          }
          catch ( ClassNotFoundException cex )
          {
            System.out.println("Listen.Test: " + cex.toString());
          }
        }


	} // for

    m_ListenIniChecker = new ListenIniChecker(m_bDebug, m_szGivenIni);
    m_szConfig = m_ListenIniChecker.GetListenConfigName();
    m_CHManagerProperties = new Properties();
    // An empty or missing configuration name leaves the properties empty rather than storing an
    // empty SLOT.
    if ( m_szConfig != null && m_szConfig.length() != 0 )
      m_CHManagerProperties.put("SLOT", m_szConfig);

    // prepare console log file name
    m_szConLogFile = m_ListenIniChecker.GetListenLogName();
    // Derives a console log name from the listener log name: "listen.log" becomes
    // "listen_cons.log", and a name without a dot such as "trace" becomes "trace_cons.log".
    if ( m_ListenIniChecker.GetListenLog() && m_szConLogFile.length() != 0 )
    {
      int nIndex = m_szConLogFile.lastIndexOf(".");
      if ( nIndex != -1 )
        m_szConLogFile = m_szConLogFile.substring(0, nIndex);
      m_szConLogFile = m_szConLogFile + "_cons.log";
    }

    m_IniLoader   = new IniLoader( null, m_szTraceFlag, false );
    m_IniChecker  = m_IniLoader.GetIniChecker( m_CHManagerProperties, m_szTraceFlag, m_szConLogFile );
    m_Lng         = new Lng( m_IniChecker.GetLanguage() );

	if  ( args.length > 0 )
	{
		for ( int i=0; i<args.length; i++ )
		{
	        // Runs after the ini files are read, so help still needs the setup above to succeed;
	        // any argument not starting with "/" also prints help and ends the program.
	        if ( args[i].equalsIgnoreCase( "/?" ) ||
            args[i].equalsIgnoreCase( "/h" ) ||
            !args[i].startsWith("/") )
	        {
	          System.out.println("Parameter for Listen:");
	          System.out.println("/?            : shows this help");
	          System.out.println("/sp           : starts listening after start automatically");
	          System.out.println("/q            : no graphical output (quiet mode)");
	          System.out.println("/b            : background (no user input for stop possible)");
	          System.out.println("/id:username  : sets the username for the tcACCESS logon dialog");
	          System.out.println("/pw:password  : sets the password for the tcACCESS logon dialog");
	          System.out.println("/nl           : tcACCESS logon dialog will not be shown");
	          System.out.println("/ini:ininame  : sets the initialization file to use");
	          System.out.println("/tr:dest      : sets the tracing ('C', 'F' or 'B' for dest)");
	          System.out.println("/xl           : activates the extended logging");
	          System.exit(0);
	        }
		}
    }

    // The configured name is only the input of GetRealListName, which opens the stream that
    // LoadList then reads; afterwards m_szTaskList is replaced by the resolved file name.
    m_szTaskList = m_ListenIniChecker.GetListenTaskName();
    m_szPcName = m_ListenIniChecker.GetListenPcName();
    m_Properties = new Properties();
    m_szListName = GetRealListName();
    m_szTaskList = m_szListName;
    LoadList();

    try
    {
      m_InetAddress = InetAddress.getLocalHost();
    }
    catch( UnknownHostException uhe )
    {
      System.out.println( "Unknown host: " + uhe.toString() );
    }

    m_szPcName = m_ListenIniChecker.GetListenPcName();
    m_szAddress = m_ListenIniChecker.GetListenTCPIPAddress();

    try
    {
      // If the port is missing or not a number the exception is ignored and m_nPort keeps its
      // default of 0.
      m_nPort = Integer.parseInt(m_ListenIniChecker.GetListenPort());
    }
    catch( NumberFormatException  nfe) {}

    m_bListenViaTCPIP = m_ListenIniChecker.GetListenViaTCPIP();

    m_bStopWhileListen = m_ListenIniChecker.GetStopWhileListen();

    m_lRegisterPollingInterval = m_ListenIniChecker.GetListenRegisterPollingInterval();
    m_lSessionPollingInterval = m_ListenIniChecker.GetListenSessionPollingInterval();

    if (!m_bQuiet)
    {
      ListenFrame LF = new ListenFrame(this);
      m_objFrame = LF;
    }

    PrintTimeStamp();

    PrintTextln( Lng.LoadString(960) + STR_VERSION );
    if ( bAutoStart )
	{
		// Ticks the start/stop menu entry so the GUI shows the listener as running before
		// StartListening is called.
		if ( ( m_objFrame != null ) && ( ( ListenFrame ) m_objFrame ).m_CheckBoxMenuItem != null )
			( ( ListenFrame ) m_objFrame ).m_CheckBoxMenuItem.setState( true );

		StartListening();
	}
  }

  /**
   * Reads the properties from the stream opened by GetRealListName and closes it; on any failure
   * m_szListName is set to null and false is returned.
   */
  public boolean LoadList( )
  {
    if( m_InputStream != null)
      try
      {
        // Cleared first so entries from an earlier load do not survive a reload.
        m_Properties.clear();
        m_Properties.load( m_InputStream );
        m_InputStream.close();
      }
      catch( IOException ioe )
      {
        System.out.println(m_szListName + " not loaded" );
        System.out.println( ioe );
        m_szListName = null;
        return false;
      }
    else
    {
      System.out.println(m_szListName + " not loaded (no inputstream)");
      // In GUI mode the missing list is reported in a message box; quiet mode only writes to the
      // console.
      if ( !m_bQuiet )
      {
        ListMessageBox MessageBox = new ListMessageBox( "tcACCESS", m_szListName + " not found." );
        MessageBox.setVisible( true );
      }
      else
	  {
        System.out.println(m_szListName + " not found.");
	  }
      m_szListName = null;
      return false;
    }

    System.out.flush();
    return true;
  }

  /**
	save the list as properties
	@returns true if saved, otherwise false
  */
  public boolean SaveList()
  {
  // Any exception, including one from opening the file, is caught below and turned into a false
  // result.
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

	FileOutputStream Out = new FileOutputStream(m_szListName);
	// Runtimes older than 1.2 lack Properties.store, so the older save method is used there; if
	// the version cannot be read, store is used.
	if ( szJdk != null && szJdk.compareTo("1.2") < 0 )
	{
		m_Properties.save( Out, HEADER);
	}
	else
	{
		m_Properties.store( Out, HEADER);
	}
	Out.close();
  }
  catch( Exception e )
  {
    System.out.println(m_szListName + " not saved");
    System.out.println( e );
    return false;
	}
  return true;
  }

  /**
   * Opens m_InputStream on the command list and returns the file name it tried, so the caller gets
   * a name even when the file was not found and m_InputStream stays null.
   */
  String GetRealListName()
  {
    String szClassPath;
    String szListFile = null;

    // A stream left from an earlier call is closed first so each call starts with no open list.
    if( m_InputStream != null)
    {
      try
      {
        m_InputStream.close();
      }
      catch( IOException ioe ){}
      m_InputStream = null;
    }

    if ( m_szTaskList != null && m_szTaskList.length() != 0 )
    {
      try
      {
        szListFile = m_szTaskList;
        m_InputStream = new FileInputStream( m_szTaskList );
      }
      catch( FileNotFoundException fnfe )
      {
        System.out.println( fnfe );
        System.out.println(m_szTaskList + " not found");
        // A configured task list is used as given: there is no fallback to the class path search
        // when it cannot be opened.
        return szListFile;
      }
    }
    else
    {
      szListFile = null;
      m_szList = LIST_NAME;
      szClassPath = null;

      try
      {
        szClassPath = System.getProperty( "java.class.path" );
      }
      catch ( SecurityException e)
      {
        System.out.println( "Not allowed to access Properties!" );
      }

      if ( szClassPath != null )
      {
        String szSeparator = System.getProperty("path.separator");
        String szPath;
        int index;
        szListFile = new String( "" );

        // search every class path entry for the list file
        while( szClassPath.length() > 0 )
        {
          index = szClassPath.indexOf( szSeparator );
          if ( index != -1)
          {
            szPath = szClassPath.substring( 0, index );
            szClassPath =  szClassPath.substring( index + 1 );
          }
          else
          {
            szPath = szClassPath;
            szClassPath = new String( "" );
          }
          // A trailing slash or backslash is kept as is so no doubled separator is added.
          if ( szPath.endsWith("\\") || szPath.endsWith("/") )
            szListFile = szPath + m_szList;
          else
            szListFile = szPath + "/" + m_szList;
          try
          {
            m_InputStream = new FileInputStream( szListFile );
          }
          catch( FileNotFoundException fnfe ){}
          if ( m_InputStream != null )
            break;
        }
      }
      else
      {
        // Without a readable class path the list is looked for in the current working directory.
        try
        {
          szListFile = m_szList;
          m_InputStream = new FileInputStream( m_szList );
        }
        catch( FileNotFoundException fnfe )
        {
          System.out.println( fnfe );
        }
      }
      if( m_InputStream == null)
        System.out.println(m_szList + " not found");
    }
    return szListFile;
  }

  /**
	* from NotificationByCHManager:
	* called by the CH if he was closed
	*/
  public void CHClosed()
  {
    WriteTraceln("Listen:CHClosed --> Got message that CH was closed.");
    // Only drops the server's reference to the CH manager; the server itself keeps running.
    if ( m_Server != null )
      m_Server.m_CHManager = null;
  }

  boolean TerminateListen()
  {
    return TerminateListen(true);
  }

  /**
   * Returns false and changes nothing while the server still has running tasks; otherwise it stops
   * listening, stores the window size and position, saves the ini file and, if bExit is set, exits
   * with status 1.
   */
  boolean TerminateListen(boolean bExit)
  {
    if ( m_Server != null )
    {
      if ( !m_Server.m_vRunningTasks.isEmpty() )
      {
        if ( !m_bQuiet )
        {
          m_Lng.MessageBox ( 900, 956, 65, true, ( ListenFrame ) m_objFrame );
        }
        return false;
      }
      StopListening();
    }

    if ( !m_bQuiet )
	{
      Dimension Dim = ( ( ListenFrame ) m_objFrame ).getSize();
      // The size is stored as a Point whose x is the width and y the height, since PutListenSize
      // takes a Point.
      Point pt = new Point(Dim.width, Dim.height);
      m_ListenIniChecker.PutListenSize(pt);
      pt = ( ( ListenFrame ) m_objFrame ).getLocation();
      m_ListenIniChecker.PutListenOrigin(pt);
	}

    // save ini file
    m_ListenIniChecker.SaveIni();

    if (bExit)
      System.exit( 1 );
    return true;
  }



  void CancelPressed()
  {
    TerminateListen();
  }

  /**
   * The log is opened before anything else so the start messages below can reach it.
   */
  void StartListening()
  {
    if ( m_bQuiet || m_bExtendedLogging || m_ListenIniChecker.GetListenLog())
      PrepareLog();

    // Switches the menu entry so the next click stops the listener.
    if ( ( m_objFrame != null ) && ( ( ListenFrame ) m_objFrame ).m_CheckBoxMenuItem != null )
    {
      ( ( ListenFrame ) m_objFrame ).m_CheckBoxMenuItem.setActionCommand("Stop");
    }
    // Polling runs only when a register polling interval above zero is configured, and the thread
    // object is created once and kept in m_PollingThread.
    if ( m_lRegisterPollingInterval > 0 )
    {
      if( m_PollingThread == null)
        m_PollingThread = new Polling( this );

      if( m_PollingThread != null)
      {
        m_PollingThread.start();
      }
    }

    // The settings menus stay disabled while the listener runs and are enabled again in
    // StopListening.
    if ( m_objFrame != null && ( ( ListenFrame ) m_objFrame ).m_CommonItem != null )
    {
      ( ( ListenFrame ) m_objFrame ).m_CommonItem.setEnabled( false );
    }
    if ( m_objFrame != null && ( ( ListenFrame ) m_objFrame ).m_ExtendedItem != null )
    {
      ( ( ListenFrame ) m_objFrame ).m_ExtendedItem.setEnabled( false );
    }

    // A running server is reused, so calling this twice starts only one server.
    if( m_Server == null)
    {
      // Without a configured PC name or address the local host's IP address is used for both.
      if( m_szPcName == null)
        m_szPcName = m_InetAddress.getHostAddress();
      if (m_szAddress == null || m_szAddress.length() == 0)
        m_szAddress = m_InetAddress.getHostAddress();

      PrintTimeStamp();
      PrintTextln( Lng.LoadString(961) + " (" + Lng.LoadString(912) + "='" + m_szPcName + "')");
      m_Server = new Server( m_szPcName, m_nPort, m_szAddress, this );
      m_Server.start();
    }
    if ( m_bQuiet )
    {
      String szLogDir = m_IniChecker.GetLogDir();
      // If no log directory is configured, the log file name is shown as the place for the stop
      // file.
      if ((szLogDir == null || szLogDir.length() == 0) &&
         (m_szLogFile != null && m_szLogFile.length() != 0))
      {
        szLogDir = m_szLogFile;
      }

      if ( m_bBackground )
        System.out.println("Listener started in background mode.");
      else
        System.out.println("Listener started in quiet mode.");
      System.out.println("Copy file 'stop.now' into directory");
      System.out.println("   '" + szLogDir + "'");
      System.out.println( (m_bBackground) ? "to terminate the listener" : "or type 's' and press 'Enter' to terminate the listener" );
      // The End thread is started only outside background mode, matching the "type 's'" hint;
      // FileEnd starts in both quiet modes.
      if (!m_bBackground)
      {
        End EndThread = new End( this );
        EndThread.start();
      }
      FileEnd FileEndThread = new FileEnd( this );
      FileEndThread.start();
    }
    LogTimeStamp();
    // These lines go through LogTextln, so they appear only with extended logging.
    if ( m_bSequential )
	{
      LogTextln( "Sequential task processing activated.");
	}
    else
	{
      LogTextln( "Parallel task processing activated.");
	}

  }

  /**
   * Expects a running server, as TerminateListen checks before calling it; the server reference is
   * dropped so a later StartListening creates a new one.
   */
  void StopListening()
  {
    if ( ( m_objFrame != null ) && ( ( ListenFrame ) m_objFrame ).m_CheckBoxMenuItem != null )
	{
		( ( ListenFrame ) m_objFrame ).m_CheckBoxMenuItem.setActionCommand("Start");
	}

    m_Server.end();
    m_Server = null;

    PrintTimeStamp();
    PrintTextln( Lng.LoadString(962) );
	// The stop message is printed before the log is closed so it still reaches the log file.
	CloseLog();

    if ( m_objFrame != null && ( ( ListenFrame ) m_objFrame ).m_CommonItem != null )
	{
		( ( ListenFrame ) m_objFrame ).m_CommonItem.setEnabled( true );
	}

    if ( m_objFrame != null && ( ( ListenFrame ) m_objFrame ).m_ExtendedItem != null )
	{
		( ( ListenFrame ) m_objFrame ).m_ExtendedItem.setEnabled( true );
	}
  }

   /**
    * These dialogs take the frame as owner and are opened from the GUI only.
    */
   void Common()
   {
	   new CommonSettingsDialog ( ( ListenFrame ) m_objFrame );
   }

   void Extended()
   {
	   new ExtendedSettingsDialog ( ( ListenFrame ) m_objFrame );
   }

   void EditRequest()
   {
	   new EditRequestDialog ( ( ListenFrame ) m_objFrame );
	   ( ( ListenFrame ) m_objFrame ).repaint();
   }

   /**
	* prints the given text to the output window of the Listener and
	* to the log file
	* @param szText	the text which should be printed
	*/
   void PrintText(String szText)
   {
	 if ( m_objFrame != null )
	  ( ( ListenFrame ) m_objFrame ).PrintText ( szText );

	 if (m_bLog)
	 {
	   LogWrite(szText);
	 }
   }

   /**
	* prints the given text and a new line to the output window of the
	* Listener and to the log file
	* @param szText	the text which should be printed
	*/
   void PrintTextln(String szText)
   {
   if ( m_objFrame != null )
	  ( ( ListenFrame ) m_objFrame ).PrintTextln ( szText );

   if (m_bLog)
   {
     LogWriteln(szText);
   }
  }

  // the following method writes the given text to the log
  // the method will only take place if the traceflag (extendedlogging) is
  // set to true
  void LogText (String szText)
  {
    if (m_bExtendedLogging && m_bLog)
    {
      LogWrite(szText);
    }
  }

  // the following method creates a new line in the log with the given text
  // the method will only take place if the traceflag (extendedlogging) is
  // set to true
  void LogTextln (String szText)
  {
    if (m_bExtendedLogging && m_bLog)
    {
      LogWriteln(szText);
    }
  }

  /**
   * Prints the current time in a format chosen by the ini language: "E" gives month-day-year with
   * a 12-hour clock and am/pm, "F" gives day-month-year with dashes, and any other language gives
   * day.month.year, both with a 24-hour clock; 14:05:09 shows as "02:05:09 pm" under "E" and
   * "14:05:09" otherwise.
   */
  public void PrintTimeStamp ()
  {
    String szTime = "";

    Calendar calendar = new GregorianCalendar();

    // Nothing is printed before the IniChecker exists, because the language decides the format.
    if (m_IniChecker == null)
      return;

    if (m_IniChecker.GetLanguage().equals("E"))
    {
      szTime =  (GetMonth(calendar) + "-" +
                 GetDay   (calendar) + "-" +
                 GetYear  (calendar) + " " +
                 GetHour  (calendar,false) + ":" +
                 GetMinute(calendar) + ":" +
                 GetSecond(calendar) + " " +
                 GetAmPm  (calendar) + "  ");
    }
    else
    {
      if (m_IniChecker.GetLanguage().equals("F"))
      {
        szTime =  (GetDay   (calendar) + "-" +
                   GetMonth (calendar) + "-" +
                   GetYear  (calendar) + " " +
                   GetHour  (calendar,true) + ":" +
                   GetMinute(calendar) + ":" +
                   GetSecond(calendar) + "  ");
      }
      else
      {
        szTime =  (GetDay   (calendar) + "." +
                   GetMonth (calendar) + "." +
                   GetYear  (calendar) + " " +
                   GetHour  (calendar,true) + ":" +
                   GetMinute(calendar) + ":" +
                   GetSecond(calendar) + "  ");
      }
    }
    // Ends with two spaces to separate the stamp from the text that follows.
    PrintText (szTime);
  }

  /**
   * Same format as PrintTimeStamp but written through LogText, so it appears only in the log and
   * only with extended logging.
   */
  public void LogTimeStamp ()
  {
    String szTime = "";

    Calendar calendar = new GregorianCalendar();

    if (m_IniChecker == null)
      return;

    if (m_IniChecker.GetLanguage().equals("E"))
    {
      szTime =  (GetMonth(calendar) + "-" +
                 GetDay   (calendar) + "-" +
                 GetYear  (calendar) + " " +
                 GetHour  (calendar,false) + ":" +
                 GetMinute(calendar) + ":" +
                 GetSecond(calendar) + " " +
                 GetAmPm  (calendar) + "  ");
    }
    else
    {
      if (m_IniChecker.GetLanguage().equals("F"))
      {
        szTime =  (GetDay   (calendar) + "-" +
                   GetMonth (calendar) + "-" +
                   GetYear  (calendar) + " " +
                   GetHour  (calendar,true) + ":" +
                   GetMinute(calendar) + ":" +
                   GetSecond(calendar) + "  ");
      }
      else
      {
        szTime =  (GetDay   (calendar) + "." +
                   GetMonth (calendar) + "." +
                   GetYear  (calendar) + " " +
                   GetHour  (calendar,true) + ":" +
                   GetMinute(calendar) + ":" +
                   GetSecond(calendar) + "  ");
      }
    }
    LogText (szTime);
  }

  String GetYear (Calendar calendar)
  {
    String szYear = new StringBuffer ().append ( calendar.get(Calendar.YEAR) ).toString();
    if (szYear.length() == 1)
      szYear = "0" + szYear;
    return szYear;
  }

  String GetMonth (Calendar calendar)
  {
    // Calendar.MONTH counts from 0, so 1 is added: January gives 0 and is shown as "01".
    String szMonth = new StringBuffer().append ( calendar.get(Calendar.MONTH) +1).toString();
    if (szMonth.length() == 1)
      szMonth = "0" + szMonth;
    return szMonth;
  }

  String GetDay (Calendar calendar)
  {
    String szDay = new StringBuffer().append (calendar.get(Calendar.DAY_OF_MONTH)).toString();
    if (szDay.length() == 1)
      szDay = "0" + szDay;
    return szDay;
  }

  String GetHour (Calendar calendar, boolean b24Hour)
  {
    String szHour = "";

    if ( b24Hour )
    {
      szHour = new StringBuffer ().append (calendar.get(Calendar.HOUR_OF_DAY)).toString();
    }
    else
    {
      // HOUR returns 0 to 11, so midnight and noon give 0, which is shown as "12"; 14:00 gives 2
      // and is shown as "02".
      szHour = new StringBuffer ().append (calendar.get(Calendar.HOUR)).toString();
      if (szHour.equals("0"))
      {
        szHour = "12";
      }
    }
    // Each part is padded to two digits so the stamp has a fixed width.
    if (szHour.length() == 1)
      szHour = "0" + szHour;
    return szHour;
  }

  String GetMinute (Calendar calendar)
  {
    String szMinute = new StringBuffer().append (calendar.get(Calendar.MINUTE)).toString();
    if (szMinute.length() == 1)
      szMinute = "0" + szMinute;
    return szMinute;
  }

  String GetSecond (Calendar calendar)
  {
    String szSecond = new StringBuffer().append (calendar.get(Calendar.SECOND)).toString();
    if (szSecond.length() == 1)
      szSecond = "0" + szSecond;
    return szSecond;
  }

  String GetAmPm (Calendar calendar)
  {
    String szAmPm = "pm";

    if (calendar.get(Calendar.AM_PM) == Calendar.AM)
      szAmPm = "am";
    return szAmPm;
  }

  /**
   * Debug trace goes only to the console, flushed at once so it keeps its order with other output.
   */
  void WriteTraceln (String szMessage)
  {
	if (m_bDebug)
	{
		System.out.println (szMessage);
		System.out.flush();
	}
  }


  /**
   * Draws a horizontal separator at y = 45, 2000 pixels wide so it spans any normal window width.
   */
  public void paint (Graphics g)
  {
  g.setColor( SystemColor.controlDkShadow );
  g.drawLine( 0, 45, 2000, 45 );
  }

  /**
   * Opens the log file for appending and sets m_bLog only after the header is written, so any
   * failure leaves logging off and LogWrite does nothing.
   */
  public void PrepareLog()
  {
    String szStart = "";
    m_bLog = false;
    m_szLogFile = m_ListenIniChecker.GetListenLogName();
    // Without a configured log file name the file is "listen.log" in the log directory; "C:\logs"
    // becomes "C:/logs/listen.log", and with no directory either no log is opened.
    if (m_szLogFile == null || m_szLogFile.length() == 0)
    {
      String szLogDir = m_IniChecker.GetLogDir();
      if (szLogDir == null || szLogDir.length() == 0)
        return;
      else
      {
        m_szLogFile = szLogDir;
        m_szLogFile = m_szLogFile.replace('\\', '/');
        if (!m_szLogFile.endsWith("/"))
          m_szLogFile += "/";
        m_szLogFile += LOGFILE;
      }
    }
    try
    {
      m_Out = new FileOutputStream (m_szLogFile, true);
      if (m_Out == null)
        return;

      szStart = "\r\n\r\n======================================START=====================================\r\n\r\n";
      m_Out.write (szStart.getBytes());
      String szInsert = "Version " + STR_VERSION;
      szStart = "===================" + szInsert + "==================\r\n\r\n";
      m_Out.write (szStart.getBytes());
    }
    catch (IOException IO)
    {
      System.out.println (IO.toString());
      return;
    }
    WriteTraceln ("Logging to file '" + m_szLogFile + "'");
    m_bLog = true;
  }

  /**
   * Each message is flushed at once so the file is current if the process ends abruptly; write
   * errors are ignored.
   */
  public void LogWrite(String szLogMessage)
  {
    if (m_bLog)
    {
      try
      {
        // getBytes uses the platform's default character encoding.
        m_Out.write (szLogMessage.getBytes());
        m_Out.flush();
      }
      catch (IOException ex) {}
    }
  }


  public void LogWriteln(String szLogMessage)
  {
    if (m_bLog)
    {
      LogWrite(szLogMessage + "\r\n");
    }
  }

  /**
   * Writes the full stack trace of ex as one log entry; a null ex writes nothing.
   */
  public void LogWriteExStack(Throwable ex)
  {
    if (m_bLog)
    {
      PrintWriter PW = null;
      StringBuffer Buffer;

      if (ex != null)
      {
        StringWriter Sout = new StringWriter();
        PW = new PrintWriter(Sout);
        ex.printStackTrace(PW);
        PW.flush();
        PW.close();
        Buffer = Sout.getBuffer();

        LogWriteln(Buffer.toString());
      }
    }
  }

  /**
   * m_bLog is cleared before closing so later LogWrite calls are skipped, and m_Out is set to null
   * so a second call does nothing.
   */
  public void CloseLog()
  {
    String szFinish = "";
    if (m_Out != null)
    {
      m_bLog = false;
      try
      {
        szFinish = "\r\n\r\n================================================================================\r\n\r\n";
        m_Out.write (szFinish.getBytes());
        m_Out.close();
      }
      catch (IOException IO)
      {
        System.out.println (IO.toString());
      }
      m_Out = null;
    }
  }
}
