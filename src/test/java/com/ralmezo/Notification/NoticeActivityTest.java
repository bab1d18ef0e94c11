/*
 * These Robolectric tests cover the notice list screen, its detail screen and DatabaseHelper's
 * notice table. setUp stores two unread notices in the app's database before each test, TEXT at
 * 07:08:09 and then URL at 08:00:00. The list puts the notice added last, which here also has the
 * latest time, at index 0. So after setUp, row 0 is URL and row 1 is TEXT. The tests click rows
 * through the list shadow and read the results both on screen and in the database.
 */
package com.ralmezo.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmezo.PS90HD.AppActivity;
import com.ralmezo.PS90HD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
	private DatabaseHelper db;

	@Before
	public void setUp() {
		// Opens the app's own database, so rows added here are what the activity shows.
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.addNotice(notice("TEXT", "hello", "2024-05-06 07:08:09", 0));
		db.addNotice(notice("URL", "{\"Url\":\"http://example.org/a\"}", "2024-05-06 08:00:00", 0));
	}

	/**
	 * Builds a notice with the fixed title TDS800. read is 0 for unread and 1 for read.
	 */
	private static Notice notice(String type, String content, String time, int read) {
		Notice n = new Notice();
		n.setTitle("TDS800");
		n.setType(type);
		n.setContent(content);
		n.setTime(time);
		n.setIsRead(read);
		return n;
	}

	private static View row(Activity a, int i, int id) {
		ListView lv = (ListView) a.findViewById(R.id.notice_listview);
		// Lays out the list's children so that getChildAt(i) returns row i.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i).findViewById(id);
	}

	@Test
	public void listOpensTextInDetailAndUrlInBrowser() throws Exception {
		// No com.android.browser here: URL and FILE notices open in the browser that is installed.
		Application app = RuntimeEnvironment.getApplication();
		// With activity checking on, starting an intent that no component resolves throws. The
		// browser registered next must therefore match the http VIEW intent.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, http);
		// With this FILE notice added last, the rows are FILE, URL and TEXT.
		db.addNotice(notice("FILE", "{\"Url\":\"http://example.org/a\"}", "2024-05-06 09:00:00", 1));
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals("2024-05-06 08:00:00", ((TextView) row(a, 1, R.id.notice_listview_item_time_textview)).getText().toString());
		// A TEXT row shows the fixed receivetextmsg string instead of its content.
		assertEquals(a.getString(R.string.receivetextmsg), ((TextView) row(a, 2, R.id.notice_listview_item_content_textview)).getText().toString());
		assertEquals(R.drawable.bg_notice_unread, shadowOf(row(a, 2, R.id.notice_listview_item_image).getBackground()).getCreatedFromResId());

		ListView lv = (ListView) a.findViewById(R.id.notice_listview);
		// Tapping the unread TEXT row opens the detail screen and marks the notice read both on
		// screen and in the database. The unread count falls from 2 to 1.
		shadowOf(lv).performItemClick(2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(R.drawable.bg_notice_read, shadowOf(row(a, 2, R.id.notice_listview_item_image).getBackground()).getCreatedFromResId());
		assertEquals(1, db.getNoticeUnReadCount(0));
		assertEquals("TEXT", db.getNoticeList().get(2).getType());
		assertEquals(1, db.getNoticeList().get(2).getIsRead());

		NoticeDetailActivity d = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
		assertEquals("TDS800", ((TextView) d.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("2024-05-06 07:08:09", ((TextView) d.findViewById(R.id.notice_time)).getText().toString());
		// The detail screen shows the content with two leading spaces.
		assertEquals("  hello", ((TextView) d.findViewById(R.id.notice_content)).getText().toString());
		d.findViewById(R.id.notice_detail_back).performClick();
		assertTrue(d.isFinishing());

		// A URL notice opens the Url field from its JSON content in a VIEW intent and becomes
		// read, so no unread notices remain.
		shadowOf(lv).performItemClick(1);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/a", view.getDataString());
		assertEquals(0, db.getNoticeUnReadCount(0));
		shadowOf(lv).performItemClick(0);
		assertEquals("http://example.org/a", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void editSelectAllCancelDeleteAndBack() {
		ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
		// A rotation recreates the screen and starts nothing; leaving it starts AppActivity.
		c.recreate();
		NoticeActivity a = c.get();
		View edit = a.findViewById(R.id.notice_edit_imagebutton), cancel = a.findViewById(R.id.notice_cancle_button);
		View operate = a.findViewById(R.id.notice_push_operate_layout);
		// Outside edit mode the checkboxes are hidden.
		assertEquals(View.GONE, row(a, 0, R.id.notice_listview_item_checkbox).getVisibility());
		edit.performClick();
		assertEquals(View.VISIBLE, operate.getVisibility());
		View box = row(a, 0, R.id.notice_listview_item_checkbox);
		// The checkbox takes neither focus nor clicks, so a tap reaches the list item.
		assertFalse(box.isFocusable() || box.isClickable());
		a.findViewById(R.id.notice_push_selectall_button).performClick();
		assertTrue(((CheckBox) row(a, 1, R.id.notice_listview_item_checkbox)).isChecked());
		cancel.performClick();
		assertEquals(View.GONE, operate.getVisibility());
		assertEquals(View.GONE, row(a, 0, R.id.notice_listview_item_checkbox).getVisibility());
		edit.performClick();
		// Cancel cleared the selection, so entering edit mode again starts unchecked.
		assertFalse(((CheckBox) row(a, 1, R.id.notice_listview_item_checkbox)).isChecked());
		// In edit mode a tap only toggles the check.
		shadowOf((ListView) a.findViewById(R.id.notice_listview)).performItemClick(1);
		assertTrue(((CheckBox) row(a, 1, R.id.notice_listview_item_checkbox)).isChecked());
		// The tap started nothing and marked nothing read: the count is still 2.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(2, db.getNoticeUnReadCount(0));

		a.findViewById(R.id.notice_push_selectall_button).performClick();
		// Deleting every selected notice empties both the list and the table. The empty hint then
		// replaces the content, and Edit hides.
		a.findViewById(R.id.notice_push_delete_button).performClick();
		assertEquals(0, ((ListView) a.findViewById(R.id.notice_listview)).getAdapter().getCount());
		assertEquals(0, db.getNoticeList().size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.notice_push_emptyhint_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.notice_push_content_layout).getVisibility());
		assertEquals(View.GONE, edit.getVisibility());

		a.findViewById(R.id.notice_back_imagebutton).performClick();
		assertTrue(a.isFinishing());
		// Starting AppActivity happens only once the screen is torn down after Back.
		c.pause().stop().destroy();
		assertEquals(AppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clickActionClearsNotificationsAndEmptyTableShowsHint() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(7, new Notification.Builder(app).setSmallIcon(R.drawable.notification).build());
		// Index 0 is taken twice because the list shifts after the first delete.
		db.deleteNotification(db.getNoticeList().get(0));
		db.deleteNotification(db.getNoticeList().get(0));
		// Opening with this click action cancels the posted notification (id 7), as the size check
		// shows.
		Intent click = new Intent(app, NoticeActivity.class).setAction("com.ralmezo.Notification.Click");
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class, click).setup().get();
		assertEquals(0, shadowOf(nm).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.notice_push_emptyhint_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.notice_edit_imagebutton).getVisibility());
	}

	@Test
	public void unreadCountWithAndWithoutCapAndUpdate() {
		db.addNotice(notice("TEXT", "c", "2024-05-06 09:00:00", 0));
		db.addNotice(notice("TEXT", "d", "2024-05-06 10:00:00", 1));
		// Unread are hello, URL and c; a cap of 0 counts all of them.
		assertEquals(3, db.getNoticeUnReadCount(0));
		// A cap of 2 stops the count at 2.
		assertEquals(2, db.getNoticeUnReadCount(2));
		// Index 3 is the oldest notice, hello.
		Notice first = db.getNoticeList().get(3);
		first.setIsRead(1);
		db.updateNotification(first);
		// A cap of -1 counts without limit, like 0: 2 remain unread.
		assertEquals(2, db.getNoticeUnReadCount(-1));
		assertEquals("hello", db.getNoticeList().get(3).getContent());
		db.deleteNotification(first);
		assertEquals(3, db.getNoticeList().size());
		// After the delete, d and c are still first, so index 1 is c.
		assertEquals("c", db.getNoticeList().get(1).getContent());
	}
}
