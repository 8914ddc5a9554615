package com.pelvazo;

import org.junit.After;
import org.junit.Before;

import stub.pelvazo.PelvaZoService;

/** The service stand-in in-process for each test. */
public abstract class WithService {

	protected PelvaZoService service;

	@Before
	public void startTheService() throws Exception {
		service = PelvaZoPhone.startService();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.stop();
		}
	}
}
