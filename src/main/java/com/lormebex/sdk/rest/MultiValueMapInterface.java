package com.lormebex.sdk.rest;

import java.util.Map;

/**
 * A map that holds a list of values for each key.
 */
public interface MultiValueMapInterface extends Map {

	/**
	 * Sets the value of the given key to the given value.
	 * <p>If the map did not already contain any values for the key, the given value is added.
	 * <p>If the key did exist, the current value is removed, and the new value is added.
	 *
	 * @param key   the key
	 * @param value the value
	 */
	void set(Object key, Object value);

	/**
	 * Add the given value to the current values of the given key.
	 * <p>Any existing values for the given key will be maintained.
	 *
	 * @param key   the key
	 * @param value the values
	 */
	void add(Object key, Object value);

	/**
	 * Add the given value to the current values of the given key if an exactly identical value does not exist.
	 * <p>Any existing values for the given key will be maintained.
	 *
	 * @param key   the key
	 * @param value the value
	 */
    void addIfAbsent(Object key, Object value);
    
	/**
	 * Returns the first value of the given key.
	 *
	 * @param key the key
	 * @return the first value for the specified key, or <code>null</code> if none
	 */
	Object getFirst(Object key);
}
