/*
 * Fetches reference data for scenario editing, such as scenarios, their tasks, actions, devices
 * and user lists, through request tasks and caches each result in the ScenarioData singleton.
 * Every kind of data uses the same four steps: a getter returns the cached value once it is
 * loaded, or starts a load and returns null; an isLoaded check; a load method that blocks
 * duplicate requests and stores the response; and an unload that clears the flags and the cached
 * value. Each kind keeps a loading flag and a loaded flag. Single lists use a boolean pair under a
 * lock object, and per-key data uses SparseBooleanArrays keyed by the int from
 * ScenarioData.targetHashCode. A response is stored only if its loading flag is still set, so an
 * unload made during a request discards that reply. After storing, ScenarioData.notifyDataChanged
 * tells listeners that the getter will now return data.
 */
package data.scenario;

import android.util.SparseBooleanArray;

import data.action.request.GetActionParamObjectListTask;
import data.action.request.GetActionsObjectListTask;
import data.action.request.GetItemDescriptorTask;
import data.alert.request.GetObjectListTask;
import data.device.request.GetCategoriesWithActionAccessListTask;
import data.device.request.GetCategoryDescriptorTask;
import data.device.request.GetDeviceDescriptorTask;
import data.device.request.GetDevicesWithActionAccessListTask;
import data.device.request.GetGotoDeviceListTask;
import data.group.request.GetGroupDescriptorTask;
import data.group.request.GetGroupWithActionListTask;
import data.logique.request.GetAutomateObjectListTask;
import data.logique.request.GetVariableObjectListTask;
import data.page.request.GetGotoPageListTask;
import data.project.request.GetGotoProjectListTask;
import data.scenario.request.GetAvailableLivingActionsTask;
import data.scenario.request.GetLivingActionTargetsTask;
import data.scenario.request.GetObjectAccessListTask;
import data.scenario.request.GetTaskObjectListTask;
import data.user.request.GetGotoUserListTask;
import data.user.request.GetNameListTask;
import data.visio.request.GetCameraObjectAccessListTask;

import java.util.List;

import model.TargetDescriptor;
import model.action.ActionDescriptor;
import model.action.ActionTargetTypeEnum;
import model.action.LivingActionDescriptor;
import model.action.LivingActionTargetDescriptor;
import model.alert.AlertDescriptor;
import model.camera.CameraDescriptor;
import model.camera.Visiophone;
import model.device.CategoryDeviceDescriptor;
import model.device.DeviceDescriptor;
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

public class ScenarioDataLoader {

    /**
     * Shared loader, created by the first getInstance call and set back to null by reset; all
     * flags below belong to it.
     */
    private static ScenarioDataLoader instance = null;

    /**
     * Flags for the whole scenario list, read and written only inside scenarioListLock. loading is
     * true while a request is out, and loaded is true once a response has been stored in
     * ScenarioData.
     */
    private boolean scenarioListLoading = false;
    private boolean scenarioListLoaded = false;
    private final Object scenarioListLock = new Object();

    /**
     * Per-scenario task list flags, keyed by ScenarioData.targetHashCode(scenario_key). Each array
     * is locked on itself, and a key that was never put reads as false from
     * SparseBooleanArray.get.
     */
    private SparseBooleanArray hueLightListLoading = new SparseBooleanArray();
    private SparseBooleanArray hueLightListLoaded = new SparseBooleanArray();

    /**
     * Flags for the available living actions of each target, keyed by the hash of target_key
     * alone.
     */
    private SparseBooleanArray livingActionListLoading = new SparseBooleanArray();
    private SparseBooleanArray livingActionListLoaded = new SparseBooleanArray();

    /**
     * Flags for living action targets, keyed by the hash of scenario key, target key and target
     * type together, so the same target under two scenarios keeps separate entries.
     */
    private SparseBooleanArray livingActionTargetListLoading = new SparseBooleanArray();
    private SparseBooleanArray livingActionTargetListLoaded = new SparseBooleanArray();

    /**
     * Flags for the single list of categories with action access, guarded by
     * categoriesWithActionAccessListLock.
     */
    private boolean categoriesWithActionAccessListLoading = false;
    private boolean categoriesWithActionAccessListLoaded = false;
    private final Object categoriesWithActionAccessListLock = new Object();

    /**
     * Per-category descriptor flags, keyed by the hash of category_key; each array is its own
     * monitor.
     */
    private final SparseBooleanArray categoriesWithActionAccessObjectListLoading = new SparseBooleanArray();
    private final SparseBooleanArray categoriesWithActionAccessObjectListLoaded = new SparseBooleanArray();

    /**
     * Flags for the per-category device key lists. Unlike the other per-key arrays, both arrays
     * are guarded by the single devicesWithActionAccessListLock rather than by themselves.
     */
    private final SparseBooleanArray devicesWithActionAccessListLoading = new SparseBooleanArray();
    private final SparseBooleanArray devicesWithActionAccessListLoaded = new SparseBooleanArray();
    private final Object devicesWithActionAccessListLock = new Object();

    /**
     * Device descriptor flags, keyed by targetHashCode(null, "DEVICE" type string, device_key),
     * the same three-part form that ScenarioData is given when it stores the descriptor.
     */
    private final SparseBooleanArray devicesWithActionAccessObjectListLoading = new SparseBooleanArray();
    private final SparseBooleanArray devicesWithActionAccessObjectListLoaded = new SparseBooleanArray();

    /**
     * Action list flags, keyed by the hash of null, the target type string and the target key.
     */
    private SparseBooleanArray ationObjectListLoading = new SparseBooleanArray();
    private SparseBooleanArray ationObjectListLoaded = new SparseBooleanArray();

    /**
     * Flags for single action descriptors, keyed by the hash of action_key.
     */
    private final SparseBooleanArray actionItemDescriptorLoading = new SparseBooleanArray();
    private final SparseBooleanArray actionItemDescriptorLoaded = new SparseBooleanArray();

    /**
     * Parameter list flags, keyed by the hash of null, the target type string and the action key
     * that the getter passes.
     */
    private SparseBooleanArray targetParamListLoading = new SparseBooleanArray();
    private SparseBooleanArray targetParamListLoaded = new SparseBooleanArray();

    /**
     * Flags for the single list of groups with actions, guarded by groupsWithActionListLock.
     */
    private boolean groupsWithActionListLoading = false;
    private boolean groupsWithActionListLoaded = false;
    private final Object groupsWithActionListLock = new Object();

    /**
     * Per-group descriptor flags, keyed by the hash of group_key.
     */
    private final SparseBooleanArray groupsWithActionObjectListLoading = new SparseBooleanArray();
    private final SparseBooleanArray groupsWithActionObjectListLoaded = new SparseBooleanArray();

    /**
     * Per-user room access list flags, keyed by the hash of user_key.
     */
    private SparseBooleanArray roomObjectAccessLoading = new SparseBooleanArray();
    private SparseBooleanArray roomObjectAccessLoaded = new SparseBooleanArray();

    /**
     * Flags for the single automate list; the loading flag is checked before the loaded flag
     * everywhere.
     */
    private boolean automateListLoading = false;
    private boolean automateListLoaded = false;
    private final Object automateListLock = new Object();

    /**
     * Flags for the single variable list, guarded by variableListLock.
     */
    private boolean variableListLoading = false;
    private boolean variableListLoaded = false;
    private final Object variableListLock = new Object();

    /**
     * Flags for the single alert list, guarded by alertListLock.
     */
    private boolean alertListLoading = false;
    private boolean alertListLoaded = false;
    private final Object alertListLock = new Object();

    /**
     * Flags for the single visiophone list, guarded by visiophoneListLock.
     */
    private boolean visiophoneListLoading = false;
    private boolean visiophoneListLoaded = false;
    private final Object visiophoneListLock = new Object();

    /**
     * Flags for the single camera list, guarded by cameraListLock.
     */
    private boolean cameraListLoading = false;
    private boolean cameraListLoaded = false;
    private final Object cameraListLock = new Object();

    /**
     * Flags for the single goto user key list, guarded by gotoUserListLock.
     */
    private boolean gotoUserListLoading = false;
    private boolean gotoUserListLoaded = false;
    private final Object gotoUserListLock = new Object();

    /**
     * Flags for the single user descriptor list, guarded by userListLock.
     */
    private boolean userListLoading = false;
    private boolean userListLoaded = false;
    private final Object userListLock = new Object();

    /**
     * Per-user project list flags, keyed by the hash of user_key.
     */
    private final SparseBooleanArray projectObjectListLoading = new SparseBooleanArray();
    private final SparseBooleanArray projectObjectListLoaded = new SparseBooleanArray();

    /**
     * Per-user page list flags, keyed by the hash of user_key; they are separate from the project
     * flags, so the two lists load on their own.
     */
    private final SparseBooleanArray pageObjectListLoading = new SparseBooleanArray();
    private final SparseBooleanArray pageObjectListLoaded = new SparseBooleanArray();

    /**
     * Flags for the single goto device key list, guarded by gotoDeviceListLock.
     */
    private boolean gotoDeviceListLoading = false;
    private boolean gotoDeviceListLoaded = false;
    private final Object gotoDeviceListLock = new Object();

    /**
     * Creates the loader on the first call and returns that same object until reset sets it back
     * to null.
     */
    public static ScenarioDataLoader getInstance(){
        if(instance == null){
            instance = new ScenarioDataLoader();
        }
        return instance;
    }

    /**
     * Drops the current loader so that the next getInstance builds a new one, whose flags all
     * start false and whose getters request everything again. When no loader exists there is
     * nothing to clear, so it returns early.
     */
    public static void reset(){
        if(instance == null){
            return;
        }
        // clear runs first so the task-list flags of the old loader are emptied before it is
        // released.
        clear();
        instance = null;
    }

    /**
     * Wipes only the per-scenario task list flags and leaves every other loading or loaded flag as
     * it is. Because the loading entries are also removed, a task-list response still in flight
     * finds its key false at its check and is dropped.
     */
    public static void clear(){
        if(instance == null){
            return;
        }

        // Each array is locked on itself, the same monitor the task-list methods use, so this does
        // not interleave with their updates.
        synchronized (instance.hueLightListLoading){
            instance.hueLightListLoading.clear();
        }
        synchronized (instance.hueLightListLoaded){
            instance.hueLightListLoaded.clear();
        }

    }

    /**
     * Scenario Object access list
     */

    public ScenarioDescriptor getScenario(String scenario_key){
        // null comes back in three cases: the list is not loaded yet (a request is then started),
        // ScenarioData holds no list, or no entry has a matching key. The result alone does not
        // tell the caller which case happened.
        if(!isScenarioListLoaded() ){
            loadScenarioList();
            return null;
        }
        // Loaded can be true while the stored list is null, for example if a response stored null,
        // so this check guards the loop below.
        if(ScenarioData.getInstance().getScenarioList() == null){
            return null;
        }
        for (ScenarioDescriptor item:ScenarioData.getInstance().getScenarioList()) {
            // Entries with a null key are skipped, and the first match wins, so with duplicate
            // keys later entries are never returned. A null scenario_key matches nothing, because
            // equals(null) is false.
            if(item.getScenario_key() != null && item.getScenario_key().equals(scenario_key)){
                return item;
            }
        }
        return null;
    }

    /**
     * Load-on-demand: returns null and starts a request until loaded, then returns the list
     * exactly as ScenarioData holds it, which may itself be null.
     */
    public List<ScenarioDescriptor> getScenarioList(){
        if(!isScenarioListLoaded() ){
            loadScenarioList();
            return null;
        }
        return ScenarioData.getInstance().getScenarioList();
    }

    /**
     * True only when no request is in flight and a response has been stored. Loading is checked
     * first, so a load in progress always reads as not loaded.
     */
    public boolean isScenarioListLoaded(){
        synchronized (scenarioListLock){
            if(scenarioListLoading){
                return false;
            }
        }
        synchronized (scenarioListLock){
            if(scenarioListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * The loading flag is claimed first, so a concurrent second call returns at once. Trace: the
     * first call sets loading, finds loaded false and sends the request. A second call before the
     * reply stops at the loading check. A call after the reply passes that check, finds loaded
     * true, puts loading back to false and returns.
     */
    public void loadScenarioList(){
        synchronized (scenarioListLock){
            if(scenarioListLoading){
                return;
            }
            scenarioListLoading = true;
        }
        // If data is already present, loading must be released here; otherwise
        // isScenarioListLoaded would keep reporting false and every later load would return at the
        // first check.
        synchronized (scenarioListLock){
            if(scenarioListLoaded){
                scenarioListLoading = false;
                return;
            }
        }

        // The listener is attached before execute, so the response has a receiver whenever it
        // arrives.
        GetObjectAccessListTask task = new GetObjectAccessListTask();
        task.setOnGetObjectAccessListTaskResponseListener(new GetObjectAccessListTask.OnGetObjectAccessListResponseListener() {
            @Override
            public void onResponse(List<ScenarioDescriptor> result) {
                // If unloadScenarioList ran while the request was out, loading is already false
                // and this reply is thrown away, leaving ScenarioData at the null that unload
                // stored.
                synchronized (scenarioListLock){
                    if(!scenarioListLoading){
                        return;
                    }
                }
                // The list is stored before loaded turns true, and listeners are told last, so by
                // the time notifyDataChanged fires the getter already returns the new list.
                ScenarioData.getInstance().setScenarioList(result );
                synchronized (scenarioListLock){
                    scenarioListLoaded = true;
                }
                synchronized (scenarioListLock){
                    scenarioListLoading = false;
                }
                // Uses the no-argument notifyDataChanged, while most other kinds here pass
                // DEVICE_DATA_CHANGED.
                ScenarioData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled() {
                // Cancelling only releases loading and leaves loaded false, so the next getter
                // call sends a fresh request.
                synchronized (scenarioListLock){
                    scenarioListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears loaded so the next getScenarioList requests again. It also clears loading, which
     * makes a reply already in flight fail its loading check and leave the null stored below in
     * place.
     */
    public void unloadScenarioList(){

        synchronized (scenarioListLock){
            scenarioListLoading = false;
        }
        synchronized (scenarioListLock){
            scenarioListLoaded = false;
        }
        ScenarioData.getInstance().setScenarioList(null);
    }

    /**
     * Scenario Object task list
     */


    public List<ScenarioTaskDescriptor> getScenarioTaskList(String scenario_key){
        // Same contract per scenario: null plus a request until this scenario's tasks are loaded,
        // then the stored list for scenario_key.
        if(!isScenarioTaskListLoaded(scenario_key)){
            loadScenarioTaskList(scenario_key);
            return null;
        }
        return ScenarioData.getInstance().getScenarioTaskList(scenario_key);
    }

    /**
     * Each scenario key has its own entries, separate from others only as far as targetHashCode
     * gives them different ints.
     */
    public boolean isScenarioTaskListLoaded(String scenario_key){
        int hashMapKey = ScenarioData.targetHashCode(scenario_key);
        synchronized (hueLightListLoading){
            if(hueLightListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (hueLightListLoaded){
            if(hueLightListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * hashMapKey is final so the listener below can capture it; flags set in the response use the
     * key computed here, not one recomputed from the reply.
     */
    public void loadScenarioTaskList(final String scenario_key){
        final int hashMapKey = ScenarioData.targetHashCode(scenario_key);

        // Marking loading under the loading array's monitor makes the check-and-set one step: of
        // two calls for the same key, only one gets past this block.
        synchronized (hueLightListLoading){
            if(hueLightListLoading.get(hashMapKey)){
                return;
            }
            hueLightListLoading.put(hashMapKey, true);
        }
        // Here the loading monitor is taken while the loaded monitor is held. The response handler
        // takes the two one after the other and never nests them.
        synchronized (hueLightListLoaded){
            if(hueLightListLoaded.get(hashMapKey)){
                synchronized (hueLightListLoading){
                    hueLightListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The task receives scenario_key; the handler stores the list under the key the task
        // reports back, while the flags use the hashMapKey captured above.
        GetTaskObjectListTask task = new GetTaskObjectListTask(scenario_key);
        task.setOnGetTaskObjectListTaskResponseListener(new GetTaskObjectListTask.OnGetTaskObjectListResponseListener() {
            @Override
            public void onResponse(final String scenario_key, List<ScenarioTaskDescriptor> result) {
                // A false entry here means an unload or clear happened after the request left, so
                // the reply is ignored.
                synchronized (hueLightListLoading){
                    if(!hueLightListLoading.get(hashMapKey)){
                        return;
                    }
                }
                // Stored before loaded is set, so any reader that sees loaded finds the list in
                // ScenarioData.
                ScenarioData.getInstance().setScenarioTaskList(scenario_key, result );
                synchronized (hueLightListLoaded){
                    hueLightListLoaded.put(hashMapKey, true);
                }
                synchronized (hueLightListLoading){
                    hueLightListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled(String scenario_key) {
                synchronized (hueLightListLoading){
                    hueLightListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * delete removes the loaded entry outright; SparseBooleanArray.get then returns false, just as
     * for a key that was never loaded. Loading is set to false so a reply already on its way is
     * discarded.
     */
    public void unloadScenarioTaskList(String scenario_key){
        int hashMapKey = ScenarioData.targetHashCode(scenario_key);
        synchronized (hueLightListLoading){
            hueLightListLoading.put(hashMapKey, false);
        }
        synchronized (hueLightListLoaded){
            hueLightListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setScenarioTaskList(scenario_key, null);
    }

    /**
     * Scenario liste d'actions disponibles
     */

    public LivingActionDescriptor getLivingScenario(String target_key, String livingScenario_clsid){
        // Finds one living action by clsid in the list for target_key, loading that list first if
        // needed; null means not loaded yet, no list, or no match.
        if(!isAvailableLivingActionsListLoaded(target_key) ){
            loadAvailableLivingActionsList(target_key);
            return null;
        }
        // The same ScenarioData getter is called again for the loop, so the null check and the
        // iteration both read the current stored list.
        if(ScenarioData.getInstance().getAvailableLivingActionsList(target_key) == null){
            return null;
        }
        for (LivingActionDescriptor item:ScenarioData.getInstance().getAvailableLivingActionsList(target_key)) {
            // Entries with a null clsid never match, and the first equal clsid is returned.
            if(item.getClsid() != null && item.getClsid().equals(livingScenario_clsid)){
                return item;
            }
        }
        return null;
    }


    /**
     * Returns the cached living action list for target_key, or null while a request for it is
     * started or still pending.
     */
    public List<LivingActionDescriptor> getAvailableLivingActionsList(String target_key){
        if(!isAvailableLivingActionsListLoaded(target_key)){
            loadAvailableLivingActionsList(target_key);
            return null;
        }
        return ScenarioData.getInstance().getAvailableLivingActionsList(target_key);
    }

    /**
     * The key is hashed from target_key alone, so one list is cached per target regardless of
     * scenario.
     */
    public boolean isAvailableLivingActionsListLoaded(String target_key){
        int hashMapKey = ScenarioData.targetHashCode(target_key);
        synchronized (livingActionListLoading){
            if(livingActionListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (livingActionListLoaded){
            if(livingActionListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicate calls for the same target while a request is out return at the loading check; a
     * call after loading finished returns at the loaded check after releasing the loading flag
     * again.
     */
    public void loadAvailableLivingActionsList(final String target_key){
        final int hashMapKey = ScenarioData.targetHashCode(target_key);
        synchronized (livingActionListLoading){
            if(livingActionListLoading.get(hashMapKey)){
                return;
            }
            livingActionListLoading.put(hashMapKey, true);
        }
        synchronized (livingActionListLoaded){
            if(livingActionListLoaded.get(hashMapKey)){
                synchronized (livingActionListLoading){
                    livingActionListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The request is built from target_key only; the reply echoes a key that the handler uses
        // to store the list.
        GetAvailableLivingActionsTask task = new GetAvailableLivingActionsTask(target_key);
        task.setOnGetAvailableLivingActionsTaskResponseListener(new GetAvailableLivingActionsTask.OnGetAvailableLivingActionsResponseListener() {
            // The reply's first argument, named scenario_key, is the key the task reports; it is
            // the storage key in ScenarioData, while the flags stay on the captured hashMapKey.
            @Override
            public void onResponse(final String scenario_key, final List<LivingActionDescriptor> result) {
                // A reply after unloadAvailableLivingActionsList finds loading false here and is
                // dropped.
                synchronized (livingActionListLoading){
                    if(!livingActionListLoading.get(hashMapKey)){
                        return;
                    }
                }

                ScenarioData.getInstance().setAvailableLivingActionsList(scenario_key, result );
                synchronized (livingActionListLoaded){
                    livingActionListLoaded.put(hashMapKey, true);
                }
                synchronized (livingActionListLoading){
                    livingActionListLoading.put(hashMapKey, false);
                }
                // Listeners get DEVICE_DATA_CHANGED for this kind rather than the plain change
                // notice.
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled(String scenario_key) {
                // A cancelled request leaves the target unloaded, so the next call to the getter
                // retries.
                synchronized (livingActionListLoading){
                    livingActionListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * key must be the same target_key used to load, or a different flag entry is cleared while the
     * cached list stays in place.
     */
    public void unloadAvailableLivingActionsList(String key){
        int hashMapKey = ScenarioData.targetHashCode(key);
        synchronized (livingActionListLoading){
            livingActionListLoading.put(hashMapKey, false);
        }
        synchronized (livingActionListLoaded){
            livingActionListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setAvailableLivingActionsList(key, null);
    }

    /**
     * Living Action cibles disponibles
     */

    public List<LivingActionTargetDescriptor> getLivingActionTargetsList(String scenario_key, String target_key, ActionTargetTypeEnum target_type){
        // Returns targets for one living action in one scenario, or null while its request is
        // started or still pending.
        if(!isLivingActionTargetsListLoaded(scenario_key, target_key, target_type)){
            loadLivingActionTargetsList(scenario_key, target_key, target_type);
            return null;
        }
        return ScenarioData.getInstance().getLivingActionTargetsList(scenario_key, target_key, target_type);
    }

    public boolean isLivingActionTargetsListLoaded(String scenario_key, String target_key, ActionTargetTypeEnum target_type){
        // target_type.toString() is called directly, so a null target_type throws
        // NullPointerException here and in every method of this group.
        int hashMapKey = ScenarioData.targetHashCode(scenario_key, target_key, target_type.toString());
        synchronized (livingActionTargetListLoading){
            if(livingActionTargetListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (livingActionTargetListLoaded){
            if(livingActionTargetListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    public void loadLivingActionTargetsList(final String scenario_key, final String target_key, final ActionTargetTypeEnum target_type){
        // All three inputs go into the key, so changing just the scenario or just the type gives a
        // separate cache entry and a separate request.
        final int hashMapKey = ScenarioData.targetHashCode(scenario_key, target_key, target_type.toString());

        synchronized (livingActionTargetListLoading){
            if(livingActionTargetListLoading.get(hashMapKey)){
                return;
            }
            // Only the first caller per key gets past this point and sends a request.
            livingActionTargetListLoading.put(hashMapKey, true);
        }
        synchronized (livingActionTargetListLoaded){
            if(livingActionTargetListLoaded.get(hashMapKey)){
                synchronized (livingActionTargetListLoading){
                    livingActionTargetListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The task gets only target_key and target_type; scenario_key is not sent and serves only
        // to key the cache and the flags.
        GetLivingActionTargetsTask task = new GetLivingActionTargetsTask(target_key, target_type);
        task.setOnGetLivingActionTargetsTaskResponseListener(new GetLivingActionTargetsTask.OnGetLivingActionTargetsResponseListener() {
            @Override
            public void onResponse(final String target_key, final ActionTargetTypeEnum target_type, List<LivingActionTargetDescriptor> result) {
                synchronized (livingActionTargetListLoading){
                    if(!livingActionTargetListLoading.get(hashMapKey)){
                        return;
                    }
                }
                // Stores under the captured scenario_key together with the target key and type
                // that the reply reports.
                ScenarioData.getInstance().setLivingActionTargetsList(scenario_key, target_key, target_type, result );
                synchronized (livingActionTargetListLoaded){
                    livingActionTargetListLoaded.put(hashMapKey, true);
                }
                synchronized (livingActionTargetListLoading){
                    livingActionTargetListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled(String target_key, ActionTargetTypeEnum target_type) {
                // Cancellation releases only this key's loading flag; entries for other keys are
                // untouched.
                synchronized (livingActionTargetListLoading){
                    livingActionTargetListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags for this triple and stores null, so the next getter call reloads it and
     * any reply in flight is discarded.
     */
    public void unloadLivingActionTargetsList(String scenario_key, String target_key, ActionTargetTypeEnum target_type){
        int hashMapKey = ScenarioData.targetHashCode(scenario_key, target_key, target_type.toString());
        synchronized (livingActionTargetListLoading){
            livingActionTargetListLoading.put(hashMapKey, false);
        }
        synchronized (livingActionTargetListLoaded){
            livingActionTargetListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setLivingActionTargetsList(scenario_key, target_key, target_type, null);
    }


    /**
     * Category Object with action access list
     */

    public List<String> getCategoriesWithActionAccessList(){
        // Returns the category key list once loaded; otherwise starts the request and returns
        // null.
        if(!isCategoriesWithActionAccessListLoaded() ){
            loadCategoriesWithActionAccessList();
            return null;
        }
        return ScenarioData.getInstance().getCategoriesWithActionAccessList();
    }

    /**
     * Both checks share one lock object, but they are separate blocks, so the two flags are read
     * at two moments.
     */
    public boolean isCategoriesWithActionAccessListLoaded(){
        synchronized (categoriesWithActionAccessListLock){
            if(categoriesWithActionAccessListLoading){
                return false;
            }
        }
        synchronized (categoriesWithActionAccessListLock){
            if(categoriesWithActionAccessListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * Check-and-claim, then an already-loaded shortcut, as for every single list here. Trace:
     * loaded true, loading false → loading becomes true, then the second block sees loaded, puts
     * loading back to false and returns without a request.
     */
    public void loadCategoriesWithActionAccessList(){
        synchronized (categoriesWithActionAccessListLock){
            if(categoriesWithActionAccessListLoading){
                return;
            }
            categoriesWithActionAccessListLoading = true;
        }
        synchronized (categoriesWithActionAccessListLock){
            if(categoriesWithActionAccessListLoaded){
                categoriesWithActionAccessListLoading = false;
                return;
            }
        }

        // The request takes no arguments; the whole list of category keys is fetched at once.
        GetCategoriesWithActionAccessListTask task = new GetCategoriesWithActionAccessListTask();
        task.setOnGetObjectAccessListTaskResponseListener(new GetCategoriesWithActionAccessListTask.OnGetObjectAccessListResponseListener() {
            @Override
            public void onResponse(List<String> result) {
                // Drops the reply if unloadCategoriesWithActionAccessList reset loading while the
                // request was out.
                synchronized (categoriesWithActionAccessListLock){
                    if(!categoriesWithActionAccessListLoading){
                        return;
                    }
                }

                // Stored before the flags flip, so listeners told of DEVICE_DATA_CHANGED
                // afterwards get the list from the getter.
                ScenarioData.getInstance().setCategoriesWithActionAccessList(result );
                synchronized (categoriesWithActionAccessListLock){
                    categoriesWithActionAccessListLoaded = true;
                }
                synchronized (categoriesWithActionAccessListLock){
                    categoriesWithActionAccessListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation leaves loaded false, so a later getter call tries again.
                synchronized (categoriesWithActionAccessListLock){
                    categoriesWithActionAccessListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clearing loading as well as loaded means a reply already on its way is discarded, and the
     * null stored below stays.
     */
    public void unloadCategoriesWithActionAccessList(){

        synchronized (categoriesWithActionAccessListLock){
            categoriesWithActionAccessListLoading = false;
        }
        synchronized (categoriesWithActionAccessListLock){
            categoriesWithActionAccessListLoaded = false;
        }
        ScenarioData.getInstance().setCategoriesWithActionAccessList(null);
    }

    /**
     * CategoryDevice descriptors
     */

    public CategoryDeviceDescriptor getCategoryDeviceDescriptor(String category_key){
        // Returns the descriptor for one category, or null while it is being requested.
        if(!isCategoryDeviceDescriptorLoaded(category_key)){
            loadCategoryDeviceDescriptor(category_key);
            return null;
        }
        return ScenarioData.getInstance().getCategoryDeviceDescriptor(category_key);
    }

    /**
     * Keyed by the hash of category_key alone, under the category descriptor arrays.
     */
    public boolean isCategoryDeviceDescriptorLoaded(String category_key){
        int hashMapKey = ScenarioData.targetHashCode(category_key);
        synchronized (categoriesWithActionAccessObjectListLoading){
            if(categoriesWithActionAccessObjectListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (categoriesWithActionAccessObjectListLoaded){
            if(categoriesWithActionAccessObjectListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * category_key is not final; the handler uses the key reported back by the task, and only
     * hashMapKey is captured.
     */
    public void loadCategoryDeviceDescriptor(String category_key){
        final int hashMapKey = ScenarioData.targetHashCode(category_key);
        synchronized (categoriesWithActionAccessObjectListLoading){
            if(categoriesWithActionAccessObjectListLoading.get(hashMapKey)){
                return;
            }
            categoriesWithActionAccessObjectListLoading.put(hashMapKey, true);
        }
        // The loaded monitor is held while the loading flag is released, the same nesting used by
        // the other per-key loaders.
        synchronized (categoriesWithActionAccessObjectListLoaded){
            if(categoriesWithActionAccessObjectListLoaded.get(hashMapKey)){
                synchronized (categoriesWithActionAccessObjectListLoading){
                    categoriesWithActionAccessObjectListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // One request per category key; a second call for the same key before the reply returns at
        // the loading check.
        GetCategoryDescriptorTask task = new GetCategoryDescriptorTask(category_key);
        task.setOnGetCategoryDescriptorTaskResponseListener(new GetCategoryDescriptorTask.OnGetCategoryDescriptorResponseListener() {
            @Override
            public void onResponse(String category_key, CategoryDeviceDescriptor result) {
                // A false loading entry means the descriptor was unloaded during the request, so
                // the result is not stored.
                synchronized (categoriesWithActionAccessObjectListLoading){
                    if(!categoriesWithActionAccessObjectListLoading.get(hashMapKey)){
                        return;
                    }
                }

                // Stored under the category key the task echoed, then the flags are updated and
                // listeners told.
                ScenarioData.getInstance().setCategoryDeviceDescriptor(category_key, result );
                synchronized (categoriesWithActionAccessObjectListLoaded){
                    categoriesWithActionAccessObjectListLoaded.put(hashMapKey, true);
                }
                synchronized (categoriesWithActionAccessObjectListLoading){
                    categoriesWithActionAccessObjectListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled(String category_key) {
                // Only the loading flag is released; no descriptor is stored.
                synchronized (categoriesWithActionAccessObjectListLoading){
                    categoriesWithActionAccessObjectListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes the loaded entry and stores null so the next getter call fetches the descriptor
     * again.
     */
    public void unloadCategoryDeviceDescriptor(String category_key){
        int hashMapKey = ScenarioData.targetHashCode(category_key);
        synchronized (categoriesWithActionAccessObjectListLoading){
            categoriesWithActionAccessObjectListLoading.put(hashMapKey, false);
        }
        synchronized (categoriesWithActionAccessObjectListLoaded){
            categoriesWithActionAccessObjectListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setCategoryDeviceDescriptor(category_key, null);
    }

    /**
     * Devices with action access list
     */

    public List<String> getDevicesWithActionAccessList(String category_key){
        // Returns the device keys with action access in one category. The data is read from
        // ScenarioData's targets-with-action-access list for that category.
        if(!isDevicesWithActionAccessListLoaded(category_key) ){
            loadDevicesWithActionAccessList(category_key);
            return null;
        }
        return ScenarioData.getInstance().getTargetsWithActionAccessList(category_key);
    }

    /**
     * Both arrays sit under devicesWithActionAccessListLock, so the two reads take that one
     * monitor twice rather than each array's own.
     */
    public boolean isDevicesWithActionAccessListLoaded(String category_key){
        int hashMapKey = ScenarioData.targetHashCode(category_key);
        synchronized (devicesWithActionAccessListLock){
            if(devicesWithActionAccessListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (devicesWithActionAccessListLock){
            if(devicesWithActionAccessListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * With one shared lock, releasing loading in the already-loaded branch needs no nested
     * synchronized block.
     */
    public void loadDevicesWithActionAccessList(final String category_key){
        final int hashMapKey = ScenarioData.targetHashCode(category_key);

        synchronized (devicesWithActionAccessListLock){
            if(devicesWithActionAccessListLoading.get(hashMapKey)){
                return;
            }
            devicesWithActionAccessListLoading.put(hashMapKey, true);
        }
        // Trace for a key already loaded: the first block sets loading true, this block sees
        // loaded true, sets loading false and returns without a request.
        synchronized (devicesWithActionAccessListLock){
            if(devicesWithActionAccessListLoaded.get(hashMapKey)){
                devicesWithActionAccessListLoading.put(hashMapKey, false);
                return;
            }
        }

        // The task is given the category key and reports it back with the list.
        GetDevicesWithActionAccessListTask task = new GetDevicesWithActionAccessListTask(category_key);
        task.setOnGetDevicesWithActionAccessListTaskResponseListener(new GetDevicesWithActionAccessListTask.OnGetDevicesWithActionAccessListResponseListener() {
            @Override
            public void onResponse(String category_key, List<String> result) {
                // A reply after unloadDevicesWithActionAccessList finds loading false and is
                // dropped.
                synchronized (devicesWithActionAccessListLock){
                    if(!devicesWithActionAccessListLoading.get(hashMapKey)){
                        return;
                    }
                }

                // Stored through setTargetsWithActionAccessList under the category key from the
                // reply.
                ScenarioData.getInstance().setTargetsWithActionAccessList(category_key, result );
                synchronized (devicesWithActionAccessListLock){
                    devicesWithActionAccessListLoaded.put(hashMapKey, true);
                }
                synchronized (devicesWithActionAccessListLock){
                    devicesWithActionAccessListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled(String category_key) {
                // Cancellation releases loading under the same shared lock used everywhere in this
                // group.
                synchronized (devicesWithActionAccessListLock){
                    devicesWithActionAccessListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Unlike most per-key unloads, loaded is set to false instead of deleted. get reads the same
     * false either way; the key simply stays in the array.
     */
    public void unloadDevicesWithActionAccessList(String category_key){
        int hashMapKey = ScenarioData.targetHashCode(category_key);

        synchronized (devicesWithActionAccessListLock){
            devicesWithActionAccessListLoading.put(hashMapKey, false);
        }
        synchronized (devicesWithActionAccessListLock){
            devicesWithActionAccessListLoaded.put(hashMapKey, false);
        }
        ScenarioData.getInstance().setTargetsWithActionAccessList(category_key, null);
    }

    /**
     * Device descriptors
     */

    public TargetDescriptor getDeviceDescriptor(String device_key){
        // Returns a device as a TargetDescriptor, or null while its descriptor is being requested.
        if(!isDeviceDescriptorLoaded(device_key)){
            loadDeviceDescriptor(device_key);
            return null;
        }
        // Reads with a null first slot and the DEVICE type, the same form the hash key and the
        // store call use.
        return ScenarioData.getInstance().getTargetDescriptor(null, ActionTargetTypeEnum.DEVICE, device_key);
    }

    public boolean isDeviceDescriptorLoaded(String device_key){
        // Hash of (null, DEVICE type string, device_key); it must match the key used by load and
        // unload for the same device.
        int hashMapKey = ScenarioData.targetHashCode(null, ActionTargetTypeEnum.DEVICE.toString(), device_key);
        synchronized (devicesWithActionAccessObjectListLoading){
            if(devicesWithActionAccessObjectListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (devicesWithActionAccessObjectListLoaded){
            if(devicesWithActionAccessObjectListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * The first caller per device sets loading and sends the request; later callers return until
     * the reply or cancellation clears loading.
     */
    public void loadDeviceDescriptor(final String device_key){
        final int hashMapKey = ScenarioData.targetHashCode(null, ActionTargetTypeEnum.DEVICE.toString(), device_key);
        synchronized (devicesWithActionAccessObjectListLoading){
            if(devicesWithActionAccessObjectListLoading.get(hashMapKey)){
                return;
            }
            devicesWithActionAccessObjectListLoading.put(hashMapKey, true);
        }
        // Loaded monitor held, loading monitor taken inside it, as in the other per-key loaders.
        synchronized (devicesWithActionAccessObjectListLoaded){
            if(devicesWithActionAccessObjectListLoaded.get(hashMapKey)){
                synchronized (devicesWithActionAccessObjectListLoading){
                    devicesWithActionAccessObjectListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The request carries only device_key; the type and null first slot are added locally when
        // the result is stored.
        GetDeviceDescriptorTask task = new GetDeviceDescriptorTask(device_key);
        task.setOnGetDeviceDescriptorTaskResponseListener(new GetDeviceDescriptorTask.OnGetDeviceDescriptorResponseListener() {
            @Override
            public void onResponse(String device_key, DeviceDescriptor result) {
                // A reply that arrives after unloadDeviceDescriptor is ignored, because loading
                // was reset to false.
                synchronized (devicesWithActionAccessObjectListLoading){
                    if(!devicesWithActionAccessObjectListLoading.get(hashMapKey)){
                        return;
                    }
                }
                // The DeviceDescriptor is stored as a target descriptor under (null, DEVICE, the
                // reported device key).
                ScenarioData.getInstance().setTargetDescriptor(null, ActionTargetTypeEnum.DEVICE, device_key, result);
                synchronized (devicesWithActionAccessObjectListLoaded){
                    devicesWithActionAccessObjectListLoaded.put(hashMapKey, true);
                }
                synchronized (devicesWithActionAccessObjectListLoading){
                    devicesWithActionAccessObjectListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled(String device_key) {
                // Releases loading so a later getter call can retry the request.
                synchronized (devicesWithActionAccessObjectListLoading){
                    devicesWithActionAccessObjectListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes the loaded entry and stores null under the same (null, DEVICE, key) target, so the
     * next get reloads it.
     */
    public void unloadDeviceDescriptor(String device_key){
        int hashMapKey = ScenarioData.targetHashCode(null, ActionTargetTypeEnum.DEVICE.toString(), device_key);
        synchronized (devicesWithActionAccessObjectListLoading){
            devicesWithActionAccessObjectListLoading.put(hashMapKey, false);
        }
        synchronized (devicesWithActionAccessObjectListLoaded){
            devicesWithActionAccessObjectListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setTargetDescriptor(null, ActionTargetTypeEnum.DEVICE, device_key, null);
    }

    /**
     * Action description
     */

    public List<ActionDescriptor> getActionsObjectList(ActionTargetTypeEnum target_type, String target_key){
        // Returns the actions available for one target, or null while they are being fetched.
        if(!isActionsObjectListLoaded(target_type, target_key)){
            loadActionsObjectList(target_type, target_key);
            return null;
        }
        return ScenarioData.getInstance().getActionsObjectList(target_type, target_key);
    }

    public boolean isActionsObjectListLoaded(ActionTargetTypeEnum target_type, String target_key){
        // Target type and key both go into the hash, so the same key under two types is cached and
        // loaded separately. target_type must not be null because toString is called on it.
        int hashMapKey = ScenarioData.targetHashCode(null, target_type.toString(), target_key);
        synchronized (ationObjectListLoading){
            if(ationObjectListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (ationObjectListLoaded){
            if(ationObjectListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * Both parameters are final because the listener below uses them to store the result; the
     * reply carries no key of its own.
     */
    public void loadActionsObjectList(final ActionTargetTypeEnum target_type, final String target_key){
        final int hashMapKey = ScenarioData.targetHashCode(null, target_type.toString(), target_key);

        synchronized (ationObjectListLoading){
            if(ationObjectListLoading.get(hashMapKey)){
                return;
            }
            ationObjectListLoading.put(hashMapKey, true);
        }
        // Already-loaded shortcut: loading is released before returning, so the isLoaded check is
        // not left stuck at false.
        synchronized (ationObjectListLoaded){
            if(ationObjectListLoaded.get(hashMapKey)){
                synchronized (ationObjectListLoading){
                    ationObjectListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The task gets both the type and the key of the target.
        GetActionsObjectListTask task = new GetActionsObjectListTask(target_type, target_key);
        task.setOnGetActionsObjectListTaskResponseListener(new GetActionsObjectListTask.OnGetActionsObjectListResponseListener() {
            // The reply carries only the list, so it is stored under the type and key captured
            // from this call.
            @Override
            public void onResponse(List<ActionDescriptor> result) {
                // A reply is dropped when unloadActionsObjectList ran during the request.
                synchronized (ationObjectListLoading){
                    if(!ationObjectListLoading.get(hashMapKey)){
                        return;
                    }
                }
                ScenarioData.getInstance().setActionsObjectList(target_type, target_key, result );
                synchronized (ationObjectListLoaded){
                    ationObjectListLoaded.put(hashMapKey, true);
                }
                synchronized (ationObjectListLoading){
                    ationObjectListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Releases loading only; the list stays unloaded and will be requested again on
                // the next get.
                synchronized (ationObjectListLoading){
                    ationObjectListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags and stores null for this type and key pair; a reply still in flight is
     * then discarded.
     */
    public void unloadActionsObjectList(ActionTargetTypeEnum target_type, String target_key){
        int hashMapKey = ScenarioData.targetHashCode(null, target_type.toString(), target_key);
        synchronized (ationObjectListLoading){
            ationObjectListLoading.put(hashMapKey, false);
        }
        synchronized (ationObjectListLoaded){
            ationObjectListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setActionsObjectList(target_type, target_key, null);
    }

    /**
     * Action item descriptor
     */

    public ActionDescriptor GetActionItemDescriptor(String action_key){
        // Returns one action's descriptor by key, starting a request and returning null until it
        // is loaded.
        if(!isActionItemDescriptorLoaded(action_key)){
            loadActionItemDescriptor(action_key);
            return null;
        }
        return ScenarioData.getInstance().getActionItemDescriptor(action_key);
    }

    /**
     * Keyed by the hash of action_key alone, separate from the per-target action lists.
     */
    public boolean isActionItemDescriptorLoaded(String action_key){
        int hashMapKey = ScenarioData.targetHashCode(action_key);
        synchronized (actionItemDescriptorLoading){
            if(actionItemDescriptorLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (actionItemDescriptorLoaded){
            if(actionItemDescriptorLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * Only one request per action key is out at a time, and loaded keys return without a request.
     */
    public void loadActionItemDescriptor(final String action_key){
        final int hashMapKey = ScenarioData.targetHashCode(action_key);

        synchronized (actionItemDescriptorLoading){
            if(actionItemDescriptorLoading.get(hashMapKey)){
                return;
            }
            actionItemDescriptorLoading.put(hashMapKey, true);
        }
        synchronized (actionItemDescriptorLoaded){
            if(actionItemDescriptorLoaded.get(hashMapKey)){
                synchronized (actionItemDescriptorLoading){
                    actionItemDescriptorLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The item descriptor task is given the action key and echoes it with the result.
        GetItemDescriptorTask task = new GetItemDescriptorTask(action_key);
        task.setOnGetActionDescriptorTaskResponseListener(new GetItemDescriptorTask.OnGetActionDescriptorResponseListener() {
            @Override
            public void onResponse(String action_key, ActionDescriptor result) {
                // A false loading flag means unloadActionItemDescriptor ran meanwhile, so the
                // result is discarded.
                synchronized (actionItemDescriptorLoading){
                    if(!actionItemDescriptorLoading.get(hashMapKey)){
                        return;
                    }
                }
                // Stored under the key from the reply, then flags are updated before listeners are
                // told.
                ScenarioData.getInstance().setActionItemDescriptor(action_key, result );
                synchronized (actionItemDescriptorLoaded){
                    actionItemDescriptorLoaded.put(hashMapKey, true);
                }
                synchronized (actionItemDescriptorLoading){
                    actionItemDescriptorLoading.put(hashMapKey, false);
                }
                // Two notifications go out, DATA_CHANGED and then DEVICE_DATA_CHANGED, so
                // listeners of either kind see the new descriptor.
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DATA_CHANGED);
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled(String action_key) {
                // Cancellation resets loading only, so the next getter call requests again.
                synchronized (actionItemDescriptorLoading){
                    actionItemDescriptorLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes the loaded entry and stores null; the next get sends a new request.
     */
    public void unloadActionItemDescriptor(String action_key){
        int hashMapKey = ScenarioData.targetHashCode(action_key);
        synchronized (actionItemDescriptorLoading){
            actionItemDescriptorLoading.put(hashMapKey, false);
        }
        synchronized (actionItemDescriptorLoaded){
            actionItemDescriptorLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setActionItemDescriptor(action_key, null);
    }

    /**
     * Target param object list
     */

    public List<ItemDescriptor> getTargetParamObjectList(String target_key, ActionTargetTypeEnum target_type, String action_key){
        // The check and the read use target_type and action_key. When a load is needed, the
        // caller's target_key goes to the load's first parameter and action_key to its last, which
        // is what the load hashes on, so the flags line up.
        if(!isTargetParamObjectListLoaded(target_type, action_key)){
            loadTargetParamObjectList(target_key, target_type, action_key);
            return null;
        }
        return ScenarioData.getInstance().getTargetParamObjectList(target_type, action_key);
    }

    public boolean isTargetParamObjectListLoaded(ActionTargetTypeEnum target_type, String action_key){
        // Hash of (null, type string, action key); load and unload must be given the same action
        // key in their last parameter to reach this entry.
        int hashMapKey =  ScenarioData.targetHashCode(null, target_type.toString(), action_key);
        synchronized (targetParamListLoading){
            if(targetParamListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (targetParamListLoaded){
            if(targetParamListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the getter as (target_key, target_type, action_key), so here scenario_key holds
     * the caller's target key and target_key holds the action key.
     */
    public void loadTargetParamObjectList(String scenario_key, final ActionTargetTypeEnum target_type, final String target_key){
        final int hashMapKey = ScenarioData.targetHashCode(null, target_type.toString(), target_key);

        // First caller per key claims loading; others return until the request ends.
        synchronized (targetParamListLoading){
            if(targetParamListLoading.get(hashMapKey)){
                return;
            }
            targetParamListLoading.put(hashMapKey, true);
        }
        // If already loaded, loading is released under the nested monitor and no request is sent.
        synchronized (targetParamListLoaded){
            if(targetParamListLoaded.get(hashMapKey)){
                synchronized (targetParamListLoading){
                    targetParamListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The task gets the first parameter and the key passed last.
        GetActionParamObjectListTask task = new GetActionParamObjectListTask(scenario_key, target_key);
        task.setOnGetActionParamObjectListTaskResponseListener(new GetActionParamObjectListTask.OnGetActionParamObjectListResponseListener() {
            @Override
            public void onResponse(List<ItemDescriptor> result) {
                // A reply after an unload for this key finds loading false and is dropped.
                synchronized (targetParamListLoading){
                    if(!targetParamListLoading.get(hashMapKey)){
                        return;
                    }
                }
                // Stored under the captured type and the last parameter, the same pair the getter
                // reads with.
                ScenarioData.getInstance().setTargetParamObjectList(target_type, target_key, result );
                synchronized (targetParamListLoaded){
                    targetParamListLoaded.put(hashMapKey, true);
                }
                synchronized (targetParamListLoading){
                    targetParamListLoading.put(hashMapKey, false);
                }
                // Uses the plain notifyDataChanged, like the scenario and task lists.
                ScenarioData.getInstance().notifyDataChanged();
            }

            @Override
            public void onCancelled() {
                // Releases loading so a later get can retry.
                synchronized (targetParamListLoading){
                    targetParamListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * target_key here must be the action key the getter used, otherwise another flag entry is
     * cleared and the stored list stays.
     */
    public void unloadTargetParamObjectList(ActionTargetTypeEnum target_type, String target_key){
        int hashMapKey = ScenarioData.targetHashCode(null, target_type.toString(), target_key);
        synchronized (targetParamListLoading){
            targetParamListLoading.put(hashMapKey, false);
        }
        synchronized (targetParamListLoaded){
            targetParamListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setTargetParamObjectList(target_type, target_key, null);
    }

    /**
     * Group Object with action access list
     */

    public List<String> getGroupsWithActionList(){
        // Returns the group key list, or null while it is being loaded.
        if(!isGroupsWithActionListLoaded()){
            loadGroupsWithActionList();
            return null;
        }
        return ScenarioData.getInstance().getGroupsWithActionList();
    }

    /**
     * Loading is checked first, so while a request is out the list counts as not loaded.
     */
    public boolean isGroupsWithActionListLoaded(){
        synchronized (groupsWithActionListLock){
            if(groupsWithActionListLoading){
                return false;
            }
        }
        synchronized (groupsWithActionListLock){
            if(groupsWithActionListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * Trace: two calls in a row before any reply, where the first sets loading and sends the
     * request, and the second returns at the first block without sending anything.
     */
    public void loadGroupsWithActionList(){
        synchronized (groupsWithActionListLock){
            if(groupsWithActionListLoading){
                return;
            }
            groupsWithActionListLoading = true;
        }
        synchronized (groupsWithActionListLock){
            if(groupsWithActionListLoaded){
                groupsWithActionListLoading = false;
                return;
            }
        }

        // One request fetches the whole list of group keys.
        GetGroupWithActionListTask task = new GetGroupWithActionListTask();
        task.setOnGetGroupWithActionListTaskResponseListener(new GetGroupWithActionListTask.OnGetGroupWithActionListResponseListener() {
            @Override
            public void onResponse(List<String> result) {
                // Drops the reply when unloadGroupsWithActionList reset loading while the request
                // was out.
                synchronized (groupsWithActionListLock){
                    if(!groupsWithActionListLoading){
                        return;
                    }
                }

                // Stored before the flags change, so a reader who sees loaded gets this list.
                ScenarioData.getInstance().setGroupsWithActionList(result );
                synchronized (groupsWithActionListLock){
                    groupsWithActionListLoaded = true;
                }
                synchronized (groupsWithActionListLock){
                    groupsWithActionListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation leaves loaded false, so the next getter call retries.
                synchronized (groupsWithActionListLock){
                    groupsWithActionListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags and the stored list; a reply already in flight is then discarded.
     */
    public void unloadGroupsWithActionList(){

        synchronized (groupsWithActionListLock){
            groupsWithActionListLoading = false;
        }
        synchronized (groupsWithActionListLock){
            groupsWithActionListLoaded = false;
        }
        ScenarioData.getInstance().setGroupsWithActionList(null);
    }

    /**
     * Group descriptors
     */

    public GroupDescriptor getGroupDescriptor(String group_key){
        // Returns one group's descriptor by key, or null until it has been loaded.
        if(!isGroupDescriptorLoaded(group_key)){
            loadGroupDescriptor(group_key);
            return null;
        }
        return ScenarioData.getInstance().getGroupDescriptor( group_key);
    }

    public boolean isGroupDescriptorLoaded(String group_key){
        // Keyed by the hash of group_key under the group descriptor arrays.
        int hashMapKey = ScenarioData.targetHashCode(group_key);
        synchronized (groupsWithActionObjectListLoading){
            if(groupsWithActionObjectListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (groupsWithActionObjectListLoaded){
            if(groupsWithActionObjectListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * group_key is final but the handler stores under the key the task reports; the flags use the
     * captured hashMapKey.
     */
    public void loadGroupDescriptor(final String group_key){
        final int hashMapKey = ScenarioData.targetHashCode(group_key);

        synchronized (groupsWithActionObjectListLoading){
            if(groupsWithActionObjectListLoading.get(hashMapKey)){
                return;
            }
            groupsWithActionObjectListLoading.put(hashMapKey, true);
        }
        // The already-loaded branch releases loading under the nested monitor and skips the
        // request.
        synchronized (groupsWithActionObjectListLoaded){
            if(groupsWithActionObjectListLoaded.get(hashMapKey)){
                synchronized (groupsWithActionObjectListLoading){
                    groupsWithActionObjectListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // A single request per group key; duplicate calls return at the loading check.
        GetGroupDescriptorTask task = new GetGroupDescriptorTask(group_key);
        task.setOnGetGroupDescriptorTaskResponseListener(new GetGroupDescriptorTask.OnGetGroupDescriptorResponseListener() {
            @Override
            public void onResponse(String group_key, GroupDescriptor result) {
                // An unload during the request resets loading, and the reply is then ignored here.
                synchronized (groupsWithActionObjectListLoading){
                    if(!groupsWithActionObjectListLoading.get(hashMapKey)){
                        return;
                    }
                }

                ScenarioData.getInstance().setGroupDescriptor(group_key, result );
                synchronized (groupsWithActionObjectListLoaded){
                    groupsWithActionObjectListLoaded.put(hashMapKey, true);
                }
                synchronized (groupsWithActionObjectListLoading){
                    groupsWithActionObjectListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled(String group_key) {
                // Releases loading only, leaving the group unloaded.
                synchronized (groupsWithActionObjectListLoading){
                    groupsWithActionObjectListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes the loaded entry and stores null, so the next getter call fetches the group again.
     */
    public void unloadGroupDescriptor(String group_key){

        int hashMapKey = ScenarioData.targetHashCode(group_key);
        synchronized (groupsWithActionObjectListLoading){
            groupsWithActionObjectListLoading.put(hashMapKey, false);
        }
        synchronized (groupsWithActionObjectListLoaded){
            groupsWithActionObjectListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setGroupDescriptor(group_key, null);
    }

    /**
     * Room Object access list
     */

    public List<RoomDescriptor> getRoomObjectAccessList(String user_key){
        // Returns the rooms a user can access, or null while that user's list is being requested.
        if(!isRoomObjectAccessListLoaded(user_key) ){
            loadRoomObjectAccessList(user_key);
            return null;
        }
        return ScenarioData.getInstance().getRoomObjectAccessList(user_key);
    }

    public boolean isRoomObjectAccessListLoaded(String user_key){
        // One entry per user key hash, so lists for different users load on their own.
        int hashMapKey = ScenarioData.targetHashCode(user_key);
        synchronized (roomObjectAccessLoading){
            if(roomObjectAccessLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (roomObjectAccessLoaded){
            if(roomObjectAccessLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * user_key is final because the handler uses it to store the list; the reply carries only the
     * rooms.
     */
    public void loadRoomObjectAccessList(final String user_key){
        final int hashMapKey = ScenarioData.targetHashCode(user_key);

        synchronized (roomObjectAccessLoading){
            if(roomObjectAccessLoading.get(hashMapKey)){
                return;
            }
            roomObjectAccessLoading.put(hashMapKey, true);
        }
        // A user whose rooms are already loaded gets no new request; loading is released before
        // returning.
        synchronized (roomObjectAccessLoaded){
            if(roomObjectAccessLoaded.get(hashMapKey)){
                synchronized (roomObjectAccessLoading){
                    roomObjectAccessLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The room task is written with its full package name because GetObjectAccessListTask from
        // data.scenario.request is already imported under the same simple name.
        data.room.request.GetObjectAccessListTask task = new data.room.request.GetObjectAccessListTask(user_key);
        task.setOnGetObjectAccessListTaskResponseListener(new data.room.request.GetObjectAccessListTask.OnGetObjectAccessListResponseListener() {
            @Override
            public void onResponse(List<RoomDescriptor> result) {
                // A false loading flag means unloadRoomObjectAccessList ran meanwhile, so the
                // result is not stored.
                synchronized (roomObjectAccessLoading){
                    if(!roomObjectAccessLoading.get(hashMapKey)){
                        return;
                    }
                }

                // Stored under the captured user key, then flags updated, then listeners told.
                ScenarioData.getInstance().setRoomObjectAccessList(user_key, result );
                synchronized (roomObjectAccessLoaded){
                    roomObjectAccessLoaded.put(hashMapKey, true);
                }
                synchronized (roomObjectAccessLoading){
                    roomObjectAccessLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation releases loading so the next get retries.
                synchronized (roomObjectAccessLoading){
                    roomObjectAccessLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes the loaded entry for this user and stores null; other users' lists stay.
     */
    public void unloadRoomObjectAccessList(String user_key){
        int hashMapKey = ScenarioData.targetHashCode(user_key);

        synchronized (roomObjectAccessLoading){
            roomObjectAccessLoading.put(hashMapKey, false);
        }
        synchronized (roomObjectAccessLoaded){
            roomObjectAccessLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setRoomObjectAccessList(user_key, null);
    }

    /**
     * Automate Object access list
     */

    public AutomateDescriptor getAutomate(String automate_key){
        // Finds one automate by key in the automate list, loading the list first if needed; null
        // covers not loaded, no list and no match.
        if(!isAutomateListLoaded() ){
            loadAutomateList();
            return null;
        }
        // The list can be null even when loaded, so the loop is guarded.
        if(ScenarioData.getInstance().getAutomateList() == null){
            return null;
        }
        for (AutomateDescriptor item:ScenarioData.getInstance().getAutomateList()) {
            // Entries with a null key are skipped; the first equal key is returned.
            if(item.getAutomate_key() != null && item.getAutomate_key().equals(automate_key)){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the automate list, or null while it is being requested.
     */
    public List<AutomateDescriptor> getAutomateList(){
        if(!isAutomateListLoaded() ){
            loadAutomateList();
            return null;
        }
        return ScenarioData.getInstance().getAutomateList();
    }

    /**
     * A request in progress makes this false even if an older list is still stored.
     */
    public boolean isAutomateListLoaded(){
        synchronized (automateListLock){
            if(automateListLoading){
                return false;
            }
        }
        synchronized (automateListLock){
            if(automateListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * Check and claim loading, then leave early if data is already loaded, releasing the flag so
     * later checks are not stuck.
     */
    public void loadAutomateList(){
        synchronized (automateListLock){
            if(automateListLoading){
                return;
            }
            automateListLoading = true;
        }
        synchronized (automateListLock){
            if(automateListLoaded){
                automateListLoading = false;
                return;
            }
        }

        // One request without arguments fetches all automates.
        GetAutomateObjectListTask task = new GetAutomateObjectListTask();
        task.setOnGetAutomateObjectListTaskResponseListener(new GetAutomateObjectListTask.OnGetAutomateObjectListResponseListener() {
            @Override
            public void onResponse(List<AutomateDescriptor> result) {
                // An unload made during the request resets loading, and this reply is then
                // ignored.
                synchronized (automateListLock){
                    if(!automateListLoading){
                        return;
                    }
                }
                // Stored first, then loaded set, then loading cleared, then listeners told.
                ScenarioData.getInstance().setAutomateList(result );
                synchronized (automateListLock){
                    automateListLoaded = true;
                }
                synchronized (automateListLock){
                    automateListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation leaves loaded false so the next call requests again.
                synchronized (automateListLock){
                    automateListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags and the list; the next getter call sends a new request.
     */
    public void unloadAutomateList(){

        synchronized (automateListLock){
            automateListLoading = false;
        }
        synchronized (automateListLock){
            automateListLoaded = false;
        }
        ScenarioData.getInstance().setAutomateList(null);
    }

    /**
     * Variable Object access list
     */

    public VariableDescriptor getVariable(String variable_key){
        // Finds one variable by key, loading the variable list first when needed.
        if(!isVariableListLoaded() ){
            loadVariableList();
            return null;
        }
        // Guards against a loaded flag paired with a null stored list.
        if(ScenarioData.getInstance().getVariableList() == null){
            return null;
        }
        for (VariableDescriptor item:ScenarioData.getInstance().getVariableList()) {
            // Skips entries with a null key; returns the first whose key equals variable_key.
            if(item.getVariable_key() != null && item.getVariable_key().equals(variable_key)){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the variable list, or null while it is being loaded.
     */
    public List<VariableDescriptor> getVariableList(){
        if(!isVariableListLoaded() ){
            loadVariableList();
            return null;
        }
        return ScenarioData.getInstance().getVariableList();
    }

    /**
     * False during a request and before the first response; true once a response has been stored.
     */
    public boolean isVariableListLoaded(){
        synchronized (variableListLock){
            if(variableListLoading){
                return false;
            }
        }
        synchronized (variableListLock){
            if(variableListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * Only one variable list request is out at a time; once loaded, calls return without a
     * request.
     */
    public void loadVariableList(){
        synchronized (variableListLock){
            if(variableListLoading){
                return;
            }
            variableListLoading = true;
        }
        synchronized (variableListLock){
            if(variableListLoaded){
                variableListLoading = false;
                return;
            }
        }

        // The request takes no arguments and returns every variable.
        GetVariableObjectListTask task = new GetVariableObjectListTask();
        task.setOnGetVariableObjectListTaskResponseListener(new GetVariableObjectListTask.OnGetVariableObjectListResponseListener() {
            @Override
            public void onResponse(List<VariableDescriptor> result) {
                // Drops the reply if unloadVariableList ran while it was pending.
                synchronized (variableListLock){
                    if(!variableListLoading){
                        return;
                    }
                }
                // Stored before the flags flip and before listeners are notified.
                ScenarioData.getInstance().setVariableList(result );
                synchronized (variableListLock){
                    variableListLoaded = true;
                }
                synchronized (variableListLock){
                    variableListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Releases loading so the list can be requested again.
                synchronized (variableListLock){
                    variableListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears flags and stored list together, so a pending reply is discarded and the next get
     * reloads.
     */
    public void unloadVariableList(){

        synchronized (variableListLock){
            variableListLoading = false;
        }
        synchronized (variableListLock){
            variableListLoaded = false;
        }
        ScenarioData.getInstance().setVariableList(null);
    }

    /**
     * Alert Object access list
     */

    public AlertDescriptor getAlert(String alert_key){
        // Finds one alert by key, loading the alert list first when needed.
        if(!isAlertListLoaded() ){
            loadAlertList();
            return null;
        }
        // The stored list may be null even after a load, so it is checked before iterating.
        if(ScenarioData.getInstance().getAlertList() == null){
            return null;
        }
        for (AlertDescriptor item:ScenarioData.getInstance().getAlertList()) {
            // Alerts with a null key are never matched; the first equal key wins.
            if(item.getAlert_key() != null && item.getAlert_key().equals(alert_key)){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the alert list, or null while it is being requested.
     */
    public List<AlertDescriptor> getAlertList(){
        if(!isAlertListLoaded() ){
            loadAlertList();
            return null;
        }
        return ScenarioData.getInstance().getAlertList();
    }

    /**
     * Same two-step check: loading means false, then loaded means true.
     */
    public boolean isAlertListLoaded(){
        synchronized (alertListLock){
            if(alertListLoading){
                return false;
            }
        }
        synchronized (alertListLock){
            if(alertListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * A call while loading returns at once; a call after loading releases its claim and returns.
     */
    public void loadAlertList(){
        synchronized (alertListLock){
            if(alertListLoading){
                return;
            }
            alertListLoading = true;
        }
        synchronized (alertListLock){
            if(alertListLoaded){
                alertListLoading = false;
                return;
            }
        }

        // This GetObjectListTask is the alert one imported from data.alert.request.
        GetObjectListTask task = new GetObjectListTask();
        task.setOnGetObjectListTaskResponseListener(new GetObjectListTask.OnGetObjectListResponseListener() {
            @Override
            public void onResponse(List<AlertDescriptor> result) {
                // A reply after unloadAlertList finds loading false and is dropped.
                synchronized (alertListLock){
                    if(!alertListLoading){
                        return;
                    }
                }
                // Stored, then flagged loaded, then loading released, then listeners told.
                ScenarioData.getInstance().setAlertList(result );
                synchronized (alertListLock){
                    alertListLoaded = true;
                }
                synchronized (alertListLock){
                    alertListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation leaves the alert list unloaded.
                synchronized (alertListLock){
                    alertListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Resets both flags and stores null; the next getter call reloads.
     */
    public void unloadAlertList(){

        synchronized (alertListLock){
            alertListLoading = false;
        }
        synchronized (alertListLock){
            alertListLoaded = false;
        }
        ScenarioData.getInstance().setAlertList(null);
    }

    /**
     * Visiophone descriptors
     */

    public Visiophone getVisiophone(String visiophone_key){
        // Finds a visiophone by key, loading the visiophone list first when needed.
        if(!isVisiophoneListLoaded() ){
            loadVisiophoneList();
            return null;
        }
        // Guards the loop against a null stored list.
        if(ScenarioData.getInstance().getVisiophoneList() == null){
            return null;
        }
        for (Visiophone item:ScenarioData.getInstance().getVisiophoneList()) {
            // Visiophones with a null key are skipped; the first equal key is returned.
            if(item.getVisioKey() != null && item.getVisioKey().equals(visiophone_key)){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the visiophone list, or null while it is being requested.
     */
    public List<Visiophone> getVisiophoneList(){
        if(!isVisiophoneListLoaded() ){
            loadVisiophoneList();
            return null;
        }
        return ScenarioData.getInstance().getVisiophoneList();
    }

    /**
     * Loading is checked before loaded, so an ongoing request reads as not loaded.
     */
    public boolean isVisiophoneListLoaded(){
        synchronized (visiophoneListLock){
            if(visiophoneListLoading){
                return false;
            }
        }
        synchronized (visiophoneListLock){
            if(visiophoneListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * Only one visiophone request is out at a time; the loaded shortcut releases the loading
     * claim.
     */
    public void loadVisiophoneList(){
        synchronized (visiophoneListLock){
            if(visiophoneListLoading){
                return;
            }
            visiophoneListLoading = true;
        }
        synchronized (visiophoneListLock){
            if(visiophoneListLoaded){
                visiophoneListLoading = false;
                return;
            }
        }

        // Written with its full package name because the alert GetObjectListTask is already
        // imported under the same simple name.
        data.visio.request.GetObjectListTask task = new data.visio.request.GetObjectListTask();
        task.setOnGetObjectListTaskResponseListener(new data.visio.request.GetObjectListTask.OnGetObjectListResponseListener() {
            @Override
            public void onResponse(List<Visiophone> result) {
                // An unload during the request resets loading, and the reply is then ignored.
                synchronized (visiophoneListLock){
                    if(!visiophoneListLoading){
                        return;
                    }
                }

                // Stored before the flags change, then listeners are told.
                ScenarioData.getInstance().setVisiophoneList(result );
                synchronized (visiophoneListLock){
                    visiophoneListLoaded = true;
                }
                synchronized (visiophoneListLock){
                    visiophoneListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Releases loading so a later get retries.
                synchronized (visiophoneListLock){
                    visiophoneListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags and the list; a pending reply is then discarded.
     */
    public void unloadVisiophoneList(){

        synchronized (visiophoneListLock){
            visiophoneListLoading = false;
        }
        synchronized (visiophoneListLock){
            visiophoneListLoaded = false;
        }
        ScenarioData.getInstance().setVisiophoneList(null);
    }

    /**
     * Camera descriptors
     */

    public CameraDescriptor getCamera(String camera_key){
        // Finds one camera by key, loading the camera list first when needed.
        if(!isCameraListLoaded() ){
            loadCameraList();
            return null;
        }
        // The stored list can be null after a load, so it is checked first.
        if(ScenarioData.getInstance().getCameraList() == null){
            return null;
        }
        for (CameraDescriptor item:ScenarioData.getInstance().getCameraList()) {
            // Cameras with a null key never match; the first equal key is returned.
            if(item.getCameraKey() != null && item.getCameraKey().equals(camera_key)){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the camera list, or null while it is being requested.
     */
    public List<CameraDescriptor> getCameraList(){
        if(!isCameraListLoaded() ){
            loadCameraList();
            return null;
        }
        return ScenarioData.getInstance().getCameraList();
    }

    /**
     * True only when no request is pending and a response has been stored.
     */
    public boolean isCameraListLoaded(){
        synchronized (cameraListLock){
            if(cameraListLoading){
                return false;
            }
        }
        synchronized (cameraListLock){
            if(cameraListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * First caller claims loading and sends the request; already-loaded calls release the claim
     * and return.
     */
    public void loadCameraList(){
        synchronized (cameraListLock){
            if(cameraListLoading){
                return;
            }
            cameraListLoading = true;
        }
        synchronized (cameraListLock){
            if(cameraListLoaded){
                cameraListLoading = false;
                return;
            }
        }

        // One request without arguments fetches the camera access list.
        GetCameraObjectAccessListTask task = new GetCameraObjectAccessListTask();
        task.setOnGetCameraObjectAccessListTaskResponseListener(new GetCameraObjectAccessListTask.OnGetCameraObjectAccessListResponseListener() {
            @Override
            public void onResponse(List<CameraDescriptor> result) {
                // A reply after unloadCameraList is discarded because loading was reset.
                synchronized (cameraListLock){
                    if(!cameraListLoading){
                        return;
                    }
                }

                // Stored before loaded is set, so readers who see loaded get the list.
                ScenarioData.getInstance().setCameraList(result );
                synchronized (cameraListLock){
                    cameraListLoaded = true;
                }
                synchronized (cameraListLock){
                    cameraListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation releases loading only.
                synchronized (cameraListLock){
                    cameraListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Resets flags and stored list; the next get requests again.
     */
    public void unloadCameraList(){

        synchronized (cameraListLock){
            cameraListLoading = false;
        }
        synchronized (cameraListLock){
            cameraListLoaded = false;
        }
        ScenarioData.getInstance().setCameraList(null);
    }

    /**
     * Goto user key list
     */

    public List<String> getGotoUserList(){
        // Returns the goto user key list, or null while it is being requested.
        if(!isGotoUserListLoaded() ){
            loadGotoUserList();
            return null;
        }
        return ScenarioData.getInstance().getGotoUserList();
    }

    /**
     * Two-step check under gotoUserListLock: loading means false, loaded means true.
     */
    public boolean isGotoUserListLoaded(){
        synchronized (gotoUserListLock){
            if(gotoUserListLoading){
                return false;
            }
        }
        synchronized (gotoUserListLock){
            if(gotoUserListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * Trace: loaded true and loading false; this call sets loading, sees loaded, resets loading
     * and returns with no request.
     */
    public void loadGotoUserList(){
        synchronized (gotoUserListLock){
            if(gotoUserListLoading){
                return;
            }
            gotoUserListLoading = true;
        }
        synchronized (gotoUserListLock){
            if(gotoUserListLoaded){
                gotoUserListLoading = false;
                return;
            }
        }

        // One request fetches the whole list of user keys.
        GetGotoUserListTask task = new GetGotoUserListTask();
        task.setOnGetGotoUserListTaskResponseListener(new GetGotoUserListTask.OnGetGotoUserListResponseListener() {
            @Override
            public void onResponse(List<String> result) {
                // Drops the reply if unloadGotoUserList ran while it was pending.
                synchronized (gotoUserListLock){
                    if(!gotoUserListLoading){
                        return;
                    }
                }

                // Stored, then flags updated, then DEVICE_DATA_CHANGED sent.
                ScenarioData.getInstance().setGotoUserList(result );
                synchronized (gotoUserListLock){
                    gotoUserListLoaded = true;
                }
                synchronized (gotoUserListLock){
                    gotoUserListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation leaves the list unloaded for a later retry.
                synchronized (gotoUserListLock){
                    gotoUserListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags and the list so the next call reloads.
     */
    public void unloadGotoUserList(){

        synchronized (gotoUserListLock){
            gotoUserListLoading = false;
        }
        synchronized (gotoUserListLock){
            gotoUserListLoaded = false;
        }
        ScenarioData.getInstance().setGotoUserList(null);
    }

    /**
     * User descriptors
     */

    public UserDescriptor getUser(String user_key){
        // Finds one user by key in the user list, loading the list first when needed.
        if(!isUserListLoaded() ){
            loadUserList();
            return null;
        }
        // Guards the loop against a null stored list.
        if(ScenarioData.getInstance().getUserList() == null){
            return null;
        }
        for (UserDescriptor item:ScenarioData.getInstance().getUserList()) {
            // Users with a null key are skipped; the first equal key is returned.
            if(item.getUser_key() != null && item.getUser_key().equals(user_key)){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the user descriptor list, or null while it is being requested.
     */
    public List<UserDescriptor> getUserList(){
        if(!isUserListLoaded() ){
            loadUserList();
            return null;
        }
        return ScenarioData.getInstance().getUserList();
    }

    /**
     * Loading is checked before loaded, as in every isLoaded method here.
     */
    public boolean isUserListLoaded(){
        synchronized (userListLock){
            if(userListLoading){
                return false;
            }
        }
        synchronized (userListLock){
            if(userListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * Claims loading, then returns early if the list is already loaded, releasing the claim.
     */
    public void loadUserList(){
        synchronized (userListLock){
            if(userListLoading){
                return;
            }
            userListLoading = true;
        }
        synchronized (userListLock){
            if(userListLoaded){
                userListLoading = false;
                return;
            }
        }

        // The user descriptor list comes from GetNameListTask, whose reply is a list of
        // UserDescriptor.
        GetNameListTask task = new GetNameListTask();
        task.setOnGetNameListTaskResponseListener(new GetNameListTask.OnGetNameListResponseListener() {
            @Override
            public void onResponse(List<UserDescriptor> result) {
                // A reply after unloadUserList finds loading false and is ignored.
                synchronized (userListLock){
                    if(!userListLoading){
                        return;
                    }
                }

                // Stored before the flags flip, then listeners told.
                ScenarioData.getInstance().setUserList(result );
                synchronized (userListLock){
                    userListLoaded = true;
                }
                synchronized (userListLock){
                    userListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Releases loading so the next call retries.
                synchronized (userListLock){
                    userListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags and stores null; a pending reply is then discarded.
     */
    public void unloadUserList(){

        synchronized (userListLock){
            userListLoading = false;
        }
        synchronized (userListLock){
            userListLoaded = false;
        }
        ScenarioData.getInstance().setUserList(null);
    }

    /**
     * Goto project Descriptors
     */

    public List<ProjectDescriptor> getGotoProjectList(String user_key){
        // Returns the projects a user can go to, or null while that user's list is being
        // requested.
        if(!isGotoProjectListLoaded(user_key)){
            loadGotoProjectList(user_key);
            return null;
        }
        return ScenarioData.getInstance().getGotoProjectObjectAccessList(user_key);
    }

    /**
     * Keyed by the hash of user_key under the project arrays, separate from the room and page
     * arrays for the same user.
     */
    public boolean isGotoProjectListLoaded(String user_key){
        int hashMapKey = ScenarioData.targetHashCode(user_key);
        synchronized (projectObjectListLoading){
            if(projectObjectListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (projectObjectListLoaded){
            if(projectObjectListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * user_key is final because the handler stores under it; the reply carries only the projects.
     */
    public void loadGotoProjectList(final String user_key){
        final int hashMapKey = ScenarioData.targetHashCode(user_key);

        synchronized (projectObjectListLoading){
            if(projectObjectListLoading.get(hashMapKey)){
                return;
            }
            projectObjectListLoading.put(hashMapKey, true);
        }
        // A user already loaded gets no request; loading is released under the nested monitor.
        synchronized (projectObjectListLoaded){
            if(projectObjectListLoaded.get(hashMapKey)){
                synchronized (projectObjectListLoading){
                    projectObjectListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The request is sent for this user key only.
        GetGotoProjectListTask task = new GetGotoProjectListTask(user_key);
        task.setOnGetGotoProjectListTaskResponseListener(new GetGotoProjectListTask.OnGetGotoProjectListResponseListener() {
            @Override
            public void onResponse(List<ProjectDescriptor> result) {
                // An unload during the request resets loading, and this reply is then dropped.
                synchronized (projectObjectListLoading){
                    if(!projectObjectListLoading.get(hashMapKey)){
                        return;
                    }
                }
                // Stored through setGotoProjectObjectAccessList under the captured user key.
                ScenarioData.getInstance().setGotoProjectObjectAccessList(user_key, result );
                synchronized (projectObjectListLoaded){
                    projectObjectListLoaded.put(hashMapKey, true);
                }
                synchronized (projectObjectListLoading){
                    projectObjectListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Releases loading only; the user's project list stays unloaded.
                synchronized (projectObjectListLoading){
                    projectObjectListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes this user's loaded entry and stores null; other users' entries are untouched.
     */
    public void unloadGotoProjectList(String user_key){
        int hashMapKey = ScenarioData.targetHashCode(user_key);
        synchronized (projectObjectListLoading){
            projectObjectListLoading.put(hashMapKey, false);
        }
        synchronized (projectObjectListLoaded){
            projectObjectListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setGotoProjectObjectAccessList(user_key, null);
    }

    /**
     * Goto page Descriptors
     */

    public List<PageDescriptor> getGotoPageList(String user_key){
        // Returns the pages a user can go to, or null while that list is being requested.
        if(!isGotoPageListLoaded(user_key)){
            loadGotoPageList(user_key);
            return null;
        }
        return ScenarioData.getInstance().getGotoPageObjectAccessList(user_key);
    }

    /**
     * Keyed by the hash of user_key under the page arrays.
     */
    public boolean isGotoPageListLoaded(String user_key){
        int hashMapKey = ScenarioData.targetHashCode(user_key);
        synchronized (pageObjectListLoading){
            if(pageObjectListLoading.get(hashMapKey)){
                return false;
            }
        }
        synchronized (pageObjectListLoaded){
            if(pageObjectListLoaded.get(hashMapKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * One page request per user at a time; already-loaded users return without a request.
     */
    public void loadGotoPageList(final String user_key){
        final int hashMapKey = ScenarioData.targetHashCode(user_key);

        synchronized (pageObjectListLoading){
            if(pageObjectListLoading.get(hashMapKey)){
                return;
            }
            pageObjectListLoading.put(hashMapKey, true);
        }
        // Already-loaded branch: loading is released before returning so the isLoaded check reads
        // true.
        synchronized (pageObjectListLoaded){
            if(pageObjectListLoaded.get(hashMapKey)){
                synchronized (pageObjectListLoading){
                    pageObjectListLoading.put(hashMapKey, false);
                }
                return;
            }
        }

        // The request is sent for this user key.
        GetGotoPageListTask task = new GetGotoPageListTask(user_key);
        task.setOnGetGotoPageListTaskResponseListener(new GetGotoPageListTask.OnGetGotoPageListResponseListener() {
            @Override
            public void onResponse(List<PageDescriptor> result) {
                // A reply after unloadGotoPageList is discarded here.
                synchronized (pageObjectListLoading){
                    if(!pageObjectListLoading.get(hashMapKey)){
                        return;
                    }
                }
                // Stored under the captured user key, then flags updated, then listeners told.
                ScenarioData.getInstance().setGotoPageObjectAccessList(user_key, result );
                synchronized (pageObjectListLoaded){
                    pageObjectListLoaded.put(hashMapKey, true);
                }
                synchronized (pageObjectListLoading){
                    pageObjectListLoading.put(hashMapKey, false);
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation leaves the page list unloaded for a later retry.
                synchronized (pageObjectListLoading){
                    pageObjectListLoading.put(hashMapKey, false);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes the loaded entry and stores null, so the next get reloads this user's pages.
     */
    public void unloadGotoPageList(String user_key){
        int hashMapKey = ScenarioData.targetHashCode(user_key);
        synchronized (pageObjectListLoading){
            pageObjectListLoading.put(hashMapKey, false);
        }
        synchronized (pageObjectListLoaded){
            pageObjectListLoaded.delete(hashMapKey);
        }
        ScenarioData.getInstance().setGotoPageObjectAccessList(user_key, null);
    }

    /**
     * Goto device key list
     */

    public List<String> getGotoDeviceList(){
        // Returns the goto device key list, or null while it is being requested.
        if(!isGotoDeviceListLoaded() ){
            loadGotoDeviceList();
            return null;
        }
        return ScenarioData.getInstance().getGotoDeviceList();
    }

    /**
     * False while a request is pending or before the first response; true after a response is
     * stored.
     */
    public boolean isGotoDeviceListLoaded(){
        synchronized (gotoDeviceListLock){
            if(gotoDeviceListLoading){
                return false;
            }
        }
        synchronized (gotoDeviceListLock){
            if(gotoDeviceListLoaded){
                return true;
            }
        }
        return false;
    }

    /**
     * A second call during a request returns at once; a call after loading releases its claim and
     * returns.
     */
    public void loadGotoDeviceList(){
        synchronized (gotoDeviceListLock){
            if(gotoDeviceListLoading){
                return;
            }
            gotoDeviceListLoading = true;
        }
        synchronized (gotoDeviceListLock){
            if(gotoDeviceListLoaded){
                gotoDeviceListLoading = false;
                return;
            }
        }

        // One request without arguments fetches the device keys.
        GetGotoDeviceListTask task = new GetGotoDeviceListTask();
        task.setOnGetGotoDeviceListTaskResponseListener(new GetGotoDeviceListTask.OnGetGotoDeviceListResponseListener() {
            @Override
            public void onResponse(List<String> result) {
                // Drops the reply if unloadGotoDeviceList reset loading while it was pending.
                synchronized (gotoDeviceListLock){
                    if(!gotoDeviceListLoading){
                        return;
                    }
                }

                // Stored before loaded is set and before DEVICE_DATA_CHANGED is sent.
                ScenarioData.getInstance().setGotoDeviceList(result );
                synchronized (gotoDeviceListLock){
                    gotoDeviceListLoaded = true;
                }
                synchronized (gotoDeviceListLock){
                    gotoDeviceListLoading = false;
                }
                ScenarioData.getInstance().notifyDataChanged(ScenarioData.DEVICE_DATA_CHANGED);
            }

            @Override
            public void onCancelled() {
                // Cancellation releases loading so the next getter call retries.
                synchronized (gotoDeviceListLock){
                    gotoDeviceListLoading = false;
                }
            }
        });
        task.execute();
    }

    /**
     * Clears both flags and stores null; a reply still in flight is then discarded.
     */
    public void unloadGotoDeviceList(){

        synchronized (gotoDeviceListLock){
            gotoDeviceListLoading = false;
        }
        synchronized (gotoDeviceListLock){
            gotoDeviceListLoaded = false;
        }
        ScenarioData.getInstance().setGotoDeviceList(null);
    }
}
