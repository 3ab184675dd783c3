/*
 * Runs a JUnit test class named by the monitor's resource. validate() loads the class, confirms it
 * descends from junit.framework.TestCase, and builds the Test from its static suite() method or,
 * failing that, from the class itself. execute() runs that Test and sets SUCCESS, or sets FAILURE
 * with the stack traces of every failure and error. execute() fails while the Test is null, so
 * validate() has to succeed first.
 */
package com.seldabex.monitor.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * The JUnitMonitor will allow you to execute or validate a skeleton test case
 */
public class JUnitMonitor extends AbstractMonitor {

	/**
	 * Null until validate() succeeds.
	 */
	private Test junitTest; 
	
    /*
     * (non-Javadoc)
     * 
     * @see com.seldabex.monitor.Monitor#execute()
     */
    public void execute() {
    	try {
    		// An Exception with no message makes the report read "Test(s) failed:  [null]".
    		if (junitTest == null)
    			throw new Exception();
    		
    		TestResult result = new TestResult();
    		
    		junitTest.run(result);
    		
    		// Failures and errors, counted separately in TestResult, are both turned into the
    		// message.
    		if (result.failureCount() + result.errorCount() != 0) {
    			String message = "";
    			List failuresAndErrors = Collections.list(result.failures());
    			failuresAndErrors.addAll(Collections.list(result.errors()));
    			
        		// Each stack trace is followed by a newline, with failures first and errors after
        		// them, in the order TestResult lists them.
        		for (Enumeration failures = Collections.enumeration(failuresAndErrors); failures.hasMoreElements();) {
     				Throwable failure = ((TestFailure)failures.nextElement()).thrownException();
    				String stackTrace = "";
    	
    				try {
    					StringWriter stringWriter = new StringWriter();
    					PrintWriter printWriter = new PrintWriter(stringWriter);
    					failure.printStackTrace(printWriter);
    					printWriter.flush();
    					stackTrace = stringWriter.toString();
    					printWriter.close();
    					stringWriter.close();
    				} catch(Exception ee) {
    	    			stackTrace = "Unknown error";
    				}
    	    			
    				message += stackTrace + "\n";
        		}
        		
        		// Thrown into this method's own catch, which wraps the joined stack traces in
        		// brackets in the FAILURE message.
        		throw new Exception(message);
    		}
    		
    		this.setMessage("Test(s) passed!");
    		this.setResult("SUCCESS");
    	} catch (Exception e) {
    		this.setMessage("Test(s) failed:  [" + e.getMessage() + "]");
    		this.setResult("FAILURE");
    	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldabex.monitor.Monitor#validate()
     */
    public void validate() {
    	try {
    		Class testClass = Class.forName(getResource());
    		
    		boolean descendsFromTestCase = false;
    		Class superClass = testClass;
    		
    		// Walks up every superclass by name, so inheriting from TestCase at any depth counts.
    		while (superClass.getSuperclass() != null) {
    			superClass = superClass.getSuperclass();
    			
    			if (superClass.getName().equals("junit.framework.TestCase"))
    				descendsFromTestCase = true;
    		}
    		
    		if (!descendsFromTestCase)
    			throw new Exception("Not a valid JUnit TestCase!");
    		
    		try {
    			// If a static suite() method cannot be found or called, the Test falls back to a
    			// TestSuite built from the class.
    			Method suite = testClass.getMethod("suite",null);
    			junitTest = (Test)suite.invoke(null,null);
    		} catch (Exception e) {
    			junitTest = new TestSuite(testClass);
    		}
    	} catch (Exception e) {
    		// Covers both a class that cannot be loaded and one that does not extend TestCase, and
    		// disables the monitor.
    		this.setResult("FAILURE");
    		this.setMessage("Unable to find a valid JUnit class matching name: " + getResource());
    		this.setEnabled(false);
    	}
    }
}
