package com.ibm.datatools.common.ui.controls.support;

import com.ibm.datatools.common.ui.controls.SmartEllipsis;

import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the data tools' factory of smart controls.
 */
public class SmartFactory {
	public static SmartEllipsis createSmartEllipsis(Composite parent, int style, int kind) {
		return new SmartEllipsis(parent, style, kind);
	}
}
