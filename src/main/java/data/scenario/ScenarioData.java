/*
 * Holds a process-wide cache of scenario editing data: scenario lists, tasks, living actions and
 * their targets, categories, groups, target descriptors, actions, parameters, rooms, and go-to
 * lists for users, projects, pages and devices. Keyed entries live in SparseArrays indexed by an
 * int that targetHashCode builds from one or three strings, so readers and writers must build the
 * key from the same strings in the same order. Each SparseArray is guarded by its own monitor. The
 * unkeyed lists share targetListLock, and the scenario list has scenarioListLock. Observers hear
 * of changes only when a caller invokes notifyDataChanged; no setter notifies.
 */
package data.scenario;

import android.util.SparseArray;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import model.TargetDescriptor;
import model.action.ActionDescriptor;
import model.action.ActionTargetTypeEnum;
import model.action.LivingActionDescriptor;
import model.action.LivingActionTargetDescriptor;
import model.alert.AlertDescriptor;
import model.camera.CameraDescriptor;
import model.camera.Visiophone;
import model.device.CategoryDeviceDescriptor;
import model.group.GroupDescriptor;
import model.logique.AutomateDescriptor;
import model.logique.VariableDescriptor;
import model.page.PageDescriptor;
import model.project.ProjectDescriptor;
import model.room.RoomDescriptor;
import model.scenario.ScenarioDescriptor;
import model.scenario.ScenarioTaskDescriptor;
import model.state.ItemDescriptor;
import model.user.UserDescriptor;

public class ScenarioData extends Observable {

	/**
	 * Created lazily by getInstance and dropped by reset; a later getInstance then builds a fresh
	 * instance with empty caches and no observers.
	 */
	private static ScenarioData instance;
	
	/**
	 * Default argument sent by notifyDataChanged(), so observers can tell a scenario-data change
	 * from other arguments, such as DEVICE_DATA_CHANGED, passed through the Object overload.
	 */
	public static String DATA_CHANGED = "SCENARIO_DATA_CHANGED";
	public static String DEVICE_DATA_CHANGED = "DEVICE_DATA_CHANGED";
	
	/**
	 * Returns the cached instance, creating it on the first call or on the first call after reset.
	 */
	public static ScenarioData getInstance() {
		if (instance == null)
			instance = new ScenarioData();
		
		return instance;
	}
	
	/**
	 * Overridden only to print the observer count to standard output after registering; Observable
	 * itself does the registration.
	 */
	@Override
	public synchronized void addObserver(Observer observer) {
		super.addObserver(observer);
		System.out.println("ScenarioData addObserver count=" + countObservers());
	}
	
	/**
	 * Works like addObserver, printing the remaining count after removal.
	 */
	@Override
	public synchronized void deleteObserver(Observer observer) {
		super.deleteObserver(observer);
		System.out.println("ScenarioData deleteObserver count=" + countObservers());
	}
	
	/**
	 * Empties the caches, removes every observer, then drops the instance so the next getInstance
	 * starts over. Code still holding the old instance keeps it, but its observers hear nothing
	 * from the new one. Does nothing when no instance exists.
	 */
	public static void reset() {
		if (instance == null)
			return;
		
		// on vire les données
		clear();
		
		// on detruit l'instance
		instance.deleteObservers();		
		instance = null;
	}

	/**
	 * Keeps the instance and its observers but empties it. Unkeyed list fields become null, so
	 * their getters return null until set again. Each SparseArray is cleared inside its own
	 * monitor, so a concurrent keyed get or set does not interleave with the clear. No observer is
	 * notified.
	 */
	public static void clear() {
		if (instance == null)
			return;
		
		// Unkeyed lists are reset by dropping the reference only; the list objects are not
		// cleared, so a caller already holding one still sees its contents.
		instance.scenarioList = null;
		instance.categoriesWithActionAccessList = null;
		instance.groupsWithActionList = null;

		instance.automateList = null;
		instance.variableList = null;
		instance.alertList = null;

		instance.visiophoneList = null;
		instance.cameraList = null;
		
		instance.gotoUserList = null;
		instance.userList = null;
		instance.gotoDeviceList = null;

		// Keyed caches are emptied in place, keeping the same SparseArray objects that the
		// accessors synchronize on.
		synchronized (instance.scenarioTaskList) {
			instance.scenarioTaskList.clear();
		}
		synchronized (instance.scenarioAvailableLivingActionsList) {
			instance.scenarioAvailableLivingActionsList.clear();
		}
		synchronized (instance.scenarioAvailableLivingActionTargetsList) {
			instance.scenarioAvailableLivingActionTargetsList.clear();
		}
		synchronized (instance.categoriesWithActionAccessObjectList) {
			instance.categoriesWithActionAccessObjectList.clear();
		}
		
		synchronized (instance.targetWithActionAccessList) {
			instance.targetWithActionAccessList.clear();
		}
		synchronized (instance.targetWithActionAccessObjectList) {
			instance.targetWithActionAccessObjectList.clear();
		}
		synchronized (instance.actionsObjectList) {
			instance.actionsObjectList.clear();
		}
		synchronized (instance.actionItemObjectList) {
			instance.actionItemObjectList.clear();
		}
		synchronized (instance.targetParamList) {
			instance.targetParamList.clear();
		}
		
		synchronized (instance.groupsWithActionObjectList) {
			instance.groupsWithActionObjectList.clear();
		}
		
		synchronized (instance.roomObjectAccessList) {
			instance.roomObjectAccessList.clear();
		}
		
		synchronized (instance.gotoProjectObjectList) {
			instance.gotoProjectObjectList.clear();
		}
		synchronized (instance.gotoPageObjectList) {
			instance.gotoPageObjectList.clear();
		}
	}
	
	/**
	 * setChanged is required because Observable.notifyObservers does nothing unless the changed
	 * flag is set; the call then clears the flag and passes DATA_CHANGED to each observer's
	 * update.
	 */
	public void notifyDataChanged() {
		setChanged();
		notifyObservers(DATA_CHANGED);
	}
	
	//
	// Passage d'un objet au lieu d'une string pour le filtre de notification
	//
	public void notifyDataChanged(Object data) {
		// Same sequence, but observers receive the caller's object as the argument and can filter
		// on it, for example DEVICE_DATA_CHANGED.
		setChanged();
		notifyObservers(data);
	}
	
	// Liste de scenario (filtre)
	private List<ScenarioDescriptor> scenarioList = null;
	/**
	 * Monitor guarding scenarioList alone, separate from targetListLock.
	 */
	private Object scenarioListLock = new Object();
	
	// key: deviceKey
	private SparseArray<List<ScenarioTaskDescriptor>> scenarioTaskList = new SparseArray<List<ScenarioTaskDescriptor>>();
	
	// key: deviceKey 
	private SparseArray<List<LivingActionDescriptor>> scenarioAvailableLivingActionsList = new SparseArray<List<LivingActionDescriptor>>();
	
	// key: key, actionKey et type de cible
	private SparseArray<List<LivingActionTargetDescriptor>> scenarioAvailableLivingActionTargetsList = new SparseArray<List<LivingActionTargetDescriptor>>();
	
	// Liste des categories accessible depuis le device
	private List<String> categoriesWithActionAccessList = null;
	
	// Objet categorie pour chaque clsid
	private SparseArray<CategoryDeviceDescriptor> categoriesWithActionAccessObjectList = new SparseArray<CategoryDeviceDescriptor>();
	
	// liste des groupes avec des actions disponibles
	private List<String> groupsWithActionList = null;
	
	// objet groupe avec des actions disponibles
	private SparseArray<GroupDescriptor> groupsWithActionObjectList = new SparseArray<GroupDescriptor>();
	
	// Liste des devices issue de categoriesWithActionAccessObjectList
	// key: cldid
	private SparseArray<List<String>> targetWithActionAccessList = new SparseArray<List<String>>();
	
	// Objet des devices (key: cle categorie, type de cible, cle de l'objet)
	private SparseArray<TargetDescriptor> targetWithActionAccessObjectList = new SparseArray<TargetDescriptor>();
	
	// Liste d'objet Action pour chaque state d'un device
	// key: type de cible, cle de l'objet
	private SparseArray<List<ActionDescriptor>> actionsObjectList = new SparseArray<List<ActionDescriptor>>();
	
	// Objet Action: objetKey est le cleDescritpteur du champ action de l objet cle descriptor
	private SparseArray<ActionDescriptor> actionItemObjectList = new SparseArray<ActionDescriptor>();
	
	// Liste des paramètres de l'action (targetType, objectKey)
	private SparseArray<List<ItemDescriptor>> targetParamList = new SparseArray<List<ItemDescriptor>>();
	
	// Liste d'objet roomDescriptor pour chaque scenario
	private SparseArray<List<RoomDescriptor>> roomObjectAccessList = new SparseArray<List<RoomDescriptor>>();
	
	/**
	 * From here on, unkeyed lists are read and written under targetListLock and stay null until
	 * set, or after clear.
	 */
	private List<AutomateDescriptor> automateList = null;
	private List<VariableDescriptor> variableList = null;
	private List<AlertDescriptor> alertList = null;

	private List<Visiophone> visiophoneList = null;
	private List<CameraDescriptor> cameraList = null;
	
	// Liste des utilisateurs en GoTo
	private List<String> gotoUserList = null;
	// Liste des utilisateur correspondant à key de gotoUserList
	private List<UserDescriptor> userList = null;
	/**
	 * Go-to projects and pages, keyed by targetHashCode of the user key and emptied by clear like
	 * the other SparseArrays.
	 */
	private SparseArray<List<ProjectDescriptor>> gotoProjectObjectList = new SparseArray<List<ProjectDescriptor>>();
	private SparseArray<List<PageDescriptor>> gotoPageObjectList = new SparseArray<List<PageDescriptor>>();
	// Liste des devices en GoTo
	private List<String> gotoDeviceList = null;
	
	/**
	 * Shared monitor for every unkeyed list except scenarioList, so a write to any of them briefly
	 * blocks readers of all of them.
	 */
	private Object targetListLock = new Object();
	
	
	/**
	 * The lock covers only reading the reference. The returned list is the stored object, so
	 * iterating or changing it happens outside any lock here.
	 */
	public List<ScenarioDescriptor> getScenarioList() 
	{
		synchronized(scenarioListLock) {
			return scenarioList;
		}
	}

	/**
	 * Replaces the reference; passing null makes getScenarioList return null.
	 */
	public void setScenarioList(List<ScenarioDescriptor> scenarioList) 
	{
		synchronized (scenarioListLock) {
			this.scenarioList = scenarioList;
		}
	}
	
	/**
	 * Looks up by targetHashCode(key), where a null key hashes to 31 like any other key. Returns
	 * null when nothing is stored for that hash.
	 */
	public List<ScenarioTaskDescriptor> getScenarioTaskList(String key) 
	{
		synchronized (scenarioTaskList) {
			int hashKey = targetHashCode(key);
			return scenarioTaskList.get(hashKey);
		}
	}

	/**
	 * A non-null list is stored under the key's hash and replaces any previous one. Null removes
	 * the entry, so a later get returns null just as it does for a key never set. The parameter
	 * shadows the field, hence the explicit this.
	 */
	public void setScenarioTaskList(String key,
			List<ScenarioTaskDescriptor> scenarioTaskList) 
	{
		synchronized (this.scenarioTaskList) {
			int hashKey = targetHashCode(key);
			if (scenarioTaskList != null)
				this.scenarioTaskList.put(hashKey, scenarioTaskList);
			else
				this.scenarioTaskList.remove(hashKey);
		}
	}
	
	/**
	 * Same single-key lookup as getScenarioTaskList, but on the living-actions cache.
	 */
	public List<LivingActionDescriptor> getAvailableLivingActionsList(String key) 
	{
		synchronized (scenarioAvailableLivingActionsList) {
			int hashKey = targetHashCode(key);
			return scenarioAvailableLivingActionsList.get(hashKey);
		}
	}

	/**
	 * Same put-or-remove rule as setScenarioTaskList.
	 */
	public void setAvailableLivingActionsList(String key, 
			List<LivingActionDescriptor> scenarioAvailableLivingActions) 
	{
		synchronized (this.scenarioAvailableLivingActionsList) {
			int hashKey = targetHashCode(key);
			if (scenarioAvailableLivingActions != null)
				this.scenarioAvailableLivingActionsList.put(hashKey, scenarioAvailableLivingActions);
			else
				this.scenarioAvailableLivingActionsList.remove(hashKey);
		}
	}
	
	/**
	 * The key combines the device key, the action key and the enum's toString, in that order. A
	 * null targetType throws NullPointerException.
	 */
	public List<LivingActionTargetDescriptor> getLivingActionTargetsList(
			String key,
			String actionKey,
			ActionTargetTypeEnum targetType) 
	{
		synchronized (scenarioAvailableLivingActionTargetsList) {
			int hashKey = targetHashCode(key, actionKey, targetType.toString());

			return scenarioAvailableLivingActionTargetsList.get(hashKey);
		}
	}

	/**
	 * Must hash the same three values in the same order as getLivingActionTargetsList so that a
	 * later read finds the list; a null list removes the entry.
	 */
	public void setLivingActionTargetsList(
			String key,
			String actionKey,
			ActionTargetTypeEnum targetType,
			List<LivingActionTargetDescriptor> actionTargetsList) 
	{
		synchronized (scenarioAvailableLivingActionTargetsList) {
			int hashKey = targetHashCode(key, actionKey, targetType.toString());
			
			if (actionTargetsList != null)
				scenarioAvailableLivingActionTargetsList.put(hashKey, actionTargetsList);
			else
				scenarioAvailableLivingActionTargetsList.remove(hashKey);
		}
	}
	
	/**
	 * Read under targetListLock; null until set, or after clear.
	 */
	public List<String> getCategoriesWithActionAccessList() 
	{
		synchronized (targetListLock) {
			return categoriesWithActionAccessList;
		}
	}

	public void setCategoriesWithActionAccessList(
			List<String> categoriesWithActionAccessList) 
	{
		synchronized (targetListLock) {
			this.categoriesWithActionAccessList = categoriesWithActionAccessList;
		}
	}
	
	/**
	 * Single-key lookup by category key. Category objects are cached here, apart from the string
	 * list returned by getCategoriesWithActionAccessList.
	 */
	public CategoryDeviceDescriptor getCategoryDeviceDescriptor(String keyDesc) 
	{
		synchronized (categoriesWithActionAccessObjectList) {
			int hashKey = targetHashCode(keyDesc);
			return categoriesWithActionAccessObjectList.get(hashKey);
		}
	}
	
	/**
	 * A null descriptor removes the entry for that key.
	 */
	public void setCategoryDeviceDescriptor(String keyDesc,
			CategoryDeviceDescriptor cat) 
	{
		synchronized (this.categoriesWithActionAccessObjectList) {
			int hashKey = targetHashCode(keyDesc);
			if (cat != null)
				this.categoriesWithActionAccessObjectList.put(hashKey, cat);
			else
				this.categoriesWithActionAccessObjectList.remove(hashKey);
		}
	}
	
	/**
	 * Per-category list of target keys, keyed by targetHashCode of the category key.
	 */
	public List<String> getTargetsWithActionAccessList(String key) 
	{
		synchronized (targetWithActionAccessList) {
			int hashKey = targetHashCode(key);
			return targetWithActionAccessList.get(hashKey);
		}
	}

	public void setTargetsWithActionAccessList(String key,
			List<String> targetsWithActionAccessList) 
	{
		synchronized (this.targetWithActionAccessList) {
			int hashKey = targetHashCode(key);
			if (targetsWithActionAccessList != null)
				this.targetWithActionAccessList.put(hashKey, targetsWithActionAccessList);
			else
				this.targetWithActionAccessList.remove(hashKey);
		}
	}
	
	/**
	 * Three-part key of category key, target type name and object key, in that order;
	 * setTargetDescriptor must use the same order.
	 */
	public TargetDescriptor getTargetDescriptor(String keyCat, ActionTargetTypeEnum targetType,
			String key) {
		synchronized (targetWithActionAccessObjectList) {
			int hashKey = targetHashCode(keyCat, targetType.toString(), key);
			return targetWithActionAccessObjectList.get(hashKey);
		}
	}
	
	/**
	 * A null descriptor removes the entry.
	 */
	public void setTargetDescriptor(String keyCat, ActionTargetTypeEnum targetType,
			String key, TargetDescriptor targetDescriptor) {
		synchronized (targetWithActionAccessObjectList) {
			int hashKey = targetHashCode(keyCat, targetType.toString(), key);
			if (targetDescriptor != null)
				targetWithActionAccessObjectList.put(hashKey, targetDescriptor);
			else
				targetWithActionAccessObjectList.remove(hashKey);
		}
	}
	
	/**
	 * The first key part is always null here, so the int is 29791 + 31 × hashCode(type name) +
	 * hashCode(key), wrapped on int overflow. When key is also null, it is 29791 + 31 ×
	 * hashCode(type name).
	 */
	public List<ActionDescriptor> getActionsObjectList(ActionTargetTypeEnum actionStateType, String key) {
		synchronized (actionsObjectList) {
			int hashKey = targetHashCode(null, actionStateType.toString(), key);
			return actionsObjectList.get(hashKey);
		}
	}
	
	/**
	 * Uses the same null first part as getActionsObjectList, so both address one entry; a null
	 * list removes it.
	 */
	public void setActionsObjectList(ActionTargetTypeEnum targetType, String key, 
			List<ActionDescriptor> actionList) {
		synchronized (actionsObjectList) {
			int hashKey = targetHashCode(null, targetType.toString(), key);
			if (actionList != null)
				actionsObjectList.put(hashKey, actionList);
			else
				actionsObjectList.remove(hashKey);
		}
	}

	/**
	 * Single actions keyed by the action's key string, independent of the per-target lists in
	 * actionsObjectList.
	 */
	public ActionDescriptor getActionItemDescriptor(String key) {
		synchronized (actionItemObjectList) {
			int hashKey = targetHashCode(key);
			return actionItemObjectList.get(hashKey);
		}
	}
	
	/**
	 * A null action removes the entry.
	 */
	public void setActionItemDescriptor(String key, ActionDescriptor actionItem) {
		synchronized (actionItemObjectList) {
			int hashKey = targetHashCode(key);
			if (actionItem != null)
				actionItemObjectList.put(hashKey, actionItem);
			else
				actionItemObjectList.remove(hashKey);
		}
	}
	
	/**
	 * Same key shape as actionsObjectList, but stored in a separate SparseArray, so equal ints in
	 * the two caches never conflict.
	 */
	public List<ItemDescriptor> getTargetParamObjectList(ActionTargetTypeEnum targetType, String key) 
	{
		synchronized (targetParamList) {
			int hashKey = targetHashCode(null, targetType.toString(), key);
			return targetParamList.get(hashKey);
		}
	}
	
	/**
	 * A null list removes the entry for that target type and key.
	 */
	public void setTargetParamObjectList(ActionTargetTypeEnum targetType, String key, 
			List<ItemDescriptor> descList) 
	{
		synchronized (targetParamList) {
			int hashKey = targetHashCode(null, targetType.toString(), key);
			if (descList != null) 
				targetParamList.put(hashKey, descList);
			else
				targetParamList.remove(hashKey);
		}
	}

	/**
	 * Read under targetListLock; the group objects themselves sit in groupsWithActionObjectList,
	 * keyed by group key.
	 */
	public List<String> getGroupsWithActionList() 
	{
		synchronized (targetListLock) {
			return groupsWithActionList;
		}
	}

	public void setGroupsWithActionList(List<String> groupsWithActionList) 
	{
		synchronized (targetListLock) {
			this.groupsWithActionList = groupsWithActionList;
		}
	}
	
	/**
	 * Single-key lookup by group key; returns null when absent or after clear.
	 */
	public GroupDescriptor getGroupDescriptor(String groupKey) 
	{
		synchronized (groupsWithActionObjectList) {
			int hashKey = targetHashCode(groupKey);
			return groupsWithActionObjectList.get(hashKey);
		}
	}
	
	public void setGroupDescriptor(String groupKey,
			GroupDescriptor groupDesc) 
	{
		synchronized (groupsWithActionObjectList) {
			int hashKey = targetHashCode(groupKey);
			if (groupDesc != null)
				groupsWithActionObjectList.put(hashKey, groupDesc);
			else
				groupsWithActionObjectList.remove(hashKey);
		}
	}
	
	//
	// Liste des pièces pour le scenario
	//
	public List<RoomDescriptor> getRoomObjectAccessList(String scenarioKey) 
	{
		// Rooms are keyed by the hash of the scenario key.
		synchronized (roomObjectAccessList) {
			int hashKey = targetHashCode(scenarioKey);
			return roomObjectAccessList.get(hashKey);
		}
	}
	
	/**
	 * A null room list removes the entry.
	 */
	public void setRoomObjectAccessList(String scenarioKey, List<RoomDescriptor> roomList) 
	{
		synchronized (roomObjectAccessList) {
			int hashKey = targetHashCode(scenarioKey);
			if (roomList != null)
				roomObjectAccessList.put(hashKey, roomList);
			else
				roomObjectAccessList.remove(hashKey);
		}
	}
	
	/**
	 * Shares targetListLock with the other unkeyed lists; null until set.
	 */
	public List<AutomateDescriptor> getAutomateList() 
	{
		synchronized (targetListLock) {
			return automateList;
		}
	}

	public void setAutomateList(List<AutomateDescriptor> automateList) 
	{
		synchronized (targetListLock) {
			this.automateList = automateList;
		}
	}
	
	public List<VariableDescriptor> getVariableList() 
	{
		synchronized (targetListLock) {
			return variableList;
		}
	}

	public void setVariableList(List<VariableDescriptor> variableList) 
	{
		synchronized (targetListLock) {
			this.variableList = variableList;
		}
	}
	
	public List<AlertDescriptor> getAlertList() 
	{
		synchronized (targetListLock) {
			return alertList;
		}
	}

	public void setAlertList(List<AlertDescriptor> automateList) 
	{
		synchronized (targetListLock) {
			this.alertList = automateList;
		}
	}

	/**
	 * Visiophone and camera lists follow the same unkeyed pattern, with the reference read or
	 * replaced under targetListLock.
	 */
	public List<Visiophone> getVisiophoneList() {
		synchronized (targetListLock) {
			return visiophoneList;
		}
	}

	public void setVisiophoneList(List<Visiophone> visiophoneList) {
		synchronized (targetListLock) {
			this.visiophoneList = visiophoneList;
		}
	}

	public List<CameraDescriptor> getCameraList() {
		synchronized (targetListLock) {
			return cameraList;
		}
	}

	public void setCameraList(List<CameraDescriptor> cameraList) {
		synchronized (targetListLock) {
			this.cameraList = cameraList;
		}
	}

	/**
	 * Keys of go-to users. userList is set by its own setter, and nothing here keeps the two lists
	 * in step.
	 */
	public List<String> getGotoUserList() 
	{
		synchronized (targetListLock) {
			return gotoUserList;
		}
	}

	public void setGotoUserList(List<String> gotoList) 
	{
		synchronized (targetListLock) {
			this.gotoUserList = gotoList;
		}
	}

	public List<UserDescriptor> getUserList() 
	{
		synchronized (targetListLock) {
			return userList;
		}
	}

	public void setUserList(List<UserDescriptor> userList) 
	{
		synchronized (targetListLock) {
			this.userList = userList;
		}
	}
	//
	// Liste des projets pour le userDescriptor
	//
	public List<ProjectDescriptor> getGotoProjectObjectAccessList(String userKey) 
	{
		// Projects reached from a user, keyed by the hash of the user key.
		synchronized (gotoProjectObjectList) {
			int hashKey = targetHashCode(userKey);
			return gotoProjectObjectList.get(hashKey);
		}
	}
	
	/**
	 * A null project list removes the entry.
	 */
	public void setGotoProjectObjectAccessList(String userKey,
			List<ProjectDescriptor> prjList) 
	{
		synchronized (gotoProjectObjectList) {
			int hashKey = targetHashCode(userKey);
			if (prjList != null)
				gotoProjectObjectList.put(hashKey, prjList);
			else
				gotoProjectObjectList.remove(hashKey);
		}
	}
	//
	// Liste des pages pour le userDescriptor
	//
	public List<PageDescriptor> getGotoPageObjectAccessList(String userKey) 
	{
		// Pages are keyed the same way as projects, but in their own SparseArray.
		synchronized (gotoPageObjectList) {
			int hashKey = targetHashCode(userKey);
			return gotoPageObjectList.get(hashKey);
		}
	}
	
	public void setGotoPageObjectAccessList(String userKey,
			List<PageDescriptor> pageList) 
	{
		synchronized (gotoPageObjectList) {
			int hashKey = targetHashCode(userKey);
			if (pageList != null)
				gotoPageObjectList.put(hashKey, pageList);
			else
				gotoPageObjectList.remove(hashKey);
		}
	}

	/**
	 * Go-to device keys; null until set, or after clear.
	 */
	public List<String> getGotoDeviceList() 
	{
		synchronized (targetListLock) {
			return gotoDeviceList;
		}
	}

	public void setGotoDeviceList(List<String> gotoDeviceList) 
	{
		synchronized (targetListLock) {
			this.gotoDeviceList = gotoDeviceList;
		}
	}
	
	
	//  hashCode
	//
	public static int targetHashCode(String key) {
		// Computes 31 × 1 + hashCode(key), so null gives 31 and "a" gives 31 + 97 = 128. Entries
		// are identified only by this int, so two strings with the same result address the same
		// slot.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}
	
	/**
	 * Folds three strings with multiplier 31, counting each null as 0: result = 31³ + 31² × h(key)
	 * + 31 × h(value) + h(key2), wrapping on overflow. All three null give 29791. Order matters,
	 * since swapping key and key2 generally changes the result.
	 */
	public static int targetHashCode(String key, String value, String key2) {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((key2 == null) ? 0 : key2.hashCode());
		return result;
	}
}
