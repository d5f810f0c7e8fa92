package com.ibm.director.services.endpoint.tpc;

import com.ibm.director.tpc.common.TpcInit;
import com.ibm.lwi.security.interfaces.IEncryptionServices;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatusListener;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.tivoli.sanmgmt.middleware.data.NotAuthorizedException;
import com.tivoli.sanmgmt.middleware.data.ServiceRegistry;
import com.tivoli.sanmgmt.middleware.data.UserSecurityContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance polls the TPC server from run(). When the server answers, it starts a separate
 * thread to lite-query the matching farms and their subsystems.
 */
@com.ibm.sysmgmt.utils.Copyright("\n\n"
      + "Licensed Materials - Property of Acme Systems\n\n"
      + "(C) Copyright Acme Systems 2013 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with\n"
      + "Acme Systems.\n\n\n")

/**
 * Monitors TPC Server availability and performs a lite query when the
 * server comes online.
 *
 */
public class TPCServerStatus implements Runnable
{
  private static final Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");

  private static final String CLASSNAME = TPCServerStatus.class.getName();

  // Holds the DIR_HOME location
  private String dirHome = "";

  /** Successful login occurred.*/
  public static final int TPC_SERVER_STATUS_ACTIVE = 0;

  /** Login attempt failed */
  public static final int TPC_SERVER_STATUS_INACTIVE = 1;

  /** TPC is reachable but not ready to accept the login. */
  public static final int TPC_SERVER_STATUS_PENDING = 2;

  /** Bad userid or password */
  public static final int TPC_SERVER_STATUS_BAD_USERID_OR_PASSWORD = 3;

  /** Default status if an error occurs thats not listed above */
  public static final int TPC_SERVER_STATUS_ERROR = 4;


  /** Returned when the local IP address is not resolvable. */
  public static final int TPC_SERVER_STATUS_IP_NOT_RESOLVABLE = 5;



  /** Text string returned for successful login */
  public static final String TPC_SERVER_STATUS_ACTIVE_MSG = "Active";

  /** Text string returned for failed login */
  public static final String TPC_SERVER_STATUS_INACTIVE_MSG = "Inactive";

  /** Text string returned when TPC is reachable but not ready to accept the login. */
  public static final String TPC_SERVER_STATUS_PENDING_MSG = "Pending";

  /** Text string returned for bad userid or password */
  public static final String TPC_SERVER_STATUS_BAD_USERID_OR_PASSWORD_MSG = "Bad userid or password";

  /** Text string returned for default error status */
  public static final String TPC_SERVER_STATUS_ERROR_MSG = "Error";

  /** Text string returned when the IP address is not resolvable. */
  public static final String TPC_SERVER_STATUS_IP_NOT_RESOLVABLE_MSG = "IP Not Resolvable";


  /**
   * This holds the result of the latest poll. It stays INACTIVE until the first poll returns.
   */
  private int serverStatus = TPC_SERVER_STATUS_INACTIVE;


  // Used to stop waitForTPCServerToComeOnline() from running indefinitely
  private long ThreadStartTime = System.currentTimeMillis();
  /**
   * This counter advances only by the sleep interval, not by time spent inside getTPCServerStatus.
   * With a 5000 ms sleep and a 900000 ms timeout, the loop ends after 180 counted sleeps, and wall
   * time can run longer than 15 minutes.
   */
  private long ThreadRunTimeInMilliseconds = 0;
  private long LastThreadUpdate = ThreadStartTime;
  // Thread will timeout after 15 mins
  private static final long THREAD_TIMEOUT = Long.parseLong("900000");
  // Prints out a message to log with an update of the thread status every min
  private static final long THREAD_UPDATE_INTERVAL = Long.parseLong("60000");
  // Sleeps thread so CPU has a break
  private static final long THREAD_SLEEP_INTERVAL = Long.parseLong("5000");
  private static final long MILLISECONDS_PER_SECOND = 1000;
  private static final long SECONDS_PER_MINUTE = 60;


  private static final String RESOURCE_TYPE_FARM = "Farm";
  private static final String RESOURCE_TYPE_STORAGESUBSYSTEM = "StorageSubsystem";
  private static final String RESOURCE_SYSTEMID = "SystemId";
  private static final String RESOURCE_FARMTYPE = "FarmType";
  private static final String RESOURCE_VALUE_STORAGEENSEMBLE = "StorageEnsemble";
  
  private static final String FEDERATES = "federates";

  /**
   * These services are static, so each constructor call replaces them for every instance,
   * including lite-query threads that have already started and read them later.
   */
  private static IManageableElementService meService = null;
  private static ILocalSystemService localSystemService = null;
  private static ResourceCachingService resourceCachingService = null;
  private static IEncryptionServices encryptionService = null;


  /**
   * Instantiates a new TPC server status.
   *
   * @param meService the manageable element service
   * @param localSystemService the local system service
   * @param resourceCachingService the resource caching service
   * @param encryptionService the encryption service
   */
  public TPCServerStatus(IManageableElementService meService, ILocalSystemService localSystemService,
                         ResourceCachingService resourceCachingService, IEncryptionServices encryptionService)
  {
    TPCServerStatus.meService = meService;
    TPCServerStatus.localSystemService = localSystemService;
    TPCServerStatus.resourceCachingService = resourceCachingService;
    TPCServerStatus.encryptionService = encryptionService;
  }


  public void run()
  {
    final String METHOD = "run";
    if (logger.isLoggable(Level.FINER)) logger.entering(CLASSNAME, METHOD);

    // Reset these to zero in case this thread is run sequentially (after the first run)
    ThreadRunTimeInMilliseconds = 0;
    // Both values are reset to zero so the progress check in the waiting loop compares against the
    // run time of this pass rather than an earlier one.
    LastThreadUpdate = 0;

    // An empty string makes getTPCServerStatus fall back to its default for that value on every
    // poll.
    String userid = ""; // Use the default value
    String password = ""; // Use the default value
    String ipaddress = ""; // Use the default value
    String port = ""; // Use the default value

    // Wait for TPC to come online
    waitForTPCServerToComeOnline(userid, password, ipaddress, port);

    // If the TPC server is online, then run the lite query
    if(serverStatus == TPC_SERVER_STATUS_ACTIVE)
    {
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Found the TPC server online, performing Lite Query.");

      performLiteQuery();
    }
    else
    {
      LastThreadUpdate = System.currentTimeMillis();
      // Integer division truncates. For example, 900000 ms gives 15 minutes and 899999 ms gives
      // 14.
      long ThreadRunTimeInMinutes = ((ThreadRunTimeInMilliseconds / MILLISECONDS_PER_SECOND) / SECONDS_PER_MINUTE);
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "The TPC server was not online after " + ThreadRunTimeInMinutes + " minutes.");
    }

    if (logger.isLoggable(Level.FINER)) logger.exiting(CLASSNAME, METHOD);
  }

  /**
   * Wait for the TPC Server to come online.
   *
   * @param userid the userid
   * @param password the password
   * @param ipaddress the ipaddress
   * @param port the port
   *
   * @return the last TPC server status
   */
  public int waitForTPCServerToComeOnline(String userid, String password, String ipaddress, String port)
  {
    final String METHOD = "waitForTPCServerToComeOnline";
    if (logger.isLoggable(Level.FINER)) logger.entering(CLASSNAME, METHOD);

    // Get the TPC server status upon thread start
    serverStatus = this.getTPCServerStatus(userid, password, ipaddress, port);

    // While the server status is not active and before the timeout duration
    while(serverStatus != TPC_SERVER_STATUS_ACTIVE && ThreadRunTimeInMilliseconds < THREAD_TIMEOUT)
    {
      // Update the status
      serverStatus = this.getTPCServerStatus(userid, password, ipaddress, port);

      // The test is strictly greater than, so with both values starting at zero the first progress
      // line is written when the counter reaches 65000 ms. That is 13 sleeps, reported as 1
      // minute.
      if((ThreadRunTimeInMilliseconds - LastThreadUpdate) > THREAD_UPDATE_INTERVAL)
      {
        LastThreadUpdate = ThreadRunTimeInMilliseconds;
        long ThreadRunTimeInMinutes = (LastThreadUpdate/MILLISECONDS_PER_SECOND)/SECONDS_PER_MINUTE;
        if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHOD, "Thread has been running for " + ThreadRunTimeInMinutes + " minute(s).");
      }

      // Put thread to sleep so CPU can take a breather and assign
      // to another thread running on the CPU
      try
      {
        Thread.sleep(THREAD_SLEEP_INTERVAL);
        // Only a completed sleep is counted, so an interrupted pass adds nothing toward the
        // timeout.
        ThreadRunTimeInMilliseconds+=THREAD_SLEEP_INTERVAL;
      }
      catch(InterruptedException ie)
      {
          // An interrupt stops the polling; the last status is returned.
          logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Thread was interrupted while sleeping: " + ie.getMessage());
          break;
      }
    }

    if (logger.isLoggable(Level.FINER)) logger.exiting(CLASSNAME, METHOD, serverStatus);

    return serverStatus;
  }

  /**
   * Gets the IP address of the local system.
   *
   * @return the local IP
   */
  private String getLocalIP()
  {
    final String METHOD = "getLocalIP";
    if (logger.isLoggable(Level.FINER)) logger.entering(CLASSNAME, METHOD);

    String hostIP = "";

    try
    {
      InetAddress localhost = InetAddress.getLocalHost();
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "localhost = " + localhost);

      // On an UnknownHostException this method returns the empty string, never null.
      hostIP = localhost.getHostAddress();
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "hostIP = " + hostIP);
    }
    catch(UnknownHostException uhe)
    {
      logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Exception while getting hostname: " + uhe.getMessage());
    }

    if (logger.isLoggable(Level.FINER)) logger.exiting(CLASSNAME, METHOD, hostIP);

    return hostIP;
  }

  /**
   * This method is responsible for logging in to TPC and verifying the server's status
   *
   * @param userid - The userid to be used for login.
   * @param decryptedPassword - The password to be used for login.
   * @param ipaddress - The IP address of the TPC Server.
   * @param port - The port to access the TPC server.
   *
   * @return One of the TPC_SERVER_STATUS_* codes.
   */
  public int getTPCServerStatus(String userid, String decryptedPassword, String ipaddress, String port)
  {
    final String METHODNAME = "getTPCServerStatus";
    if (logger.isLoggable(Level.FINER)) logger.entering(CLASSNAME, METHODNAME);

    int status = TPC_SERVER_STATUS_INACTIVE;

    Properties databaseProperties = new Properties();
    // The properties file is read again on every call, so edits to it take effect at the next
    // poll.
    dirHome = System.getProperty("twg.directory.root");
    File databasePropertiesFile = new File(dirHome
                                         + System.getProperty("file.separator") + "lwi"
                                         + System.getProperty("file.separator") + "conf"
                                         + System.getProperty("file.separator") + "overrides"
                                         + System.getProperty("file.separator") + "database.properties");

    try (FileInputStream databasePropertiesStream = new FileInputStream(databasePropertiesFile))
    {
      // If loading fails, the Properties object stays empty and getProperty returns null for the
      // user and the password.
      databaseProperties.load(databasePropertiesStream);
    }
    catch (FileNotFoundException fnfe)
    {
      logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Exception while loading database.properties file: " + fnfe.getMessage());
    }
    catch (IOException ioe)
    {
      logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Exception while loading database.properties file: " + ioe.getMessage());
    }

    // An empty value means use the default. The arguments must not be null, since isEmpty is
    // called on each of them.
    if(userid.isEmpty())
    {
      userid = databaseProperties.getProperty("rcs.dbuser");
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "userid was empty, using default value: " + userid);
    }

    if(decryptedPassword.isEmpty())
    {
      String encryptedPassword = databaseProperties.getProperty("rcs.dbpassword");
      decryptedPassword = encryptionService.passwordDecode(encryptedPassword);
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "password was empty, using default value.");
    }

    if(ipaddress.isEmpty())
    {
      ipaddress = getLocalIP();
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "ipaddress was empty, using default value: " + ipaddress);

      // This check runs only when the address was defaulted. A caller-supplied address is used as
      // given.
      if(ipaddress == null || ipaddress.isEmpty())
      {
        logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "The IP address is not resolvable.");
        // Return that the IP address isn't resolvable, since we
        // cannot login if no IP address can be found
        return TPC_SERVER_STATUS_IP_NOT_RESOLVABLE;
      }
    }

    // The port, given or defaulted, must parse as a decimal int for the bind call.
    if(port.isEmpty())
    {
      port = "9550"; // Default TPC port
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "port was empty, using default value: " + port);
    }

    // The DiskManagerService uses the UserSecurityContext class for authentication
    // With the appropriate creds, we should be able to contact TPC server
    UserSecurityContext context = null;
    try
    {
      // Any RuntimeException from building the context is reported as INACTIVE, and the remote
      // call is not attempted.
      context = new UserSecurityContext(userid, decryptedPassword);
    }
    catch(RuntimeException re)
    {
      logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Runtime Exception while creating User Security Context: " + re.getMessage());
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "TPC Server Status = " + TPC_SERVER_STATUS_INACTIVE_MSG);
      if (logger.isLoggable(Level.FINER)) logger.exiting(CLASSNAME, METHODNAME, TPC_SERVER_STATUS_INACTIVE);
      return TPC_SERVER_STATUS_INACTIVE;
    }

    if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "bind service call -- ipaddress: " + ipaddress + " port: " + port + " userid: " + userid);

    // Exceptions from bind or from Integer.parseInt are not mapped to a status and propagate to
    // the caller.
    IDiskManagerService dskProxy = (IDiskManagerService)ServiceRegistry.bind(ipaddress, Integer.parseInt(port), "DiskManagerService", IDiskManagerService.class, context, TpcInit.getTimeout(), false);

    try
    {

      /* Makes a remote procedure call to TPC to get the IDiskManagerService version.
      * Any failure of this call is mapped to a server status below. */
      dskProxy.getAPIVersion();
      if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Get TPC API version was successful.");
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "TPC Server Status = " + TPC_SERVER_STATUS_ACTIVE_MSG);

      status = TPC_SERVER_STATUS_ACTIVE;
    }
    catch(NullPointerException npe)
    {
      if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Bad userid or password connecting to the TPC server.");
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "TPC Server Status = " + TPC_SERVER_STATUS_BAD_USERID_OR_PASSWORD_MSG);

      status = TPC_SERVER_STATUS_BAD_USERID_OR_PASSWORD;
    }
    catch(TPCRemoteException tpcre)
    {
      if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "TPC Server could not be accessed: " + tpcre.getMessage());
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "TPC Server Status = " + TPC_SERVER_STATUS_INACTIVE_MSG);

      status = TPC_SERVER_STATUS_INACTIVE;
    }
    catch (NotAuthorizedException nae)
    {
      // A rejected login is reported as pending, since it cannot be told
      // apart from TPC still initializing.
      if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "NotAuthorizedException while trying to get TPC API version: " + nae.getMessage());
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "TPC Server Status = " + TPC_SERVER_STATUS_PENDING_MSG);

      status = TPC_SERVER_STATUS_PENDING;
    }
    // A reset connection is reported as pending.
    catch(UndeclaredThrowableException ute)
    {
      if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "TPC Server's connection was reset: " + ute.getMessage());
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "TPC Server Status = PENDING");

      status = TPC_SERVER_STATUS_PENDING;
    }
    catch(Throwable th)
    {
      if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "TPC Server has a bad initialization status: " + th.getMessage());
      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHODNAME, "TPC Server Status = PENDING");

      status = TPC_SERVER_STATUS_PENDING;
    }

    if (logger.isLoggable(Level.FINER)) logger.exiting(CLASSNAME, METHODNAME, status);

    return status;
  }

  /**
   * This method performs a lite query on each relevant (TPC-related) MEP.
   * This will cause discovery to be performed as if a user had done a lite
   * query from the Director console.
   */
  private void performLiteQuery()
  {
    final String METHOD = "performLiteQuery";
    if (logger.isLoggable(Level.FINER)) logger.entering(CLASSNAME, METHOD);

    Runnable r = new Runnable()
    {

      public void run()
      {
        final String METHOD = "run";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASSNAME, METHOD);

        if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASSNAME, METHOD, "In run() method of performLiteQuery().");

        // The startup state is checked only once. If the server is in neither state, no lite query
        // runs, and nothing here retries it.
        if(localSystemService.getServerStartupState() == ServerState.STATE_KERNEL_EXTENSION_POINTS_REGISTERED ||
             localSystemService.getServerStartupState() == ServerState.STATE_ACTIVE)
        {
          if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASSNAME, METHOD, "All Endpoints are registered with IMEService now. Lite query is able to run now.");
        
          // Get this system's hostname
          String directorServerHostName = "";
          try
          {
            directorServerHostName = InetAddress.getLocalHost().getHostName();
          }
          catch(UnknownHostException uhe)
          {
            logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Exception while getting Director server hostname: " + uhe.getMessage());
          }
          if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Director Server hostname = " + directorServerHostName);

          // Filter query string to bring back Farms relevant to this Director server
          ResourceFilter resultsFilter = new ResourceFilter(RESOURCE_TYPE_FARM, null, RESOURCE_FARMTYPE + " contains '" + RESOURCE_VALUE_STORAGEENSEMBLE +
                                                            "' AND " +
                                                            RESOURCE_SYSTEMID + " contains '" + directorServerHostName + "'");
          ResourceListCriteria crit = new ResourceListCriteria();
          crit.addResourceFilter(resultsFilter);
          ResourceInstance[] farmRIs = null;
          ResourceInstance[] subsystemRIs = null;
          try
          {
            // Retrieve the TPC Farm resources matching the filter
            farmRIs = resourceCachingService.getResources(crit);
            // A null or empty result means no endpoint is queried.
            if(farmRIs != null && farmRIs.length > 0)
            {
              if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASSNAME, METHOD, "TPC Farm RIs found.");

              for(ResourceInstance farm : farmRIs)
              {
                // Only the first element found for the GUID is queried, and it must be an
                // IManageableEndpoint or the cast fails.
                List<IManageableElement> imeList = meService.getByGUID(farm.getResourceId());
                if(imeList.size() > 0)
                {
                  if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASSNAME, METHOD, "Invoking lite query on Farm object " + farm.getResourceId());

                  IManageableEndpoint mep = (IManageableEndpoint) imeList.get(0);
                  // Query type 2 is the lite query.
                  mep.query(2, farm.getResourceId(), null);

                  if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Lite query on Farm MEP completed.");
                }

                if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Getting Farm's Resource References...");

                // Related subsystems are looked up even when the farm itself had no endpoint to
                // query.
                ResourceReference farmRIRef = new ResourceReference(null, farm.getResourceId(), farm.getResourceType());

                if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Completed getting Farm's Resource References.");

                if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Getting Farm's Related Resources...");

                // Storage subsystems are reached from the farm through the federates relation.
                // This array is replaced for each farm.
                subsystemRIs = resourceCachingService.getRelatedResources(farmRIRef, FEDERATES, RESOURCE_TYPE_STORAGESUBSYSTEM);

                if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Completed getting Farm's Related Resources.");

                if(subsystemRIs != null && subsystemRIs.length > 0)
                {
                  if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASSNAME, METHOD, "Subsystem RIs related to this Farm were found.");

                  for(ResourceInstance subsystem : subsystemRIs)
                  {
                    List<IManageableElement> subsystemimeList = meService.getByGUID(subsystem.getResourceId());
                    if(subsystemimeList.size() > 0)
                    {
                      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Invoking lite query on subsystem object " + subsystem.getResourceId());

                      IManageableEndpoint submep = (IManageableEndpoint) subsystemimeList.get(0);
                      // Query type 2 is the lite query.
                      submep.query(2, subsystem.getResourceId(), new ServiceAccessPointStatusListener(1, 5));

                      if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "Lite query on subsystem MEP completed.");
                    }
                  }
                }
                else
                {
                  if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASSNAME, METHOD, "No subsystem MEPs found related to this Farm.");
                }
              }
            }
            else
            {
              if (logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASSNAME, METHOD, "No TPC Farm MEP found on the system.");
            }
          }
          catch(ResourceCachingException e)
          {
            logger.logp(Level.SEVERE, CLASSNAME, METHOD, "RCS exception received. Lite query will not be invoked");
          }
        }
        else
        {
          if (logger.isLoggable(Level.INFO)) logger.logp(Level.INFO, CLASSNAME, METHOD, "All endpoints are not registered yet with the IME service. Cannot perform lite query.");
        }

        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASSNAME, METHOD);
      }
    };

    if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHOD, "Creating new performLiteQueryThread...");

    // The queries run on their own thread, so run() returns once it is started. Every run gives
    // the thread the same name.
    Thread performLiteQueryThread = new Thread(r, "performLiteQueryThread");

    if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHOD, "Completed creating performLiteQueryThread.");
    if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHOD, "Starting performLiteQueryThread...");

    performLiteQueryThread.start();

    if (logger.isLoggable(Level.FINEST)) logger.logp(Level.FINEST, CLASSNAME, METHOD, "Thread performLiteQueryThread started.");

    if (logger.isLoggable(Level.FINER)) logger.exiting(CLASSNAME, METHOD);
  }
}
