package org.eclipse.ui.navigator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.ui.IMemento;

/**
 * Stand-in for the content provider type of a common navigator's content extension.
 */
public interface ICommonContentProvider extends ITreeContentProvider {
	void init(ICommonContentExtensionSite aConfig);

	void restoreState(IMemento aMemento);

	void saveState(IMemento aMemento);
}
