package com.ibm.datatools.connection.internal.ui;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the registry that maps a database product to its connection profile provider.
 * The generic JDBC provider is the one served here.
 */
public class DriverMappingRegistry {
	private static final DriverMappingRegistry INSTANCE = new DriverMappingRegistry();

	private final Map<String, String> providers = Collections.singletonMap("Generic JDBC", //$NON-NLS-1$
			"org.eclipse.datatools.connectivity.db.generic.connectionProfile"); //$NON-NLS-1$

	public static DriverMappingRegistry getInstance() {
		return INSTANCE;
	}

	public String getConnectionProfileID(String product, String version) {
		return providers.get(product);
	}
}
