// Stand-in for the tcACCESS client library (TcaJdbc), which can't be had: the reply of one host call.
package TcaJdbc;

public class PRB
{
	public long bml_comm_rc;		// 0 when the host was reached
	public long bml_server_rc;		// return code of the host
	public char[] bml_rep_par = new char[0];	// reply parameters, OEM code page
	public char[] bml_rep_dat = new char[0];	// reply data, OEM code page
	public int bml_replied_par_len;
	public int bml_replied_dat_len;
}
