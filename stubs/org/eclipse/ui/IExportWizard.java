package org.eclipse.ui;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;

/**
 * Stand-in for the workbench's export wizard type, which File > Export creates and initializes.
 */
public interface IExportWizard extends IWizard {
	void init(IWorkbench workbench, IStructuredSelection selection);
}
