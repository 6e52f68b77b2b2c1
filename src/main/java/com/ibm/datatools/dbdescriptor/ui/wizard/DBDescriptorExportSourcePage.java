package com.ibm.datatools.dbdescriptor.ui.wizard;

import com.ibm.datatools.common.ui.controls.SmartEllipsis;
import com.ibm.datatools.common.ui.controls.support.CompositeLayout;
import com.ibm.datatools.common.ui.controls.support.EllipsisDirectoryDialog;
import com.ibm.datatools.common.ui.controls.support.FileFormatter;
import com.ibm.datatools.common.ui.controls.support.SmartFactory;
import com.ibm.datatools.common.ui.diagnoser.util.DiagnosisEvent;
import com.ibm.datatools.common.ui.diagnoser.util.DiagnosisListener;
import com.ibm.datatools.common.ui.diagnoser.util.SmartConstants;
import com.ibm.datatools.common.ui.util.AdministrativePreferences;
import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.common.util.ReuseStringBuffer;
import com.ibm.datatools.db2.internal.ui.explorer.providers.content.alias.DB2AliasManager;
import com.ibm.datatools.dbdescriptor.ui.Activator;
import com.ibm.datatools.dbdescriptor.ui.Messages;
import com.ibm.datatools.dbdescriptor.util.DBDescriptorManager;
import com.ibm.datatools.externalservices.ClientUtil;
import com.ibm.datatools.project.dev.util.ProjectHelper;
import com.ibm.datatools.project.internal.core.ProjectExplorer;
import com.ibm.datatools.project.internal.dev.explorer.providers.content.node.DatabaseDevelopmentProject;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.ui.dse.views.DataSourceExplorerView;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A page for selecting database server descriptors for export.
 */
public class DBDescriptorExportSourcePage extends WizardPage implements SelectionListener, DiagnosisListener {

    /**
     * Help context identifier for this page.
     */
    protected static final String INFOPOP = "com.ibm.datatools.dbdescriptor.ui_propertiesPage"; //$NON-NLS-1$

    /**
     * For persisting dialog settings between panel invocations
     */
    protected static final String SETTINGS_SECTION_NAME = "com.ibm.datatools.common.ui.ServerDescriptorExportWizard"; //$NON-NLS-1$
    /**
     * Stored inverted: true means user IDs are not exported. A missing key reads as false, so user
     * IDs start checked. loadSettings and saveSettings must both keep this inversion.
     */
    protected static final String SETTING_CHECK_USER = "CheckUser";
    /**
     * Stored as is, so passwords start unchecked when the key is missing.
     */
    protected static final String SETTING_CHECK_PASSWORD = "CheckPassword";
    /**
     * Written only when the field holds a valid value, so the last valid directory survives an
     * invalid entry.
     */
    protected static final String SETTING_TARGET_DIRECTORY = "TargetDirectory";

    
    /**
     * Identifier for database connectivity profiles.
     */
    protected static final String DATABASE_CONNECTIONS_CATEGORY_ID = "org.eclipse.datatools.connectivity.db.category"; //$NON-NLS-1$
    
    /**
     * Connections.
     */
    protected ConnectionInfo[] conInfos;

    /**
     * Profiles.
     */
    protected IConnectionProfile[] profiles;

    /**
     * The list to check for connections.
     */
    protected CheckboxTableViewer conViewer;
    
    /**
     * Select all the profiles.
     */
    protected Button selectAll;
    
    /**
     * For deselecting all the profiles.
     */
    protected Button selectNone;
    
    /**
     * For exporting user IDs.
     */
    protected Button checkUsers;
    
    /**
     * For exporting passwords
     */
    protected Button checkPasswords;
    
    /**
     * For the export destination.
     */
    protected SmartEllipsis targetDir;

    /**
     * Constructor for <code>DBDescriptorExportSourcePage</code>.
     * 
     * @param pageName the page name. 
     * @param selection the current page selection. 
     */
    public DBDescriptorExportSourcePage(String pageName, ISelection selection) {
        super(pageName);
        setTitle(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCES_TITLE);
        setDescription(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCES_DESCRIPTION);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {

        final Composite panel = new Composite(parent, SWT.NONE);
        setControl(panel);
        panel.setLayout(new CompositeLayout(2));

        final Label conLabel = new Label(panel, SWT.NONE);
        conLabel.setText(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCES_CONNECTIONS);
        CompositeLayout.setHorizontalSpan(conLabel, 2);
        
        final Table table = new Table(panel, 2724);
        conViewer = new ConProfileCheckboxTableViewer(table);
        conViewer.setLabelProvider(new ConProfileLabelProvider());
        // The content provider sorts this same array in place, so the field ends up in display
        // order too.
        this.profiles = getConnectionProfiles();
        conViewer.setContentProvider(new ConProfileStructuredContentProvider(this.profiles));
        // The input is the same array the content provider already holds; getElements ignores it
        // and returns the sorted array.
        conViewer.setInput(this.profiles);
        
        /* check the connections if there are any related to the selection. */
        final Object[] checkables = getConnectionsToCheck();
        // getConnectionsToCheck returns null rather than an empty array when nothing matches.
        if (checkables != null) {
            conViewer.setCheckedElements(checkables);
        }
        
        CompositeLayout.setHorizontalSpan(table, 2);
        CompositeLayout.setMaxSize(table, 0, 200);
        
        selectAll = new Button(panel, SWT.PUSH);
        selectAll.setText(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCE_ALL);
        selectAll.addSelectionListener(this);
        
        selectNone = new Button(panel, SWT.PUSH);
        selectNone.setText(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_SOURCE_NONE);
        selectNone.addSelectionListener(this);

        checkUsers = new Button(panel, SWT.CHECK);
        checkUsers.setText(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_USERIDS);
        CompositeLayout.setHorizontalSpan(checkUsers, 2);

        checkPasswords = new Button(panel, SWT.CHECK);
        checkPasswords.setText(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_PASSWORDS);
        CompositeLayout.setHorizontalSpan(checkPasswords, 2);

        final Label targetLabel = new Label(panel, SWT.NONE);
        targetLabel.setText(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_TARGET);
        CompositeLayout.setHorizontalSpan(targetLabel, 2);

        targetDir = SmartFactory.createSmartEllipsis(panel, SWT.BORDER, SmartConstants.OS_FILENAME_PATHONLY);
        targetDir.getConstraints().setDescription(Messages.COM_IBM_DATATOOLS_SERVERDESCRIPTOR_EXPORT_PAGE_TARGET_DESCRIPTION);
        targetDir.setFormatter(new FileFormatter());
        // The dialog gets the field text as it is now, before loadSettings fills in the saved
        // directory.
        EllipsisDirectoryDialog fdialog = new EllipsisDirectoryDialog(null, SWT.NONE, targetDir.getText());
        targetDir.setEllipsisDialog(fdialog);
        targetDir.addDiagnosisListener(this, new Integer(0));
        CompositeLayout.setHorizontalSpan(targetDir, 2);
    
        // Must run after the check boxes and targetDir exist, because it sets their values.
        loadSettings();
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, INFOPOP);
    }

    /**
     * Get an instance of each defined database connection.
     * 
     * @return an array of database connection instances. 
     */
    protected Object[] getConnections() {

        // Make sure data tools environment is set up
        if (ClientUtil.hasDB2PathImpl()) {
            // Runs before the profile query, so whatever createAliasObjects sets up is in place
            // for the lookup.
            DB2AliasManager db2Alias = new DB2AliasManager();
            db2Alias.createAliasObjects();
        }
        final IConnectionProfile[] profiles = ProfileManager.getInstance().getProfiles();
        final int totalProfiles = profiles.length;
        // Profiles without connection info are skipped, so the result can be shorter than the
        // profile list, or empty.
        final ArrayList conInfos = new ArrayList(totalProfiles);

        /* loop through the database connections found. */
        for (int profileCount = 0; profileCount < totalProfiles; profileCount++) {
            final ConnectionInfo conInfo = ConnectionProfileUtility.getConnectionInfo(profiles[profileCount]);
            if (conInfo == null) {
                continue;
            }
            conInfos.add(conInfo);
        }
        return conInfos.toArray();
    }

    /**
     * Get each defined database connection profile.
     * 
     * @return an array of database connection profiles. 
     */
    protected IConnectionProfile[] getConnectionProfiles() {

        // Make sure data tools environment is set up
        if (ClientUtil.hasDB2PathImpl()) {
            DB2AliasManager db2Alias = new DB2AliasManager();
            db2Alias.createAliasObjects();
        }
        final IConnectionProfile[] profiles = ProfileManager.getInstance()
                .getProfilesByCategory(DATABASE_CONNECTIONS_CATEGORY_ID);
        return profiles;
    }

    /**
     * Get an array of the entries related to the current selection, for checking.
     */
    protected Object[] getConnectionsToCheck() {
        final ArrayList pros = new ArrayList();
        
        /* get the active workbench parts. */
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();
        final IPartService partserv = win.getPartService();
        final IWorkbenchPart part = partserv.getActivePart();
        
        /* get the current selection. */
        ISelection selection = null;
        // Only a selection in the ProjectExplorer yields profiles to check. Any other active part
        // leaves the list empty.
        if (part instanceof ProjectExplorer) {
            final ISelectionService selserv = win.getSelectionService();
            selection = selserv.getSelection();
            if (selection != null && selection instanceof TreeSelection) {
                final TreeSelection treesel = (TreeSelection) selection;
                final TreePath[] paths = treesel.getPaths();
                for (int p = 0; p < paths.length; p++) {
                    final int count = paths[p].getSegmentCount();
                    for (int s = 0; s < count; s++) {
                        final Object segment = paths[p].getSegment(s);
                        // Takes the first database development project on each path and stops
                        // there. If several selected paths lie under one project, its profile is
                        // added once per path.
                        if (segment instanceof DatabaseDevelopmentProject) {
                            final DatabaseDevelopmentProject pro = (DatabaseDevelopmentProject) segment;
                            pros.add(ProjectHelper.getConnectionProfile(pro.getProject()));
                            break;
                        }
                    }
                }
            }
        }
        else if (part instanceof DataSourceExplorerView) {
            final ISelectionService selserv = win.getSelectionService();
            selection = selserv.getSelection();
            if (selection != null && selection instanceof TreeSelection) {
                final TreeSelection treesel = (TreeSelection) selection;
                final TreePath[] paths = treesel.getPaths();
                for (int p = 0; p < paths.length; p++) {
                    final int count = paths[p].getSegmentCount();
                    for (int s = 0; s < count; s++) {
                        paths[p].getSegment(s);
                    }
                }
            }
        }
        
        /* return elements found. */
        if (pros.size() > 0) {
            return pros.toArray();
        }
        else {
            return null;
        }
    }

    /**
     * Get the connection display name.
     * 
     * @param conInfo the connection to get the name string for. 
     * @return the name of the input connection, as seen in the navigator.
     */
    protected String getDisplayName(ConnectionInfo conInfo) {
        // Same label as the profile overload, so connections and profiles show identical text.
        return getDisplayName(conInfo.getConnectionProfile());
    }
    
    /**
     * Get the connection display name.
     * 
     * @param profile the connection profile to get the name string for. 
     * @return the name of the input connection, as seen in the navigator.
     */
    protected String getDisplayName(IConnectionProfile profile) {
        final ReuseStringBuffer name = ReuseStringBuffer.getBuffer(100);
        // A profile named SAMPLE whose URL is U shows as "SAMPLE (U)".
        name.append(profile.getName()).append(" (").append(ConnectionProfileUtility.getURL(profile)).append(')');
        return ReuseStringBuffer.toString(name);
    }
    
    /**
     * Label provider for connection profiles.
     */
    protected class ConProfileLabelProvider extends LabelProvider {
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            if (element instanceof IConnectionProfile) {
                return getDisplayName((IConnectionProfile) element);
            }
            // Anything other than a profile falls back to toString; a null element would throw
            // here.
            return element.toString();
        }
    }
    
    /**
     * Content provider that sorts the database connections by name.
     */
    protected class ConProfileStructuredContentProvider implements IStructuredContentProvider {

        /**
         * For sorting the profile names with the default locale collator.
         */
        private final Comparator comparer = new Comparator() {
            // Locale-aware order for the default locale, so case and accents sort as users expect
            // rather than by char code.
            private Collator collator = Collator.getInstance();
            public int compare(Object arg0, Object arg1) {
                // Every element must be an IConnectionProfile, or the cast throws
                // ClassCastException during sorting.
                final String s1 = ((IConnectionProfile) arg0).getName();
                final String s2 = ((IConnectionProfile) arg1).getName();
                return collator.compare(s1, s2);
            }
        };
        
        /**
         * The profiles being compared.
         */
        protected IConnectionProfile[] profiles = null;
        
        /**
         * Constructor for <code>ConProfileStructuredContentProvider</code>.
         * 
         * @param profiles array of connection profiles to sort.
         */
        public ConProfileStructuredContentProvider(IConnectionProfile[] profiles) {
            this.profiles = profiles;
            if (this.profiles != null) {
                // Arrays.asList writes through to the array, so this sorts the caller's array
                // itself. A null array is left unsorted, and getElements then returns null.
                Collections.sort(Arrays.asList(this.profiles), comparer);
            }
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#dispose()
         */
        public void dispose() {
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // The input element is ignored; the viewer always gets the array captured at
            // construction.
            return profiles;
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        // not needed
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        // Both push buttons share this listener, so the event's widget tells them apart.
        if (e.widget == selectAll) {
            conViewer.setAllChecked(true);
        }
        else if (e.widget == selectNone) {
            conViewer.setAllChecked(false);
        }
    }
    
    /**
     * Checkbox table viewer for the connection profiles.
     */
    protected class ConProfileCheckboxTableViewer extends CheckboxTableViewer {
        public ConProfileCheckboxTableViewer(Table table) {
            super(table);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.datatools.common.ui.diagnoser.util.DiagnosisListener#diagnosisChanged(com.ibm.datatools.common.ui.diagnoser.util.DiagnosisEvent)
     */
    public void diagnosisChanged(DiagnosisEvent event) {
        getControl();
    }
    
    /**
     * Load the dialog settings from the plugin storage.
     */
    protected void loadSettings() {
        // The section is absent until the first successful export. In that case all defaults below
        // apply.
        final IDialogSettings settings = Activator.getDefault().getDialogSettings().getSection(SETTINGS_SECTION_NAME);
        boolean notuser = false;
        boolean pwd = false;
        String loc = null;
        if (settings != null) {
            notuser = settings.getBoolean(SETTING_CHECK_USER);
            pwd = settings.getBoolean(SETTING_CHECK_PASSWORD);
            loc = settings.get(SETTING_TARGET_DIRECTORY);
        }
        // With no usable saved directory, the administrative preference is used. Only in this case
        // is it also pushed into DBDescriptorManager as the descriptor path.
        if (loc == null || loc.length() == 0) {
            IPreferenceStore store = AdministrativePreferences.getPreferenceStore();
            loc = store.getString("DATA_ADMIN_SOURCE_DBDESCRIPTOR_DIR");
            DBDescriptorManager.getSingleton().setDBDescriptorPath(loc);
        }
        // Undoes the inversion of the stored user flag.
        checkUsers.setSelection(!notuser);
        checkPasswords.setSelection(pwd);
        targetDir.setText(loc);
    }

    /**
     * Persist the dialog settings.
     */
    public void saveSettings() {
        IDialogSettings settings = Activator.getDefault().getDialogSettings();
        // Reuses the existing section so earlier values are overwritten rather than duplicated.
        if (settings.getSection(SETTINGS_SECTION_NAME) != null) {
            settings = settings.getSection(SETTINGS_SECTION_NAME);
        }
        else {
            settings = settings.addNewSection(SETTINGS_SECTION_NAME);
        }
        // Inverted to match loadSettings; see SETTING_CHECK_USER.
        settings.put(SETTING_CHECK_USER, ! checkUsers.getSelection());
        settings.put(SETTING_CHECK_PASSWORD, checkPasswords.getSelection());
        if (targetDir.isValueValid()) {
            settings.put(SETTING_TARGET_DIRECTORY, targetDir.getText());
        }
    }

    /**
     * Get the collection of selected connections.
     * 
     * @return always <code>null</code>.
     */
    public ConnectionInfo[] getSelectedConnections() {
        return null;
    }
    
    /**
     * Get the collection of selected connections.
     * 
     * @return an array of the selected database connections.
     */
    public IConnectionProfile[] getSelectedConnectionProfiles() {
        final Object[] ce = conViewer.getCheckedElements();
        // getCheckedElements follows table order, so the result is sorted by name. The cast
        // assumes the table holds only profiles.
        final IConnectionProfile[] profiles = new IConnectionProfile[ce.length];
        for (int c = 0; c < ce.length; c++) {
            profiles[c] = (IConnectionProfile) ce[c];
        }
        return profiles;
    }
    
    /**
     * Determine whether or not the user IDs for each database server should be exported along with each server.
     * 
     * @return true if the user IDs are to be exported with the servers.
     */
    public boolean getExportUserIDs() {
        return checkUsers.getSelection();
    }
    
    /**
     * Determine whether or not the password for the user IDs for each database server should be
     * exported along with each server.
     * 
     * @return true if the passwords are to be exported with the servers.
     */
    public boolean getExportUserPasswords() {
        return checkPasswords.getSelection();
    }
    
    /**
     * Return the target directory for the database server infos.
     * 
     * @return the target directory for the database server infos.
     */
    public File getTargetDirectory() {
        // The formatter may hand back a File or another object; anything else is turned into a
        // path through its string form.
        final Object dir = targetDir.getObject();
        if (dir instanceof File) {
            return (File) dir;
        }
        else {
            return new File(dir.toString());
        }
    }
    
    /**
     * Get the options for exporting the database infos.
     * 
     * @return the options to use for exporting the database infos.
     */
    public HashMap<String, Boolean> getOptions() {
        // Passed unchanged to DBDescriptorManager.saveConnectionProfiles in performFinish, so
        // these key names must stay as they are.
        final HashMap<String, Boolean> opts = new HashMap<String, Boolean>();

        /* specify whether or not to export user IDs. */
        opts.put("user",
                (checkUsers.getSelection() ? Boolean.TRUE : Boolean.FALSE));

        /* specify whether or not to export passwords. */
        opts.put("password",
                (checkPasswords.getSelection() ? Boolean.TRUE : Boolean.FALSE));

        return opts;
    }
}
