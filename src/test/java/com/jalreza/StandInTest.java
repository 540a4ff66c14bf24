package com.jalreza;

import static com.jalreza.stubs.StandInHost.shownActivity;

import android.app.Activity;

import com.jalreza.stubs.StandInAdServer;

import org.junit.After;
import org.junit.Before;

/** Starts the stand-in ad server and a shown activity around each test. */
public abstract class StandInTest {
	protected StandInAdServer server;
	protected Activity activity;

	@Before
	public void startHosts() throws Exception {
		server = new StandInAdServer();
		activity = shownActivity(Activity.class, null);
	}

	@After
	public void stopHosts() throws Exception {
		server.close();
	}
}
