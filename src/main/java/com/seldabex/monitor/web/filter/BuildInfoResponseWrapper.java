package com.seldabex.monitor.web.filter;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps what the page writes through getWriter() instead of sending it, so that BuildInfoFilter
 * can append to the page before it goes out.
 */
public class BuildInfoResponseWrapper extends HttpServletResponseWrapper {

    private final CharArrayWriter output = new CharArrayWriter();

    private final PrintWriter writer = new PrintWriter(output);

    public BuildInfoResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    public PrintWriter getWriter() {
        return writer;
    }

    /**
     * @return Returns what the page has written so far.
     */
    public String toString() {
        return output.toString();
    }
}
