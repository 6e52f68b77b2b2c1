package com.ibm.datatools.common.ui.diagnoser.util;

import java.util.EventObject;

/**
 * Stand-in for the data tools' diagnosis event: a smart control's value changed.
 */
public class DiagnosisEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public DiagnosisEvent(Object source) {
		super(source);
	}
}
