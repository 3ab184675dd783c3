package com.seldabex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldabex.monitor.impl.FileSystemMonitor;
import com.seldabex.monitor.impl.JUnitMonitor;
import com.seldabex.monitor.impl.JVMMemoryMonitor;
import com.seldabex.monitor.impl.SampleCases;
import com.seldabex.monitor.util.BuildInfoImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultMonitorManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileSystemMonitor files(String name)
	{
		FileSystemMonitor monitor = new FileSystemMonitor();
		monitor.setBeanName(name);
		monitor.setResource(folder.getRoot().getPath());
		return monitor;
	}

	/** A minimum of memory that the JVM cannot meet, or with both minimums 0, one that fails validate(). */
	private static JVMMemoryMonitor memory(String name, long minAvailableMemory, boolean critical)
	{
		JVMMemoryMonitor monitor = new JVMMemoryMonitor();
		monitor.setBeanName(name);
		monitor.setMinAvailableMemory(minAvailableMemory);
		monitor.setCriticalMonitor(critical);
		return monitor;
	}

	public static DefaultMonitorManager manager(Monitor[] monitors)
	{
		DefaultMonitorManager manager = new DefaultMonitorManager();
		manager.setBuildInfo(new BuildInfoImpl());
		manager.setMonitors(Arrays.asList(monitors));
		manager.init();
		return manager;
	}

	@Test
	public void initSplitsMonitorsByValidation()
	{
		Monitor valid = files("files");
		Monitor invalid = memory("memory", 0, false);
		DefaultMonitorManager manager = manager(new Monitor[] {valid, invalid});

		assertEquals(Arrays.asList(new Monitor[] {valid}), manager.getEnabledMonitors());
		assertEquals(Arrays.asList(new Monitor[] {invalid}), manager.getDisabledMonitors());
	}

	@Test
	public void runAllMonitorsFailsOnlyForCriticalMonitors() throws Exception
	{
		Monitor ok = files("files");
		Monitor nonCritical = memory("nonCritical", Long.MAX_VALUE, false);
		DefaultMonitorManager manager = manager(new Monitor[] {ok, nonCritical});
		assertEquals(Arrays.asList(new Monitor[] {nonCritical}), manager.runAllMonitors());
		assertTrue(manager.getGlobalSuccess());

		Monitor critical = memory("critical", Long.MAX_VALUE, true);
		manager = manager(new Monitor[] {ok, critical});
		assertEquals(Arrays.asList(new Monitor[] {critical}), manager.runAllMonitors());
		assertFalse(manager.getGlobalSuccess());

		Monitor disabledCritical = memory("disabledCritical", 0, true);
		manager = manager(new Monitor[] {ok, disabledCritical});
		assertEquals(Arrays.asList(new Monitor[] {disabledCritical}), manager.runAllMonitors());
		assertFalse(manager.getGlobalSuccess());
	}

	@Test
	public void runAllMonitorsSkipsMonitorsInsideTheirInterval()
	{
		Monitor monitor = files("files");
		monitor.setInterval(60000);
		DefaultMonitorManager manager = manager(new Monitor[] {monitor});
		manager.runAllMonitors();
		Date firstRun = monitor.getRunDate();
		assertNotNull(firstRun);

		manager.runAllMonitors();
		assertSame(firstRun, monitor.getRunDate());
	}

	@Test
	public void executionTimeIsEachMonitorsOwn()
	{
		JUnitMonitor slow = new JUnitMonitor();
		slow.setBeanName("slow");
		slow.setResource(SampleCases.Slow.class.getName());
		Monitor fast = files("fast");
		manager(new Monitor[] {slow, fast}).runAllMonitors();

		assertTrue(slow.getExecutionTime() >= SampleCases.SLOW_MILLIS);
		assertTrue(fast.getExecutionTime() < SampleCases.SLOW_MILLIS);
	}

	@Test
	public void runMonitorFindsMonitorsByBeanName() throws Exception
	{
		Monitor enabled = files("fileMonitor");
		Monitor disabled = memory("memoryMonitor", 0, false);
		DefaultMonitorManager manager = manager(new Monitor[] {enabled, disabled});

		assertSame(enabled, manager.runMonitor("FILEMONITOR"));
		assertEquals(MonitorConstants.SUCCESS, enabled.getResult());

		assertSame(disabled, manager.runMonitor("memoryMonitor"));
		assertNull(disabled.getRunDate());

		try
		{
			manager.runMonitor("unknown");
			fail();
		}
		catch (MonitorDoesNotExistException expected)
		{
		}
	}

	@Test
	public void disableAndEnableMoveMonitorsBetweenLists()
	{
		Monitor monitor = files("files");
		Monitor invalid = memory("memory", 0, false);
		DefaultMonitorManager manager = manager(new Monitor[] {monitor, invalid});

		manager.disableMonitor(monitor);
		assertTrue(manager.getDisabledMonitors().contains(monitor));
		assertFalse(manager.getEnabledMonitors().contains(monitor));
		assertEquals("The monitor files has been disabled.", manager.getMessage());

		manager.enableMonitor(monitor);
		assertTrue(manager.getEnabledMonitors().contains(monitor));
		assertFalse(manager.getDisabledMonitors().contains(monitor));
		assertEquals("The monitor files has been enabled.", manager.getMessage());

		manager.enableMonitor(invalid);
		assertTrue(manager.getDisabledMonitors().contains(invalid));
		assertEquals("The monitor memory did not initialize properly and could not be enabled.", manager.getMessage());
	}

	@Test
	public void runsKeepLastSuccessAndLastFailure() throws Exception
	{
		Monitor ok = files("files");
		Monitor failing = memory("memory", Long.MAX_VALUE, false);
		List monitors = manager(new Monitor[] {ok, failing}).runAllMonitors();
		assertEquals(1, monitors.size());

		assertNotNull(ok.getLastRunDate());
		assertEquals(ok.getLastRunDate(), ok.getLastSuccessDate());
		assertEquals(ok.getLastRunTime(), ok.getLastSuccessTime());
		assertNull(ok.getLastFailedDate());

		assertEquals(failing.getLastRunDate(), failing.getLastFailedDate());
		assertEquals(failing.getLastRunTime(), failing.getLastFailedTime());
		assertEquals(failing.getMessage(), failing.getLastFailedMessage());
		assertNull(failing.getLastSuccessDate());
	}
}
