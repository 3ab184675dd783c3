/*
 * Servlet filter that, when the shared MonitorManager's flag is on, buffers each response and
 * appends the manager's build info to text/html output as an HTML comment. initFilterBean fetches
 * the manager bean from the root web application context and marks the filter as configured on it.
 * doFilterInternal then wraps the response, lets the rest of the chain write into the wrapper, and
 * copies the buffered text to the real response. The flag is read per request, so toggling it in
 * the manager changes behaviour without a restart.
 */
package com.seldabex.monitor.web.filter;

import com.seldabex.monitor.MonitorManager;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

public class BuildInfoFilter extends OncePerRequestFilter {

    private static final Log log = LogFactory.getLog(BuildInfoFilter.class);

    private MonitorManager monitorManager;

    public BuildInfoFilter() {
    }

    /**
     * Looks up the bean named monitorManager. getWebApplicationContext returns null when no root
     * context is registered, so the filter needs one to start. Assigning here replaces any manager
     * given through setMonitorManager.
     */
    protected void initFilterBean() throws ServletException {
        log.info("initializing the buildinfo filter");
        WebApplicationContext wac = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
        monitorManager = (MonitorManager) wac.getBean("monitorManager");
        monitorManager.setBuildInfoFilterConfigured(true);
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        log.debug("starting filter");

        // The committed check comes first because a committed response can no longer be buffered
        // and rewritten, and short-circuiting also skips reading the flag.
        if (!response.isCommitted() && isBuildInfoFilterEnabled()) {
            log.debug("wrapping response object and sending it down the filter chain.");
            BuildInfoResponseWrapper wrapper = new BuildInfoResponseWrapper(response);
            chain.doFilter(request, wrapper);
            PrintWriter out = null;
            log.debug("attempting to append the buildinfo to the response");
            try {
                out = response.getWriter();
                // only HTML responses get the build info appended as a comment
                if(wrapper.getContentType() != null && wrapper.getContentType().startsWith("text/html")) {
                    log.debug("filter appending information since contentType is: " + wrapper.getContentType());
                    CharArrayWriter caw = new CharArrayWriter();
                    caw.write(wrapper.toString());
                    // For example, a buffered page <html></html> is sent as that text, then two
                    // newlines, the comment opener, the build info string, --> and a final
                    // newline.
                    caw.write("\n\n<!-- " + monitorManager.getBuildInfo().getBuildInfo() + "-->\n");
                    // The content length is the byte count in the response's character encoding.
                    response.setContentLength(caw.toString().getBytes(response.getCharacterEncoding()).length);
                    out.write(caw.toString());
                } else {
                    out.write(wrapper.toString());
                }
                  
                // Closing the writer ends the response body after the copied text.
                out.close();
            } catch (IllegalStateException ise) {
                // The page used the output stream, so it has already been sent; only what it wrote
                // to the wrapper's writer is still to go.
                log.debug("filter threw exception", ise);
                response.getOutputStream().write(wrapper.toString().getBytes(response.getCharacterEncoding()));
            }
        } else {            
            log.debug("response is already committed or filter is not enabled");
            chain.doFilter(request, response);
        }

    }

    public boolean isBuildInfoFilterEnabled() {
        return monitorManager.isBuildInfoFilterEnabled();
    }

    public MonitorManager getMonitorManager() {
        return monitorManager;
    }

    public void setMonitorManager(MonitorManager monitorManager) {
        this.monitorManager = monitorManager;
    }


}
