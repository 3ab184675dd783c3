/*
 * Checked exception that runMonitor throws when no enabled or disabled monitor's bean name matches
 * the requested id, ignoring case.
 */
package com.seldabex.monitor;

public class MonitorDoesNotExistException extends Exception {

	/**
	 * Constructs a new exception with no specified detail
	 * message.
	 */
    public MonitorDoesNotExistException() {
    	super();
    }

    /**
     * runMonitor uses this form, with a fixed message that leaves out the id.
     */
    public MonitorDoesNotExistException( String message ) {
    	super( message );
    }

    public MonitorDoesNotExistException( String message, Throwable cause ) {
    	super( message, cause );
    }

    public MonitorDoesNotExistException( Throwable cause ) {
    	super( cause );
    }
}
