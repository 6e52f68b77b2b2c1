package org.eclipse.ui;

/**
 * Stand-in for a workbench window: the members this plug-in calls.
 */
public interface IWorkbenchWindow {
	IPartService getPartService();

	ISelectionService getSelectionService();
}
