/*
 * isBuildInfoFilterEnabled reads this key; only the exact value "true" enables filtering.
 */
package com.seldabex.monitor;

public interface MonitorKeys 
{
	// monitor option keys
	public static final String MONITOR_OPTION_BUILDINFO_FILTER = "monitor.option.buildinfo.filter";

}
