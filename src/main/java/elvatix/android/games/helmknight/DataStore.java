/*
 * DataStore is a lazily created singleton holding three things: a string-keyed object map used for
 * shared resources such as textures and sound ids, a Bundle that is persisted under the key
 * "Data", and an optional copy of a save bundle. releaseInstance drops the singleton, so the next
 * getInstance builds a new, empty store.
 */
package elvatix.android.games.helmknight;

import android.os.Bundle;

import java.util.HashMap;

public class DataStore {
	private static DataStore dataStore;
	private Bundle data;
	private HashMap<String, Object> objectStore;
	private Bundle saveData;
	
	public DataStore() {
		data = new Bundle();
		objectStore = new HashMap<String, Object>();
	}
	public static DataStore getInstance() {
		if (dataStore == null) {
			dataStore = new DataStore();
		}
		return dataStore;
	}
	public static void releaseInstance() {
		dataStore = null;
	}
	public void addObject(String tag, Object object) {
		objectStore.put(tag, object);
	}
	/**
	 * Uses the Bundle copy constructor, so adding or removing keys in the caller's bundle later
	 * does not affect this copy.
	 */
	public void createSaveBundle(Bundle bundle) {
		saveData = new Bundle(bundle);
	}
	public Bundle getSaveBundle() {
		return saveData;
	}
	public void releaseSaveBundle() {
		saveData = null;
	}
	public void removeObject(String tag) {
		objectStore.remove(tag);
	}
	public boolean hasObject(String tag) {
		return objectStore.containsKey(tag);
	}
	/**
	 * Returns null for an unknown tag. Callers that cast and unbox the result need the object to
	 * be present.
	 */
	public Object getObject(String tag) {
		return objectStore.get(tag);
	}
	public void clearObjectStore() {
		objectStore.clear();
	}
	public Bundle getBundle() {
		return data;
	}
	/**
	 * Bundle.getBundle returns null when "Data" is absent, and that null replaces the current
	 * data.
	 */
	public void loadState(Bundle data) {
		this.data = data.getBundle("Data");
	}
	public void saveState(Bundle data) {
		data.putBundle("Data", this.data);
	}
}
