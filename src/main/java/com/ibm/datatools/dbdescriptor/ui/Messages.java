/*
 * Holds the localized strings of the server descriptor export wizard's pages. The static
 * initializer has NLS fill each public static String field from the DBDescriptorUI bundle,
 * matching each field name to a property key, so renaming a field needs the same change in the
 * bundle.
 */
package com.ibm.datatools.dbdescriptor.ui;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.datatools.dbdescriptor.ui.DBDescriptorUI"; //$NON-NLS-1$
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_TITLE;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCES_TITLE;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCES_DESCRIPTION;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCES_CONNECTIONS;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_TARGET;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_TARGET_DESCRIPTION;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_USERIDS;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_PASSWORDS;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCE_ALL;
	public static String COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCE_NONE;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private; callers use only the static fields.
	 */
	private Messages() {
	}
	
}
