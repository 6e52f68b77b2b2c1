package com.ibm.datatools.dbdescriptor.ui;

import java.net.URL;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.ibm.datatools.dbdescriptor.ui"; //$NON-NLS-1$

	/**
	 * The shared instance.
	 */
	private static Activator plugin;

	/**
	 * Starts the plug-in and makes it the shared instance.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault gives null until the base start has finished.
		plugin = this;
	}

	/**
	 * Stops the plug-in; its dialog settings are saved.
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault is already null while the dialog settings are
		// saved.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the root of the plug-in's installation.
	 * 
	 * @return the URL of the plug-in's root entry.
	 */
	public static URL getInstallURL() {
		// Throws NullPointerException while the plug-in is not started.
		return getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
	}
}
