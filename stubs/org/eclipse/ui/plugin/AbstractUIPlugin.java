package org.eclipse.ui.plugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the workbench's UI plug-in class, started without OSGi: its dialog settings are
 * kept in dialog_settings.xml in the workspace directory that the host names in the system
 * property org.eclipse.datatools_workspacepath, loaded on first use and saved when it stops.
 */
public abstract class AbstractUIPlugin extends Plugin {
	private IDialogSettings dialogSettings;

	private File getSettingsFile() {
		// Eclipse keeps this file in the plug-in's state location, not the workspace directory.
		return new File(System.getProperty("org.eclipse.datatools_workspacepath"), "dialog_settings.xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IDialogSettings getDialogSettings() {
		if (dialogSettings == null) {
			dialogSettings = new DialogSettings("Workbench"); //$NON-NLS-1$
			try {
				dialogSettings.load(getSettingsFile().getPath());
			} catch (IOException e) {
				// no settings saved yet
			}
		}
		return dialogSettings;
	}

	public void start(BundleContext context) throws Exception {
		// No bundle without OSGi: nothing to take from the context.
	}

	public void stop(BundleContext context) throws Exception {
		if (dialogSettings != null) {
			dialogSettings.save(getSettingsFile().getPath());
		}
		super.stop(context);
	}
}
