package com.ralmezo.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cloud.CloudServer;
import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.TestApp;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs port 80: run under flock /tmp/port80.lock. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@Test
	public void setNotificationDataStoresAndNotifiesOnce() throws Exception {
		CloudServer server = CloudServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			final DatabaseHelper db = new DatabaseHelper(app);
			TestApp.start();
			server.queueMessage("SN1", "TEXT", "2024-05-06T07:08:09Z", "hello");
			server.queueMessage("SN1", "URL", "2024-05-06T08:00:00Z", "{\"Url\":\"http://example.org/a\"}");
			// Two overlapping rounds take turns: the second pulls nothing, both being read out.
			AppActivity.setNotificationData("client1", "SN1");
			AppActivity.setNotificationData("client1", "SN1");
			assertTrue(TestApp.waitFor(() -> db.getNoticeList().size() == 2 && shadowOf(nm).size() == 2
					&& NotificationPullInfo.getCount() == 0, 10000));
			ArrayList<Notice> list = db.getNoticeList();
			Notice url = list.get(0), text = list.get(1);
			assertEquals("TDS800|hello|TEXT|2024-05-06 07:08:09|0", row(text));
			assertEquals("TDS800|{\"Url\":\"http://example.org/a\"}|URL|2024-05-06 08:00:00|0", row(url));
			ArrayList<String> texts = new ArrayList<String>();
			for (Notification n : shadowOf(nm).getAllNotifications())
				texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue(texts.contains(app.getString(com.ralmezo.PS90HD.R.string.receivetextmsg)));
			assertTrue(texts.contains(app.getString(com.ralmezo.PS90HD.R.string.receivepushmsg)));

			// A refused login pulls nothing: the queued message stays unstored.
			server.queueMessage("SN1", "TEXT", "2024-05-06T09:00:00Z", "later");
			AppActivity.setNotificationData("", "SN1");
			assertTrue(TestApp.waitFor(() -> NotificationLoginInfo.getCode() != 0, 10000));
			Thread.sleep(500);
			assertEquals(2, db.getNoticeList().size());
			assertEquals(2, shadowOf(nm).size());
		} finally {
			CloudServer.stop();
		}
	}

	private static String row(Notice n) {
		return n.getTitle() + "|" + n.getContent() + "|" + n.getType() + "|" + n.getTime() + "|" + n.getIsRead();
	}
}
