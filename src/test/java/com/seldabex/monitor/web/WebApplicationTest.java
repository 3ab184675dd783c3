package com.seldabex.monitor.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldabex.monitor.MonitorManager;
import com.seldabex.monitor.web.filter.BuildInfoFilter;

import java.io.IOException;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The web application as web.xml joins it: the root context, BuildInfoFilter and the DispatcherServlet
 * over src/main/webapp, with the real contexts and templates.
 */
public class WebApplicationTest {

    private MockServletContext servletContext;
    private ContextLoaderListener listener;
    private BuildInfoFilter filter;
    private DispatcherServlet servlet;

    @Before
    public void start() throws Exception {
        servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        listener = new ContextLoaderListener();
        listener.contextInitialized(new ServletContextEvent(servletContext));
        filter = new BuildInfoFilter();
        filter.init(new MockFilterConfig(servletContext, "buildInfoFilter"));
        servlet = new DispatcherServlet();
        servlet.init(new MockServletConfig(servletContext, "monitor"));
    }

    @After
    public void stop() {
        servlet.destroy();
        listener.contextDestroyed(new ServletContextEvent(servletContext));
    }

    /**
     * @param page the page, then parameter names and values
     * @return Returns the rendered page.
     */
    private String get(String page, String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/monitor/" + page);
        request.setContextPath("/monitor");
        request.setServletPath("/" + page);
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new MockFilterChain(servlet, filter).doFilter(request, response);
        return response.getContentAsString();
    }

    private MonitorManager manager() {
        return (MonitorManager) WebApplicationContextUtils.getWebApplicationContext(servletContext).getBean("monitorManager");
    }

    private static void assertShows(String page, String text) {
        assertTrue(page, page.contains(text));
    }

    @Test
    public void runAllMonitorsShowsTheGlobalResult() throws Exception {
        assertShows(get("runAllMonitors.htm"), "<h1>SUCCESS</h1>");

        get("removeMonitor.htm", "monitorId", "tempFolderMonitor");
        String page = get("runAllMonitors.htm");
        assertShows(page, "<h1>FAILURE</h1>");
        assertShows(page, "<h2>Failed critical monitors</h2>");
        assertShows(page, "<li>tempFolderMonitor: ");
    }

    @Test
    public void runMonitorShowsOneMonitor() throws Exception {
        assertShows(get("runMonitor.htm", "monitorId", "TEMPFOLDERMONITOR"), "<h1>SUCCESS</h1>");

        String details = get("runMonitor.htm", "monitorId", "dataSourceMonitor", "details", "true");
        assertShows(details, "<tr><th>Description</th><td>The database lists its own schema's tables</td></tr>");
        assertShows(details, "<tr><th>Result</th><td>SUCCESS</td></tr>");
        assertShows(details, "<tr><th>Assigned Variables</th><td>1:INFORMATION_SCHEMA</td></tr>");

        assertShows(get("runMonitor.htm", "monitorId", "nope"), "Bean Name: nope does not exist");
    }

    @Test
    public void dashboardListsTheMonitors() throws Exception {
        String page = get("showMonitorDashboard.htm");
        assertShows(page, "<p>Current System Time is: ");
        assertShows(page, "<a href=\"runMonitor.htm?monitorId=dbcpDataSourceMonitor&amp;details=true\">dbcpDataSourceMonitor</a>");
        assertShows(page, "<a href=\"removeMonitor.htm?monitorId=jvmMemoryMonitor\">disable</a>");
        assertShows(page, "<a href=\"showSystemInfo.htm\">");
    }

    @Test
    public void removeAndAddMoveAMonitor() throws Exception {
        String page = get("removeMonitor.htm", "monitorId", "jvmMemoryMonitor");
        assertShows(page, "<p>The monitor jvmMemoryMonitor has been disabled.</p>");
        assertShows(page, "<a href=\"addMonitor.htm?monitorId=jvmMemoryMonitor\">enable</a>");

        page = get("addMonitor.htm", "monitorId", "jvmMemoryMonitor");
        assertShows(page, "<p>The monitor jvmMemoryMonitor has been enabled.</p>");
        assertShows(page, "<a href=\"removeMonitor.htm?monitorId=jvmMemoryMonitor\">disable</a>");

        assertShows(get("addMonitor.htm", "monitorId", "nope"), "That bean name does not exist");
    }

    @Test
    public void systemAndBuildInformation() throws Exception {
        String page = get("showSystemInfo.htm");
        assertShows(page, "<tr><th>Java Version</th><td>" + System.getProperty("java.version") + "</td></tr>");
        assertShows(page, "<tr><th>Total Memory</th>");

        page = get("showBuildInfo.htm");
        assertShows(page, "<tr><th>Version</th><td>1.4.2</td></tr>");
        assertShows(page, "<tr><th>App name</th><td>monitor-api</td></tr>");
    }

    @Test
    public void monitorPropertiesSwitchTheBuildInfoFilter() throws Exception {
        String page = get("getMonitorProperties.htm");
        assertShows(page, "Build info filter configured: true");
        assertShows(page, "<input type=\"checkbox\" name=\"monitorFilter\" value=\"true\"/>");

        assertShows(get("setMonitorProperties.htm", "monitorFilter", "true"), "The monitor api properties have been updated.");
        assertTrue(get("getHostName.htm").endsWith("</html>\n\n\n<!-- " + manager().getBuildInfo().getBuildInfo() + "-->\n"));

        get("setMonitorProperties.htm");
        assertFalse(get("getHostName.htm").contains("<!--"));
    }

    /**
     * @return Returns the filter's response to a page that writes the text through its output
     * stream, or through its writer.
     */
    private MockHttpServletResponse filter(final String text, final boolean stream) throws Exception {
        manager().setBuildInfoFilterEnabled(true);
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setWriterAccessAllowed(!stream);
        filter.doFilter(new MockHttpServletRequest(servletContext), response, new MockFilterChain(new HttpServlet() {
            protected void service(HttpServletRequest request, HttpServletResponse page) throws IOException {
                page.setContentType("text/html;charset=UTF-8");
                if (stream) {
                    page.getOutputStream().write(text.getBytes("UTF-8"));
                } else {
                    page.getWriter().write(text);
                }
            }
        }));
        return response;
    }

    @Test
    public void buildInfoFilterSendsThePageOnceWithItsByteLength() throws Exception {
        assertEquals("streamed", filter("streamed", true).getContentAsString());

        MockHttpServletResponse response = filter("caf\u00e9", false);
        assertTrue(response.getContentAsString().startsWith("caf\u00e9\n\n<!-- "));
        assertEquals(response.getContentAsByteArray().length, response.getContentLength());
    }

    @Test
    public void getHostNameShowsTheHostName() throws Exception {
        assertShows(get("getHostName.htm"), "<p>Host name: " + manager().getBuildInfo().getHostName() + "</p>");
    }
}
