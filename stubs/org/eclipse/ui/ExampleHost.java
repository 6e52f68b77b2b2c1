package org.eclipse.ui;

import com.ibm.datatools.common.ui.util.AdministrativePreferences;
import com.ibm.datatools.dbdescriptor.ui.Activator;
import com.ibm.datatools.dbdescriptor.ui.DBDescriptorProvider;
import com.ibm.datatools.dbdescriptor.ui.wizard.DBDescriptorExportWizard;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the Eclipse workbench that hosts this plug-in, doing its part and no more: it sets
 * up the database tools without OSGi, starts the plug-in, points the administrative preference at
 * the descriptor directory given as the argument, starts the Data Source Explorer's content
 * provider, and opens File > Export's descriptor wizard. The workspace directory is the system
 * property org.eclipse.datatools_workspacepath, by default target/workspace.
 */
public class ExampleHost {
	private static final String WORKSPACE = "org.eclipse.datatools_workspacepath"; //$NON-NLS-1$

	/**
	 * Sets up the database tools in the workspace directory: their state goes there, and the
	 * extension registry holds every plugin.xml on the class path, each under its bundle's name.
	 */
	public static void setUp(String workspace) throws Exception {
		new File(workspace).mkdirs();
		System.setProperty(WORKSPACE, new File(workspace).getAbsolutePath());
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		Enumeration<URL> plugins = ExampleHost.class.getClassLoader().getResources("plugin.xml"); //$NON-NLS-1$
		while (plugins.hasMoreElements()) {
			URL plugin = plugins.nextElement();
			String name;
			try (InputStream in = new URL(plugin, "META-INF/MANIFEST.MF").openStream()) { //$NON-NLS-1$
				name = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0]; //$NON-NLS-1$ //$NON-NLS-2$
			}
			try (InputStream in = plugin.openStream()) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, token);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		setUp(System.getProperty(WORKSPACE, "target/workspace")); //$NON-NLS-1$
		Activator activator = new Activator();
		activator.start(null);
		AdministrativePreferences.getPreferenceStore().setValue("DATA_ADMIN_SOURCE_DBDESCRIPTOR_DIR", //$NON-NLS-1$
				new File(args[0]).getAbsolutePath());
		DBDescriptorProvider provider = new DBDescriptorProvider();
		provider.init(null);
		Display display = new Display();
		DBDescriptorExportWizard wizard = new DBDescriptorExportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		new WizardDialog(new Shell(display), wizard).open();
		provider.dispose();
		activator.stop(null);
		display.dispose();
	}
}
