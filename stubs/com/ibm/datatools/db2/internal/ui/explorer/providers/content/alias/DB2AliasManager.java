package com.ibm.datatools.db2.internal.ui.explorer.providers.content.alias;

/**
 * Stand-in for the DB2 catalog's alias manager. No DB2 client and catalog are installed here, so
 * there are no aliases to turn into connection profiles.
 */
public class DB2AliasManager {
	public void createAliasObjects() {
	}
}
