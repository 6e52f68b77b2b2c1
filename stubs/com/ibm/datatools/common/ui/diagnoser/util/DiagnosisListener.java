package com.ibm.datatools.common.ui.diagnoser.util;

/**
 * Stand-in for the data tools' listener to a smart control's diagnosis.
 */
public interface DiagnosisListener {
	void diagnosisChanged(DiagnosisEvent event);
}
