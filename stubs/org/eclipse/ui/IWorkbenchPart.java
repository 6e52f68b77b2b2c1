package org.eclipse.ui;

/**
 * Stand-in for a workbench part (a view or an editor).
 */
public interface IWorkbenchPart {
}
