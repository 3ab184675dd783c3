package com.seldabex.monitor;

import com.seldabex.monitor.util.BuildInfo;
import com.seldabex.monitor.util.SystemInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the configured monitors split into an enabled list and a disabled list, runs the enabled
 * ones on their own intervals, and tracks whether the last run passed overall. The lists are built
 * in init(), so setMonitors, setBuildInfo and setMonitorProperties must be called before it.
 */
public class DefaultMonitorManager implements MonitorManager
{
	private static final Log log = LogFactory.getLog(DefaultMonitorManager.class);
	
	private Properties monitorProperties;
	
	private List monitors;
	
	private List enabledMonitors;
	
	private List disabledMonitors;
	
	private BuildInfo buildInfo;
	
	private SystemInfo systemInfo;

	private String message;
	
	private boolean buildInfoFilterConfigured;
	
	private boolean globalSuccess;
	
	/**
	 * Initializes this bean after construction and all properties have been set.
	 */
	public void init()
	{
		log.info("Initializing monitor api");
		// Both lists are recreated here, so calling init() again drops any enable or disable
		// changes made at runtime and starts from the configured monitors.
		this.enabledMonitors = new ArrayList();
		this.disabledMonitors = new ArrayList();
		
		// attempt to set the host name
		try
		{
			InetAddress addr = InetAddress.getLocalHost();
			// toString() on an InetAddress gives "hostname/address", so the host name stored is
			// that combined form and not just the name.
			this.getBuildInfo().setHostName(addr.toString());
		}
		catch(UnknownHostException uhe)
		{
			// set it to UNKNOWN
			this.getBuildInfo().setHostName("Unknown");
		}
		
		// only include valid monitors in the enabledMonitors list
		Monitor monitor;
		// A null monitors list throws here. An empty list leaves both lists empty, and the summary
		// below logs 0/0.
		for(Iterator iter = monitors.iterator(); iter.hasNext();)
		{
			monitor = (Monitor)iter.next();
			
			// validate() will set the enabled property of the monitor.
			monitor.validate();
			
			if(monitor.isEnabled())
			{
				// A monitor is enabled only if validate() left it enabled. The enabled flag it had
				// before validate() does not decide this.
				enabledMonitors.add(monitor);
			}
			else
			{
				log.warn("disabling monitor " + monitor.getBeanName() + " is disabled.");
				
				// log to error log if the monitor is critical.
				if(monitor.isCriticalMonitor())
				{
					// A disabled critical monitor is added to the failures by every runAllMonitors
					// call until it is enabled again.
					log.error("Critical monitor " + monitor.getBeanName() + " was disabled runAll monitor will always fail until this is corrected.");
				}
				disabledMonitors.add(monitor);
			}
		}
		
		// provide some feed-back to the user.
		log.info("monitor-api has been initialized.");
		// Logs enabled over total, for example 3/5 when two monitors fail validation.
		log.info(enabledMonitors.size() + "/" + monitors.size() + " monitors.");
	}
	
	/**
	 * @return Returns the monitors.
	 */
	public List getMonitors() {
		return monitors;
	}
	
	/**
	 * @return Returns the monitors that are currently enabled.
	 */
	public List getEnabledMonitors() {
		return enabledMonitors;
	}
	
	/**
	 * @return Returns the monitors that are currently disabled.
	 */
	public List getDisabledMonitors() {
		return disabledMonitors;
	}
	
	/**
	 * @return Returns the systemInfoBean.
	 */
	public SystemInfo getSystemInfo() {
		return systemInfo;
	}
	
	/**
	 * @return Returns the buildInfoBean.
	 */
	public BuildInfo getBuildInfo() {
		return buildInfo;
	}
	
	/**
	 * @param list The monitors to set.
	 */
	public void setMonitors(List list) {
		this.monitors = list;
	}
	
	/**
	 * @param bldInfo The buildInfo to set.
	 */
	public void setBuildInfo(BuildInfo bldInfo) {
		this.buildInfo = bldInfo;
	}
	
	/**
	 * @param sysInfo The systemInfo to set.
	 */
	public void setSystemInfo(SystemInfo sysInfo) {
		this.systemInfo = sysInfo;
	}
	
	/**
	 * Method used to enable previously disabled monitors.
	 * 
	 * @param mon The Monitor that should be enabled.
	 */
	public void enableMonitor(Monitor mon)
	{
		log.info("enabling monitor " + mon.getBeanName() + " and resetting its stats.");
		// get the list of disabled monitors.
		boolean beanExists = false;
		Monitor monitor;
		// Matching is by bean name and is case-sensitive, unlike runMonitor. The argument itself
		// is what gets moved between the lists, so it should be the same instance that is held in
		// the disabled list.
		for(Iterator iter = getDisabledMonitors().iterator(); iter.hasNext();)
		{
			monitor = (Monitor)iter.next();
			if(monitor.getBeanName().equals(mon.getBeanName()))
			{
				beanExists = true;
			}
		}

		// the monitor exists, next verify it was properly initialized.
		if(beanExists)
		{
			log.debug("found monitor to re-enable and revalidating it.");
			// The monitor is set to enabled first so that validate() decides the outcome. If
			// validation fails, the monitor is left disabled and stays in the disabled list.
			mon.setEnabled(true);
			mon.validate();
			if(mon.isEnabled())
			{
				log.debug("enabledMonitors size before: " + this.enabledMonitors.size());
				log.debug("monitor is now being added to the enabledMonitors");
				this.enabledMonitors.add(mon);
				this.disabledMonitors.remove(mon);
				this.setMessage("The monitor " + mon.getBeanName() + " has been enabled.");
				log.debug("executing the newly enabled monitor");
				// Runs once immediately, but this call does not set the run date or update the
				// stats the way runMonitorInternal does.
				mon.execute();
			}
			else
			{
				// the monitor did not initialize properly and therefore could not be enabled.
				this.setMessage("The monitor " + mon.getBeanName() + " did not initialize properly and could not be enabled.");
			}
		}
		else
		{
			// the id was not found, return message
			log.warn("an invalid MonitorId was passed in to the monitor api");
			this.setMessage("The monitor " + mon.getBeanName() + " could not be found.");
		}
	}
	
	/**
	 * Method used to disable currently enabled monitors.
	 * 
	 * @param mon The Monitor that should be disabled.
	 */
	public void disableMonitor(Monitor mon)
	{
		boolean beanExists = false;
		Monitor monitor;
		// Same bean-name lookup as enableMonitor, but against the enabled list.
		for(Iterator iter = getEnabledMonitors().iterator(); iter.hasNext();)
		{
			monitor = (Monitor)iter.next();
			if(monitor.getBeanName().equals(mon.getBeanName()))
			{
				beanExists = true;
			}
		}


		if(beanExists)
		{
			mon.setEnabled(false);
			// disable the monitor.
			this.disabledMonitors.add(mon);
			this.enabledMonitors.remove(mon);
			this.setMessage("The monitor " + mon.getBeanName() + " has been disabled.");
		}
		else
		{
			this.setMessage("The monitor " + mon.getBeanName() + " could not be found.");
		}
	}
	
	/**
	 * @return boolean indicating whether or not buildInfo filtering is enabled.
	 */
	public boolean isBuildInfoFilterEnabled()
	{
		boolean isBuildInfoFilterEnabled = false;
		// Throws NullPointerException if the property is missing. Only the exact, case-sensitive
		// value "true" turns the filter on.
		if(monitorProperties.getProperty(MonitorKeys.MONITOR_OPTION_BUILDINFO_FILTER).equals("true"))
		{
			isBuildInfoFilterEnabled = true;
		}
		return isBuildInfoFilterEnabled;
	}
	
	/**
	 * This method allows people to enable or disable the buildInfo filter.
	 * 
	 * @param buildInfoFilterEnabled
	 */
	public void setBuildInfoFilterEnabled(boolean buildInfoFilterEnabled)
	{
		// Stored as the string "true" or "false" so that isBuildInfoFilterEnabled can read it
		// back.
		this.monitorProperties.setProperty(MonitorKeys.MONITOR_OPTION_BUILDINFO_FILTER, buildInfoFilterEnabled + "");
	}
	
	/**
	 * @return Returns the monitorProperties.
	 */
	public Properties getMonitorProperties() {
		return monitorProperties;
	}
	/**
	 * @param monitorProperties The monitorProperties to set.
	 */
	public void setMonitorProperties(Properties monitorProperties) {
		this.monitorProperties = monitorProperties;
	}
	
	/**
	 * @return Returns the message.
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * @param message The message to set.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * @return Returns the buildInfoFilterConfigured.
	 */
	public boolean isBuildInfoFilterConfigured() {
		return buildInfoFilterConfigured;
	}
	
	/**
	 * @param buildInfoFilterConfigured The buildInfoFilterConfigured to set.
	 */
	public void setBuildInfoFilterConfigured(boolean buildInfoFilterConfigured) {
		this.buildInfoFilterConfigured = buildInfoFilterConfigured;
	}
	
	/**
	 * This will execute all the enabled monitors whose interval has passed
	 * and return the monitors that failed.
	 * 
	 * @return List of failed monitors, including disabled critical monitors
	 */
	public List runAllMonitors()
	{
		// globalSuccess is reset at the start of every call. It goes false only when an enabled
		// critical monitor fails in this run, or when any critical monitor is disabled.
		log.debug("runAll monitors entry");
		// keep a list of monitors that failed to execute.
		List failedMonitors = new ArrayList();
		
		// assume success until proven otherwise
		this.setGlobalSuccess(true);
		
		List monitors = getEnabledMonitors();
		
		log.debug("size of enabledMonitors is: " + monitors.size());
		
		Monitor monitor;
		// refresh this current get time
		Date currentTime = new Date();
		for(Iterator iter = monitors.iterator(); iter.hasNext();)
		{
			monitor = (Monitor)iter.next();
			
			// A monitor is due if it has never run, or if strictly more than interval milliseconds
			// have passed since its last run. For example, with runDate 10000 and interval 5000,
			// it runs only once the current time reaches 15001.
			if((monitor.getRunDate() == null) || ((monitor.getRunDate().getTime() + monitor.getInterval()) < currentTime.getTime()))
			{
				log.debug("running monitorId - " + monitor.getBeanName());
				this.runMonitorInternal(currentTime, monitor);
				if(monitor.getResult().equals(MonitorConstants.FAILURE))
				{
					failedMonitors.add(monitor);
				}
			}
			// the minimum wait time has not been passed, skip this monitor
			else
			{
				log.debug("skipping monitor: " + monitor.getBeanName() + " minimum interval(" + monitor.getFormattedInterval() + ") not reached.");
				// A skipped monitor still counts as a failure if its stored result from an earlier
				// run is FAILURE. It does not affect globalSuccess.
				if(monitor.getResult().equals(MonitorConstants.FAILURE))
				{
					failedMonitors.add(monitor);
				}
			}
		}
		
		log.debug("before disabled check there are " + failedMonitors.size() + " failed monitors");
		
		// check the disabled monitors for critical monitors
		Monitor disabledMonitor;
		for(Iterator iter = disabledMonitors.iterator(); iter.hasNext();)
		{
			log.debug("checking for critical disabled monitors");
			disabledMonitor = (Monitor)iter.next();
			
			// add the monitor to the failedMonitors if it is critical
			if(disabledMonitor.isCriticalMonitor())
			{
				this.setGlobalSuccess(false);
				failedMonitors.add(disabledMonitor);
			}
		}

		log.debug("after disabled check there are " + failedMonitors.size() + " failed monitors");
		
		return failedMonitors;
	}
	
	/**
	 * Executes the given monitor and then updates all of the
	 * statistics related to this specific monitor.
	 * 
	 * @param currentTime - the time the run started.
	 * @param monitor - the monitor that should be executed.
	 */
	private void runMonitorInternal(Date currentTime, Monitor monitor)
	{

		// update the run date and map
		monitor.setRunDate(currentTime);
		Map vParams = new ListOrderedMap();
		
		// add the building blocks of the Velocity Context
		monitor.setVelocityParams(vParams);
		Date beforeExecute = new Date();
		monitor.execute();
		
		Date afterExecute = new Date();
		
		// Execution time is measured in milliseconds around this monitor's own execute(), not
		// from the shared start time of the pass.
		monitor.setExecutionTime(afterExecute.getTime() - beforeExecute.getTime());
		
		// The velocity map is built after execute(), so the date and time getters read below
		// reflect this run.
		monitor.buildVelocityMap();
		
		// don't blow away all the stats if the monitor failed
		if(monitor.getResult().equals(MonitorConstants.SUCCESS))
		{
			monitor.setLastSuccessDate(monitor.getLastRunDate());
			monitor.setLastSuccessTime(monitor.getLastRunTime());
		}
		// this monitor failed
		else
		{
			// stats - set failed run stats
			monitor.setFailedRunDate(currentTime);
			monitor.setLastFailedMessage(monitor.getMessage());
			
			// a failed critical monitor fails the whole run
			if(monitor.isCriticalMonitor())
			{
				this.setGlobalSuccess(false);
			}
		}
	}
	
	/**
	 * This method will execute runMonitor and then update all of the
	 * statistics related to this specific monitor.
	 * 
	 * @param monitorId - the id of the monitor that should be executed.
	 * @return Monitor - the monitor that was executed
	 * @throws MonitorDoesNotExistException - If the monitorId is not found.
	 */
	public Monitor runMonitor(String monitorId) throws MonitorDoesNotExistException
	{
		log.debug("attempting to run monitorId - " + monitorId);
		
		// refresh this current get time
		Date currentTime = new Date();
		boolean monitorFound = false;
		
		List monitors = getEnabledMonitors();
		Monitor monitor = null;
		for(Iterator iter = monitors.iterator(); iter.hasNext();)
		{
			monitor = (Monitor)iter.next();
			// Matching here ignores case. The first enabled monitor with a matching name wins. It
			// is returned even if its interval has not passed and it was not run.
			if(monitor.getBeanName().equalsIgnoreCase(monitorId))
			{
				monitorFound = true;
				if((monitor.getRunDate() == null) || ((monitor.getRunDate().getTime() + monitor.getInterval()) < currentTime.getTime()))
				{
					runMonitorInternal(currentTime, monitor);
				}
				break;
			}
		}

		// the monitor could not be executed because it was not found in the enabled list, try the disabled list.
		if(monitorFound)
		{
			return monitor;
		}
		else
		{
			monitors = getDisabledMonitors();
			for(Iterator iter = monitors.iterator(); iter.hasNext();)
			{
				monitor = (Monitor)iter.next();
				if(monitor.getBeanName().equalsIgnoreCase(monitorId))
				{
					monitorFound = true;
					// A disabled monitor is never executed. Only its velocity map is rebuilt from
					// its existing state.
					monitor.buildVelocityMap();
					break;
				}
			}
		}
		
		if(monitorFound)
		{
			return monitor;
		}
		// no monitor was found anywhere, throw an exception
		else
		{
			log.error("An invalid monitorId(" + monitorId + ") was passed into the monitor api.");
			throw new MonitorDoesNotExistException("An invalid monitorId was passed into the monitor-api.");
		}
	}
	
	/**
	 * @return Returns the globalSuccess status.
	 */
	public boolean getGlobalSuccess() {
		return globalSuccess;
	}
	
	/**
	 * @param globalSuccess The globalSuccess to set.
	 */
	private void setGlobalSuccess(boolean globalSuccess) {
		this.globalSuccess = globalSuccess;
	}
}
