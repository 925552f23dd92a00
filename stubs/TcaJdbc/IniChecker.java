// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the tcACCESS settings
// (language, log folder, host, communication handler, database of the JDBC driver) and the trace of the host calls.
package TcaJdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IniChecker
{
	static final String INI_NAME = "tcaccess.ini";

	Properties	m_Properties;		// null when no configuration file could be read
	String		m_szIniName;
	String		m_szTraceFlag;
	String		m_szConLogFile;

	// the configuration named by the property SLOT is used instead of szIniName when it is set
	IniChecker(String szIniName, Properties Props, String szTraceFlag, String szConLogFile)
	{
		m_szTraceFlag = szTraceFlag == null ? "N" : szTraceFlag;
		m_szConLogFile = szConLogFile;
		String szSlot = Props == null ? null : Props.getProperty("SLOT");
		m_szIniName = szSlot != null && szSlot.length() != 0 ? szSlot : (szIniName != null ? szIniName : INI_NAME);
		File file = FindIni(m_szIniName);
		if (file == null)
			file = FindIni(m_szIniName + ".ini");
		if (file != null)
		{
			try
			{
				InputStream In = new FileInputStream(file);
				m_Properties = new Properties();
				m_Properties.load(In);
				In.close();
			}
			catch (IOException e)
			{
				m_Properties = null;
			}
		}
		if (GetLogDir().length() != 0)
			new File(GetLogDir()).mkdirs();
	}

	// the settings file is searched in the folders of the class path, then as it is named
	static File FindIni(String szName)
	{
		String[] szPaths = System.getProperty("java.class.path", "").split(File.pathSeparator);
		for (int i = 0; i < szPaths.length; i++)
		{
			File file = new File(szPaths[i], szName);
			if (szPaths[i].length() != 0 && file.isFile())
				return file;
		}
		File file = new File(szName);
		return file.isFile() ? file : null;
	}

	String GetValue(String szKey, String szDefault)
	{
		return m_Properties == null ? szDefault : m_Properties.getProperty(szKey, szDefault).trim();
	}

	public String GetLanguage()
	{
		return GetValue("Language", "E");
	}

	public String GetLogDir()
	{
		return GetValue("LogDir", "");
	}

	// the host link configuration, null when the configuration can't be read
	public CNF5 GetConfig()
	{
		if (m_Properties == null)
			return null;
		CNF5 Cnf = new CNF5();
		Cnf.cComHandler = (GetValue("ComHandler", "T") + "T").charAt(0);
		return Cnf;
	}

	// writes one traced host call to the console (C), the console log file (F) or both (B)
	synchronized void Trace(String szLine)
	{
		if (m_szTraceFlag.equals("C") || m_szTraceFlag.equals("B"))
			System.out.println("tcACCESS trace: " + szLine);
		if (m_szTraceFlag.equals("F") || m_szTraceFlag.equals("B"))
		{
			String szFile = m_szConLogFile;
			if (szFile == null || szFile.length() == 0)
				szFile = new File(GetLogDir(), "tcaccess_cons.log").getPath();
			try
			{
				FileWriter Out = new FileWriter(szFile, true);
				Out.write(szLine + System.getProperty("line.separator"));
				Out.close();
			}
			catch (IOException e)
			{
				System.out.println("tcACCESS trace: " + e.toString());
			}
		}
	}
}
