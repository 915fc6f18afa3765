package com.lormebex.sdk.rest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Simple implementation of {@code MultiValueMapInterface} that wraps a
 * {@link Map Map&lt;K, List&lt;V&gt;&gt;}, storing multiple values in a {@link List List&lt;V&gt;}.
 * 
 */
public class MultiValueMap implements MultiValueMapInterface {

	private boolean caseInsensitive;
	private Map map;

	public MultiValueMap() {
		this.map = new LinkedHashMap();
	}

	public MultiValueMap(int initialCapacity) {
		this.map = new LinkedHashMap(initialCapacity);
	}

	public MultiValueMap(Map source) {
		this(source, false, false);
	}

	public MultiValueMap(boolean readOnly, boolean caseInsensitive) {
		this(null, readOnly, caseInsensitive);
	}

	public MultiValueMap(Map source, boolean readOnly, boolean caseInsensitive) {
		this(source, true, readOnly, caseInsensitive);
	}

	/**
	 * With copy set to false the map wraps the source directly and ignores readOnly, so changes
	 * are shared both ways.
	 */
	public MultiValueMap(Map source, boolean copy, boolean readOnly, boolean caseInsensitive) {
		if (copy) {
			this.map = new LinkedHashMap();
			if (source != null) {
				for (Map.Entry entry : ((Set<Map.Entry>) source.entrySet())) {
					// Each value list is copied, so later edits to the source lists do not show up
					// here.
					List copiedValue = new ArrayList((Collection) entry.getValue());
					this.map.put(entry.getKey(), readOnly ? Collections.unmodifiableList(copiedValue) : copiedValue);
				}
			}
			if (readOnly) {
				this.map = Collections.unmodifiableMap(this.map);
			}
		} else {
			this.map = source;
		}
		this.caseInsensitive = caseInsensitive;
	}

	public void add(Object key, Object value) {
		addValue(key, value, true);
	}

	private void addValue(Object key, Object value, boolean order) {
		List list = getOrCreateList(key);
		if (order) {
			list.add(value);
		} else {
			list.add(0, value);
		}
	}

	private List getOrCreateList(Object key) {
		List values = getList(key);
		if (values == null) {
			values = new ArrayList();
			this.map.put(key, values);
		}
		return values;
	}

	public Object getFirst(Object key) {
		List values = getList(key);
		return (values == null || values.isEmpty() ? null : values.get(0));
	}

	/**
	 * Replaces the whole list for the key, keeping the key's original casing when the map ignores
	 * case.
	 */
	public void set(Object key, Object value) {
		List values = new ArrayList();
		values.add(value);
		setList(key, values);
	}

	public void clear() {
		this.map.clear();
	}

	public boolean containsKey(Object key) {
		if (!this.caseInsensitive) {
			return this.map.containsKey(key);
		} else {
			if (findKey(key) != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean containsValue(Object value) {
		// Compares against whole value lists, not single values.
		return this.map.containsValue(value);
	}

	public Set entrySet() {
		return this.map.entrySet();
	}

	public List getList(Object key) {
		if (!this.caseInsensitive) {
			return (List) this.map.get(key);
		} else {
			Object internalKey = findKey(key);
			return (internalKey == null ? null : (List) this.map.get(internalKey));
		}
	}

	/**
	 * A linear scan comparing toString forms; null keys cause a NullPointerException. In
	 * case-insensitive mode only this lookup ignores case, so two keys that differ only by case
	 * stored some other way can still both exist.
	 */
	private Object findKey(Object key) {
		for (Object internalKey : this.map.keySet()) {
			if (internalKey.toString().equalsIgnoreCase(key.toString())) {
				return internalKey;
			}
		}
		return null;
	}

	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	public Set keySet() {
		if (!this.caseInsensitive) {
			return this.map.keySet();
		} else {
			// The sorted copy merges keys that differ only by case and is detached from the map,
			// so removing from it does not change the map.
			Set keys = new TreeSet(new CaseInsensitiveComparator());
			keys.addAll(this.map.keySet());
			return keys;
		}
	}

	public List setList(Object key, List values) {
		Object internalKey = key;
		if (this.caseInsensitive) {
			internalKey = findKey(key);
		}
		// An existing key spelled differently keeps its original spelling, so "accept" overwrites
		// "Accept" in place.
		key = (internalKey == null ? key : internalKey);
		return (List) this.map.put(key, values);
	}

	public void putAll(Map map) {
		if (this.caseInsensitive) {
			for (Map.Entry entry : ((Set<Map.Entry>) map.entrySet())) {
				setList(entry.getKey(), (List) entry.getValue());
			}
		} else {
			// Stores the source lists themselves, not copies, so later edits to them show up here.
			this.map.putAll(map);
		}
	}

	public List removeList(Object key) {
		if (this.caseInsensitive) {
			Object internalKey = findKey(key);
			key = (internalKey == null ? key : internalKey);
		}
		return (List) this.map.remove(key);
	}

	public int size() {
		return this.map.size();
	}

	public Collection values() {
		return this.map.values();
	}

	public int hashCode() {
		return this.map.hashCode();
	}

	public boolean equals(Object obj) {
		return this.map.equals(obj);
	}

	public String toString() {
		return this.map.toString();
	}

	/**
	 * Add the given value to the current values of the given key.
	 * Any existing values for the given key will be maintained.
	 *
	 * @param key    the key
	 * @param values the values
	 */
	public void addValues(Object key, Object... values) {
		addAllValues(key, Arrays.asList(values));
	}

	/**
	 * Add the given list value to the current values of the given key.
	 * Any existing values for the given key will be maintained.
	 *
	 * @param key    the key
	 * @param values the list values
	 */
	public void setValues(Object key, List values) {
		addAllValues(key, values);
	}

	/**
	 * Add the given value to the current values of the given key.
	 * Any existing values for the given key will be maintained.
	 *
	 * @param key    the key
	 * @param values the values
	 */
	private void addAllValues(Object key, List values) {
		if (values == null) {
			// Only null is rejected; an empty list returns early without creating an entry for the
			// key.
			throw new NullPointerException("List is empty");
		}
		if (values.isEmpty()) {
			return;
		}
		List internalList = getOrCreateList(key);
		internalList.addAll(values);
	}

	/**
	 * Add the given value before the current values of the given key.
	 * Any existing values for the given key will be maintained.
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public void addFirst(Object key, Object value) {
		addValue(key, value, false);
	}

	/**
	 * Check if the given MultiValueMap holds the same keys and values as this one.
	 *
	 * @param map the MultiValueMap to check.
	 * @return true if keys and values match
	 */
	public boolean matchesMultiValueMap(MultiValueMapInterface map) {
		Set<Object> keys = map.keySet();
		// Key counts are compared first; a lookup miss or a size mismatch in the loop rules out
		// the rest.
		if (keys.size() != this.map.keySet().size()) {
			return false;
		}
		List list;
		List otherList;
		for (Object key : keys) {
			list = getList(key);
			otherList = (List) map.get(key);
			// Contents are compared in any order, each value as often as it occurs; a key that
			// the other map holds no list for gives a NullPointerException.
			if (list == null
					|| list.size() != otherList.size()
					|| !list.containsAll(otherList)) {
				return false;
			}
			List rest = new ArrayList(otherList);
			for (Object value : list) {
				if (!rest.remove(value)) {
					return false;
				}
			}
		}
		return true;
	}


    @Override
    public void addIfAbsent(Object key, Object value) {
        if (!hasValue(key, value)) {
            add(key, value);
        }
    }

    private boolean hasValue(Object key, Object value){
        List list = getList(key);
        // Uses equals on the values, so only exactly identical values count as duplicates.
        return (list != null && list.contains(value));
    }

	@Override
	public Object get(Object key) {
		return getList(key);
	}

	/**
	 * Removes and returns all values for the given key.
	 */
	public Object remove(Object key) {
		return removeList(key);
	}

	/**
	 * Replaces the values of the given key with the given list.
	 */
	public Object put(Object key, Object value) {
		// A value that is not a List causes a ClassCastException.
		return setList(key, (List) value);
	}

	private static class CaseInsensitiveComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			// Keys that differ only in case compare as equal, so the TreeSet keeps only one of
			// them.
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
	}
}
