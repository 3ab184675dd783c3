/*
 * Checks a web page given by an http URL. execute() reads the whole response into a string and,
 * when patternToTest is set, looks for a regular-expression match anywhere in it. A match, or
 * having no pattern, gives SUCCESS; no match gives FAILURE, and a read error gives FAILURE with
 * the exception in the velocity params. After a pattern check, the escaped pattern and the
 * HTML-escaped page are added to the velocity params for display.
 */
package com.seldabex.monitor.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.UrlResource;

/**
 * The HttpMonitor will attempt to connect to a web page and get back output.
 */
public class HttpMonitor extends AbstractMonitor 
{
    /**
     * Regular expression searched for anywhere in the page; when it is null or empty, only the
     * connection and read are checked.
     */
    private String patternToTest;
    /**
     * HTML-escaped copy of the last page read, kept for the report.
     */
    private String sourceOutput;
    
    private static final Log log = LogFactory.getLog(HttpMonitor.class);
    
    /*
     * (non-Javadoc)
     * 
     * @see com.seldabex.monitor.impl.AbstractMonitor#execute()
     */
    public void execute()
    {
        BufferedReader br = null;
        try
        {
            String decodedPatternToTest = "";

            this.setMessage("Getting a connection to:  " + this.getResource());

            UrlResource resource = new UrlResource(this.getResource());
            br = new BufferedReader(new InputStreamReader(resource.getInputStream()));

            String input = "";
            String inputString = "";
            StringBuffer sb = new StringBuffer();

            // input starts as "" rather than null so the loop runs; that first pass appends a lone
            // newline, so the lines a and b give "\na\nb\n".
            while (input != null)
            {
                sb.append(input).append("\n");
                input = br.readLine();
            }

            inputString = sb.toString();
            this.sourceOutput = StringEscapeUtils.escapeHtml(inputString);

            if (getPatternToTest() != null && !getPatternToTest().equals(""))
            {
                decodedPatternToTest = this.matchPattern(inputString);
            }
            else
            {
                this.setResult("SUCCESS");
                this
                        .setMessage("Connection to the <a href='"
                                + this.getResource()
                                + "' target='_blank'>resource</a> was successful and the output was received.  The output was not validated because the patternToTest field was empty.");
            }
            // This compares references, and decodedPatternToTest is replaced only by the value
            // matchPattern returns, so the block runs only after a pattern check.
            if (decodedPatternToTest != "")
            {
                this.getVelocityParams().put("patternToTest", decodedPatternToTest);
                this.getVelocityParams().put("source", "<pre>" + this.sourceOutput + "</pre>");
            }
        } 
        catch (IOException e)
        {
            log.error("IOException thrown for "+this.getBeanName(), e);
            this.setResult("FAILURE");
            this.setMessage("Could not connect to: " + this.getResource());
            this.getVelocityParams().put("Exception", e);
        }
        finally
        {
            // The reader is closed whether or not reading succeeded.
            try
            {
                if (br != null) br.close();
            }
            catch (IOException ignore)
            {
                ignore.getMessage();
            }
        }
    }

    private String matchPattern(String inputString)
    {
        // The page is matched against the pattern as configured; the HTML-escaped copy is only
        // for showing it in the report.
        String decodedPatternToTest = StringEscapeUtils.escapeHtml(getPatternToTest());
        
        // Pattern.compile throws the unchecked PatternSyntaxException for an invalid expression;
        // it is not an IOException, so the catch in execute() does not handle it.
        Pattern pattern = Pattern.compile(getPatternToTest());
        Matcher matcher = pattern.matcher(inputString);

        // find() accepts a match anywhere in the page, not only a match of the whole text.
        if (matcher.find())
        {
            this.setResult("SUCCESS");
            this.setMessage("Connection to the <a href='" + this.getResource()
                    + "' target='_blank'>resource</a> was successful and the output was valid.");
        }
        else
        {
            this.setResult("FAILURE");
            this
                    .setMessage("Connection to "
                            + this.getResource()
                            + " was successful but the output did not match the pattern "
                            + decodedPatternToTest + ".");
        }
        return decodedPatternToTest;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldabex.monitor.impl.AbstractMonitor#validate()
     */
    public void validate()
    {
        String resource = this.getResource();

        // Only the http prefix is checked, so https URLs pass as well.
        if (resource != null && !resource.equals(""))
        {
            if (!resource.startsWith("http"))
            {
                this.setResult("FAILURE");
                this.setMessage("A full http URL was not provided for this monitor");
                this.setEnabled(false);
            }
        }
        else
        {
            this.setResult("FAILURE");
            this.setMessage("No HTTP URL resources were provided for this monitor");
            this.setEnabled(false);
        }
    }

    /**
     * @return Returns the patternToTest.
     */
    public String getPatternToTest()
    {
        return this.patternToTest;
    }

    /**
     * @param patternToTest
     *            The patternToTest to set.
     */
    public void setPatternToTest(String patternToTest)
    {
        this.patternToTest = patternToTest;
    }
}
