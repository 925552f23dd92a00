/*
 * Declares the contract for a unit of work that receives a parameter string and a CHManager and
 * reports back through a ReturnStruct. StartWork runs the work itself. PrepareResultSet takes a
 * query string, and EvaluateResultSet consumes a ResultSet, and both may let SQLException escape
 * to the caller.
 */
package AltaVan;

import TcaJdbc.CHManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface CalledByListen {

  /**
   * Result holder: a short status, a text message, a result object and a second optional object.
   */
  public class ReturnStruct {
    public short  m_sReturn;
    public String m_szReturn;
    public Object m_objReturn;
    /**
     * Stays null unless the four-argument constructor is used.
     */
    public Object m_objTemp;

    /**
     * These are int constants, so assigning one to the short m_sReturn needs a cast; all fit,
     * since the largest is 0x2007.
     */
    public final static int ERR_NOERR                    = 0x0000;
    public final static int ERR_COMMON_ERROR             = 0x2001;
    public final static int ERR_SQLEXCEPTION             = 0x2002;
    public final static int ERR_CLASSNOTFOUNDEXCEPTION   = 0x2003;
    public final static int ERR_ILLEGALACCESSEXCEPTION   = 0x2004;
    public final static int ERR_INVOCATIONTARGETEXCEPTION= 0x2005;
    public final static int ERR_EXCEPTION                = 0x2006;
    public final static int ERR_ERROR                    = 0x2007;

    /**
     * The defaults are status 0 (ERR_NOERR), an empty message and no objects.
     */
    public ReturnStruct() {
      m_sReturn  = 0;
      m_szReturn = "";
      m_objReturn= null;
      m_objTemp  = null;
    }
    public ReturnStruct(short sReturn, String szReturn, Object objReturn) {
      m_sReturn  = sReturn;
      m_szReturn = szReturn;
      m_objReturn= objReturn;
      m_objTemp  = null;
      }
    public ReturnStruct(short sReturn, String szReturn, Object objReturn,Object objTemp) {
      m_sReturn  = sReturn;
      m_szReturn = szReturn;
      m_objReturn= objReturn;
      m_objTemp  = objTemp;
    }
  }


  public ReturnStruct StartWork(String szParam, CHManager MyCHManager); // Perform the method to implement
  public ReturnStruct PrepareResultSet(String szExecuteQuiry, CHManager MyCHManager) throws SQLException;
  public ReturnStruct EvaluateResultSet(ResultSet rs, CHManager MyCHManager) throws SQLException;

}
