package com.seldabex.monitor;

import com.seldabex.monitor.util.BuildInfo;
import com.seldabex.monitor.util.SystemInfo;

import java.util.List;
import java.util.Properties;

/**
 * Defines how the configured monitors are managed: it splits them into enabled and disabled lists,
 * lets them be switched at runtime, and runs them individually or all together.
 */
public interface MonitorManager 
{
	/**
	 * Initializes this bean after construction and all properties have been set.
	 */
	public void init();
	
	/**
	 * @return Returns the list of configured monitors.
	 */
	public List getMonitors();
	
	/**
	 * @param monitors The list of configured monitors.
	 */
	public void setMonitors(List monitors);
	
	/**
	 * @return Returns the enabledMonitors whose value is set at initialization.
	 */
	public List getEnabledMonitors();
	
	/**
	 * @return Returns a list of all disabled monitors whose value is set at initialization.
	 */
	public List getDisabledMonitors();
	
	/**
	 * Method used to enable previously disabled monitors.
	 * 
	 * @param monitor The Monitor that should be enabled.
	 */
	public void enableMonitor(Monitor monitor);
	
	/**
	 * Method used to disable currently enabled monitors.
	 * 
	 * @param monitor The Monitor that should be disabled.
	 */
	public void disableMonitor(Monitor monitor);
	
	/**
	 * @return Returns the systemInfoBean that has been configured for this application.
	 */
	public SystemInfo getSystemInfo();
	
	/**
	 * @param systemInfo The systemInfo to set.
	 */
	public void setSystemInfo(SystemInfo systemInfo);
	
	/**
	 * @return Returns the buildInfoBean that has been configured for this application.
	 */
	public BuildInfo getBuildInfo();
	
	/**
	 * @param buildInfo The buildInfo to set.
	 */
	public void setBuildInfo(BuildInfo buildInfo);
	
	/**
	 * @return Returns the monitorProperties for the application.
	 */
	public Properties getMonitorProperties();

	/**
	 * @param monitorProperties The monitorProperties for the application.
	 */
	public void setMonitorProperties(Properties monitorProperties);
	
	/**
	 * @return boolean indicating whether or not buildInfo filtering is enabled.
	 */
	public boolean isBuildInfoFilterEnabled();
	
	/**
	 * This method allows people to enable or disable the buildInfo filter.
	 * 
	 * @param buildInfoFilterEnabled
	 */
	public void setBuildInfoFilterEnabled(boolean buildInfoFilterEnabled);

	/**
	 * @return Returns a string message that is usually used when enabling or disabling monitors.
	 */
	public String getMessage();
	
	/**
	 * @param message - string message that is usually used when enabling or disabling monitors.
	 */
	public void setMessage(String message);
	
	/**
	 * @return boolean that indicates whether or not the buildinfo filter has been configured.
	 */
	public boolean isBuildInfoFilterConfigured();
	
	/**
	 * @param buildInfoFilterConfigured The buildInfoFilterConfigured to set.
	 */
	public void setBuildInfoFilterConfigured(boolean buildInfoFilterConfigured);
	
	/**
	 * This will execute all the enabled monitors and return the
	 * monitors that failed.
	 * 
	 * @return List of failed monitors, including disabled critical monitors
	 */
	public List runAllMonitors();
	
	/**
	 * This method will execute runMonitor and then update all of the
	 * statistics related to this specific monitor.
	 * 
	 * @param monitorId - the id of the monitor that should be executed.
	 * @return Monitor - the monitor that was executed
	 * @throws MonitorDoesNotExistException - If the monitorId is not found.
	 */
	public Monitor runMonitor(String monitorId) throws MonitorDoesNotExistException;
	
	/**
	 * @return Returns the globalSuccess status.
	 */
	public boolean getGlobalSuccess();
}
