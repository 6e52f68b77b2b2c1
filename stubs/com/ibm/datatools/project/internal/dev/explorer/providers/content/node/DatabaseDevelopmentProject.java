package com.ibm.datatools.project.internal.dev.explorer.providers.content.node;

/**
 * Stand-in for the Project Explorer node of a data development project. Without a workspace the
 * project is known by the name of the connection profile it is bound to.
 */
public class DatabaseDevelopmentProject {
	private final String project;

	public DatabaseDevelopmentProject(String project) {
		this.project = project;
	}

	public String getProject() {
		return project;
	}
}
