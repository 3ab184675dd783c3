package com.seldabex.monitor.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Provides system information.
 */
public class SystemInfo {

    static final long MEGABYTE = 1024l * 1024l;
    static final int PERCENT = 100;

    Properties systemProperties;
    Runtime rt;

    Map props;

    DateFormat dateFormatter;
    DateFormat timeFormatter;
    Date systemStartup;

    /**
     * Default constructor.
     */
    public SystemInfo(){
        systemProperties = System.getProperties();
        rt = Runtime.getRuntime();
        // The map is created once and reused. Every getProps() call overwrites the same keys, and
        // the insertion order of the first call is kept.
        props = new ListOrderedMap();
        dateFormatter = new SimpleDateFormat("EEEEE, dd MMM yyyy", Locale.getDefault());
        timeFormatter = new SimpleDateFormat("HH:mm:ss a", Locale.getDefault());
        systemStartup = new Date();
    }

    /**
     * Returns an ordered map of properties.
     *
     * @return The system information.
     */
    public Map getProps() {

        // The Environment entry is added only when the property is set. Logs and UNIQUE-ID always
        // get an entry, using a placeholder message when their property is missing.
        if(systemProperties.getProperty("system.environment") != null){
            props.put("Environment", systemProperties.getProperty("system.environment"));
        }

        if(systemProperties.getProperty("log.output.dir") != null){
            props.put("Logs", systemProperties.getProperty("log.output.dir"));
        }else{
            props.put("Logs", "UNKNOWN:  Please set your logging directory by setting the system property log.output.dir.");
        }

        if(systemProperties.getProperty("UNIQUE-ID") != null){
            props.put("UNIQUE-ID", systemProperties.getProperty("UNIQUE-ID"));
        }else{
            props.put("UNIQUE-ID", "UNKNOWN:  Please set your application UNIQUE-ID system property UNIQUE-ID.");
        }

        // Uptime measured from the creation of this object
        Date currentTime = new Date();
        // Uptime runs from this object's construction, not the JVM's start, and is truncated to
        // whole seconds before formatting.
        long uptimeSeconds = (currentTime.getTime() - systemStartup.getTime())/DateUtils.SECOND_MILLIS;
        String uptimeString = DateUtils.getDurationStringPretty(uptimeSeconds);
        props.put("Application Uptime", uptimeString);

        // Date and time each call new Date() separately, so across a midnight boundary they can
        // come from different days.
        props.put("System Date", dateFormatter.format(new Date()));
        props.put("System Time", timeFormatter.format(new Date()));

        props.put("Java Version",systemProperties.getProperty("java.version"));
        props.put("Java Vendor",systemProperties.getProperty("java.vendor"));

        props.put("JVM Version",systemProperties.getProperty("java.vm.specification.version"));
        props.put("JVM Vendor",systemProperties.getProperty("java.vm.specification.vendor"));

        props.put("Java Runtime",systemProperties.getProperty("java.runtime.name"));
        props.put("Java VM",systemProperties.getProperty("java.vm.name"));
        props.put("Java Compiler",systemProperties.getProperty("java.compiler"));

        props.put("User Name",systemProperties.getProperty("user.name"));
        props.put("User Timezone",systemProperties.getProperty("user.timezone"));
        props.put("User Home",systemProperties.getProperty("user.home"));

        // A placeholder string is used when no default locale is returned, so the entry is still
        // present.
        if(Locale.getDefault() == null){
              props.put("User Local","null");
        }else{
              props.put("User Local",Locale.getDefault().getDisplayName());
        }

        props.put("System Encoding",systemProperties.getProperty("file.encoding"));

        // The two properties are joined with a space, so a missing one appears as the text "null".
        props.put("Operating System",systemProperties.getProperty("os.name") + " " +
                  systemProperties.getProperty("os.version"));
        props.put("Operating Architecture",systemProperties.getProperty("os.arch"));

        return props;
    }


    /**
     * Gets an ordered map of JVM Stats.
     *
     * @return returns a Map of JVM stats
     */
    public Map getJVMStats() {
        // Unlike the memory monitor, this map holds only the MB figures and no percentages. The
        // values are decimal strings without a unit.
        Map jvmStats = new ListOrderedMap();
        jvmStats.put("Total Memory", "" + getTotalMemory());
        jvmStats.put("Free Memory", "" + getFreeMemory());
        jvmStats.put("Used Memory", "" + getUsedMemory());
        return jvmStats;
    }

    /**
     * Gets the total memory available to the JVM.
     *
     * @return Return a long that is the total memory available.
     */
    public long getTotalMemory() {
        // Values are whole megabytes, truncated. 536,870,912 bytes gives 512.
        return rt.totalMemory() / (MEGABYTE);
    }

    /**
     * Gets the amount of free memory available to the JVM.
     *
     * @return Return a long that is the amount of free memory available.
     */
    public long getFreeMemory() {
        return rt.freeMemory() / (MEGABYTE);
    }

    /**
     * Gets the amount of used memory.
     *
     * @return Return a long that is the amount of used memory.
     */
    public long getUsedMemory() {
        // Both operands are truncated first, so the result can be off by one MB from the true used
        // amount.
        return getTotalMemory() - getFreeMemory();
    }

    /**
     * Gets the percent of memory used as a percentage.
     *
     * @return Return a integer that is the percentage of memory used.
     */
    public int getPercentUsed() {
        // The value is truncated toward zero. 100 used of 512 gives 19.53, which becomes 19.
        return (int)(((double)getUsedMemory() / (double)getTotalMemory()) * PERCENT);
    }

    /**
     * Gets the percent of memory free as a percentage.
     *
     * @return Return a integer that is the percentage of memory free.
     */
    public int getPercentFree() {
        // Truncation means percent free and percent used can together fall short of 100.
        return (int)(((double)getFreeMemory() / (double)getTotalMemory()) * PERCENT);
    }
}
