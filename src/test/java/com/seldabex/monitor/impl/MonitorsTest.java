package com.seldabex.monitor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldabex.monitor.DefaultMonitorManager;
import com.seldabex.monitor.DefaultMonitorManagerTest;
import com.seldabex.monitor.Monitor;
import com.seldabex.monitor.MonitorConstants;
import com.seldabex.monitor.util.StatementParameter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.util.Arrays;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.PoolingDataSource;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * Each kind of monitor, run through the manager against a peer made on this machine.
 */
public class MonitorsTest
{
	private static BasicDataSource dataSource;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception
	{
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName("org.h2.Driver");
		dataSource.setUrl("jdbc:h2:mem:monitors;DB_CLOSE_DELAY=-1");
		Connection con = dataSource.getConnection();
		con.createStatement().execute("create table CHECKS (NAME varchar(20), SIZE int)");
		con.createStatement().execute("insert into CHECKS values ('disk', 5)");
		con.close();
	}

	private static AbstractMonitor named(AbstractMonitor monitor, String resource)
	{
		monitor.setBeanName("monitor");
		monitor.setResource(resource);
		return monitor;
	}

	private static Monitor run(Monitor monitor) throws Exception
	{
		return DefaultMonitorManagerTest.manager(new Monitor[] {monitor}).runMonitor(monitor.getBeanName());
	}

	private static void assertResult(String result, Monitor monitor) throws Exception
	{
		assertEquals(monitor.getMessage(), result, run(monitor).getResult());
	}

	private static DataSourceMonitor dataSourceMonitor(DataSourceMonitor monitor, String whereClause, String type, String size)
	{
		named(monitor, "h2");
		monitor.setDataSource(dataSource);
		monitor.setTableName("CHECKS");
		monitor.setWhereClause(whereClause);
		StatementParameter name = new StatementParameter();
		name.setIndex(1);
		name.setType("String");
		name.setValue("disk");
		StatementParameter minimum = new StatementParameter();
		minimum.setIndex(2);
		minimum.setType(type);
		minimum.setValue(size);
		monitor.setStatementParams(Arrays.asList(new StatementParameter[] {name, minimum}));
		return monitor;
	}

	@Test
	public void dataSourceMonitorQueriesTheTable() throws Exception
	{
		Monitor monitor = dataSourceMonitor(new DataSourceMonitor(), "NAME = ? and SIZE > ?", "int", "3");
		assertResult(MonitorConstants.SUCCESS, monitor);
		assertEquals("select * from CHECKS where NAME = ? and SIZE > ?", monitor.getVelocityParams().get("Select Statement"));
		assertEquals("1:disk, 2:3", monitor.getVelocityParams().get("Assigned Variables"));

		assertResult(MonitorConstants.FAILURE, dataSourceMonitor(new DataSourceMonitor(), "NAME = ? and SIZE > ?", "int", "9"));
		assertResult(MonitorConstants.FAILURE, dataSourceMonitor(new DataSourceMonitor(), "NAME = ? and SIZE > ?", "int", "three"));

		DataSourceMonitor wholeTable = dataSourceMonitor(new DataSourceMonitor(), "", "int", "3");
		wholeTable.setStatementParams(null);
		assertResult(MonitorConstants.SUCCESS, wholeTable);
		assertEquals("select * from CHECKS", wholeTable.getVelocityParams().get("Select Statement"));

		DataSourceMonitor connectionOnly = dataSourceMonitor(new DataSourceMonitor(), "", "int", "3");
		connectionOnly.setTableName("");
		connectionOnly.setStatementParams(null);
		assertResult(MonitorConstants.SUCCESS, connectionOnly);
	}

	@Test
	public void dataSourceMonitorValidatesItsConfiguration() throws Exception
	{
		DataSourceMonitor noDataSource = dataSourceMonitor(new DataSourceMonitor(), "NAME = ? and SIZE > ?", "int", "3");
		noDataSource.setDataSource(null);
		assertFalse(run(noDataSource).isEnabled());
		assertFalse(run(dataSourceMonitor(new DataSourceMonitor(), "NAME = ?", "int", "3")).isEnabled());
		assertFalse(run(dataSourceMonitor(new DataSourceMonitor(), "NAME = ? and SIZE > ?", "long", "3")).isEnabled());
	}

	@Test
	public void dbcpDataSourceMonitorShowsThePool() throws Exception
	{
		Monitor monitor = dataSourceMonitor(new DbcpDataSourceMonitor(), "NAME = ? and SIZE > ?", "int", "3");
		assertResult(MonitorConstants.SUCCESS, monitor);
		assertEquals(dataSource.getMaxActive() + "", monitor.getVelocityParams().get("Max Active"));

		DbcpDataSourceMonitor notDbcp = (DbcpDataSourceMonitor)dataSourceMonitor(new DbcpDataSourceMonitor(), "NAME = ? and SIZE > ?", "int", "3");
		notDbcp.setDataSource(new PoolingDataSource());
		assertFalse(run(notDbcp).isEnabled());
	}

	@Test
	public void fileSystemMonitorChecksEveryRun() throws Exception
	{
		File path = new File(folder.getRoot(), "data");
		FileSystemMonitor monitor = (FileSystemMonitor)named(new FileSystemMonitor(), path.getPath());
		monitor.setWritable(true);
		monitor.setCreateRelative(true);
		DefaultMonitorManager manager = DefaultMonitorManagerTest.manager(new Monitor[] {monitor});
		assertEquals(MonitorConstants.FAILURE, manager.runMonitor("monitor").getResult());

		path.mkdir();
		Thread.sleep(5);
		assertEquals(MonitorConstants.SUCCESS, manager.runMonitor("monitor").getResult());
		assertTrue(monitor.getMessage(), monitor.getMessage().contains("read/write/create"));
	}

	@Test
	public void ftpMonitorListsTheDirectory() throws Exception
	{
		FakeFtpServer server = new FakeFtpServer();
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("user", "password", "/"));
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry("/empty"));
		files.add(new FileEntry("/full/status.txt", "ok"));
		server.setFileSystem(files);
		server.start();
		try
		{
			String site = "ftp://user:password@localhost:" + server.getServerControlPort();
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true));
			try
			{
				assertResult(MonitorConstants.SUCCESS, named(new FtpMonitor(), site + "/full"));
			}
			finally
			{
				System.setOut(out);
			}
			assertTrue(printed.toString(), printed.toString().contains("USER user"));
			assertFalse(printed.toString(), printed.toString().contains("PASS password"));
			assertResult(MonitorConstants.FAILURE, named(new FtpMonitor(), site + "/empty"));
			assertFalse(run(named(new FtpMonitor(), "http://localhost/")).isEnabled());
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void httpMonitorMatchesThePage() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			byte[] page = "<p>all systems up</p>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		String page = "http://localhost:" + server.getAddress().getPort() + "/status";
		HttpMonitor found = (HttpMonitor)named(new HttpMonitor(), page);
		found.setPatternToTest("<p>all systems up</p>");
		HttpMonitor notFound = (HttpMonitor)named(new HttpMonitor(), page);
		notFound.setPatternToTest("systems down");
		try
		{
			assertResult(MonitorConstants.SUCCESS, found);
			assertResult(MonitorConstants.FAILURE, notFound);
		}
		finally
		{
			server.stop(0);
		}

		Monitor refused = named(new HttpMonitor(), page);
		assertResult(MonitorConstants.FAILURE, refused);
		assertTrue(refused.getMessage().startsWith("Could not connect to"));
		assertFalse(run(named(new HttpMonitor(), "ftp://localhost/")).isEnabled());
	}

	@Test
	public void jUnitMonitorRunsTheTestCase() throws Exception
	{
		Monitor passing = named(new JUnitMonitor(), SampleCases.Passing.class.getName());
		assertResult(MonitorConstants.SUCCESS, passing);
		assertEquals("Test(s) passed!", passing.getMessage());

		Monitor failing = named(new JUnitMonitor(), SampleCases.Failing.class.getName());
		assertResult(MonitorConstants.FAILURE, failing);
		assertTrue(failing.getMessage(), failing.getMessage().contains("AssertionFailedError: expected failure"));
		assertTrue(failing.getMessage(), failing.getMessage().contains("at " + SampleCases.Failing.class.getName() + ".testFails"));

		Monitor erroring = named(new JUnitMonitor(), SampleCases.Erroring.class.getName());
		assertResult(MonitorConstants.FAILURE, erroring);
		assertTrue(erroring.getMessage(), erroring.getMessage().contains("IllegalStateException: expected error"));

		assertFalse(run(named(new JUnitMonitor(), String.class.getName())).isEnabled());
	}

	@Test
	public void jvmMemoryMonitorChecksTheMinimum() throws Exception
	{
		JVMMemoryMonitor unmet = (JVMMemoryMonitor)named(new JVMMemoryMonitor(), null);
		unmet.setMinAvailableMemory(Long.MAX_VALUE);
		assertResult(MonitorConstants.FAILURE, unmet);
		assertTrue(unmet.getVelocityParams().containsKey("free memory"));
		assertEquals(Long.MAX_VALUE + " MB", unmet.getVelocityParams().get("Required Minimum"));

		JVMMemoryMonitor met = (JVMMemoryMonitor)named(new JVMMemoryMonitor(), null);
		met.setMinAvailableMemory(1);
		assertResult(MonitorConstants.SUCCESS, met);
	}
}
