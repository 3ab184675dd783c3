package com.seldabex.monitor.impl;

import com.seldabex.monitor.Monitor;
import com.seldabex.monitor.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;
import org.springframework.beans.factory.BeanNameAware;

/**
 * Holds the configuration, last result and run statistics that every monitor shares; subclasses
 * supply execute() and validate(). Spring sets the bean name, by which the manager and the
 * controller find the monitor.
 */
public abstract class AbstractMonitor implements Monitor, BeanNameAware
{
	private String message = "";
	private String resource;
	// never null, and not FAILURE before the first run
	private String result = "";
	private Map velocityParams = new ListOrderedMap();
	private String beanName;
	// validate() only ever turns this off
	private boolean enabled = true;
	// in milliseconds
	private long interval;
	private String description;
	private Date runDate;
	private String lastRunDate;
	private String lastRunTime;
	private String lastSuccessDate;
	private String lastSuccessTime;
	private boolean criticalMonitor;
	private String lastFailedDate;
	private String lastFailedMessage;
	private String lastFailedTime;
	private Date failedRunDate;
	// in milliseconds
	private long executionTime;

	private final DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
	private final DateFormat timeFormatter = new SimpleDateFormat("h:mm:ss a", Locale.getDefault());

	public abstract void execute();

	public abstract void validate();

	/**
	 * Copies the run date, and the failed run date, into the date and time strings shown in the
	 * views. Synchronized, because the formatters are not thread-safe and two requests may run the
	 * same monitor at once.
	 */
	public synchronized void buildVelocityMap()
	{
		if (runDate != null)
		{
			lastRunDate = dateFormatter.format(runDate);
			lastRunTime = timeFormatter.format(runDate);
		}
		if (failedRunDate != null)
		{
			lastFailedDate = dateFormatter.format(failedRunDate);
			lastFailedTime = timeFormatter.format(failedRunDate);
		}
	}

	/**
	 * @return Returns the message.
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * @param message The message to set.
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * @return Returns the resource.
	 */
	public String getResource()
	{
		return resource;
	}

	/**
	 * @param resource The resource to set.
	 */
	public void setResource(String resource)
	{
		this.resource = resource;
	}

	/**
	 * @return Returns the result.
	 */
	public String getResult()
	{
		return result;
	}

	/**
	 * @param result The result to set.
	 */
	public void setResult(String result)
	{
		this.result = result;
	}

	/**
	 * @return Returns the velocityParams.
	 */
	public Map getVelocityParams()
	{
		return velocityParams;
	}

	/**
	 * @param velocityParams The velocityParams to set.
	 */
	public void setVelocityParams(Map velocityParams)
	{
		this.velocityParams = velocityParams;
	}

	/**
	 * @return Returns the beanName.
	 */
	public String getBeanName()
	{
		return beanName;
	}

	/**
	 * @param beanName The beanName to set.
	 */
	public void setBeanName(String beanName)
	{
		this.beanName = beanName;
	}

	/**
	 * @return Returns the enabled.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @param enabled The enabled to set.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * @return Returns the interval.
	 */
	public long getInterval()
	{
		return interval;
	}

	/**
	 * @return Returns the interval in hours/minutes/seconds
	 */
	public String getFormattedInterval()
	{
		return DateUtils.getDurationString(interval / DateUtils.SECOND_MILLIS);
	}

	/**
	 * @param interval The interval to set.
	 */
	public void setInterval(long interval)
	{
		this.interval = interval;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return Returns the runDate.
	 */
	public Date getRunDate()
	{
		return runDate;
	}

	/**
	 * @param runDate The runDate to set.
	 */
	public void setRunDate(Date runDate)
	{
		this.runDate = runDate;
	}

	/**
	 * @return Returns the lastRunDate.
	 */
	public String getLastRunDate()
	{
		return lastRunDate;
	}

	/**
	 * @return Returns the lastRunTime.
	 */
	public String getLastRunTime()
	{
		return lastRunTime;
	}

	/**
	 * @return Returns the lastSuccessDate.
	 */
	public String getLastSuccessDate()
	{
		return lastSuccessDate;
	}

	/**
	 * @param lastSuccessDate The lastSuccessDate to set.
	 */
	public void setLastSuccessDate(String lastSuccessDate)
	{
		this.lastSuccessDate = lastSuccessDate;
	}

	/**
	 * @return Returns the lastSuccessTime.
	 */
	public String getLastSuccessTime()
	{
		return lastSuccessTime;
	}

	/**
	 * @param lastSuccessTime The lastSuccessTime to set.
	 */
	public void setLastSuccessTime(String lastSuccessTime)
	{
		this.lastSuccessTime = lastSuccessTime;
	}

	/**
	 * @return Returns the criticalMonitor.
	 */
	public boolean isCriticalMonitor()
	{
		return criticalMonitor;
	}

	/**
	 * @param criticalMonitor The criticalMonitor to set.
	 */
	public void setCriticalMonitor(boolean criticalMonitor)
	{
		this.criticalMonitor = criticalMonitor;
	}

	/**
	 * @return Returns the lastFailedDate.
	 */
	public String getLastFailedDate()
	{
		return lastFailedDate;
	}

	/**
	 * @param lastFailedDate The lastFailedDate to set.
	 */
	public void setLastFailedDate(String lastFailedDate)
	{
		this.lastFailedDate = lastFailedDate;
	}

	/**
	 * @return Returns the lastFailedMessage.
	 */
	public String getLastFailedMessage()
	{
		return lastFailedMessage;
	}

	/**
	 * @param lastFailedMessage The lastFailedMessage to set.
	 */
	public void setLastFailedMessage(String lastFailedMessage)
	{
		this.lastFailedMessage = lastFailedMessage;
	}

	/**
	 * @return Returns the lastFailedTime.
	 */
	public String getLastFailedTime()
	{
		return lastFailedTime;
	}

	/**
	 * @param lastFailedTime The lastFailedTime to set.
	 */
	public void setLastFailedTime(String lastFailedTime)
	{
		this.lastFailedTime = lastFailedTime;
	}

	/**
	 * @return Returns the failedRunDate.
	 */
	public Date getFailedRunDate()
	{
		return failedRunDate;
	}

	/**
	 * The manager sets this after buildVelocityMap(), so the failed date and time strings are
	 * rebuilt here.
	 *
	 * @param failedRunDate The failedRunDate to set.
	 */
	public void setFailedRunDate(Date failedRunDate)
	{
		this.failedRunDate = failedRunDate;
		buildVelocityMap();
	}

	/**
	 * @return Returns the executionTime.
	 */
	public long getExecutionTime()
	{
		return executionTime;
	}

	/**
	 * @param executionTime The executionTime to set.
	 */
	public void setExecutionTime(long executionTime)
	{
		this.executionTime = executionTime;
	}

	/**
	 * @return Returns the executionTime in milliseconds, for display.
	 */
	public String getExecutionTimeString()
	{
		return executionTime + " ms";
	}
}
