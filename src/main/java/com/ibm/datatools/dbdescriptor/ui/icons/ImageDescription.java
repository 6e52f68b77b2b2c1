/*
 * Supplies the export wizard's image, loaded as a file resource relative to this class's package.
 */
package com.ibm.datatools.dbdescriptor.ui.icons;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImageDescription {
	private static ImageDescriptor getDescriptor(String urlPath) {
		return ImageDescriptor.createFromFile(ImageDescription.class, urlPath);
	}
	
	public static ImageDescriptor getServerDescriptorExportWizard(){
		return getDescriptor("connection_wiz.gif"); //$NON-NLS-1$
	}
}
