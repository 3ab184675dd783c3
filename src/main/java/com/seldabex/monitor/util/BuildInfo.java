package com.seldabex.monitor.util;

import java.util.Date;

/**
 * Interface to provide build information about a given deployment.
 */
public interface BuildInfo {

    /**
     * Returns the version of the given application.
     * <p/>
     * Version.increment.revision
     *
     * @return The version as a String
     */
    public abstract String getVersion();

    /**
     * Returns the build number of the given application.
     * <p/>
     * This will be set during the build of the application.
     *
     * @return The build number as a String
     */
    public abstract String getBuildNumber();

    /**
     * Gets the date of the currently running application.
     *
     * @return The date of the current build.
     */
    public abstract Date getCurrentBuildDate();

    /**
     * Gets the build information of the currently running application.
     *
     * @return The build information as a String.
     */
    public abstract String getBuildInfo();

    /**
     * Gets the name of the currently running application.
     *
     * @return The name of the application.
     */
    public abstract String getAppName();

    /**
     * Gets the name of the server that the application is running on.
     *
     * @return The name of the server that the application is running on.
     */
    public abstract String getHostName();

    /**
     * Sets the name of the server that the application is running on.
     */
    public abstract void setHostName(String hostName);
}
