/*
 * Registers an event listener for one access info when run, usually on another thread. run gets
 * the event service from the Activator's default instance and passes the stored access info to
 * registerListener. Any exception, including a NullPointerException if no service is returned, is
 * logged at SEVERE and not rethrown, so the task always ends normally.
 */
package com.ibm.director.services.endpoint.tpc.task;

import com.ibm.director.services.endpoint.tpc.Activator;
import com.ibm.director.services.event.tpc.ITPCEventService;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represent a task used to register listeners
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class TPCEventRegistryTask implements Runnable {
	private final static String CLASSNAME = TPCEventRegistryTask.class.getName();
	private static Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");
	
	private String accessInfo;
		
	/**
	 * The access info is stored exactly as given and used unchanged when run is called.
	 */
	public TPCEventRegistryTask(String accessInfo){
		this.accessInfo = accessInfo;
	}
	   
	@Override
	public void run(){
		String methodName = "run()";
		if(logger.isLoggable(Level.FINEST)){
			logger.entering(CLASSNAME,methodName);
		}
		
		try{
			ITPCEventService eventService = Activator.getDefault().getTPCEventService();
			eventService.registerListener(accessInfo);
		} catch(Exception e){
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "Recieved Exception,will ignore it. Message:"+e.getMessage());
		}
			   
	    if(logger.isLoggable(Level.FINEST)){
	       	logger.exiting(CLASSNAME,methodName);
		}
	}
}
