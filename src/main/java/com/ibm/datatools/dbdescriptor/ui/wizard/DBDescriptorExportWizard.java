package com.ibm.datatools.dbdescriptor.ui.wizard;

import com.ibm.datatools.dbdescriptor.ui.Messages;
import com.ibm.datatools.dbdescriptor.ui.icons.ImageDescription;
import com.ibm.datatools.dbdescriptor.util.DBDescriptorManager;

import java.io.File;
import java.util.HashMap;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard for exporting database server descriptors.
 */
public class DBDescriptorExportWizard extends Wizard implements IExportWizard {

    /**
     * The selected element or elements.
     */
    protected ISelection selection;

    /**
     * The source database server selection page.
     */
    protected DBDescriptorExportSourcePage sourcePage;
    
    /**
     * Constructor for <code>DBDescriptorExportWizard</code>.
     */
    public DBDescriptorExportWizard() {
        super();
        setWindowTitle(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_TITLE);
        setDefaultPageImageDescriptor(ImageDescription.getServerDescriptorExportWizard());
        // Lets the wizard dialog show a progress monitor while the export runs.
        setNeedsProgressMonitor(true);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        // The page does not use this selection. It works out which profiles to check from the
        // active workbench part instead.
        sourcePage = new DBDescriptorExportSourcePage("ServerDescriptorExportSourcePage", selection);
        addPage(sourcePage);
    }

    /**
     * Returns whether this wizard could be finished without further user interaction.
     */
    @Override
    public boolean canFinish() {
        return super.canFinish();
    }

    /**
     * Perform the operation.
     * 
     * @return <code>true</code> if the operation was successful, <code>false</code> else.
     */
    public boolean performFinish() {
        final IConnectionProfile[] profiles = sourcePage.getSelectedConnectionProfiles();
        final File dir = sourcePage.getTargetDirectory();
        if (! dir.exists()) {
            // Creates missing parent directories as well, before the export writes into the
            // directory.
            dir.mkdirs();
        }
        final HashMap<String, Boolean> options = sourcePage.getOptions();
        
        try {
            DBDescriptorManager.getSingleton().saveConnectionProfiles(profiles, dir, options);
        } catch (Exception e) {
            // Shows the failure on the page. Returning false keeps the wizard open and skips
            // saving settings.
            sourcePage.setErrorMessage(e.getMessage());
            return false;
        }
        // Settings are persisted only after a successful export, so a failed run leaves the stored
        // choices unchanged.
        sourcePage.saveSettings();
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // The workbench calls init before addPages, so the selection is stored before the page is
        // built.
        this.selection = selection;
    }
    
}
