/*
 * Creates connection profiles from database descriptors when the navigator content extension
 * starts. The descriptors are loaded from the directory named in the administrative preferences.
 * For each descriptor whose connection name has no profile yet, it builds a Database model element
 * from the registered product and version definition, gathers connection properties and creates
 * the profile. It then updates the jar list of the matching stored driver definition and registers
 * that driver again. When a profile already exists for the same product, only a missing user ID is
 * filled in; the tree methods contribute nothing, and dispose clears the loaded descriptors.
 */
package com.ibm.datatools.dbdescriptor.ui;

import com.ibm.datatools.common.ui.util.AdministrativePreferences;
import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.connection.internal.ui.DriverMappingRegistry;
import com.ibm.datatools.dbdescriptor.util.DBDescriptorManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.connectivity.ConnectionProfileException;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.drivers.IPropertySet;
import org.eclipse.datatools.connectivity.drivers.XMLFileManager;
import org.eclipse.datatools.connectivity.internal.ConnectivityPlugin;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;
import org.eclipse.datatools.connectivity.sqm.internal.core.util.ConnectionUtil;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;
import org.w3c.dom.Node;

public class DBDescriptorProvider implements ICommonContentProvider{

		
	public void init(ICommonContentExtensionSite aConfig) {
		DBDescriptorManager dbdmgr = DBDescriptorManager.getSingleton();
		
		IPreferenceStore store = AdministrativePreferences.getPreferenceStore();
		
		// The preferred descriptor directory is passed to the shared manager before
		// initializeDBDescriptors is called, and the iterator is taken only after that.
		String loc = store.getString("DATA_ADMIN_SOURCE_DBDESCRIPTOR_DIR");
		dbdmgr.setDBDescriptorPath(loc);
		dbdmgr.initializeDBDescriptors();
		
		Iterator<Node> i = dbdmgr.getDBDescriptorIterator();
		
		// With no descriptors, init returns before the profile manager is fetched.
		if (!i.hasNext()) {
			return;
		}
		ProfileManager conMgr = ProfileManager.getInstance();
		while (i.hasNext()) {
			Object descriptor = i.next();
			String dbProduct = dbdmgr.getProductName(descriptor);
			String dbVersion = dbdmgr.getProductVersion(descriptor);
			String dbName = dbdmgr.getDatabaseName(descriptor);
			String conName = dbdmgr.getConnectionName(descriptor);
			// The connection name is the key: a descriptor whose name matches an existing profile
			// never creates a new one and only reaches the user ID update in the else branch.
			IConnectionProfile conProfile = conMgr.getProfileByName(conName);
			if (conProfile == null) {
				// Without product and version no definition can be looked up, so the descriptor is
				// skipped without logging, as it also is when the registry has no definition for
				// that pair.
				if (dbProduct == null || dbVersion == null) {
					continue;
				}
				
				DatabaseDefinition dbDef = RDBCorePlugin.getDefault().getDatabaseDefinitionRegistry().getDefinition(dbProduct, dbVersion);
				if (dbDef == null) {
					continue;
				}
				
				EClass dbClass = SQLSchemaPackage.eINSTANCE.getDatabase();
				// The definition's own factory creates the Database element, which is tied to the
				// new profile by ConnectionUtil once the profile exists.
				Database database = (Database)dbDef.getDataModelElementFactory().create(dbClass);
				database.setVendor(dbProduct);
				database.setVersion(dbVersion);
				database.setName(dbName);
				Properties baseProperties = new Properties();
				baseProperties.put("org.eclipse.datatools.connectivity.db.databaseName", dbName);
				baseProperties.put("org.eclipse.datatools.connectivity.db.URL", dbdmgr.getConnectionURL(descriptor));
				baseProperties.put("org.eclipse.datatools.connectivity.db.driverClass", dbdmgr.getDriverClassName(descriptor));
				baseProperties.put("org.eclipse.datatools.connectivity.db.version", dbVersion);
				// The vendor property takes the definition's product name, not the descriptor's
				// raw product string.
				baseProperties.put("org.eclipse.datatools.connectivity.db.vendor", dbDef.getProduct());
				baseProperties.put("org.eclipse.datatools.connectivity.driverDefinitionID", dbdmgr.getDriverDefID(descriptor));
				baseProperties.put("jarList", dbdmgr.getDriverPath(descriptor));
				String conProps = dbdmgr.getConnectionProperties(descriptor);
				if (conProps != null) {
					baseProperties.put("org.eclipse.datatools.connectivity.db.connectionProperties", conProps);
				}
				String defSchema = dbdmgr.getDefaultSchema(descriptor);
				if (defSchema != null) {
					baseProperties.put("org.eclipse.datatools.connectivity.db.defaultSchema", defSchema);
				}
				baseProperties.put("org.eclipse.datatools.connectivity.db.savePWD", dbdmgr.getSavePassword(descriptor));
				
				// Optional Oracle catalog type from the descriptor
				String oracleCatalogType = dbdmgr.getOracleCatalogType(descriptor);
				if (oracleCatalogType != null) {
					baseProperties.put("org.eclipse.datatools.enablement.oracle.catalogType",oracleCatalogType);
				}
				
				// Credentials are added only when non-empty, each under both the db-level key and
				// the general connectivity key.
				String uid = dbdmgr.getUserName(descriptor);
				if (uid != null && uid.length() > 0) {
					baseProperties.put("org.eclipse.datatools.connectivity.db.username", uid);
					baseProperties.put("org.eclipse.datatools.connectivity.uid", uid);
				}
				String pwd = dbdmgr.getPassword(descriptor);
				if (pwd != null && pwd.length() > 0) {
					baseProperties.put("org.eclipse.datatools.connectivity.db.password", pwd);
					baseProperties.put("org.eclipse.datatools.connectivity.pwd", pwd);
				}
				// Custom properties are copied last, so a custom key equal to a built-in key
				// replaces the value set above.
				Hashtable<String, String> customProperties = dbdmgr.getCustomProperties(descriptor);
				Enumeration<String> customPropertyKeys = customProperties.keys();
				while (customPropertyKeys.hasMoreElements()) {
					String customPropertyKey = customPropertyKeys.nextElement();
					baseProperties.put(customPropertyKey, customProperties.get(customPropertyKey));
				}
				
				try {
					// A ConnectionProfileException from creating the profile is logged and the
					// descriptor is skipped, so its Database element is never linked.
					String profileID = DriverMappingRegistry.getInstance().getConnectionProfileID(dbProduct, dbVersion);
					conMgr.createProfile(conName, conName, profileID, baseProperties);
					conProfile = conMgr.getProfileByName(conName);
					
					// Update the stored driver definition with the descriptor's jar list
					boolean rtnFlag = false;
					String id = dbdmgr.getDriverDefID(descriptor);
					// Driver definitions are read from driverStorage.xml, and the one whose ID
					// equals the descriptor's driver definition ID gets the descriptor's jar list;
					// its driver instance is removed and added again with the updated set.
					XMLFileManager.setFileName("driverStorage.xml");
					try {
						IPropertySet[] psets = XMLFileManager.loadPropertySets();
						if (psets.length > 0) {
							IPropertySet[] newPsets = new IPropertySet[psets.length];
				            int counter = 0;
				            for (IPropertySet pset: psets) {
				                if (pset.getID().equals(id)) {
				                	rtnFlag = true;
				                	pset.getBaseProperties().setProperty("jarList", baseProperties.getProperty("jarList"));
				                	DriverManager.getInstance().removeDriverInstance(id);
				                	DriverManager.getInstance().addDriverInstance(pset);
				                }
				                newPsets[counter] = pset;
				                counter++;
				            }
				            // The file is written back only when a matching definition was found;
				            // a CoreException while loading or saving is logged and the profile is
				            // still linked below.
				            if(rtnFlag) {
				            	XMLFileManager.saveNamedPropertySet(newPsets); 
				            }
						}				    	
					} catch(CoreException e) {
				        ConnectivityPlugin.getDefault().log(e);
				    }
					
					ConnectionUtil.setConnectionProfile(database, conProfile);
				} catch (ConnectionProfileException e) {
					ConnectivityPlugin.getDefault().log(e);
					continue;
				}
			} else {
				// An existing profile is touched only when its definition's product equals the
				// descriptor's; for example a profile with an empty user ID and a descriptor user
				// of admin gets admin, while a profile whose user ID is already bob keeps bob.
				DatabaseDefinition dbDef = ConnectionProfileUtility.getDatabaseDefinition(conProfile);
				if (dbDef.getProduct().equals(dbProduct)) {
					String uid = dbdmgr.getUserName(descriptor);
					String tuid = ConnectionProfileUtility.getUID(conProfile);
					if (uid != null && (tuid == null || tuid.length() == 0)) {
						ConnectionProfileUtility.setUID(conProfile, uid);
					}
				}
				
			}
		}
	}
	
	/**
	 * No tree content comes from this provider; its effect lies wholly in init, so the tree
	 * methods return null or false.
	 */
	public Object[] getChildren(Object parentElement){
		return null;
	}
	public Object getParent(Object element){
		return null;
	}
	
	public boolean hasChildren(Object element){
		return false;
	}

	public Object[] getElements(Object inputElement){
		return null;
	}
	
	public void restoreState(IMemento aMemento){
	}
	
	public void saveState(IMemento aMemento){
	}
	
	/**
	 * Clears the manager's loaded descriptors; a later init loads them again through
	 * initializeDBDescriptors.
	 */
	public void dispose(){
		DBDescriptorManager.getSingleton().clearDBDescriptors();

	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput){
	}
}
