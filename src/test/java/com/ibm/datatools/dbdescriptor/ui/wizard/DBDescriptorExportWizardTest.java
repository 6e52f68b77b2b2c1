/*
 * Tests the export wizard by driving its source page directly. Before each test a fresh Activator
 * is started with dialog_settings.xml deleted, and Sales and Hr are imported from the test
 * directory. Each test then opens the wizard on a new shell, sets the page's widgets and calls
 * performFinish. The Display is made once per class and disposed at the end, while the shell and
 * the profiles are torn down after each test. Profiles are imported with the helpers of
 * DBDescriptorProviderTest.
 */
package com.ibm.datatools.dbdescriptor.ui.wizard;

import static com.ibm.datatools.dbdescriptor.ui.DBDescriptorProviderTest.GENERIC;
import static com.ibm.datatools.dbdescriptor.ui.DBDescriptorProviderTest.importFrom;
import static com.ibm.datatools.dbdescriptor.ui.DBDescriptorProviderTest.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.dbdescriptor.ui.Activator;
import com.ibm.datatools.project.internal.core.ProjectExplorer;
import com.ibm.datatools.project.internal.dev.explorer.providers.content.node.DatabaseDevelopmentProject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.ui.dse.views.DataSourceExplorerView;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ExampleHost;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export: the wizard writes the checked profiles as descriptors, which import back.
 */
public class DBDescriptorExportWizardTest {
	/**
	 * Shared by all tests and given once to ExampleHost.setUp; dialog_settings.xml is deleted from
	 * it before each test.
	 */
	@TempDir
	static File workspace;

	@TempDir
	File dir;

	static Display display;

	Shell shell;

	Activator activator;

	@BeforeAll
	static void setUp() throws Exception {
		ExampleHost.setUp(workspace.getPath());
		// SWT allows one Display per thread, so it is made once for the class and every shell is
		// created on it.
		display = new Display();
	}

	@AfterAll
	static void tearDown() {
		display.dispose();
	}

	@BeforeEach
	void start() throws Exception {
		// Without this, choices saved by an earlier test's successful export would replace the
		// page's defaults.
		new File(workspace, "dialog_settings.xml").delete();
		activator = new Activator();
		// Started with no bundle context; start makes this instance the one getDefault returns.
		activator.start(null);
		shell = new Shell(display);
		// No active part by default, so no profile is checked when the page opens unless a test
		// sets one.
		PlatformUI.setActivePart(null, null);
		// Sales carries a password, a driver and a custom property, while Hr has only a user. The
		// last import is from dir, so dir is the target the page shows by default.
		write(dir, "Sales", GENERIC + "<connectionURL>jdbc:sales</connectionURL><userName>sa</userName><password>pw</password>"
				+ "<driverDefID>d1</driverDefID><driverPath>/h2.jar</driverPath><customProperty name=\"color\">blue</customProperty>");
		write(dir, "Hr", GENERIC + "<connectionURL>jdbc:hr</connectionURL><userName>hr</userName>");
		importFrom(dir);
	}

	@AfterEach
	void stop() throws Exception {
		shell.dispose();
		for (IConnectionProfile profile : ProfileManager.getInstance().getProfiles()) {
			ProfileManager.getInstance().deleteProfile(profile);
		}
	}

	/**
	 * Opens the wizard as File > Export does, and returns its page.
	 */
	private DBDescriptorExportSourcePage open() {
		DBDescriptorExportWizard wizard = new DBDescriptorExportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		// create builds the dialog and its page controls without open, so no blocking event loop
		// runs and the widgets can be read at once.
		new WizardDialog(shell, wizard).create();
		return wizard.sourcePage;
	}

	private static String read(File dir, String name) throws Exception {
		return Files.readString(new File(dir, name + ".xml").toPath());
	}

	@Test
	void exportsTheCheckedProfiles() throws Exception {
		// Importing later first and dir last leaves dir as the default target, while Accounts
		// still joins the list.
		File later = new File(dir, "later");
		later.mkdir();
		write(later, "Accounts", GENERIC + "<connectionURL>jdbc:acc</connectionURL>");
		importFrom(later);
		importFrom(dir);
		DBDescriptorExportSourcePage page = open();
		TableItem[] items = page.conViewer.getTable().getItems();
		// Table rows read "name (URL)" and are expected in name order: Accounts, Hr, then Sales.
		assertEquals("Accounts (jdbc:acc)", items[0].getText());
		assertEquals("Hr (jdbc:hr)", items[1].getText());
		// Defaults: user names are exported and passwords are not.
		assertTrue(page.checkUsers.getSelection());
		assertFalse(page.checkPasswords.getSelection());
		assertEquals(dir.getPath(), page.targetDir.getText());

		// notifyListeners stands in for a button click; the listeners get an event with no
		// details.
		page.selectAll.notifyListeners(SWT.Selection, null);
		assertEquals(3, page.conViewer.getCheckedElements().length);
		page.selectNone.notifyListeners(SWT.Selection, null);
		assertEquals(0, page.conViewer.getCheckedElements().length);
		page.selectAll.notifyListeners(SWT.Selection, null);
		// out/new does not exist, so the export must create the nested directories.
		File out = new File(dir, "out/new");
		page.targetDir.setText(out.getPath());

		assertTrue(page.getWizard().performFinish());
		// One file per checked profile.
		assertEquals(3, out.list().length);
		assertTrue(read(out, "Sales").contains("<userName>sa</userName>"));
		// Passwords were left unchecked, so pw appears nowhere in the Sales file.
		assertFalse(read(out, "Sales").contains("pw"));
	}

	@Test
	void exportsAsTheBoxesSayAndKeepsTheChoices() throws Exception {
		DBDescriptorExportSourcePage page = open();
		page.conViewer.setAllChecked(true);
		page.checkUsers.setSelection(false);
		// Inverts both defaults so that the restored settings can be told from the defaults.
		page.checkPasswords.setSelection(true);
		page.targetDir.setText(dir.getPath() + "/out");

		assertTrue(page.getWizard().performFinish());
		String sales = read(new File(dir, "out"), "Sales");
		assertTrue(sales.contains("<password>pw</password>"));
		// Matches the user name sa as element text without matching other text that happens to
		// contain sa.
		assertFalse(sales.contains("sa<"));

		// A new activator stands in for a new session: the boxes and target directory must come
		// back from the saved dialog settings.
		activator.stop(null);
		activator = new Activator();
		activator.start(null);
		page = open();
		assertFalse(page.checkUsers.getSelection());
		assertTrue(page.checkPasswords.getSelection());
		assertEquals(dir.getPath() + "/out", page.targetDir.getText());
	}

	@Test
	void showsTheErrorAndSavesNothingWhenWritingFails() throws Exception {
		DBDescriptorExportSourcePage page = open();
		page.conViewer.setAllChecked(true);
		page.checkUsers.setSelection(false);
		// The target is an existing plain file, so writing into it as a directory fails.
		page.targetDir.setText(new File(dir, "Hr.xml").getPath());

		assertFalse(page.getWizard().performFinish());
		assertNotNull(page.getErrorMessage());
		// Settings are saved only after a successful export, so a failed one leaves no section.
		assertNull(activator.getDialogSettings().getSection(DBDescriptorExportSourcePage.SETTINGS_SECTION_NAME));
	}

	@Test
	void checksTheProfileOfTheSelectedProject() {
		// A tree path whose last segment is a database project named Hr.
		TreeSelection selection = new TreeSelection(new TreePath(new Object[] { "Projects", new DatabaseDevelopmentProject("Hr") }));
		PlatformUI.setActivePart(new ProjectExplorer(), selection);
		// With the Project Explorer active, the profile named like the selected project is checked
		// in advance.
		assertArrayEquals(new Object[] { ProfileManager.getInstance().getProfileByName("Hr") },
				open().conViewer.getCheckedElements());

		PlatformUI.setActivePart(new DataSourceExplorerView(), selection);
		// The same selection from the Data Source Explorer checks nothing.
		assertEquals(0, open().conViewer.getCheckedElements().length);
	}

	@Test
	void exportedDescriptorsImportBack() throws Exception {
		// Snapshots every profile's properties before export for comparison after the round trip.
		Map<String, Properties> before = new HashMap<String, Properties>();
		for (IConnectionProfile profile : ProfileManager.getInstance().getProfiles()) {
			before.put(profile.getName(), profile.getBaseProperties());
		}
		DBDescriptorExportSourcePage page = open();
		page.conViewer.setAllChecked(true);
		// Users are checked by default and passwords are added here, so the round trip keeps both
		// credentials.
		page.checkPasswords.setSelection(true);
		File out = new File(dir, "out");
		page.targetDir.setText(out.getPath());
		assertTrue(page.getWizard().performFinish());
		// Called directly to dispose the shell and delete all profiles, so the import below
		// recreates them from the files alone.
		stop();

		importFrom(out);
		for (IConnectionProfile profile : ProfileManager.getInstance().getProfiles()) {
			// remove pairs each imported profile with its original, so a duplicate name would fail
			// the comparison.
			assertEquals(before.remove(profile.getName()), profile.getBaseProperties());
		}
		// Nothing left means no exported profile failed to import back.
		assertTrue(before.isEmpty());
	}
}
