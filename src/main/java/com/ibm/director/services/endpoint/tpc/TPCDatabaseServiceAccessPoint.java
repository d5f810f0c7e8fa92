package com.ibm.director.services.endpoint.tpc;

import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.ResourceDBUtils;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.director.services.storage.common.devices.DeviceMappingService;
import com.ibm.director.tpc.common.DBConnection;
import com.ibm.director.tpc.common.TpcInit;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class TPCDatabaseServiceAccessPoint implements IServiceAccessPoint {
	public static final Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");
	private static final String CLASSNAME = TPCDatabaseServiceAccessPoint.class.getName();
	private static final int TPC_DATABASE_PORT = 50000;
	private static final int TPC_EMBEDDED_DATABASE_PORT = 50010;

	/**
	 * Both stay -1 until setInitializationData reads plugin.xml. getWeighting(int) also returns -1
	 * for an unknown weight type.
	 */
	private static int protocolAccessWeight = -1;
	private static int protocolQueryWeight = -1;

	public static final int WEIGHT_TYPE_ACCESS = 10;
	public static final int WEIGHT_TYPE_QUERY = 20;

	public static final String EXTID_ACCESS_WEIGHT = "accessweight";
	public static final String EXTID_QUERY_WEIGHT = "queryweight";

	/**
	 * <code>EXTID_WEIGHT</code> Attribute name for weighting.
	 */
	public static final String EXTID_WEIGHT = "weighting";
	/**
	 * <code>protocolName</code> Static name for TPC DB SAP.
	 */
	private static String protocolName = "com.ibm.director.services.endpoint.tpc.tpcdbsap";

	/**
	 * <code>protocolWeight</code> weighting from plugin.xml
	 */
	private static int protocolWeight = 0;

	/**
	 * <code>sapInstance</code> ResourceInstance object representing the protocol
	 * access point.
	 */
	private static ResourceInstance sapInstance = null;

	public static final char[] REGISTRY_PW = {
			'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'
	};

	public static final String OPERATION_CONTEXT = "TPC";

	/**
	 * <code>PROP_PROPAGATED_STATUS</code> Property indicating Propagated Status
	 */
	public static final String PROP_PROPAGATED_STATUS = "PROPAGATED_STATUS";

	/**
	 * <code>PROP_CONSOLIDATED_STATUS</code> Property indicating Consolidated Status
	 */
	public static final String PROP_CONSOLIDATED_STATUS = "CONSOLIDATED_STATUS";

	/**
	 * <code>PROP_OPERATING_STATE</code> Property indicating Operating State of the device
	 */
	public static final String PROP_OPERATING_STATE = "OperatingState";

	/**
	 * <code>PROP_NAME</code> Property for name of a device
	 */
	public static final String PROP_NAME = "Name";

	/**
	 * <code>REL_HOSTS</code> Relationship that portrays the parent child relationship.
	 */
	public static final String REL_HOSTS = "hosts";

	public static final String RESOURCE_TYPE_FARM = "Farm";

	/**
	 * <code>RESOURCE_TYPE_RSAP</code> is resource type for a remote service access point.
	 */
	public static final String RESOURCE_TYPE_RSAP = "RemoteServiceAccessPoint";

	/**
	 * <code>PROPERTY_ACCESS_INFO</code> Property for the access string
	 */
	public static final String PROPERTY_ACCESS_INFO = "AccessInfo";

	public static final String PROPERTY_TPCDBNAME = "TPCDBNAME";

	/**
	 * This connection is static, so all instances share it. Each requestAccess call replaces it,
	 * and revokeAccess clears the cache of whichever connection was stored last.
	 */
	private static DBConnection dbConnection = null;

	/**
	 * Returns the default port for this access point, i.e. the port for the TPC database (50000)
	 */
	@Override
	public int getDefaultPort() {
		return TPC_DATABASE_PORT;
	}

	/**
	 * Properties the instance lacks are left out, so the result can be shorter than the request.
	 * Requested order is kept. A null list throws.
	 */
	@Override
	public List<Property> getProperties(List<String> propertyList,
			Locale locale) {
		ArrayList<Property> resultList = new ArrayList<Property>();

		Iterator<String> propertyListIterator = propertyList.iterator();
		while (propertyListIterator.hasNext()) {
			String propertyString = propertyListIterator.next();
			Property property = getProperty(propertyString, locale);
			if (property != null) {
				resultList.add(property);
			}
		}
		return resultList;
	}

	@Override
	public Property getProperty(String element, Locale locale) {
		// Until an access point instance exists, every property lookup yields null.
		if (sapInstance == null) {
			return null;
		}

		return sapInstance.getProperty(element);
	}

	@Override
	public List<String> getPropertyIDList() {
		// With no instance this returns null rather than an empty list, so callers must check for
		// null.
		if (sapInstance == null) {
			return null;
		}

		String[] propertyNames = sapInstance.getPropertyNames();
		ArrayList<String> resultList = new ArrayList<String>();

		for (String propertyName : propertyNames){
			resultList.add(propertyName);
		}
		return resultList;
	}

	@Override
	public String getProtocol() {
		return protocolName;
	}

	@Override
	public int getWeighting() {
		return protocolWeight;
	}

	@Override
	public int getWeighting(int weightType) {
		// Unknown weight types fall through to -1, the same value an unset weight has.
		switch (weightType) {
		case WEIGHT_TYPE_ACCESS:
			return protocolAccessWeight;
		case WEIGHT_TYPE_QUERY:
			return protocolQueryWeight;
		}
		return -1;
	}

	/**
	 * Queries the resource represented by the access point.
	 *
	 * @param accessInformation	String that identifies the server to access.
	 * @param level		 The discovery level (1 status, 2 profile, 3 deep)
	 * @param propertyList	List of properties to be returned, classes {@link com.ibm.sysmgmt.utils.PropertyHintList}
	 * @return ResourceCollectionStatus object
	 */
	@Override
	public ResourceCollectionStatus query(
			String accessInformation,
			int level,
			PropertyHintList propertyList) {
		String METHOD = "query";
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASSNAME, METHOD);
			}

			ResourceCollectionStatus status = new ResourceCollectionStatus();

			// Level 1 returns early. Levels 2 and 3 are only logged, yet they reach the same
			// overall status of 5.
			if( level == 1 ) {
				/* Status query: report the access point as available. */
				status.setOverallStatus(5);
				return status;
			} else if( level == 2) {
				/* This SAP cannot perform live discovery of runtime data.  */
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLASSNAME, METHOD, "Lite Query not supported.");
				}
			} else if( level == 3) {
				/* This SAP cannot do live discovery of deep data.  */
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLASSNAME, METHOD, "Query deep not supported.");
				}
			} else if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CLASSNAME, METHOD, "Query level is not valid");
			}

			/* Whatever the level, the overall status is reported as OK. */
			status.setOverallStatus(5);

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD, status);
			}
			return status;
		}
		catch(Exception e){
			logger.logp(Level.SEVERE, CLASSNAME, METHOD,"Exception: "+e.getLocalizedMessage());
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, METHOD, null);
			}
			return null;
		}
	}

	/**
	 * Queries the resources represented by the access point. Does nothing.
	 *
	 * @param resourceCriteria	An existing ResourceCollectionCriteria object.
	 * @param endpoint			A String fragment used to filter the devices to be discovered.
	 * @param listener			An existing IExtendedDiscoveryStatusListener object
	 */
	@Override
	public void query(
			ResourceCollectionCriteria resourceCriteria,
			String endpoint,
			IExtendedDiscoveryStatusListener listener) {}

	/**
	 * Requests access to the resource represented by the access point.
	 *
	 * @param accessInformation The hosts access string
	 * @param userID	userid for access to the host
	 * @param password	password for access to the host
	 * @param properties Access options; may supply the IP address and port
	 *
	 * @return 0 upon success, 2 if no database connection could be made
	 */
	@Override
	public int requestAccess(String accessInformation, String userID, String password, PropertyHintList properties) {
		final String METHOD = "requestAccess";
		String ipAddress;

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, METHOD);
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "TPCDatabaseServiceAccessPoint accessInfo: " + accessInformation);
		}
		// Credentials are stored before any connection attempt, so they are recorded even when
		// access fails with 2.
		setCredentials(accessInformation, userID, password);

		// Defaults are tried in order: TPC_DATABASE_PORT first, then TPC_EMBEDDED_DATABASE_PORT as
		// the fallback.
		String port  = String.valueOf(TPC_DATABASE_PORT);
		String port_embedded = String.valueOf(TPC_EMBEDDED_DATABASE_PORT);


		/* Need to use the URL to determine IP address and port */
		String[] ipAddressAndPort = null;
		ipAddress="";
		// An explicit IPAddress hint takes priority. Only without it is the host parsed from the
		// access string.
		if( properties.contains("IPAddress") ) {
			ipAddress = (String) properties.getAttributeValue("IPAddress");

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "TPC IP Address: " + ipAddress);
			}
		} else {
			if(accessInformation.startsWith("http://")){

				ipAddress = accessInformation.substring("http://".length());
			}



			ipAddressAndPort = TpcInit.getIPAddressAndPort(accessInformation);

			ipAddress = ipAddressAndPort[0];

			// A port is taken only when the parse gives exactly two parts and the second is
			// non-null. Otherwise the 50000 default stays.
			if( ipAddressAndPort.length == 2 && ipAddressAndPort[1] != null) {
				port = ipAddressAndPort[1];

				// Strips one trailing slash, for example "50000/" becomes "50000".
				if (port.charAt(port.length() - 1) == '/') {
					port = port.substring(0, port.length() - 1);
				}
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "Pulled from access information:  TPC IP Address: " + ipAddressAndPort[0]);
			}
		}

		// A Port hint overrides both the default and any port parsed from the access string.
		if( properties.contains("Port") ) {
			port = (String) properties.getAttributeValue("Port");
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "TPC DB Port: " + port);
			}
		}

		String dbName = ResourceDBUtils.getTpcDatabbaseName(accessInformation);
		Properties eptcCfg = null;
		// A missing eTPC configuration is not fatal. An empty Properties object stands in, so
		// later lookups in it return null.
		try {
			eptcCfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
		} catch (eTPCException e1) {
			logger.logp(Level.WARNING, CLASSNAME, METHOD, "Can't find eptc config file");
			eptcCfg = new Properties();
		}

		/* Test if the database can be connected to. If not, try the embedded DB2 port. */
		try {
			// The first attempt uses the chosen port. Any exception falls through to the
			// embedded-port attempt.
			dbConnection = new DBConnection();
			dbConnection.getConnection(ipAddress,port,dbName,userID,password);
		} 
		catch (Exception e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Unable to get the TPC database connection with port: " + port + e.getLocalizedMessage());
			try {

				/* On a Storage Control server, take the embedded DB port from the configuration. */
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "Check the Storage Control installation DB2 ip address: "+ipAddress);
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "Check the Storage Control installation: "+ TpcInit.isStorageControl(ipAddress));
				}
				// Only Storage Control hosts replace the 50010 fallback with the configured
				// TPC.Database.Port value, where the configuration has one.
				if (TpcInit.isStorageControl(ipAddress) == true) {
					/* Retrieve the embedded DB port from the eTPC connection configuration */
					port_embedded = eptcCfg.getProperty("TPC.Database.Port", port_embedded);
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, METHOD, "Retrieved  DB2 port from InstallVariable.properties: "+ port_embedded);
					}
				}

				/* Try to get database connection using embedded port */
				dbConnection.getConnection(ipAddress,port_embedded,dbName,userID,password);
			} catch (Exception ex) {
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, METHOD, "IActionListener.RESULT_NOT_AVAIL");
				}

				/* Both port numbers are tried without success */
				return 2;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASSNAME, METHOD, "IActionListener.RESULT_OK");
		}
		return 0;
	}

	/**
	 * Stores UserID and password for use by the TPC plugin.
	 * @param accessInfo - State information defining the communication protocol, host IP address, and port number.
	 * @param uid - Username that is used to access the resources found at the host.
	 * @param pwd - Password associated with the username used to access the resources found at the host.
	 */
	private void setCredentials(String accessInfo, String uid, String pwd) {
		// Credentials are keyed by the full access string, so another string for the same host is
		// stored separately.
		DeviceMappingService mappingService = DeviceMappingService.getInstance();

		/* Since this is the endpoints DB connection information, store as endpoint,UserID,Password */
		mappingService.setCredential(accessInfo, uid, pwd);
	}

	@Override
	public int revokeAccess(String accessInformation) {
		// Nothing happens unless requestAccess has created a connection. The result is always 0.
		if (dbConnection != null) {
			dbConnection.clearCachedData();
		}
		return 0;
	}

	/**
	 * Set the protocol name and weights from the plugin.xml.
	 * @throws CoreException
	 */
	@Override
	public void setInitializationData(
			IConfigurationElement config,
			String propertyName,
			Object data) throws CoreException
	{
		final String METHOD = "setInitializationData";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, METHOD);
		}

		String protocol = config.getAttribute("protocol");
		String weightString = config.getAttribute(EXTID_WEIGHT);
		String accessWeightString = config.getAttribute(EXTID_ACCESS_WEIGHT);
		String queryWeightString = config.getAttribute(EXTID_QUERY_WEIGHT);
		// Missing attributes are only logged here. A null weight string then makes
		// Integer.parseInt throw NumberFormatException, which is rethrown below.
		if ((protocol == null) || (accessWeightString == null) || (queryWeightString == null) )
		{
			logger.logp(Level.SEVERE, CLASSNAME, METHOD,"Invalid plugin.xml: No protocol name or weight specified");
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASSNAME, METHOD, "Extension Protocol: " + protocol + ", AccessWeight: " + accessWeightString);
		}
		int weight = 0, accessWeight = 0, queryWeight = 0;
		try {
			weight = Integer.parseInt(weightString);
			accessWeight = Integer.parseInt(accessWeightString);
			queryWeight = Integer.parseInt(queryWeightString);
		} catch (NumberFormatException ex) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Exception: " + ex.getLocalizedMessage());
			logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Invalid plugin.xml: weight is not an integer");
			// NumberFormatException is unchecked, so it passes despite the CoreException clause.
			// Nothing is assigned yet, so the previous static values survive.
			throw ex;
		}

		// These fields are static, so the last element initialized sets the protocol and weights
		// seen by every instance.
		protocolName = protocol;
		protocolWeight = weight;
		protocolAccessWeight = accessWeight;
		protocolQueryWeight = queryWeight;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASSNAME, METHOD);
		}
	}

	static String copyright() {
		return "\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n";
	}
}
