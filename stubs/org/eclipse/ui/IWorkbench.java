package org.eclipse.ui;

import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Stand-in for the Eclipse workbench: the members this plug-in calls.
 */
public interface IWorkbench {
	IWorkbenchWindow getActiveWorkbenchWindow();

	IWorkbenchHelpSystem getHelpSystem();
}
