/*
 * Declares insert-or-update, lookup and removal of values by Comparable key.
 */
package com.evlevio.enterprisecontact.util.bplus;

public interface BTreeInterface {

	public void insertOrUpdate(Comparable key, Object value);
	
	public Object get(Comparable key);
	
	public void remove(Comparable key);
	
}
