/*
 * Extends the DataSource check for a Commons DBCP BasicDataSource. After the inherited run it adds
 * the pool's settings and its current active and idle counts to the velocity params. Validation
 * also requires the data source to be a BasicDataSource.
 */
package com.seldabex.monitor.impl;

import com.seldabex.monitor.Monitor;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.dbcp.BasicDataSource;

public class DbcpDataSourceMonitor extends DataSourceMonitor implements Monitor
{
	public void execute()
	{
		// The statistics are added after the inherited run whatever its result, so the pool's
		// configured user name replaces the "Username" read from the connection metadata.
		super.execute();
		buildDataSourceStats();		
	}
	
	public void validate()
	{
		super.validate();
		
		// A null data source also fails this test, so this message then replaces the one set by
		// the parent.
		if (!(getDataSource() instanceof BasicDataSource))
		{
			this.setResult("FAILURE");
			this.setMessage("The monitor you are using does not match the datasource type you have specified in your configuration.  Please ensure that the data source is a BasicDbcpDataSource instance or use the other DataSourceMonitor class");
			this.setEnabled(false);
		}
	}
	
	public void buildDataSourceStats()
	{
		if (getVelocityParams() == null)
		{
			// ListOrderedMap keeps insertion order, so the statistics are listed in the order they
			// are put.
			setVelocityParams(new ListOrderedMap());
		}
		
		if (getDataSource() instanceof BasicDataSource)
		{
			BasicDataSource basicDS = (BasicDataSource)getDataSource();
			getVelocityParams().put("Username", basicDS.getUsername());			
			getVelocityParams().put("Initial Size",  basicDS.getInitialSize() + "");
			getVelocityParams().put("Active Connections",  basicDS.getNumActive() + "");
			getVelocityParams().put("Idle Connections",  basicDS.getNumIdle() + "");
			getVelocityParams().put("Min Idle",  basicDS.getMinIdle() + "");
			getVelocityParams().put("Max Active",  basicDS.getMaxActive() + "");
			getVelocityParams().put("Max Idle",  basicDS.getMaxIdle() + "");			
			getVelocityParams().put("Max Wait(ms)",  basicDS.getMaxWait() + "");
			getVelocityParams().put("Auto Commit",  basicDS.getDefaultAutoCommit() + "");
		}
	}	
}
