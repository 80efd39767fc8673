package com.cysanix.africanamericansocialnetwork;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test in Robolectric with the backend stand-in started once for the whole JVM: its
 * classes stay outside the sandbox, so every test class sees the same server and database.
 */
public class BackendTestRunner extends RobolectricTestRunner {

	public BackendTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		backend.Backend.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").doNotAcquirePackage("org.h2").build();
	}

	/** Runs a step with the backend's plain-HTTP listener stopped, so only what the app sends over HTTPS reaches it. */
	public static void overHttpsOnly(Runnable step) {
		backend.Backend.stop();
		try {
			step.run();
		} finally {
			backend.Backend.start();
		}
	}

	/** Runs a step with both of the backend's listeners stopped, as when it can't be reached. */
	public static void offline(Runnable step) {
		backend.Backend.stopAll();
		try {
			step.run();
		} finally {
			backend.Backend.start();
		}
	}

	/** Runs the main looper until the condition holds, letting background work finish; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in 20 s");
	}
}
