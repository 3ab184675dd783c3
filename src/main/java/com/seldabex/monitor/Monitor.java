package com.seldabex.monitor;

import java.util.Date;
import java.util.Map;

/**
 * A single health check run by the monitor manager, which stores its own configuration, last
 * result and run statistics. Results are compared against the SUCCESS and FAILURE values in
 * MonitorConstants.
 */
public interface Monitor {
	
	/**
	 * This method will cause the monitor to run through all the necessary
	 * steps to execute the monitor's unique requirements and set 
	 * itself according to its success or failure.
	 *
	 */
	public void execute();
	
	/**
	 * Verifies the monitor's configuration and sets its enabled
	 * property accordingly, before the monitor can be added to the
	 * list of enabled monitors.
	 *
	 */
	public void validate();
	
	/**
	 * @return Returns the message.
	 */
	public String getMessage();
	
	/**
	 * @param message The message to set.
	 */
	public void setMessage(String message);
	
	/**
	 * @return Returns the resource.
	 */
	public String getResource();
	
	/**
	 * @param resource The resource to set.
	 */
	public void setResource(String resource);
	
	/**
	 * @return Returns the result.
	 */
	public String getResult();
	
	/**
	 * @param result The result to set.
	 */
	public void setResult(String result);
	
	/**
	 * @return Returns the velocityParams.
	 */
	public Map getVelocityParams();
	
	/**
	 * @param beanName The beanName to set.
	 */
	public void setBeanName(String beanName);
	
	/**
	 * @return Returns the beanName.
	 */
	public String getBeanName();
	
	/**
	 * @param velocityParams The velocityParams to set.
	 */
	public void setVelocityParams(Map velocityParams);
	
	/**
	 * @return Returns the enabled.
	 */
	public boolean isEnabled();
	
	/**
	 * @param enabled The enabled to set.
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * @return Returns the interval.
	 */
	public long getInterval();
	
	/**
	 * @return Returns the interval in hours/minutes/seconds
	 */
	public String getFormattedInterval();
	
	/**
	 * @param interval The interval to set.
	 */
	public void setInterval(long interval);
	
	/**
	 * @return Returns the description.
	 */
	public String getDescription();
	
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description);
	
	/**
	 * @return Returns the runDate.
	 */
	public Date getRunDate();
	
	/**
	 * @param runDate The runDate to set.
	 */
	public void setRunDate(Date runDate);
	
	/**
	 * @return the lastRunDate
	 */
	public String getLastRunDate();
	
	/**
	 * @return lastRunTime
	 */
	public String getLastRunTime();
	
	/**
	 * @return Returns the lastSuccessDate.
	 */
	public String getLastSuccessDate();
	
	/**
	 * @param lastSuccessDate The lastSuccessDate to set.
	 */
	public void setLastSuccessDate(String lastSuccessDate);
	
	/**
	 * @return Returns the lastSuccessTime.
	 */
	public String getLastSuccessTime();
	
	/**
	 * @param lastSuccessTime The lastSuccessTime to set.
	 */
	public void setLastSuccessTime(String lastSuccessTime);
	
	/**
	 * @return Returns the criticalMonitor.
	 */
	public boolean isCriticalMonitor();
	
	/**
	 * @param criticalMonitor The criticalMonitor to set.
	 */
	public void setCriticalMonitor(boolean criticalMonitor);
	
	/**
	 * @return the lastFailedDate
	 */
	public String getLastFailedDate();
	
	/**
	 * @param lastFailedDate The lastFailedDate to set.
	 */
	public void setLastFailedDate(String lastFailedDate);
	
	/**
	 * @return the lastFailedMessage
	 */
	public String getLastFailedMessage();
	
	/**
	 * @param lastFailedMessage The lastFailedMessage to set.
	 */
	public void setLastFailedMessage(String lastFailedMessage);
	
	/**
	 * @return the lastFailedTime
	 */
	public String getLastFailedTime();
	
	/**
	 * @param lastFailedTime The lastFailedTime to set.
	 */
	public void setLastFailedTime(String lastFailedTime);
	
	/**
	 * @return the failedRunDate
	 */
	public Date getFailedRunDate();
	
	/**
	 * @param failedRunDate The failedRunDate to set.
	 */
	public void setFailedRunDate(Date failedRunDate);
	
	/**
	 * This method copies the mapped values into individual properties to make
	 * it easier to get to in Velocity.
	 *
	 */
	public void buildVelocityMap();
	
	/**
	 * @return Returns the executionTime.
	 */
	public long getExecutionTime();
	
	/**
	 * @param executionTime The executionTime to set.
	 */
	public void setExecutionTime(long executionTime);
	
	/**
	 * @return executionTime
	 */
	public String getExecutionTimeString();
}
