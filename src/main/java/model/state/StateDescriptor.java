/*
 * Describes one device state and collects its values, which are fetched from the server through
 * batched requests. Calling setInSession or setActive puts the descriptor on a shared static stack
 * and signals a subject. Once 100 ms pass with no new signal, the stack is emptied under the
 * shared lock and fetched either one descriptor at a time or as one list request. Incoming values
 * go through setValue, which stores them per index and notifies java.util.Observable observers
 * only when something changed. Static connection and page counters let each descriptor tell
 * whether it was touched since the latest newConnection or newPage call.
 */
package model.state;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import data.Session;
import data.state.request.WSNewValueDescriptorRequest;
import data.state.request.WSNewValueListRequest;

import helpers.EnumHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import ws.WSRequest;

public class StateDescriptor extends Observable implements Serializable, IStateDescriptor {
	/**
	 * Bumped by newConnection; a descriptor whose connectionTicket matches it counts as in
	 * session.
	 */
	private static long currentConnectionTicket;
	/**
	 * Bumped by newPage and compared with each descriptor's pageTicket in isActive.
	 */
	private static long currentPageTicket;
	private static final long serialVersionUID = 1L;
	private static transient Disposable stackListDisposable;
	/**
	 * Guards stackList and the lazy setup of the subject; the flush callback and
	 * executeGetValuesListRequest also take it.
	 */
	private static transient Object lock = new Object();
	private static transient PublishSubject<Boolean> stackListObservable;
	private static boolean stackValueRequestEnabled;
	/**
	 * Descriptors waiting for a value request; each appears at most once, and the debounced
	 * callback drains the list.
	 */
	private static transient ArrayList<StateDescriptor> stackList = new ArrayList<StateDescriptor>();

	public static long newConnection() {
		// Pre-increment, so the first call returns 1 and any descriptor stamped before it stops
		// being in session.
		return ++currentConnectionTicket;
	}

	public static long newPage() {
		return ++currentPageTicket;
	}

	/**
	 * Builds the subject and its debounced subscription; setInSession calls it while holding the
	 * lock, and only when one of the two is still null.
	 */
	private static void init() {


		stackListObservable = PublishSubject.create();

		// stacked value requests are flushed once no new request came in for 100 ms
		stackListDisposable = stackListObservable.debounce(100, TimeUnit.MILLISECONDS)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean signal) throws Exception {
						// The debounced signal arrives on an RxJava scheduler thread rather than
						// the caller's, so the stack is copied and cleared under the lock before
						// any request is built.
						synchronized (lock) {
							if(stackList.size() > 0) {
								ArrayList<StateDescriptor> unStackedList = new ArrayList<>();
								unStackedList.addAll(stackList);
								stackList.clear();
								System.out.println("accept list." + "size=" + unStackedList.size());

								// In demo sessions each descriptor gets its own per-index requests
								// instead of one list request.
								if(Session.getInstance().isDemo()) {
									for (int i = 0; i < unStackedList.size(); i++) {
										if(unStackedList.get(i) != null) {
											unStackedList.get(i).executeGetValuesRequest();
										}
									}
								} else {
									// A lone descriptor with no indexes or exactly one index is
									// fetched with a single-value request; anything larger, such
									// as two descriptors or one descriptor with indexes [1,2],
									// goes through the list request.
									if(unStackedList.size() == 1 && unStackedList.get(0) != null && (unStackedList.get(0).getIndexes() == null || unStackedList.get(0).getIndexes().size() == 1)) {
										unStackedList.get(0).executeGetValuesRequest();
									} else {
										executeGetValuesListRequest(unStackedList);
									}
								}
							}
						}
					}
				});
	}

	public void setInSession() {
		// Stamps the current connection so that isInSession stays true until the next
		// newConnection call.
		this.connectionTicket = currentConnectionTicket;
		// stack the value request to server
		synchronized (StateDescriptor.lock) {

			if(stackListObservable == null || stackListDisposable == null) {
				init();
			}

			// Skips a second entry if the descriptor is already waiting; contains uses
			// Observable's identity equals, since equals is not overridden here.
			if(!stackList.contains(this))
				stackList.add(this);

			System.out.println("onNext getTargetType()=" + getTargetType() + "," + " getTargetKey()=" + getTargetKey() + "," + " getState_clsid_cdata()=" + getState_clsid_cdata());
			// Every call restarts the 100 ms debounce window, so rapid calls from many descriptors
			// end up in one flush.
			stackListObservable.onNext(true);
		}
	}

	// returns false when no state clsid is set
	private Boolean executeGetValuesRequest() {
		if(getState_clsid_cdata() == null) {
			return false;
		}
		// Without indexes the state is asked for index 0, the same key the list flush uses for
		// descriptors without indexes.
		List<Integer> indexesToExecute = new ArrayList<>();
		if(getIndexes() != null && getIndexes().size() > 0) {
			indexesToExecute.addAll(getIndexes());
		} else {
			indexesToExecute.add(0);
		}

		for (final Integer finalKey: indexesToExecute) {
			WSNewValueDescriptorRequest request = new WSNewValueDescriptorRequest(getTargetType(), getTargetKey(), getState_clsid_cdata(), finalKey);
			System.out.println("WSNewValueDescriptorRequest getTargetType()=" + getTargetType() + "," + " getTargetKey()=" + getTargetKey() + "," + " getState_clsid_cdata()=" + getState_clsid_cdata() + ", key=" + finalKey);
			request.setFinishOnException(false);
			// On an error response the key receives null, which only marks the descriptor inited
			// and notifies observers if no value had arrived yet.
			request.setOnResponseErrorListener(new WSRequest.OnResponseListener<ValueDescriptor>() {
				@Override
				public void onResponse(WSRequest<ValueDescriptor> request) {
					StateDescriptor.this.setValue(finalKey, null);
				}
			});
			request.execute();
			// Whatever getResults holds once execute returns is stored; a null result follows the
			// same path as the error listener.
			setValue(finalKey, request.getResults());
		}
		return true;
	}

	/**
	 * Sends all stacked descriptors in one request and spreads the flat result list back over
	 * them. It is called from the flush while the lock is held, and taking the lock again here
	 * works because Java monitors are reentrant.
	 */
	private static Boolean executeGetValuesListRequest(ArrayList<StateDescriptor> stateDescriptorArrayList) {

		WSNewValueListRequest request = new WSNewValueListRequest(stateDescriptorArrayList);
		request.setFinishOnException(false);
		request.execute();


		ArrayList<ValueDescriptor> results = request.getResults();
		synchronized (lock) {
			if(results!= null && results.size() > 0) {
				// Results are keyed by their own index; entries without an index are dropped, and
				// a repeated index keeps the last entry.
				HashMap<Integer, ValueDescriptor> tempResultHashmap = new HashMap<Integer, ValueDescriptor>();
				for (ValueDescriptor valueDescriptor : results) {
					if (valueDescriptor.getIndex() != null) {
						tempResultHashmap.put(valueDescriptor.getIndex(), valueDescriptor);
					}
				}
				// results are indexed by their position across all requested states and indexes
				int k = 0;
				// For descriptor A without indexes and descriptor B with indexes [3,5], result 0
				// becomes A's key 0, result 1 becomes B's key 3 and result 2 becomes B's key 5; k
				// still advances when a result is missing, so later positions stay aligned.
				for (StateDescriptor stateDescriptor : stateDescriptorArrayList) {
					if(stateDescriptor.getIndexes() == null || stateDescriptor.getIndexes().size() == 0 ) {
						if(tempResultHashmap.get(k) != null) {
							stateDescriptor.setValue(0, tempResultHashmap.get(k));
						}
						k++;
					} else {
						for (Integer keyIndex : stateDescriptor.getIndexes()) {
							if(tempResultHashmap.get(k) != null) {
								stateDescriptor.setValue(keyIndex, tempResultHashmap.get(k));
							}
							k++;
						}
					}


				}
			}
			// Clears the copied list passed in by the flush, not stackList itself.
			stateDescriptorArrayList.clear();
		}
		return true;
	}

	/**
	 * Starts at -1 while the connection counter starts at 0, so a new descriptor is not in session
	 * until setInSession runs.
	 */
	private long connectionTicket = -1;
	public boolean isInSession() {
		return connectionTicket == currentConnectionTicket;
	}
	/**
	 * Starts equal to the initial page counter of 0, so a descriptor counts as active until the
	 * first newPage call.
	 */
	private long pageTicket = 0;
	private int forcedActiveCount = 0;
	/**
	 * Queues a value request on every call, then stamps the current page so that isActive holds
	 * until the next newPage.
	 */
	public void setActive() {
		// connection tick check
		setInSession();

		// page tick
		if (pageTicket == currentPageTicket) {
			return;
		}
		pageTicket = currentPageTicket;
	}
	public boolean isActive() {
		// Forced activity keeps the descriptor active across page changes; each addForcedActive
		// needs a matching removeForcedActive to bring the count back to 0.
		return forcedActiveCount > 0 || pageTicket == currentPageTicket;
	}
	public void addForcedActive() {
		forcedActiveCount++;
	}
	public void removeForcedActive() {
		forcedActiveCount--;
	}

	/**
	 * Indique si une valeur a deja ete recue (meme null)
	 */
	private boolean inited;

	/**
	 * Parsed form of state_clsid_cdata; setState_clsid sets both together.
	 */
	private DeviceStateEnum state_clsid;

	private String state_clsid_cdata;

	private String label;

	private String resume;

	/**
	 * Filled by setData_type, or taken from the first non-null value's type while it is still
	 * null.
	 */
	private StateDataTypeEnum data_type;

	private String data_type_cdata;

	private String target_type;

	/**
	 * L'identifiant du resultat auquel se rattache ce state descriptor, s'il en a un.
	 */
	private String target_key;

	/**
	 * Keys that requests ask values for; setValue appends each new key it stores and creates the
	 * list if needed.
	 */
	private List<Integer> indexes;

	/**
	 * Liste des valeurs donnees par cet etat avec, pour les listes de valeurs, la cle a utiliser
	 */
	private HashMap<Integer, ValueDescriptor> value = new HashMap<>();

	public boolean isValueInited() {
		return this.inited;
	}

	public List<Integer> getIndexes() {
		return this.indexes;
	}

	@Override
	public void setIndexes(List<Integer> indexes) {
		this.indexes = indexes;
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	public String getTargetType() {
		return target_type;
	}

	public void setTargetType(String target_type) {
		this.target_type = target_type;
	}

	public String getTargetKey() {
		return target_key;
	}

	public void setTargetKey(String target_key) {
		this.target_key = target_key;
	}

	public String getResume() {
		return this.resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public DeviceStateEnum getState_clsid() {
		return this.state_clsid;
	}

	public String getState_clsid_cdata() {
		return state_clsid_cdata;
	}

	@Override
	public void setState_clsid(String state_clsid_cdata) {
		this.state_clsid_cdata = state_clsid_cdata;
		// The raw text is kept alongside EnumHelper's result because executeGetValuesRequest sends
		// the raw text.
		this.state_clsid = EnumHelper.getEnumFromString(DeviceStateEnum.class, state_clsid_cdata);
	}

	public StateDataTypeEnum getData_type() {
		return data_type;
	}

	public String getData_type_cdata() {
		return data_type_cdata;
	}

	@Override
	public void setData_type(String data_type_cdata) {
		this.data_type_cdata = data_type_cdata;
		this.data_type = EnumHelper.getEnumFromString(StateDataTypeEnum.class, data_type_cdata);
	}

	public ValueDescriptor getValue(int key) {
		// Returns null for a key that never received a value.
		return this.value.get(key);
	}

	/**
	 * Uses the value's own index as the key; a value whose index could not be parsed reaches the
	 * two-argument setValue with a null key.
	 */
	public void setValue(ValueDescriptor value) {
		if(value == null)
			return;
		this.setValue(value.getIndex(), value);
	}

	public void setValue(Integer key, ValueDescriptor value) {
		// The first value seen fixes data_type when none was given, and later values do not
		// overwrite it.
		if(data_type == null && value != null) {
			data_type = value.getType();
		}
		if (value != null && key != null) {
			// A value counts as changed when it is the very first value or when the key has none
			// yet; otherwise it counts as changed when its type differs (equals) or its value,
			// unit or items differ (valueEquals). PLAYLISTUPDATE states store the value and notify
			// even when nothing changed.
			boolean changed = !inited || this.value.get(key) == null;
			if(!changed && this.value.get(key) != null) {
				if(!this.value.get(key).equals(value))
					changed = true;

				if(!this.value.get(key).valueEquals(value))
					changed = true;
			}
			inited = true;

			// if true notify
			if (changed || this.state_clsid == DeviceStateEnum.PLAYLISTUPDATE) {
				// update the value
				if(indexes == null) {
					indexes = new ArrayList<Integer>();
				}
				if(!indexes.contains(key)) {
					indexes.add(key);
				}
				this.value.put(key, value);

				this.setChanged();
				// notifyObservers reaches observers only because setChanged ran just before;
				// Observable clears the flag after notifying.
				this.notifyObservers();
			}
		} else {
			// A null value or key matters only once: it marks the descriptor inited so observers
			// learn that no value exists, and later nulls are ignored.
			if(!inited) {
				// this means that there is no value for the request
				inited = true;

				// still notify the observers
				this.setChanged();
				this.notifyObservers();
			}
		}
	}

	public static void stackValueRequest() {
	}

	public static void stopStackValueRequest(boolean enableAndExecute) {
	}

	public static class StateDeserializer implements JsonDeserializer<StateDescriptor> {
		@Override
		public StateDescriptor deserialize(JsonElement json, Type arg1,JsonDeserializationContext context) throws JsonParseException {
			// Fields that are missing or JSON null stay unset; a non-object element yields an
			// empty descriptor.
			StateDescriptor state = new StateDescriptor();
			if(json.isJsonObject()) {
				JsonObject jsonObject = json.getAsJsonObject();

				if(jsonObject.has("state_clsid") && !jsonObject.get("state_clsid").isJsonNull()) {
					state.setState_clsid(jsonObject.get("state_clsid").getAsString());
				}
				if(jsonObject.has("label") && !jsonObject.get("label").isJsonNull()) {
					state.setLabel(jsonObject.get("label").getAsString());
				}
				if(jsonObject.has("type") && !jsonObject.get("type").isJsonNull()) {
					state.setData_type(jsonObject.get("type").getAsString());
				}
				// Values are applied after type, so a type given in the JSON is not replaced by
				// the first value's type; each value is keyed by its own index.
				if(jsonObject.has("values") && !jsonObject.get("values").isJsonNull()) {
					ValuesDescriptor values = context.deserialize(jsonObject.get("values").getAsJsonObject(), ValuesDescriptor.class);
					if(values != null && values.getValue() != null)
						for(ValueDescriptor val : values.getValue()) {
							state.setValue(val);
						}
				}
			}
			return state;
		}
	}

	/**
	 * Combines the three strings in the usual 31-based way, with null counting as 0; three nulls
	 * give 29791.
	 */
	public static int hashCode(String label, String state_clsid, String type) {
		int hash = 1;
		hash = 31 * hash + (label == null ? 0 : label.hashCode());
		hash = 31 * hash + (state_clsid == null ? 0 : state_clsid.hashCode());
		hash = 31 * hash + (type == null ? 0 : type.hashCode());
		return hash;
	}
	//To handle observables
	public void setChangedAndNotifyObservers() {
		// Lets callers outside the class fire observers, since setChanged is protected in
		// Observable.
		setChanged();
		notifyObservers();
	}
}
