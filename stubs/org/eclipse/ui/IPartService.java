package org.eclipse.ui;

/**
 * Stand-in for the workbench's part service: the members this plug-in calls.
 */
public interface IPartService {
	IWorkbenchPart getActivePart();
}
