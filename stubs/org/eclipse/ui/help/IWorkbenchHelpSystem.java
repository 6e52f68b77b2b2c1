package org.eclipse.ui.help;

import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the workbench's help system: the members this plug-in calls.
 */
public interface IWorkbenchHelpSystem {
	void setHelp(Control control, String contextId);
}
