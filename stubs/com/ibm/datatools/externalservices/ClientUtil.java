package com.ibm.datatools.externalservices;

/**
 * Stand-in for the DB2 client services: a DB2 client is installed when DB2PATH names it.
 */
public class ClientUtil {
	public static boolean hasDB2PathImpl() {
		return System.getenv("DB2PATH") != null; //$NON-NLS-1$
	}
}
