// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: loads the tcACCESS settings.
package TcaJdbc;

import java.util.Properties;

public class IniLoader
{
	String m_szIniName;

	// szIniName: the settings file, null for tcaccess.ini
	public IniLoader(String szIniName, String szTraceFlag, boolean bApplet)
	{
		m_szIniName = szIniName;
	}

	public IniChecker GetIniChecker(Properties Props, String szTraceFlag, String szConLogFile)
	{
		return new IniChecker(m_szIniName, Props, szTraceFlag, szConLogFile);
	}
}
