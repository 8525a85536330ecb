package com.torvatec.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The site settings come from the shipped torvatec.properties; a key that is not set reads as
 * null, which the MPI command lines and the job manager test for.
 */
public class TorvaTecConfigurationTest {

	@Test
	public void shippedKeysAreSetAndMissingKeyIsNull() {
		TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
		assertSame(config, TorvaTecConfiguration.getInstance());
		assertNotNull(config.getProperty("PDFReader"));
		assertNotNull(config.getProperty("Machine"));
		assertNotNull(config.getProperty("EstimatedRuntime"));
		assertNull(config.getProperty("MPIFLAG"));
		assertNull(config.getProperty("NoSuchKey"));
	}
}
