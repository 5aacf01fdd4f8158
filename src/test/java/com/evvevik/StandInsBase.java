package com.evvevik;

import com.evvevik.stubs.StandIns;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that talk to the stand-ins: started before the class's tests (and the Application), stopped after. */
public abstract class StandInsBase {

	@BeforeClass
	public static void startStandIns() {
		StandIns.startAll();
	}

	@AfterClass
	public static void stopStandIns() {
		StandIns.stopAll();
	}
}
