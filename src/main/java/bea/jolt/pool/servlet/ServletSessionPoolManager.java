package bea.jolt.pool.servlet;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;

/**
 * ServletSessionPoolManager -
 * <P>
 * A ServletSessionPoolManager is extended from SessionPoolManager. It overrides
 * the newSessionPool methods to return SessionPools that can handle servlet requests
 * and ServletResults.
 * <P>
 */
public class ServletSessionPoolManager extends SessionPoolManager
{
  /**
   * Factory methods creating ServletSessionPools.
   */
  protected final SessionPool newSessionPool(String[] addrs, String[] failover,
                                             int min, int max, UserInfo usrInfo, boolean alwaysCreate)
  {
    return new ServletSessionPool(addrs, failover, min, max, usrInfo, alwaysCreate);
  }
  protected final SessionPool newSessionPool(String name, String[] addrs, String[] failover,
                                             int min, int max, UserInfo usrInfo,
                                             boolean alwaysCreate, boolean permanent, SecurityContext sctxt)
  {
    return new ServletSessionPool(name, addrs, failover, min, max, usrInfo, alwaysCreate,
                                  permanent, sctxt);
  }
}
