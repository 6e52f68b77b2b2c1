package com.ibm.datatools.common.ui.util;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Stand-in for the administrative preferences of the data tools: one preference store, set by the
 * host.
 */
public class AdministrativePreferences {
	private static final IPreferenceStore STORE = new PreferenceStore();

	public static IPreferenceStore getPreferenceStore() {
		return STORE;
	}
}
