/*
 * Spring MultiActionController whose handler methods expose a shared MonitorManager over HTTP. The
 * handlers run all monitors or a single monitor, and enable or disable monitor beans found by name
 * in the application context. They also toggle the build info filter flag and render dashboard,
 * info and error views. Each handler delegates to the manager and passes it, or values taken from
 * it, to a named view. The manager must be injected through setMonitorManager before any request.
 * One controller instance serves concurrent requests, so the manager, its message and the time
 * formatter are shared by all of them.
 */
package com.seldabex.monitor.web;

import com.seldabex.monitor.Monitor;
import com.seldabex.monitor.MonitorDoesNotExistException;
import com.seldabex.monitor.MonitorManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class MonitorController extends MultiActionController {

    private static final Log log = LogFactory.getLog(MonitorController.class);

    /**
     * Injected by setMonitorManager; every handler dereferences it, so it must be set before the
     * first request.
     */
    private MonitorManager monitorManager;
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every request the
     * controller handles, so each use holds its lock.
     */
    DateFormat timeFormatter = new SimpleDateFormat("h:mm:ss a", Locale.getDefault());

    public MonitorController() {
        super();
    }
     
    /**
     * Runs every monitor through the manager, which returns the ones that failed, then reads the
     * manager's global success flag to pick SUCCESS or FAILURE for globalResult. The failed list
     * goes under failedNonCritical while the global result is success and under failedCritical
     * otherwise, and is left out when it is empty. For example, one failed monitor with global
     * success gives {globalResult=SUCCESS, failedNonCritical=[it]} on the simple view.
     */
    public ModelAndView runAllMonitors(HttpServletRequest request, HttpServletResponse response) {        
         
        String globalResult = "";
        
        ModelAndView runAllMV = null;
        
        List failedMonitors = monitorManager.runAllMonitors();
                         
        Map map = new HashMap();
              
        if (monitorManager.getGlobalSuccess()) {        
            globalResult = "SUCCESS";
            map.put("globalResult", globalResult);        
            if (failedMonitors != null && failedMonitors.size() > 0) {
                map.put("failedNonCritical", failedMonitors);
            }             
        } else {
            log.error("global result was not success");
            globalResult = "FAILURE";   
            map.put("globalResult", globalResult);
            if (failedMonitors != null && failedMonitors.size() > 0) {
                map.put("failedCritical", failedMonitors);
            } 
            // The bean names are joined after the prefix with nothing between them, so failed
            // monitors a and b log as monitorIds:ab.
            String monitorIds = "monitorIds:";
            Iterator iter = failedMonitors.iterator();              
            while (iter.hasNext()) {
                Monitor monitor = (Monitor)iter.next();
                monitorIds = monitorIds + monitor.getBeanName();
            }
            log.error("The global result was FAILURE.  The following monitors have failed:" + monitorIds);            
        }
                
        runAllMV = new ModelAndView("simple", map);
                           
        return runAllMV;
    }

    /**
     * Runs the one monitor named by the monitorId parameter; an unknown name yields the error view
     * instead. Only the exact, case-sensitive value true for details selects the details view with
     * the monitor. Any other value, or none, gives the simple view with the monitor's result as
     * globalResult plus the monitor itself, so details=TRUE gives the simple view.
     */
    public ModelAndView runMonitor(HttpServletRequest request, HttpServletResponse response) {      
        
        String monitorId = request.getParameter("monitorId");
        String detailsFlag = request.getParameter("details");
        ModelAndView runMonitorMV = null;
        Monitor monitor = null;
        
        try {
            monitor = monitorManager.runMonitor(monitorId);
        } catch (MonitorDoesNotExistException ex) {
            return new ModelAndView("error","message","Bean Name: " + monitorId + " does not exist");
        }       
                                   
        if (detailsFlag != null && detailsFlag.equals("true")) {
            runMonitorMV = new ModelAndView("details", "monitor", monitor);
        } else {
            runMonitorMV = new ModelAndView("simple", "globalResult", monitor.getResult());
            runMonitorMV.addObject("monitor", monitor);
        }
        return runMonitorMV;
    }

    /**
     * Re-runs all monitors, discarding the failed list, so the dashboard shows fresh state. It
     * then sets the manager's message to the current time, for example Current System Time is:
     * 3:07:42 PM, before rendering the whole manager.
     */
    public ModelAndView showMonitorDashboard(HttpServletRequest request, HttpServletResponse response) {
            
        monitorManager.runAllMonitors();
                      
        synchronized (timeFormatter) {
            monitorManager.setMessage("Current System Time is: " + timeFormatter.format(new Date()));
        }
                     
        return new ModelAndView("dashboard", "monitorManager", monitorManager);
    }

    /**
     * Renders the manager as it is, without running any monitors; showBuildInfo and
     * getMonitorProperties do the same for their own views.
     */
    public ModelAndView showSystemInfo(HttpServletRequest request, HttpServletResponse response) {
                                 
        return new ModelAndView("systeminfo", "monitorManager", monitorManager);
    }

    public ModelAndView showBuildInfo(HttpServletRequest request, HttpServletResponse response) {                         
        return new ModelAndView("buildinfo", "monitorManager", monitorManager);
    }
    
    public void setMonitorManager(MonitorManager manager) {
        this.monitorManager = manager;
    }
    
    /**
     * Looks up the monitorId parameter as a bean of type Monitor in the application context, so
     * only configured monitor beans can be disabled. A missing name and a bean of another type
     * each map to their own error view instead of propagating.
     */
    public ModelAndView removeMonitor(HttpServletRequest request, HttpServletResponse response) {
                 
        String beanName = request.getParameter("monitorId");
                
        try {
            Monitor monitor = getApplicationContext().getBean(beanName, Monitor.class);      
            monitorManager.disableMonitor(monitor);
            // The dashboard is rendered directly, so it re-runs all monitors after the change and
            // keeps the manager's message about it.
            monitorManager.runAllMonitors();
            return new ModelAndView("dashboard", "monitorManager", monitorManager);
        } catch (NoSuchBeanDefinitionException nsbde) {
            return new ModelAndView("error", "message", "That bean name does not exist in your application config");
        } catch (BeanNotOfRequiredTypeException bnorte) {
            return new ModelAndView("error", "message", "The bean name provides is not of the correct type.");
        }         
    }
    
    /**
     * Mirrors removeMonitor with the same lookup and error views, but the monitor is enabled
     * before all monitors are re-run and the dashboard is shown.
     */
    public ModelAndView addMonitor(HttpServletRequest request, HttpServletResponse response) {
          
        String beanName = request.getParameter("monitorId");
        
        try {
            Monitor monitor = getApplicationContext().getBean(beanName, Monitor.class);
            monitorManager.enableMonitor(monitor);
            monitorManager.runAllMonitors();
            return new ModelAndView("dashboard", "monitorManager", monitorManager);
        } catch (NoSuchBeanDefinitionException nsbde) {
            return new ModelAndView("error", "message", "That bean name does not exist in your application config");
        } catch (BeanNotOfRequiredTypeException bnorte) {
            return new ModelAndView("error", "message", "The bean name provides is not of the correct type.");
        }        
    }
          
    public ModelAndView getMonitorProperties(HttpServletRequest request, HttpServletResponse response) {
        return new ModelAndView("monitorprops", "monitorManager", monitorManager);                
    }   
          
    public ModelAndView setMonitorProperties(HttpServletRequest request, HttpServletResponse response) {
               
        boolean isFilterEnabled = false;
        
        String filterEnabled = request.getParameter("monitorFilter");
        
        // an absent parameter (e.g. an unchecked checkbox) means disabled
        if ("true".equals(filterEnabled)) {
            isFilterEnabled = true;
        }
         
        // BuildInfoFilter reads this flag on each request whose response is not yet committed, so
        // the change takes effect from the next such request.
        monitorManager.setBuildInfoFilterEnabled(isFilterEnabled);
        
        monitorManager.setMessage("The monitor api properties have been updated.");
        
        return new ModelAndView("dashboard", "monitorManager", monitorManager);        
    }                   
    
    /**
     * Exposes only the build info's host name, under the key addr, to the testhost view.
     */
    public ModelAndView getHostName(HttpServletRequest request, HttpServletResponse response) {
        HashMap map = new HashMap();
        map.put("addr", monitorManager.getBuildInfo().getHostName());
        return new ModelAndView("testhost", map);    
    }
}
