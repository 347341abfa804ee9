/*
 * Integer flags for sync state: 0 not yet synced, 1 synced.
 */
package com.evlevio.enterprisecontact.model;

public class SyncStatus {
	public static final int UnSync = 0;/*未同步*/
	public static final int Sync = 1;/*已同步*/
}
