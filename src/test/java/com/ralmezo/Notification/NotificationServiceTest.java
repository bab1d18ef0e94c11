/*
 * An end-to-end test runs AppActivity.setNotificationData against a local CloudServer. In each
 * round that succeeds, the queued messages for a serial number are stored as Notice rows, and a
 * system notification is posted per message. Incoming UTC times are stored shifted into the
 * default time zone. failRound adds a handler that drops every connection under a path, to show
 * that a round failing on the network stores nothing.
 */
package com.ralmezo.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cloud.CloudServer;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.TestApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs port 80: run under flock /tmp/port80.lock. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@Test
	public void setNotificationDataStoresAndNotifiesOnce() throws Exception {
		// The finally block restores the zone and stops the server, so the GMT+2 default does not
		// reach other tests.
		CloudServer server = CloudServer.start();
		TimeZone zone = TimeZone.getDefault();
		// Times come in UTC and are stored in the device's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			final DatabaseHelper db = new DatabaseHelper(app);
			TestApp.start();
			// In GMT+02:00, 07:08:09Z is stored as 09:08:09.
			server.queueMessage("SN1", "TEXT", "2024-05-06T07:08:09Z", "hello");
			server.queueMessage("SN1", "URL", "2024-05-06T08:00:00Z", "{\"Url\":\"http://example.org/a\"}");
			// Two overlapping rounds take turns: the second pulls nothing, both being read out.
			AppActivity.setNotificationData("client1", "SN1");
			AppActivity.setNotificationData("client1", "SN1");
			// Waits for two rows, two notifications and the pull count back at 0.
			assertTrue(TestApp.waitFor(() -> db.getNoticeList().size() == 2 && shadowOf(nm).size() == 2
					&& NotificationPullInfo.getCount() == 0, 10000));
			ArrayList<Notice> list = db.getNoticeList();
			// Most recent first: the URL notice is at index 0.
			Notice url = list.get(0), text = list.get(1);
			assertEquals("TDS800|hello|TEXT|2024-05-06 09:08:09|0", row(text));
			assertEquals("TDS800|{\"Url\":\"http://example.org/a\"}|URL|2024-05-06 10:00:00|0", row(url));
			ArrayList<String> texts = new ArrayList<String>();
			for (Notification n : shadowOf(nm).getAllNotifications())
				texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue(texts.contains(app.getString(com.ralmezo.PS90HD.R.string.receivetextmsg)));
			assertTrue(texts.contains(app.getString(com.ralmezo.PS90HD.R.string.receivepushmsg)));

			// A refused login pulls nothing: the queued message stays unstored.
			server.queueMessage("SN1", "TEXT", "2024-05-06T09:00:00Z", "later");
			// An empty client id gets a refused login. After the login code is set, 500 ms more
			// leave time for any wrongly continued pull to show up.
			AppActivity.setNotificationData("", "SN1");
			assertTrue(TestApp.waitFor(() -> NotificationLoginInfo.getCode() != 0, 10000));
			Thread.sleep(500);
			assertEquals(2, db.getNoticeList().size());
			assertEquals(2, shadowOf(nm).size());

			// A read, then a login, that fails on the network stores nothing; the message is stored later.
			failRound(server, "/msg/read/");
			AppActivity.setNotificationData("client1", "SN1");
			assertTrue(TestApp.waitFor(() -> db.getNoticeList().size() == 3, 10000));
			assertEquals("later", db.getNoticeList().get(0).getContent());
			failRound(server, "/auth/login/");
			assertEquals(3, db.getNoticeList().size());
		} finally {
			TimeZone.setDefault(zone);
			CloudServer.stop();
		}
	}

	/** Runs a round in which requests under path lose their connection. */
	private static void failRound(CloudServer server, String path) throws Exception {
		// Reaches CloudServer's private HttpServer by reflection. A context on a longer path takes
		// those requests from the existing handlers.
		Field f = CloudServer.class.getDeclaredField("server");
		f.setAccessible(true);
		AtomicInteger hits = new AtomicInteger();
		// Counts hits and closes the exchange without writing any response.
		HttpContext c = ((HttpServer) f.get(server)).createContext(path, ex -> { hits.incrementAndGet(); ex.close(); });
		AppActivity.setNotificationData("client1", "SN1");
		assertTrue(TestApp.waitFor(() -> hits.get() > 0, 10000));
		// After the grace period the context is removed, so later rounds reach the normal handlers
		// again.
		Thread.sleep(500);
		((HttpServer) f.get(server)).removeContext(c);
	}

	/**
	 * Joins the stored fields with pipes, so a whole row is compared in one assertion.
	 */
	private static String row(Notice n) {
		return n.getTitle() + "|" + n.getContent() + "|" + n.getType() + "|" + n.getTime() + "|" + n.getIsRead();
	}
}
