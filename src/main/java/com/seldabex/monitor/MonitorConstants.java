/*
 * Result values and key names shared across the monitor API; results are compared by exact,
 * case-sensitive equals.
 */
package com.seldabex.monitor;

public interface MonitorConstants {
	
	// map keys
	public static final String RESULT_KEY = "result";
	public static final String MESSAGE_KEY = "message";
	
	/**
	 * runMonitorInternal treats any result other than SUCCESS as failed, but runAllMonitors lists
	 * only results equal to FAILURE.
	 */
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";

	public static final String MONITOR_ID_KEY = "monitorId";
	
	public static final String DETAILS_FLAG = "details";
}
