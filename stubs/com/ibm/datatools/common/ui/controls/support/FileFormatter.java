package com.ibm.datatools.common.ui.controls.support;

import java.io.File;

/**
 * Stand-in for the data tools' file formatter: turns a field's text into a File.
 */
public class FileFormatter {
	public Object format(String text) {
		return new File(text);
	}
}
