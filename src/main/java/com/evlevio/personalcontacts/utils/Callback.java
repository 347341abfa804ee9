/*
 * Single-method listener that receives one value of type T.
 */
package com.evlevio.personalcontacts.utils;

public interface Callback<T> {
	void onCallback(T t);
}
