/*
 * Turns an integer query-result code into a new ResourceCollectionStatus whose overall status is
 * set from a fixed table, logging the pair at FINE.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

class TPCQueryReturnResult {

	public static final int NORETURN = 0;
	public static final int RETURN_SUCCESS = 1;
	public static final int RETURN_SUCCESSWITHERROR = 2;
	public static final int RETURN_FAILED = 3;
	public static final int RETURN_UNAUTHORIZED = 4;

    public static final Logger logger = Logger.getLogger( "com.ibm.director.services.endpoint.tpc" );
	public static final String CLASSNAME = TPCQueryReturnResult.class.getName();


	/**
	 * For example RETURN_SUCCESSWITHERROR (2) gives overall status 6 and RETURN_FAILED (3) gives
	 * 3; any code not listed, including NORETURN (0), falls to the default and gets 5, the same as
	 * RETURN_SUCCESS.
	 */
	public static ResourceCollectionStatus getResourceCollectionStatus( int queryReturnResult ){

        final String METHOD = "getResourceCollectionStatus";
        if( logger.isLoggable( Level.FINER ) ){ logger.entering( CLASSNAME, METHOD ); }

		// A fresh status object is made on each call, so callers may change the returned one
		// without affecting others.
		ResourceCollectionStatus status = new ResourceCollectionStatus();

		switch( queryReturnResult ){

			case RETURN_SUCCESS:
				status.setOverallStatus( 5 );
				break;
			case RETURN_SUCCESSWITHERROR:
				status.setOverallStatus( 6 );
				break;
			case RETURN_FAILED:
				status.setOverallStatus( 3 );
				break;
			case RETURN_UNAUTHORIZED:
				status.setOverallStatus( 7 );
				break;
			default:
				status.setOverallStatus( 5 );

		}

        if( logger.isLoggable( Level.FINE ) ){ logger.logp( Level.FINE, CLASSNAME, METHOD, "queryReturnResult:" + queryReturnResult + ", return Status:" + status ); }

        if( logger.isLoggable( Level.FINER ) ){ logger.exiting( CLASSNAME, METHOD ); }
		return status;
	}
}
