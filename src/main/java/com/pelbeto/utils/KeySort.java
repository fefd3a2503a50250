/*
 * Declares a generic callback that pulls a key of type K from a value V.
 */
package com.pelbeto.utils;

public interface KeySort<K,V>
{
	public abstract K getKey(V v);
}
