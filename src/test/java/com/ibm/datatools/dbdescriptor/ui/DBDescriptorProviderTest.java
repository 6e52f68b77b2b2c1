/*
 * Tests how descriptor files become connection profiles. Each test writes XML descriptors into its
 * own temporary directory with write, then runs importFrom, which points the administrative
 * preference at that directory and calls init on a new provider. The tests then inspect
 * ProfileManager. All tests share one static workspace, which ExampleHost.setUp receives once, and
 * profiles are deleted after each test so every test starts with none. The public write,
 * importFrom and GENERIC are also reused by the export wizard test.
 */
package com.ibm.datatools.dbdescriptor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.datatools.common.ui.util.AdministrativePreferences;
import com.ibm.datatools.dbdescriptor.util.DBDescriptorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.ui.ExampleHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import: DBDescriptorProvider.init turns descriptor files into connection profiles.
 */
public class DBDescriptorProviderTest {
	/**
	 * Product name and version fields that every descriptor meant to import starts with;
	 * skipsDescriptorsWithoutDefinition expects a descriptor lacking either one, or naming an
	 * unknown version such as 9.9, to be skipped.
	 */
	public static final String GENERIC = "<productName>Generic JDBC</productName><productVersion>1.0</productVersion>";

	/**
	 * Static, so it is created once before setUp and shared by every test of the class;
	 * putsTheJarListOnTheMatchingDriverDefinition reads the driver storage file kept under it.
	 */
	@TempDir
	static File workspace;

	/**
	 * A fresh directory per test, so descriptors written by one test are never imported by
	 * another.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void setUp() throws Exception {
		ExampleHost.setUp(workspace.getPath());
	}

	/**
	 * Profiles stay in ProfileManager across tests, so exact counts such as the single profile
	 * expected in skipsDescriptorsWithoutDefinition depend on this cleanup.
	 */
	@AfterEach
	void deleteProfiles() throws Exception {
		for (IConnectionProfile profile : ProfileManager.getInstance().getProfiles()) {
			ProfileManager.getInstance().deleteProfile(profile);
		}
	}

	/**
	 * Writes a descriptor file for the connection name, with the given fields.
	 */
	public static void write(File dir, String name, String fields) throws Exception {
		// The name is used both as the file name and as the connectionName element; fields are
		// inserted as raw XML, so they must already be well-formed elements.
		Files.writeString(new File(dir, name + ".xml").toPath(),
				"<dbDescriptor><connectionName>" + name + "</connectionName>" + fields + "</dbDescriptor>");
	}

	/**
	 * Starts the provider on the directory, as the Data Source Explorer does.
	 */
	public static DBDescriptorProvider importFrom(File dir) {
		// Each call overwrites the directory, so a test that imports from two directories ends
		// with the preference on the last one.
		AdministrativePreferences.getPreferenceStore().setValue("DATA_ADMIN_SOURCE_DBDESCRIPTOR_DIR", dir.getPath());
		DBDescriptorProvider provider = new DBDescriptorProvider();
		// init gets null, so the provider can only find its directory through the preference set
		// above.
		provider.init(null);
		return provider;
	}

	/**
	 * Assumes a profile with this name exists, since the lookup result is dereferenced at once.
	 */
	private static Properties profile(String name) {
		return ProfileManager.getInstance().getProfileByName(name).getBaseProperties();
	}

	@Test
	void importsDescriptorsAsProfiles() throws Exception {
		// Sets all thirteen descriptor fields plus one custom property, so every property mapping
		// is checked at once.
		write(dir, "Sales", GENERIC + "<databaseName>SALES</databaseName><connectionURL>jdbc:h2:/sales</connectionURL>"
				+ "<driverClassName>org.h2.Driver</driverClassName><driverDefID>d1</driverDefID><driverPath>/h2.jar</driverPath>"
				+ "<connectionProperties>a=1</connectionProperties><defaultSchema>APP</defaultSchema><savePassword>true</savePassword>"
				+ "<oracleCatalogType>ALL</oracleCatalogType><userName>sa</userName><password>pw</password>"
				+ "<customProperty name=\"color\">blue</customProperty>");
		importFrom(dir);

		IConnectionProfile sales = ProfileManager.getInstance().getProfileByName("Sales");
		assertEquals("org.eclipse.datatools.connectivity.db.category", sales.getCategory().getId());
		assertEquals("org.eclipse.datatools.connectivity.db.generic.connectionProfile", sales.getProviderId());
		Properties expected = new Properties();
		String p = "org.eclipse.datatools.connectivity.";
		expected.put(p + "db.databaseName", "SALES");
		expected.put(p + "db.URL", "jdbc:h2:/sales");
		expected.put(p + "db.driverClass", "org.h2.Driver");
		expected.put(p + "db.version", "1.0");
		expected.put(p + "db.vendor", "Generic JDBC");
		expected.put(p + "driverDefinitionID", "d1");
		expected.put("jarList", "/h2.jar");
		expected.put(p + "db.connectionProperties", "a=1");
		expected.put(p + "db.defaultSchema", "APP");
		expected.put(p + "db.savePWD", "true");
		expected.put("org.eclipse.datatools.enablement.oracle.catalogType", "ALL");
		expected.put(p + "db.username", "sa");
		// The import is expected to copy the user name and password into the uid and pwd keys as
		// well.
		expected.put(p + "uid", "sa");
		expected.put(p + "db.password", "pw");
		expected.put(p + "pwd", "pw");
		// A custom property keeps its own attribute name as the key, with no prefix added.
		expected.put("color", "blue");
		// Compares the whole Properties, so any extra key written by the import also fails the
		// test.
		assertEquals(expected, sales.getBaseProperties());
	}

	@Test
	void skipsDescriptorsWithoutDefinition() throws Exception {
		write(dir, "NoVersion", "<productName>Generic JDBC</productName>");
		write(dir, "NoProduct", "<productVersion>1.0</productVersion>");
		write(dir, "Unknown", "<productName>Generic JDBC</productName><productVersion>9.9</productVersion>");
		write(dir, "Good", GENERIC);
		importFrom(dir);

		// Only Good is imported, and the three bad descriptors do not stop the import of the rest.
		assertEquals(1, ProfileManager.getInstance().getProfiles().length);
		assertNotNull(ProfileManager.getInstance().getProfileByName("Good"));
	}

	@Test
	void leavesOutEmptyCredentialsAndLetsCustomPropertiesOverride() throws Exception {
		// The credential elements are present but empty, and the custom property reuses the URL's
		// key with a different value.
		write(dir, "Blank", GENERIC + "<connectionURL>jdbc:a</connectionURL><userName></userName><password></password>"
				+ "<customProperty name=\"org.eclipse.datatools.connectivity.db.URL\">jdbc:b</customProperty>");
		importFrom(dir);

		Properties blank = profile("Blank");
		// An empty credential field must produce neither its db key nor its uid or pwd copy.
		assertFalse(blank.containsKey("org.eclipse.datatools.connectivity.db.username"));
		assertFalse(blank.containsKey("org.eclipse.datatools.connectivity.uid"));
		assertFalse(blank.containsKey("org.eclipse.datatools.connectivity.db.password"));
		assertFalse(blank.containsKey("org.eclipse.datatools.connectivity.pwd"));
		// Custom properties are applied after the fields, so jdbc:b replaces jdbc:a.
		assertEquals("jdbc:b", blank.getProperty("org.eclipse.datatools.connectivity.db.URL"));
	}

	@Test
	void putsTheJarListOnTheMatchingDriverDefinition() throws Exception {
		// Creates a real driver definition from the generic template with jar /old.jar; its ID is
		// generated, so it is read back.
		String id = DriverManager.getInstance().createNewDriverInstance(
				"org.eclipse.datatools.connectivity.db.generic.genericDriverTemplate", "H2", "/old.jar").getId();
		File storage = new File(workspace, "org.eclipse.datatools.connectivity/driverStorage.xml");
		// The ID none matches no definition, so /other.jar must not reach the driver storage at
		// all.
		write(dir, "Other", GENERIC + "<driverDefID>none</driverDefID><driverPath>/other.jar</driverPath>");
		importFrom(dir);
		String before = Files.readString(storage.toPath());
		assertFalse(before.contains("/other.jar"));

		// The second import names the real ID, so its jar list replaces the definition's.
		write(dir, "H2", GENERIC + "<driverDefID>" + id + "</driverDefID><driverPath>/new.jar</driverPath>");
		importFrom(dir);

		assertEquals("/new.jar", DriverManager.getInstance().getDriverInstanceByID(id).getJarList());
		String after = Files.readString(storage.toPath());
		assertFalse(after.contains("/old.jar"));
		// The storage file may differ only by the jar path: swapping /old.jar for /new.jar in the
		// earlier text must give the new text exactly.
		assertEquals(before.replace("/old.jar", "/new.jar"), after);
	}

	@Test
	void fillsOnlyABlankUserIdOfAKnownProfile() throws Exception {
		write(dir, "NoUser", GENERIC + "<connectionURL>jdbc:a</connectionURL>");
		write(dir, "HasUser", GENERIC + "<userName>owner</userName>");
		importFrom(dir);

		// Reimports both names with changed fields, so the profiles already exist this time.
		write(dir, "NoUser", GENERIC + "<connectionURL>jdbc:changed</connectionURL><userName>sa</userName>");
		write(dir, "HasUser", GENERIC + "<userName>sa</userName>");
		importFrom(dir);

		// For an existing profile only a blank user name is filled in: NoUser gains sa but keeps
		// jdbc:a, and HasUser keeps owner.
		assertEquals("sa", profile("NoUser").getProperty("org.eclipse.datatools.connectivity.db.username"));
		assertEquals("jdbc:a", profile("NoUser").getProperty("org.eclipse.datatools.connectivity.db.URL"));
		assertEquals("owner", profile("HasUser").getProperty("org.eclipse.datatools.connectivity.db.username"));
	}

	@Test
	void disposeClearsTheDescriptors() throws Exception {
		write(dir, "Good", GENERIC);
		// Disposes right after init, with the descriptors still loaded.
		importFrom(dir).dispose();

		// The manager is a shared singleton, so dispose must empty it, or later imports would see
		// stale descriptors.
		assertFalse(DBDescriptorManager.getSingleton().getDBDescriptorIterator().hasNext());
	}
}
