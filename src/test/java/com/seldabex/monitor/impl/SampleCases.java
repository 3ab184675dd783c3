package com.seldabex.monitor.impl;

import junit.framework.TestCase;

/**
 * TestCase classes for JUnitMonitor to run; nested, so that Surefire does not run them itself.
 */
public class SampleCases
{
	public static final long SLOW_MILLIS = 300;

	public static class Passing extends TestCase
	{
		public void testPasses()
		{
			assertTrue(true);
		}
	}

	public static class Failing extends TestCase
	{
		public void testFails()
		{
			fail("expected failure");
		}
	}

	public static class Erroring extends TestCase
	{
		public void testErrors()
		{
			throw new IllegalStateException("expected error");
		}
	}

	public static class Slow extends TestCase
	{
		public void testSlow() throws InterruptedException
		{
			Thread.sleep(SLOW_MILLIS);
		}
	}
}
