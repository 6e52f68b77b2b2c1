package com.ibm.datatools.project.internal.core;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Stand-in for the Project Explorer view of the data projects, as a workbench part.
 */
public class ProjectExplorer implements IWorkbenchPart {
}
