/*
 * Reads the user name, URL and database vendor and version from a profile's base properties, and
 * writes a new user name by setting the whole property set back.
 */
package com.ibm.datatools.common.util;

import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfoImpl;

/**
 * Stand-in for the data tools' connection profile utility, reading and writing the profile's base
 * properties.
 */
public class ConnectionProfileUtility {
	private static final String USERNAME = "org.eclipse.datatools.connectivity.db.username"; //$NON-NLS-1$

	public static DatabaseDefinition getDatabaseDefinition(IConnectionProfile profile) {
		Properties props = profile.getBaseProperties();
		return RDBCorePlugin.getDefault().getDatabaseDefinitionRegistry().getDefinition(
				props.getProperty("org.eclipse.datatools.connectivity.db.vendor"), //$NON-NLS-1$
				props.getProperty("org.eclipse.datatools.connectivity.db.version")); //$NON-NLS-1$
	}

	public static String getUID(IConnectionProfile profile) {
		return profile.getBaseProperties().getProperty(USERNAME);
	}

	public static void setUID(IConnectionProfile profile, String uid) {
		Properties props = profile.getBaseProperties();
		props.setProperty(USERNAME, uid);
		profile.setBaseProperties(props);
	}

	public static String getURL(IConnectionProfile profile) {
		return profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.URL"); //$NON-NLS-1$
	}

	public static ConnectionInfo getConnectionInfo(IConnectionProfile profile) {
		return new ConnectionInfoImpl(profile, ConnectionProfileUtility.class);
	}
}
