package com.ibm.datatools.dbdescriptor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads database descriptors from the .xml files of a directory, and writes connection profiles
 * as descriptors. A descriptor is a <code>dbDescriptor</code> element with one child element per
 * field, and one <code>customProperty</code> element, named by its <code>name</code> attribute,
 * per custom property.
 */
public class DBDescriptorManager {
	/**
	 * These element names are the file format read by the getters and written by
	 * saveConnectionProfiles; both sides must change together.
	 */
	private static final String DESCRIPTOR = "dbDescriptor"; //$NON-NLS-1$
	private static final String PRODUCT_NAME = "productName"; //$NON-NLS-1$
	private static final String PRODUCT_VERSION = "productVersion"; //$NON-NLS-1$
	private static final String DATABASE_NAME = "databaseName"; //$NON-NLS-1$
	private static final String CONNECTION_NAME = "connectionName"; //$NON-NLS-1$
	private static final String CONNECTION_URL = "connectionURL"; //$NON-NLS-1$
	private static final String DRIVER_CLASS_NAME = "driverClassName"; //$NON-NLS-1$
	private static final String DRIVER_DEF_ID = "driverDefID"; //$NON-NLS-1$
	private static final String DRIVER_PATH = "driverPath"; //$NON-NLS-1$
	private static final String CONNECTION_PROPERTIES = "connectionProperties"; //$NON-NLS-1$
	private static final String DEFAULT_SCHEMA = "defaultSchema"; //$NON-NLS-1$
	private static final String SAVE_PASSWORD = "savePassword"; //$NON-NLS-1$
	private static final String ORACLE_CATALOG_TYPE = "oracleCatalogType"; //$NON-NLS-1$
	private static final String USER_NAME = "userName"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$
	private static final String CUSTOM_PROPERTY = "customProperty"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	/**
	 * Written as the driverDefID field, and also used to look up the driver whose jar list fills a
	 * missing driverPath.
	 */
	private static final String DRIVER_DEF_KEY = "org.eclipse.datatools.connectivity.driverDefinitionID"; //$NON-NLS-1$

	/**
	 * Each field beside the connection name, and the profile property it is written from.
	 */
	private static final String[][] FIELDS = {
		{ PRODUCT_NAME, "org.eclipse.datatools.connectivity.db.vendor" }, //$NON-NLS-1$
		{ PRODUCT_VERSION, "org.eclipse.datatools.connectivity.db.version" }, //$NON-NLS-1$
		{ DATABASE_NAME, "org.eclipse.datatools.connectivity.db.databaseName" }, //$NON-NLS-1$
		{ CONNECTION_URL, "org.eclipse.datatools.connectivity.db.URL" }, //$NON-NLS-1$
		{ DRIVER_CLASS_NAME, "org.eclipse.datatools.connectivity.db.driverClass" }, //$NON-NLS-1$
		{ DRIVER_DEF_ID, DRIVER_DEF_KEY },
		{ DRIVER_PATH, "jarList" }, //$NON-NLS-1$
		{ CONNECTION_PROPERTIES, "org.eclipse.datatools.connectivity.db.connectionProperties" }, //$NON-NLS-1$
		{ DEFAULT_SCHEMA, "org.eclipse.datatools.connectivity.db.defaultSchema" }, //$NON-NLS-1$
		{ SAVE_PASSWORD, "org.eclipse.datatools.connectivity.db.savePWD" }, //$NON-NLS-1$
		{ ORACLE_CATALOG_TYPE, "org.eclipse.datatools.enablement.oracle.catalogType" }, //$NON-NLS-1$
		{ USER_NAME, "org.eclipse.datatools.connectivity.db.username" }, //$NON-NLS-1$
		{ PASSWORD, "org.eclipse.datatools.connectivity.db.password" }, //$NON-NLS-1$
	};

	/**
	 * Profile properties that copy the user name and password, and so are no custom properties.
	 */
	private static final List<String> CREDENTIAL_COPIES = Arrays.asList(
			"org.eclipse.datatools.connectivity.uid", "org.eclipse.datatools.connectivity.pwd"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * One shared descriptor list: a load or clear by any caller replaces what every other caller
	 * sees.
	 */
	private static final DBDescriptorManager singleton = new DBDescriptorManager();

	/**
	 * Null until setDBDescriptorPath is called; initializeDBDescriptors then throws
	 * NullPointerException from the File constructor.
	 */
	private String path;

	private final List<Node> descriptors = new ArrayList<Node>();

	/**
	 * Returns the one shared manager.
	 */
	public static DBDescriptorManager getSingleton() {
		return singleton;
	}

	/**
	 * Sets the directory that the descriptors are loaded from.
	 */
	public void setDBDescriptorPath(String path) {
		this.path = path;
	}

	/**
	 * Loads the descriptor of every .xml file in the descriptor directory, in file name order. A
	 * file that does not parse is left out.
	 */
	public void initializeDBDescriptors() {
		// Cleared first, so a directory that cannot be listed leaves no descriptors rather than
		// the old ones.
		descriptors.clear();
		// The suffix match is case-sensitive, so a ".XML" file is not loaded; listFiles gives null
		// when the path is no readable directory.
		File[] files = new File(path).listFiles((dir, name) -> name.endsWith(".xml")); //$NON-NLS-1$
		if (files == null) {
			return;
		}
		// Files are ordered by path, and whether case counts follows the platform's file system.
		Arrays.sort(files);
		for (File file : files) {
			try {
				// Only the root element is kept; a file that fails to read or parse skips just
				// that file, not the rest.
				descriptors.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Returns an iterator over the loaded descriptors.
	 */
	public Iterator<Node> getDBDescriptorIterator() {
		// The iterator reads the live list; loading or clearing during the iteration makes its
		// next call throw ConcurrentModificationException.
		return descriptors.iterator();
	}

	/**
	 * Forgets the loaded descriptors.
	 */
	public void clearDBDescriptors() {
		descriptors.clear();
	}

	/**
	 * Returns the text of the descriptor's field, or null when it has none.
	 */
	private String getField(Object descriptor, String field) {
		// Searches all descendants in document order and takes the first match, so a repeated
		// field is ignored; the descriptor must be an Element.
		NodeList nodes = ((Element) descriptor).getElementsByTagName(field);
		// A present but empty element gives an empty string, not null.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private String getFieldOrEmpty(Object descriptor, String field) {
		String value = getField(descriptor, field);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * Returns the database product, or null.
	 */
	public String getProductName(Object descriptor) {
		return getField(descriptor, PRODUCT_NAME);
	}

	/**
	 * Returns the product version, or null.
	 */
	public String getProductVersion(Object descriptor) {
		return getField(descriptor, PRODUCT_VERSION);
	}

	/**
	 * Returns the database name, or an empty string.
	 */
	public String getDatabaseName(Object descriptor) {
		return getFieldOrEmpty(descriptor, DATABASE_NAME);
	}

	/**
	 * Returns the connection name, or an empty string.
	 */
	public String getConnectionName(Object descriptor) {
		return getFieldOrEmpty(descriptor, CONNECTION_NAME);
	}

	/**
	 * Returns the connection URL, or an empty string.
	 */
	public String getConnectionURL(Object descriptor) {
		return getFieldOrEmpty(descriptor, CONNECTION_URL);
	}

	/**
	 * Returns the JDBC driver class, or an empty string.
	 */
	public String getDriverClassName(Object descriptor) {
		return getFieldOrEmpty(descriptor, DRIVER_CLASS_NAME);
	}

	/**
	 * Returns the driver definition ID, or an empty string.
	 */
	public String getDriverDefID(Object descriptor) {
		return getFieldOrEmpty(descriptor, DRIVER_DEF_ID);
	}

	/**
	 * Returns the driver jar list, or an empty string.
	 */
	public String getDriverPath(Object descriptor) {
		return getFieldOrEmpty(descriptor, DRIVER_PATH);
	}

	/**
	 * Returns the connection properties, or null.
	 */
	public String getConnectionProperties(Object descriptor) {
		return getField(descriptor, CONNECTION_PROPERTIES);
	}

	/**
	 * Returns the default schema, or null.
	 */
	public String getDefaultSchema(Object descriptor) {
		return getField(descriptor, DEFAULT_SCHEMA);
	}

	/**
	 * Returns whether the password is saved, "false" when absent.
	 */
	public String getSavePassword(Object descriptor) {
		// Only an absent field gives "false"; an empty element gives an empty string.
		String value = getField(descriptor, SAVE_PASSWORD);
		return value == null ? "false" : value; //$NON-NLS-1$
	}

	/**
	 * Returns the Oracle catalog type, or null.
	 */
	public String getOracleCatalogType(Object descriptor) {
		return getField(descriptor, ORACLE_CATALOG_TYPE);
	}

	/**
	 * Returns the user name, or null.
	 */
	public String getUserName(Object descriptor) {
		return getField(descriptor, USER_NAME);
	}

	/**
	 * Returns the password, or null.
	 */
	public String getPassword(Object descriptor) {
		return getField(descriptor, PASSWORD);
	}

	/**
	 * Returns the descriptor's custom properties by name, empty when it has none.
	 */
	public Hashtable<String, String> getCustomProperties(Object descriptor) {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		NodeList nodes = ((Element) descriptor).getElementsByTagName(CUSTOM_PROPERTY);
		for (int n = 0; n < nodes.getLength(); n++) {
			Element property = (Element) nodes.item(n);
			// A missing name attribute gives the key "", and a repeated name keeps the last value.
			properties.put(property.getAttribute(NAME), property.getTextContent());
		}
		return properties;
	}

	/**
	 * Writes one descriptor file, named after the profile, per profile into the directory. The user
	 * name and password are written only when the options "user" and "password" are true; a
	 * profile without its own jar list gets the one of its driver definition; every other
	 * property of the profile is written as a custom property.
	 * 
	 * @throws Exception when a descriptor cannot be built or its file cannot be written.
	 */
	public void saveConnectionProfiles(IConnectionProfile[] profiles, File dir, HashMap<String, Boolean> options) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		for (IConnectionProfile profile : profiles) {
			Properties props = profile.getBaseProperties();
			Document document = builder.newDocument();
			Element root = document.createElement(DESCRIPTOR);
			document.appendChild(root);
			addField(root, CONNECTION_NAME, profile.getName());
			// The credential copies start in the written list, so they never become custom
			// properties, whatever the options say.
			List<String> written = new ArrayList<String>(CREDENTIAL_COPIES);
			for (String[] field : FIELDS) {
				// Marked written before the option check, so a skipped user name or password is
				// not written as a custom property either.
				written.add(field[1]);
				String value = props.getProperty(field[1]);
				// && binds tighter than ||; a missing or null option counts as false.
				if (USER_NAME.equals(field[0]) && !Boolean.TRUE.equals(options.get("user")) //$NON-NLS-1$
						|| PASSWORD.equals(field[0]) && !Boolean.TRUE.equals(options.get("password"))) { //$NON-NLS-1$
					continue;
				}
				// Only an absent jar list is filled from the driver definition; an empty one is
				// kept as it is.
				if (DRIVER_PATH.equals(field[0]) && value == null) {
					DriverInstance driver = DriverManager.getInstance().getDriverInstanceByID(props.getProperty(DRIVER_DEF_KEY));
					value = driver == null ? null : driver.getJarList();
				}
				// A null value writes no element.
				addField(root, field[0], value);
			}
			// Only String keys with String values are visited, in no fixed order, so custom
			// properties may come out in any order.
			for (String key : props.stringPropertyNames()) {
				if (!written.contains(key)) {
					addField(root, CUSTOM_PROPERTY, props.getProperty(key)).setAttribute(NAME, key);
				}
			}
			// The file is named after the profile and overwrites one of that name; dir must
			// already exist. A failure ends the loop, leaving the files already written.
			try (OutputStream out = new FileOutputStream(new File(dir, profile.getName() + ".xml"))) { //$NON-NLS-1$
				transformer.transform(new DOMSource(document), new StreamResult(out));
			}
		}
	}

	/**
	 * Adds a field with the value to the descriptor, unless the value is null.
	 */
	private Element addField(Element root, String field, String value) {
		// The element is made even for a null value but then never attached, so setting an
		// attribute on it changes nothing in the file.
		Element element = root.getOwnerDocument().createElement(field);
		if (value != null) {
			element.setTextContent(value);
			root.appendChild(element);
		}
		return element;
	}
}
