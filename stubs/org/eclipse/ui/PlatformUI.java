package org.eclipse.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Stand-in for the Eclipse workbench's entry point: one workbench with one window, whose active
 * part and selection the host sets. It has no help contents, so help IDs are not attached.
 */
public final class PlatformUI {
	private static IWorkbenchPart activePart;
	private static ISelection selection;

	private static final class Workbench implements IWorkbench, IWorkbenchWindow, IPartService,
			ISelectionService, IWorkbenchHelpSystem {
		public IWorkbenchWindow getActiveWorkbenchWindow() {
			return this;
		}

		public IWorkbenchHelpSystem getHelpSystem() {
			return this;
		}

		public IPartService getPartService() {
			return this;
		}

		public ISelectionService getSelectionService() {
			return this;
		}

		public IWorkbenchPart getActivePart() {
			return activePart;
		}

		public ISelection getSelection() {
			return selection;
		}

		/**
		 * Does nothing in this stub, unlike the workbench, which links the control to that help
		 * context.
		 */
		public void setHelp(Control control, String contextId) {
		}
	}

	private static final IWorkbench WORKBENCH = new Workbench();

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		return WORKBENCH;
	}

	/**
	 * Activates a part with its selection, as the user does by clicking in a view.
	 */
	public static void setActivePart(IWorkbenchPart part, ISelection partSelection) {
		activePart = part;
		selection = partSelection;
	}
}
