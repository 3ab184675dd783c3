package com.seldabex.monitor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Class to provide build information about a given deployment.
 *
 * @see BuildInfo
 */
public class BuildInfoImpl implements BuildInfo {

    /**
     * Major version.increment.revision
     */
    private String version ="1.4.2";
    /**
     * Build number of the application.
     */
    private String buildNumber = "";
    /**
     * Raw date string.
     */
    private String buildDate = "07-11-2006 at 03:56 AM";
    /**
     * The date formatter that will be used.
     */
    private String dateFormat = "MM-dd-yyyy 'at' hh:mm a";
    /**
     * App Name.
     */
    private String appName= "monitor-api";
    /**
     * The host name that the app is running on.
     */
    private String hostName = "";

    private static SimpleDateFormat FORMATTER = new SimpleDateFormat();

    private Date parsedDate;

    /**
     * {@inheritDoc}
     */
    public String getVersion() {
        return version;
    }

    /**
     * {@inheritDoc}
     */
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized Date getCurrentBuildDate() {

        // The date is parsed at most once, on the first call with a non-empty raw date. Later
        // changes to buildDate or dateFormat have no effect once parsedDate is set. Synchronized,
        // so that two requests do not parse with FORMATTER at once.
        if(parsedDate == null && buildDate != null && !buildDate.equals("")){
             try {
                     // A new formatter is built from the current dateFormat on every parse, so
                     // setDateFormat must be called before the first call to this method.
                     FORMATTER = new SimpleDateFormat(dateFormat, Locale.getDefault());
                     parsedDate = FORMATTER.parse(buildDate);
             } catch (ParseException e) {
                  // On a parse failure parsedDate stays null, so this method returns null and the
                  // next call tries to parse again.
                  e.printStackTrace();
             }
        }
        return parsedDate;
    }

    /**
     * {@inheritDoc}
     */
    public String getBuildInfo() {
        // An empty or null build number leaves the "-Build #" suffix out of the version line.
        if(buildNumber != null && buildNumber.length() !=0){
            return "\n Server: " + getHostName() + "\n App Name: " + getAppName() + "\n Version: " + getVersion()+ "-Build #" + buildNumber + "\n Build Date: " + getCurrentBuildDate() + "\n";
        }else{
            return "\n Server: " + getHostName() + "\n App Name: " + getAppName() + "\n Version: " + getVersion() + "\n Build Date: " + getCurrentBuildDate() + "\n";
        }
    }

    /**
     * Returns an ordered map based on the buildInfo fields of this class
     * whose keys are a string describing the property and values represent
     * its value.
     * @return Ordered Map of general build info pertaining to this app.
     */
    public Map getBuildInfoMap(){
        Map props = new ListOrderedMap();
        // Both branches add Version and Build Date first. Build Number is added last and only when
        // it is non-empty, and the map keeps this insertion order.
        if(buildNumber != null && buildNumber.length() !=0){
            props.put("Version", getVersion());
            // getCurrentBuildDate() is null when the raw date is empty or cannot be parsed, and
            // then shows as "null", as in getBuildInfo().
            props.put("Build Date", String.valueOf(getCurrentBuildDate()));
            props.put("Build Number", getBuildNumber());
        }else{
            props.put("Version", getVersion());
            props.put("Build Date", String.valueOf(getCurrentBuildDate()));
        }
        return props;
    }

    /**
     * Returns the raw date string..
     *
     * @return The date String.
     */
    public String getBuildDate() {
        return buildDate;
    }

    /**
     * Sets the raw date String.
     *
     * @param unparsedDate
     */
    public void setBuildDate(String unparsedDate) {
        this.buildDate = unparsedDate;
    }

    /**
     * Sets the Build number.
     *
     * @param buildNumber The build number of the application.
     */
    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    /**
     * Sets the Version.
     *
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Return the Date format used by this class.
     *
     * @return The date format.
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Set the Date format used by this class.
     *
     * @param dateFormat
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * {@inheritDoc}
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the name of the application.
     *
     * @param appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * {@inheritDoc}
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * {@inheritDoc}
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
