// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: text conversion of the host's replies.
package TcaJdbc;

import java.io.UnsupportedEncodingException;

public class Utilities
{
	static final String OEM = "Cp850";

	// the host's text arrives in the OEM code page, one byte a char
	public static String ConvertOemToLocal(String szOem)
	{
		byte[] bytes = new byte[szOem.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) szOem.charAt(i);
		try
		{
			return new String(bytes, OEM);
		}
		catch (UnsupportedEncodingException e)
		{
			return szOem;
		}
	}

	static char[] ConvertLocalToOem(String szLocal)
	{
		byte[] bytes;
		try
		{
			bytes = szLocal.getBytes(OEM);
		}
		catch (UnsupportedEncodingException e)
		{
			bytes = szLocal.getBytes();
		}
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			chars[i] = (char) (bytes[i] & 0xff);
		return chars;
	}
}
