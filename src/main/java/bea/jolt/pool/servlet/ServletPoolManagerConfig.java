package bea.jolt.pool.servlet;

import bea.jolt.pool.PoolManagerConfig;

import java.util.Hashtable;

/**
 * ServletPoolManagerConfig provides methods to startup and configure the
 * SessionPoolManager.
 *
 * @see PoolManagerConfig
 */
public class ServletPoolManagerConfig extends PoolManagerConfig
{
  /**
   * Create and configure a session pool manager with the given properties.
   */
  public static String startup(Hashtable props) throws Exception
  {
    if ( w_poolmgr == null )
      w_poolmgr = new ServletSessionPoolManager();
    return PoolManagerConfig.startup(w_poolmgr, props);
  }

  /**
   * Returns a reference to the initialized pool manager.
   */
  public static ServletSessionPoolManager getSessionPoolManager()
  {
    return (ServletSessionPoolManager)w_poolmgr;
  }
}
