package com.ibm.datatools.project.dev.util;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;

/**
 * Stand-in for the data project helper: a project is known by the name of its connection profile.
 */
public class ProjectHelper {
	public static IConnectionProfile getConnectionProfile(String project) {
		return ProfileManager.getInstance().getProfileByName(project);
	}
}
