/*
 * Finds a listener settings file of key=value properties, loads it once when the object is built,
 * and offers typed getters and setters over the loaded Properties, plus SaveIni to write them
 * back. Init searches each class path entry, then the Java home directory, then the system class
 * loader's resources, and stops at the first hit. Each lookup leaves its open stream in
 * m_InStream, which LoadIni reads and closes. Only the file-based lookups record a path in
 * m_szIniName, which SaveIni later overwrites. If nothing is found or loading fails, the process
 * exits.
 */
package AltaVan;

import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Title:        tcACCESS Listener
 * Description:  The class checks the listener ini file, gives access to the settings and saves modified settings if necessary.
 */
public class ListenIniChecker
{

  static final String PROD_NAME = new String("tcACCESS");
  /**
   * Three spellings of the default file name, tried in this order wherever no explicit name is
   * given; the variants matter on case-sensitive file systems.
   */
  static final String INI_NAME = new String("listen.ini");
  static final String INI_NAME_2 = new String("Listen.ini");
  static final String INI_NAME_3 = new String("LISTEN.INI");
  /**
   * Comment line that SaveIni writes at the top of the file.
   */
  static final String HEADER = new String("Java "+PROD_NAME+" Listener-Settings");

  /**
   * Every getter and setter works on this object, so it must not be null; Init ensures this by
   * exiting when loading fails.
   */
  Properties m_Properties;
  URLConnection m_URLConnection;
  InputStream m_InputStream;
  /**
   * Once false, SaveIni skips opening the file. It is cleared by the resource lookup, or when
   * SaveIni cannot open the file for output.
   */
  boolean m_bCanWrite;
  boolean m_bIniFound;
  /**
   * Stream left open by whichever lookup succeeded; consumed and closed by LoadIni.
   */
  InputStream m_InStream;
  OutputStream m_OutStream;
  /**
   * When true, lookup and save steps print diagnostic lines to standard output.
   */
  boolean m_bInfo;
  String m_szLineSeparator;
  /**
   * Path of the file opened by GetIni; SaveIni writes back to this same path.
   */
  String m_szIniName;

  ListenIniChecker (boolean bInfo, String szIniFile)
  {

    Init(bInfo, szIniFile);

  } // Konstruktor



  /**
   * A null szIniFile means "try the three default spellings"; a non-null one is tried as given,
   * relative to each search location.
   */
  void Init (boolean bInfo, String szIniFile)
  {
    
    // Both flags start true; the lookups below may clear them.
    m_bCanWrite = true;
    m_bIniFound = true;
    m_InStream = null;
    m_OutStream = null;
    m_bInfo = bInfo;
    m_szLineSeparator = System.getProperty("line.separator");

    // Short-circuit chain: a later location is tried only when the earlier one found nothing, so a
    // file on the class path wins over one in the Java home.
    if (!GetIniFromClassPath(szIniFile))
    {
      if (!GetIniFromJavaHome(szIniFile))
      {
        if (!GetIniFromResource(szIniFile))
        {
          m_bIniFound = false;
          System.out.println(PROD_NAME+" Listener: Unable to find INI-file '"+
          (szIniFile==null ? INI_NAME : szIniFile)+"'.");
        }
      }

    }

    m_Properties = null;
    // LoadIni is skipped when no lookup succeeded, leaving m_Properties null so the exit below is
    // taken.
    if (m_bIniFound) m_Properties = LoadIni();

    if (m_Properties == null)
    {
      System.out.println(PROD_NAME+" Listener: Unable to load INI-file '"+INI_NAME+"'.");
      System.out.println(PROD_NAME+" Listener is terminated.");
      // Exit status 1 ends the whole process, so callers never see an object without settings.
      System.exit(1);
    }

  } // Init




  /**
   * Returns null when no stream is pending or parsing throws; Init treats that null as fatal.
   */
  Properties LoadIni ()
  {

    Properties Props = null;

    if (m_InStream != null)
    {
      Props = new Properties();
      try
      {
        Props.load(m_InStream);
      }catch (Exception e) {return null;}
      try
      { 
        // Close failures are ignored because the properties are already in memory.
        m_InStream.close();
      }catch(IOException E){}
    } // if (m_InStream != null)

    return Props;

  } // LoadIni
  


  /**
   * Returns true only if the properties were fully written; false if the file could not be opened
   * or writing threw.
   */
  public boolean SaveIni ()
  {

    boolean bSaved = false;

    if (m_bCanWrite)
    {
      try
      {
        // Opening for output truncates the file. Properties writes its own layout, so comments and
        // key order from the old file are not kept.
        m_OutStream = new FileOutputStream(m_szIniName);
      }
      catch (Exception e)
      {
        if (m_bInfo) System.out.println("IniChecker::SaveIni --> caught Exception: "+e.toString());
      }
      // A failed open clears m_bCanWrite, so later calls skip straight to returning false.
      if (m_OutStream == null) m_bCanWrite = false;
      else if (m_bInfo) 
        System.out.println("IniChecker::SaveIni --> got OutputStream "+m_OutStream+" for '"+m_szIniName+"'");
    } // if (m_bCanWrite)

    if (m_OutStream != null)
    {
      try
      {

        String szJdk = null;
        try{ szJdk = System.getProperty("java.version", null);} catch(Exception e) {} 
        // Lexical compare: "1.8.0" and "11" (since '1' sorts after '.') both give a result of at
        // least zero and use store; "1.1.8" sorts below "1.2" and uses the older save. A missing
        // property also takes the store path.
        if (szJdk == null || szJdk.compareTo("1.2") >= 0)
        { // JDK >= 1.2
          m_Properties.store(m_OutStream, HEADER);
        }
        else
        { // JDK < 1.2
          m_Properties.save(m_OutStream, HEADER);
        }
        bSaved = true;
      }
      catch (Exception e)
      {
        if (m_bInfo) System.out.println("IniChecker::SaveIni --> caught Exception: "+e.toString());
      }

      try
      { 
        m_OutStream.close();
      }
      catch (IOException e)
      {
        if (m_bInfo) System.out.println("IniChecker::SaveIni --> caught Exception: "+e.toString());
      }

    } // if (m_OutStream != null)
    
    // Cleared so the next call opens a fresh stream instead of reusing a closed one.
    m_OutStream = null;

    return bSaved;

  } // SaveIni


  /**
   * Last resort: looks the file up as a system class-loader resource. This gives a read-only
   * stream, with no path for SaveIni.
   */
  boolean GetIniFromResource (String szIniFile)
  {

    boolean bFound = false;

    try
    {
      if (szIniFile != null)
      {
        m_InStream = getClass().getClassLoader().getSystemResourceAsStream(szIniFile);
      }
      else
      {
        m_InStream = getClass().getClassLoader().getSystemResourceAsStream(INI_NAME);
        if (m_InStream == null)
        {
          m_InStream = getClass().getClassLoader().getSystemResourceAsStream(INI_NAME_2);
        }
        if (m_InStream == null)
        {
          m_InStream = getClass().getClassLoader().getSystemResourceAsStream(INI_NAME_3);
        }
      }

      if (m_InStream != null)
      {
        bFound = true;
        if (m_bInfo) System.out.println("IniChecker::GetIniFromResource --> m_InStream: "+m_InStream);
      }        
    }
    catch (Exception e)
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromResource --> Exception caught: "+e.toString());
    }

    // Writing is turned off whether or not a resource was found, since a resource has no file path
    // to save to.
    if (m_bCanWrite) m_bCanWrite = false;

    if (!bFound)
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromResource --> ini NOT found via resourceloader");
    } 

    return bFound;


  } // GetIniFromResource




  /**
   * Returns true and leaves the stream open in m_InStream at the first class path directory
   * holding the file.
   */
  boolean GetIniFromClassPath (String szIniFile)
  {

    boolean bFound = false;
    String szClassPath = ".";
    String szSeparator = System.getProperty("path.separator");

    // Get the class path, if possible
    try
    {
      // If reading the property is forbidden, the search ends at once with false and the class
      // path is not searched.
      szClassPath = System.getProperty("java.class.path");
    }
    catch(Exception E){ System.out.println("IniChecker::GetIniFromClassPath --> NOT allowed to access classpath!");return bFound;}
    if (szClassPath != null)
    {
      String szIniFileName;
			String szPath;
      int nIndex;
      if (m_bInfo) System.out.println("IniChecker::GetIniFromClassPath --> classpath: "+szClassPath);
      // Splits on the platform separator. With ";" as separator, "lib;C:\cfg" yields "lib/" and
      // then "C:/cfg/", each with the file name appended.
      while (szClassPath.length() > 0)
      {
        nIndex = szClassPath.indexOf(szSeparator);
        if (nIndex != -1)
        {
          szPath = szClassPath.substring(0, nIndex);
          szClassPath = szClassPath.substring(nIndex + 1); 
          szPath = szPath.replace('\\', '/');
        }
        else
        {
          // Last segment: backslashes become slashes so all paths share one form.
          if (szClassPath.length() > 0) szPath = szClassPath.replace('\\', '/');
					else szPath = "";
          szClassPath = "";
        }
        // Empty segments, such as from "a;;b", are skipped.
        if (szPath.length() > 0)
        {
          if (!szPath.endsWith("/")) szPath += "/";
          if (szIniFile != null)
          {
            bFound = GetIni(szPath+szIniFile);
          }
          else
          {
            bFound = GetIni(szPath+INI_NAME);
            if (!bFound) bFound = GetIni(szPath+INI_NAME_2);
            if (!bFound) bFound = GetIni(szPath+INI_NAME_3);
          }
          // Stops at the first entry that holds the file, so earlier class path entries take
          // priority.
          if (bFound) break;
        }
      } // while (szClassPath.length() > 0)
    } // if (szClassPath != null)
    else 
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromClassPath --> classpath = null");
    }

    if (!bFound)
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromClassPath --> ini NOT found in classpath");
    } 
    else
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromClassPath --> ini found in classpath: "+m_szIniName);
    }

    return bFound;
  
  } // GetIniFromClassPath



  /**
   * Looks for the file directly in the java.home directory, using the same name rules as the class
   * path search.
   */
  boolean GetIniFromJavaHome (String szIniFile)
  {

    boolean bFound = false;
    String szJavaHome = ".";

    // Get JAVA_HOME, if possible
    try
    {
      szJavaHome = System.getProperty("java.home");
    }
    catch(Exception E){ System.out.println("IniChecker::GetIniFromJavaHome --> NOT allowed to access java home directory!");return bFound;}
    if (szJavaHome != null)
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromJavaHome --> java home: "+szJavaHome);
      if (szJavaHome.length() > 0)
      {
        // Backslashes become slashes and a trailing slash is ensured, so "C:\jre" becomes
        // "C:/jre/".
        szJavaHome = szJavaHome.replace('\\', '/');
        if (!szJavaHome.endsWith("/")) szJavaHome += "/";
        if (szIniFile != null)
        {
          bFound = GetIni(szJavaHome+szIniFile);
        }
        else
        {
          bFound = GetIni(szJavaHome+INI_NAME);
          if (!bFound) bFound = GetIni(szJavaHome+INI_NAME_2);
          if (!bFound) bFound = GetIni(szJavaHome+INI_NAME_3);
        }
      }
    }
    else 
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromJavaHome --> javahome = null");
    }

    if (!bFound)
    {
      if (m_bInfo) System.out.println("IniChecker::GetIniFromJavaHome --> ini NOT found in java home");
    } 

    return bFound;
  
  } // GetIniFromJavaHome



  /**
   * Tries to open one file path. On success, stores both the stream and the path that SaveIni will
   * write back to.
   */
  boolean GetIni (String szIniFile)
  {

    boolean bFound = false;

    try
    {
      // A missing or unreadable file throws, so the method returns false; only a SecurityException
      // is printed, even when info output is off.
      m_InStream = new FileInputStream(szIniFile);
      if (m_InStream != null)
      {
        bFound = true;
        m_szIniName = szIniFile;
        if (m_bInfo) System.out.println("IniChecker::GetIni --> got InputStream "+m_InStream+
          " for '"+m_szIniName+"'");
      }
    }
    catch(FileNotFoundException E){}
    catch (IOException E) {}
    catch(SecurityException SE){System.out.println("IniChecker::GetIni --> SecurityException: "+SE.toString());}

    return bFound;

  } // GetIni




  // get the selected Language
  public String GetLanguage()
  {

    // Defaults to "D" when the key is absent.
    return (m_Properties.getProperty("Language", "D"));

  } // GetLanguage

  


  // put the selected Language
  public void PutLanguage(String szLanguage)
  {

    // Properties is a Hashtable, so a null argument here or in any other setter throws
    // NullPointerException.
    m_Properties.put("Language", szLanguage);

  } // PutLanguage

  
  // put the target directory for the log file
  public void PutLogDir(String szDir)
  {

    m_Properties.put("LogDir", szDir);

  } // PutLogDir


  
  // get the target directory for the log file
  public String GetLogDir()
  {

    return (m_Properties.getProperty("LogDir", ""));

  } // GetLogDir


  
  // put the listener PC name
  public void PutListenPcName(String szPcName)
  {

    m_Properties.put("ListenPcName", szPcName);

  } // PutListenPcName



  // get the listener PC name
  public String GetListenPcName()
  {

    return (m_Properties.getProperty("ListenPcName", ""));

  } // GetListenPcName


  
  // put the listener socket port
  public void PutListenPort(String szPort)
  {

    m_Properties.put("ListenPort", szPort);

  } // PutListenPort



  // get the listener port
  public String GetListenPort()
  {
    
    return (m_Properties.getProperty("ListenPort", ""));

  } // GetListenPort

  


  // put the listener TCPIP address
  public void PutListenTCPIPAddress(String szAddress)
  {

    m_Properties.put("ListenAddress", szAddress);

  } // PutListenTCPIPAddress



  // get the listener TCPIP address
  public String GetListenTCPIPAddress()
  {
    
    return (m_Properties.getProperty("ListenAddress", ""));

  } // GetListenTCPIPAddress

  
  

  // set StopWhileListen
  public void PutStopWhileListen(boolean bStopWhileListen)
  {

    // Flags are stored as "Y" or "N"; nothing is saved to disk until SaveIni runs.
    m_Properties.put("StopWhileListen", (bStopWhileListen ? "Y" : "N"));

  } // PutStopWhileListen

  

  // get StopWhileListen
  public boolean GetStopWhileListen()
  {
    // True only for an exact "Y"; "y", "yes" or a missing key read as false.
    return (m_Properties.getProperty("StopWhileListen", "").equals("Y"));
  } // GetStopWhileListen



  // put the listen via TCPIP flag
  public void PutListenViaTCPIP(boolean bListenViaTCPIP)
  {

    m_Properties.put("ListenViaTCPIP", (bListenViaTCPIP ? "Y" : "N"));

  } // PutListenViaTCPIP



  // get the listen via TCPIP flag
  public boolean GetListenViaTCPIP()
  {
    
    return (m_Properties.getProperty("ListenViaTCPIP", "").equals("Y"));

  } // GetListenViaTCPIP

  
  

  /**
   * Defaults to 500 by 400. A value that is not an integer reads as 0, because StringToInteger
   * maps parse failures to 0.
   */
  public Point GetListenSize()
  {
    String Result;
  
    Point pt = new Point();
    Result = m_Properties.getProperty("ListenSizeX", "500");
    pt.x = StringToInteger(Result);
    Result = m_Properties.getProperty("ListenSizeY", "400");
    pt.y = StringToInteger(Result);
  
    return (pt);
    
  } // GetListenSize
  
  
  
  
  public void PutListenSize(Point pt)
  {
    String Str = new String();
    
    Str = String.valueOf(pt.x);
    m_Properties.put("ListenSizeX", Str);
    Str = String.valueOf(pt.y);
    m_Properties.put("ListenSizeY", Str);
    
  } // PutListenSize
  

  
  /**
   * Defaults to 0,0 when the keys are absent.
   */
  public Point GetListenOrigin()
  {
    String Result;
  
    Point pt = new Point();
    Result = m_Properties.getProperty("ListenOriginX", "0");
    pt.x = StringToInteger(Result);
    Result = m_Properties.getProperty("ListenOriginY", "0");
    pt.y = StringToInteger(Result);
  
    return (pt);
    
  } // GetListenOrigin
  
  
  
  
  public void PutListenOrigin(Point pt)
  {
    String Str = new String();
    
    Str = String.valueOf(pt.x);
    m_Properties.put("ListenOriginX", Str);
    Str = String.valueOf(pt.y);
    m_Properties.put("ListenOriginY", Str);
    
  } // PutListenOrigin
  


  /**
   * Absent key gives 0. A value that is not a long, such as "1.5", also gives 0.
   */
  public long GetListenRegisterPollingInterval()
  {
    String szResult = m_Properties.getProperty("ListenRegisterPolling", "0");
    return (StringToLong(szResult));
    
  } // GetListenRegisterPollingInterval
  


  public void PutListenRegisterPollingInterval(long lRegisterPollingInterval)
  {
    String Str = String.valueOf(lRegisterPollingInterval);
    m_Properties.put ("ListenRegisterPolling", Str);
    
  } // PutListenRegisterPollingInterval
  


  public long GetListenSessionPollingInterval()
  {
    // Defaults to 600 when the key is absent.
    String szResult = m_Properties.getProperty("ListenSessionPolling", "600");
    return (StringToLong(szResult));
    
  } // GetListenSessionPollingInterval
  

  
  public void PutListenSessionPollingInterval(long lSessionPollingInterval)
  {
    String Str = String.valueOf(lSessionPollingInterval);
    m_Properties.put ("ListenSessionPolling", Str);
    
  } // PutListenSessionPollingInterval
  


  public boolean GetListenLog()
  {
    // Unlike the other flags, this one has an explicit "N" default, but any value other than "Y"
    // still reads as false.
    return (m_Properties.getProperty("ListenLog", "N").equals("Y"));
  } // GetListenLog
  


  // sets listenlog
  public void PutListenLog(boolean bListenLog)
  {
    m_Properties.put("ListenLog", (bListenLog ? "Y" : "N"));
  } // PutListenLog



  // put the listen configuration name
  public void PutListenConfigName(String szConfigName)
  {

    m_Properties.put("ListenConfigName", szConfigName);

  } // PutListenConfigName



  // get the listen configuration name
  public String GetListenConfigName()
  {
    
    return (m_Properties.getProperty("ListenConfigName", ""));

  } // GetListenConfigName

  
  
  
  // put the listen task name
  public void PutListenTaskName(String szTaskName)
  {

    m_Properties.put("ListenTaskName", szTaskName);

  } // PutListenTaskName



  // get the listen task name
  public String GetListenTaskName()
  {
    
    return (m_Properties.getProperty("ListenTaskName", ""));

  } // GetListenTaskName

  
  
  
  // put the listen log name
  public void PutListenLogName(String szLogName)
  {

    m_Properties.put("ListenLogName", szLogName);

  } // PutListenLogName



  // get the listen log name
  public String GetListenLogName()
  {

    return (m_Properties.getProperty("ListenLogName", ""));

  } // GetListenLogName
  

  
  
  /**
   * Defaults to "Dialog" when the key is absent.
   */
  public String GetFont()
  {
    String Result;
  
    Result = m_Properties.getProperty("Font", "Dialog");
  
    return (Result);
    
  } // GetFont
  
  
  
  
  public void PutFont(String szHandlerFont)
  {
    
    m_Properties.put("Font", szHandlerFont);
    
  } // PutFont
  
  
  

  /**
   * Defaults to 10; a non-numeric entry gives 0.
   */
  public int GetFontSize()
  {
    String Result;
  
    Result = m_Properties.getProperty("FontSize", "10");
  
    return (StringToInteger(Result));
    
  } // GetFontSize



  public void PutFontSize(int nHandlerFontSize)
  {
    
    String Str = new String();
    
    Str = String.valueOf(nHandlerFontSize);
    m_Properties.put("FontSize", Str);
    
  } // PutFontSize


    
  void write_log (String szMsg)
  {


  } // write_log



  /**
   * Returns 0 for any text Integer.valueOf rejects, including surrounding spaces and out-of-range
   * numbers: "500" gives 500, " 500" gives 0.
   */
  int StringToInteger (String Str)
  {

    Integer n = new Integer(0);

    try{n = Integer.valueOf(Str);}catch(NumberFormatException e){}

    return n;

  } // StringToInteger



  /**
   * Same rule for longs: a parse failure gives 0L, so "600" gives 600 and "10m" gives 0.
   */
  long StringToLong (String Str)
  {

    try{Long l = Long.valueOf(Str); return l;}catch(NumberFormatException e){}
    return 0L;

  } // StringToLong


} // ListenIniChecker
