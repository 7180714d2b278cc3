/*
 * Helpers the tests share: start the API server with a seed file on the port named in the api_url
 * resource, sign in user u1, and run the main looper until a condition holds.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.stub.ApiServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the host does around the app: the API server stand-in on the port of api_url, sign-in,
 * and letting the main looper run until the app got somewhere.
 */
public class TestSupport {

	public static ApiServer startServer() throws IOException {
		int port = URI.create(app().getString(R.string.api_url)).getPort();
		// The seed path is relative to the working directory of the test run.
		return new ApiServer(port, new File("stubs/server/seed.json"));
	}

	public static ZhiyueApplication app() {
		return (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	public static ZhiyueApplication signIn() {
		app().getZhiyueModel().setUser(new User("u1", null));
		return app();
	}

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idling first runs callbacks already posted to the main thread; after that it checks
		// every 20 ms and fails after 10 seconds.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
