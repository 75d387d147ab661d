package bea.jolt.pool.servlet;

import bea.jolt.SecurityContext;
import bea.jolt.pool.ApplicationException;
import bea.jolt.pool.DataSet;
import bea.jolt.pool.Result;
import bea.jolt.pool.ServiceException;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolException;
import bea.jolt.pool.Transaction;
import bea.jolt.pool.TransactionException;
import bea.jolt.pool.UserInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * ServletSessionPool -
 * <P>
 * A ServletSessionPool is extended from the SessionPool class. ServletSessionPool
 * overrides the call and useException methods. The call method uses a
 * HttpServletRequest to populate the name-value pairs for a message descriptor.
 * <P>
 */
public class ServletSessionPool extends SessionPool
{
  ServletSessionPool(String[] addrs, String[] failover, int min, int max,
                     UserInfo usrInfo, boolean alwaysCreate)
  {
    super(addrs, failover, min, max, usrInfo, alwaysCreate);
  }

  ServletSessionPool(String name, String[] addrs, String[] failover, int min, int max,
                     UserInfo usrInfo, boolean alwaysCreate, boolean permanent, SecurityContext sctxt)
  {
    super(name, addrs, failover, min, max, usrInfo,
          alwaysCreate, permanent, sctxt);
  }

  /**
   * @undoc
   */
  protected boolean useException()
  {
    return true;
  }

  /**
   * Call a remote service.
   */
  public ServletResult call(String service, HttpServletRequest req)
                            throws SessionPoolException, ApplicationException,
                                   ServiceException, TransactionException
  {
    return call(service, req, null);
  }

  /**
   * Call a remote service.
   */
  public ServletResult call(String service, HttpServletRequest req, Transaction t)
                            throws SessionPoolException, ApplicationException,
                                   ServiceException, TransactionException
  {
    ServletDataSet data = new ServletDataSet(30);
    if ( req != null )
      data.importRequest(req);
    return (ServletResult)super.call(service, data, t);
  }

  /**
   * @undoc
   */
  protected DataSet newDataSet(int size, boolean resize)
  {
    return new ServletDataSet(size, resize);
  }

  /**
   * @undoc
   */
  protected Result newResult(int size)
  {
    return new ServletResult(size);
  }
}
