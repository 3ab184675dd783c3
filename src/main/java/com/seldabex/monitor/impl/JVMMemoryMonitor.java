package com.seldabex.monitor.impl;

import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * In order for this file to work you need to supply a value for either minAvailableMemory or
 * minPercentAvailable. To monitor minimum availabe memory set the value of minPercentAvailable
 * to 0 and configure minAvailableMemory. To monitor minimum percent available memory set the value of
 * minAvailableMemory to 0 and configure minPercentAvailable
 *
 */
public class JVMMemoryMonitor extends AbstractMonitor {
    static final long MEGABYTE = 1024l * 1024l;
    static final int PERCENT = 100;
    Runtime rt = Runtime.getRuntime();

    /**
     * This value is in MBs
     */
    private long minAvailableMemory = 0 ;
    
    /**
     * This value should be a whole number as a percentage ie: 25%
     */
    private long minPercentAvailable = 0;

    /**
     * Executes the monitor.
     */
    public void execute(){
        boolean enoughMemory;
        // A nonzero minAvailableMemory always takes precedence. minPercentAvailable is only
        // checked when the MB minimum is 0, even if both are set.
        if(minAvailableMemory != 0){
            // Free memory is whole megabytes, rounded down, and must be strictly greater than the
            // minimum. With a minimum of 64, 64 MB free fails and 65 MB passes.
            enoughMemory = getFreeMemory() > getMinAvailableMemory();
        }else{
            // A strict comparison of truncated percentages. With 25 configured, 25.9% free gives
            // 25 and fails.
            enoughMemory = getPercentFree() > getMinPercentAvailable();
        }
        if (enoughMemory) {
            setResult("SUCCESS");
            if(minAvailableMemory != 0){
                setMessage("The minimum amount of memory("+getMinAvailableMemory() +" MB)"
                            +"is available to the JVM.");
            }else{
                setMessage("The minimum percent of memory("+getMinPercentAvailable()+"%)"
                            +" is available to the JVM.");
            }
        }else{
            setResult("FAILURE");
            if(minAvailableMemory != 0){
                setMessage("The minimum amount of memory("+getMinAvailableMemory()
                        +"MB) is not availble to the JVM. The current amount available is "
                        + getFreeMemory() +" MB.");
            }else{
                setMessage("The minimum percentage("+getMinPercentAvailable()+"%)"
                        + " of memory is not available. The percent of free memory is "+getPercentFree()+"%.");
            }
        }

        // This replaces any earlier parameters with a new stats map, so the "Required Minimum"
        // entry must be added after this call.
        setVelocityParams(getJVMStats());
        // The reported minimum follows the same precedence rule as the check above, so the two
        // always describe the same threshold.
        if(minAvailableMemory != 0){
            getVelocityParams().put("Required Minimum" ,minAvailableMemory+" MB");
        }else{
            getVelocityParams().put("Required Minimum" ,minPercentAvailable+"%");
        }
    }

    /**
     * Monitor specific validation to provide better information on execution and validation step
     */
    public void validate() {
        // The check is disabled only when both thresholds are 0, because execute() would otherwise
        // compare against a minimum of 0%.
        if(minAvailableMemory == 0 && minPercentAvailable == 0){
            setResult("FAILURE");
            setMessage("The minimum values for minAvailableMemory and minPercentAvailable cannot " +
                    "both be 0, please check your monitor context file for: " +getBeanName());
            setEnabled(false);
        }
    }

    /**
     * Get an ordered map of JVM Stats.
     *
     * @return a Map of JVM stats
     */
    public Map getJVMStats() {
        Map jvmStats = new ListOrderedMap();
        jvmStats.put("total memory", "" + getTotalMemory());
        jvmStats.put("free memory", "" + getFreeMemory());
        jvmStats.put("used memory", "" + getUsedMemory());
        jvmStats.put("percent free", "" + getPercentFree() + "%");
        jvmStats.put("percent used", "" + getPercentUsed() + "%");
        return jvmStats;
    }

    /**
     * Get the total memory available to the JVM.
     *
     * @return Return a long that is the total memory available.
     */
    public long getTotalMemory() {
        // The value is in whole megabytes, truncated. 1,610,612,736 bytes gives 1536.
        return rt.totalMemory() / (MEGABYTE);
    }

    /**
     * Get the amount of free memory available to the JVM.
     *
     * @return Return a long that is the amount of free memory available.
     */
    public long getFreeMemory() {
        return rt.freeMemory() / (MEGABYTE);
    }

    /**
     * Get the amount of used memory.
     *
     * @return Return a long that is the amount of used memory.
     */
    public long getUsedMemory() {
        // Both operands are already truncated to MB, so this difference can be off by one from the
        // true used megabytes.
        return getTotalMemory() - getFreeMemory();
    }

    /**
     * Get the percent of memory used as a percentage.
     *
     * @return Return a integer that is the percentage of memory used.
     */
    public int getPercentUsed() {
        // The fraction is multiplied by 100 and then truncated, not rounded. 300 used of 1024
        // gives 29.29, which becomes 29.
        return (int)(((double)getUsedMemory() / (double)getTotalMemory()) * PERCENT);
    }

    /**
     * Get the percent of memory free as a percentage.
     *
     * @return Return a integer that is the percentage of memory free.
     */
    public int getPercentFree() {
        // Truncation means percent free plus percent used can sum to less than 100, such as 70 +
        // 29.
        return (int)(((double)getFreeMemory() / (double)getTotalMemory()) * PERCENT);
    }
    
    /**
     * The minimum amount of memory available for our monitor to be healthy
     * This amount is measure in MB 1024KB is a MB
     * @return the minAvailableMemory
     */
    public long getMinAvailableMemory() {
        return minAvailableMemory;
    }


    /**
     * The minimum amount of memory available for our monitor to be healthy
     * This amount is measure in MB 1024KB is a MB
     * @param minAvailableMemory the minAvailableMemory to set
     */
    public void setMinAvailableMemory(long minAvailableMemory) {
        this.minAvailableMemory = minAvailableMemory;
    }


    /**
     * The minimum amount of memory available for our monitor to be healthy
     * This amount is measured as a percentage i.e. 20%
     * @return the minPercentAvailable
     */
    public long getMinPercentAvailable() {
        return minPercentAvailable;
    }


    /**
     * The minimum amount of memory available for our monitor to be healthy
     * This amount is measured as a percentage i.e. 20%
     * @param percentMinAvailable the minPercentAvailable to set
     */
    public void setMinPercentAvailable(long percentMinAvailable) {
        this.minPercentAvailable = percentMinAvailable;
    }
}
