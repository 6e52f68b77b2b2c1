package com.ibm.datatools.common.ui.controls.support;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the data tools' directory dialog behind a "..." button. SWT refuses a null parent,
 * so a missing parent is taken from the field when the dialog opens.
 */
public class EllipsisDirectoryDialog {
	private final Shell parent;
	private final int style;
	private final String path;

	public EllipsisDirectoryDialog(Shell parent, int style, String path) {
		this.parent = parent;
		this.style = style;
		this.path = path;
	}

	/**
	 * Opens the dialog at the given path, or else at the path it was made with.
	 * 
	 * @return the chosen directory, or null when cancelled.
	 */
	public String open(Shell fieldShell, String current) {
		DirectoryDialog dialog = new DirectoryDialog(parent != null ? parent : fieldShell, style);
		dialog.setFilterPath(current.length() > 0 ? current : path);
		return dialog.open();
	}
}
