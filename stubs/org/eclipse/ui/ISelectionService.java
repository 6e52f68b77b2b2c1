package org.eclipse.ui;

import org.eclipse.jface.viewers.ISelection;

/**
 * Stand-in for the workbench's selection service: the members this plug-in calls.
 */
public interface ISelectionService {
	ISelection getSelection();
}
