package org.eclipse.datatools.connectivity.ui.dse.views;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Stand-in for the Data Source Explorer view of the database tools, as a workbench part.
 */
public class DataSourceExplorerView implements IWorkbenchPart {
}
