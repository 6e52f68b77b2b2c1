package com.ibm.datatools.common.ui.diagnoser.util;

/**
 * Stand-in for the data tools' smart control constants: the kinds of value a field takes.
 */
public interface SmartConstants {
	/** A file system path naming a directory. */
	int OS_FILENAME_PATHONLY = 1;
}
