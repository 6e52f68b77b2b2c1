package org.eclipse.ui.navigator;

/**
 * Stand-in for the site that a common navigator hands to its content extensions.
 */
public interface ICommonContentExtensionSite {
}
