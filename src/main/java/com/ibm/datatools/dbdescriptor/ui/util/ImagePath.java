/*
 * Holds constants for wizard images: the plugin install URL in external form, an icon directory
 * and the export wizard image file name.
 */
package com.ibm.datatools.dbdescriptor.ui.util;

import com.ibm.datatools.dbdescriptor.ui.Activator;

public class ImagePath {
	public static final String PLUGIN_DIR = Activator.getInstallURL().toExternalForm();
	public static final String IMAGE_DIRECTORY = "com/ibm/datatools/common/ui/icons/";


	//Images for the ServerDescriptor Wizard 
    public static final String SERVER_DESCRIPTOR_EXPORT_WIZARD = "connection_wiz.gif";
}
