/*
 * Runs a background service that polls a notification server in rounds. In each round it logs in
 * with the device serial, and a successful login pulls the pending message ids. Then, for each id,
 * it fetches the message, posts a status-bar notification, marks the message read out and stores a
 * Notice in the database. Rounds come from a five-minute polling thread started in onCreate and
 * from a one-shot thread each time a bound client calls setClientInfo. Both lock on the service
 * instance, because the steps pass results through the static holders NotificationLoginInfo,
 * NotificationPullInfo and NotificationMessage.
 */
package com.ralmezo.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.ralmezo.PS90HD.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
	/**
	 * Login appends the serial, pull appends the sid, read appends sid and message id, and readout
	 * appends the sid.
	 */
	private final String PULL_MSG = "http://notify.example/msg/pull/";
	private final String READ_MSG = "http://notify.example/msg/read/";
	private final String READOUT_MSG = "http://notify.example/msg/readout/";
	private final String LOGIN = "http://notify.example/auth/login/";
	/**
	 * Both stay null until setClientInfo runs, and the polling loop skips its rounds while the
	 * serial is null or empty.
	 */
	private String mSN = null;
	private String mDevice = null;
	/**
	 * Created while the service is constructed on the main thread, so notifications posted through
	 * it run there rather than on the worker threads.
	 */
	private Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return new NotificationServiceImpl();
	}

	/**
	 * Static, so another onCreate in the same process starts no second polling thread until
	 * onDestroy resets the flag; mDestroyed is volatile so the polling thread sees the stop
	 * request.
	 */
	private static boolean isProcessRunning = false;
	private volatile boolean mDestroyed = false;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!isProcessRunning) {

			// Polls the server for new messages every five minutes until the service is destroyed
			new Thread() {
				public void run() {
					// The stop flag is checked only between sleeps, so the thread can wake once
					// more up to five minutes after onDestroy.
					while (!mDestroyed) {
						if (mSN != null && !mSN.isEmpty()) {
							synchronized(NotificationService.this){
							try {
								postHttpRequest(LOGIN, mSN, mDevice, "Login");
								readNotificationMessage();
							} catch (Exception e) {
							
								e.printStackTrace();
							}
							}
						}

						// 300000 ms is five minutes.
						SystemClock.sleep(300000);
					}
				};
			}.start();

			isProcessRunning = true;
		}
	}

	@Override
	public void onDestroy() {
		mDestroyed = true;
		isProcessRunning = false;
		super.onDestroy();
	}

	private void readNotificationMessage() {
		DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
		try {
			// Built once per round from the sid that the login just stored.
			String ReadoutURI = READOUT_MSG + NotificationLoginInfo.getSid();
			for (int i = 0; i < NotificationPullInfo.getCount(); i++) {
				// A failed read leaves the message unread on the server for a later round.
				if (!HttpPostRequest(READ_MSG,
						NotificationPullInfo.getSid(i), "Read"))
					continue;

				// After a read reply with an empty data array, Init has left the type null, so no
				// notification is shown for that id.
				if (NotificationMessage.getMsgType() != null) {
					String strContent = "";
					if(NotificationMessage.getMsgType().equals("TEXT")){
						strContent = getApplicationContext().getResources().getString(R.string.receivetextmsg);
					}
					else{
						strContent = getApplicationContext().getResources().getString(R.string.receivepushmsg);
					}	
					// Copied into finals because the runnable runs later on the main thread, when
					// the next iteration may already have overwritten the static message.
					final String s = strContent;
					final String msgId = NotificationMessage.getMsgId();
					mHandler.post(new Runnable() {
						public void run() {
							showNotification(s, msgId);
						}
					});
				}
				try {
					// For id 42 the body is msgids=["42"].
					String param = "msgids=[\""
							+ NotificationPullInfo.getSid(i) + "\"]";				
					// The readout reply isn't checked; storing continues whatever the outcome.
					postHttpRequest(ReadoutURI, "", param,"Readout");
					if (NotificationMessage.getBody() == null
							|| NotificationMessage.getMsgType() == null) {
						continue;
					}
					Notice notice = new Notice();
					notice.setTitle("TDS800");
					notice.setContent(NotificationMessage.getBody());
					notice.setTime(NotificationMessage.getTime());
					notice.setType(NotificationMessage.getMsgType());
					// 0 stores the notice as unread.
					notice.setIsRead(0);
					dbhelper.addNotice(notice);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For Login, appends the serial to the URI, empties the pulled ids and sends the device string
	 * as the body; for Readout, sends param as given and ignores sn. Returns false on a network or
	 * response-read failure. A login reply is parsed, which may run the pull, and JSON errors
	 * propagate so the caller's catch ends the round.
	 */
	private boolean postHttpRequest(String uri, String sn, String param,
			String type) throws JSONException, UnsupportedEncodingException,
			ParseException {
		String requestData = null;
		if (type.equals("Login")) {
			uri = uri + sn;
			// A round reads only the ids its own pull gives
			NotificationPullInfo.ClearMsgSids();
			// '+' is sent escaped as "[ADD]"
			requestData = param.replace("+", "[ADD]");
		} else if (type.equals("Readout")){
			requestData = param;
		}
		HttpPost request = new HttpPost(uri);
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.addHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
		request.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.addHeader("Accept-Language", "en-US,en;q=0.5");

		StringEntity se = new StringEntity(requestData);
		request.setEntity(se);

		// A new client is created for every request.
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			
		    e.printStackTrace();
			return false;
			}
		String result;
		try {
			result = EntityUtils.toString(httpResponse.getEntity());
		} catch (IOException e) {
			
		    e.printStackTrace();
			return false;
			}
		// Only the login reply is parsed; a readout reply body is read and discarded.
		if (type.equals("Login")) {
			JSONObject pullResult = new JSONObject(result);
			parseLoginResult(pullResult);	
		}	
		return true;
	}

	private void showNotification(String strContent, String msgId) {
		Intent intent = new Intent(this, NoticeActivity.class);
		intent.setAction("com.ralmezo.Notification.Click");
		// Request code 0 and flags 0 give every notification an equivalent PendingIntent that
		// opens NoticeActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		Notification notification = new Notification.Builder(
				getApplicationContext())
				.setAutoCancel(true)
				.setContentTitle("TDS800")
				.setContentText(strContent)
				.setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND)
				.setSmallIcon(R.drawable.notification)
				.setWhen(System.currentTimeMillis()).build();

		int messageNotificationID;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification ids are ints, so larger message ids are shifted down
		if(Long.valueOf(msgId)>Integer.MAX_VALUE)
			messageNotificationID = (int)(Long.valueOf(msgId)-Integer.MAX_VALUE);
		else
		    messageNotificationID = (int) Long.parseLong(msgId);
		manager.notify(messageNotificationID, notification);

		// Clears the shared show flag that parseReadResult set.
		NotificationMessage.setShow(false);
	}

	/**
	 * Binder stub through which a bound client supplies its identity and triggers an immediate
	 * round.
	 */
	private class NotificationServiceImpl extends NotificationData.Stub {

		@Override
		public void setClientInfo(final String clientId, String sn)
				throws RemoteException {

			mSN = sn;
			// The client id goes in unencoded, e.g. abc gives encrypted=false&data=abc; any '+' is
			// later rewritten to [ADD] at login.
			mDevice = "encrypted=false&data=" + clientId;
			// Runs the round on a new thread so the binder call returns at once, instead of
			// waiting up to five minutes for the next poll.
			new Thread() {
				public void run() {
					if (mSN != null && !mSN.isEmpty()) {
						synchronized(NotificationService.this){

						try {
							postHttpRequest(LOGIN, mSN, mDevice,
									"Login");
							readNotificationMessage();
						} catch (Exception e) {
						    e.printStackTrace();
						}
						}						
					}									
				}
			}.start();
		}
	}

	/**
	 * Stores code, msg and sid, and a missing key throws JSONException. Only a msg of exactly
	 * "ok." runs the pull. Otherwise the id list stays empty from the login step, so the read loop
	 * does nothing.
	 */
	private void parseLoginResult(JSONObject pullResult)
			throws JSONException, ParseException {

		NotificationLoginInfo.setCode(pullResult.getInt("code"));
		NotificationLoginInfo.setMsg(pullResult.getString("msg"));
		NotificationLoginInfo.setSid(pullResult.getString("sid"));

		if (NotificationLoginInfo.getMsg().equals("ok.")){
			HttpPostRequest(PULL_MSG, NotificationLoginInfo.getSid(), "Pull");
		}		
	}

	/**
	 * Pull posts to base+sid, and Read posts to base+sid+"/"+message id. Returns false on a
	 * network failure, a response-read failure or a read reply that fails to parse, and true
	 * otherwise. Pull parse errors are thrown to the caller.
	 */
	private boolean HttpPostRequest(String uri, String param, String type)
			throws JSONException, ParseException {
		String url = null;
		if (type.equals("Pull")) {
			url = uri + param;
		} else if (type.equals("Read")) {
			url = uri + NotificationLoginInfo.getSid() + "/" + param;
		} 

		HttpPost request = new HttpPost(url);
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.addHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
		request.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.addHeader("Accept-Language", "en-US,en;q=0.5");
		

		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			
		    e.printStackTrace();
			return false;
		}
		String result;
		try {
			result = EntityUtils.toString(httpResponse.getEntity());
		} catch (IOException e) {		
		    e.printStackTrace();
			return false;
		}
		if (type.equals("Pull")) {
			JSONObject pullResult = new JSONObject(result);
			parsePullResult(pullResult);
		} else if (type.equals("Read")) {
			JSONObject readResult = new JSONObject(result);
			// Only code 2 fails; code 1 (no message) counts as success, so the loop still sends a
			// readout for that id.
			if (parseReadResult(readResult) == 2)
				return false;
		}		
		return true;
}

// Returns 0 when a message was read, 1 when there was none, 2 on a parse error
private int parseReadResult(JSONObject readResult) {
	int result = 0;
	try {	
		NotificationMessage.setCode(readResult.getInt("code"));
		NotificationMessage.setMsg(readResult.getString("msg"));	
		JSONArray jsonArray = readResult.getJSONArray("data");
		// Only the first element of data is used.
		if (jsonArray.length() != 0) {
			JSONObject jData = jsonArray.getJSONObject(0);
			NotificationMessage.setId(jData.getString("Id"));
			NotificationMessage.setMsgId(jData.getString("MsgId"));
			NotificationMessage.setFrom(jData.getString("From"));
			NotificationMessage.setTo(jData.getString("To"));
			NotificationMessage.setMsgType(jData.getString("MsgType"));
			// Parses the time as UTC with a literal Z and reformats it in the device's default
			// zone; 08:00 UTC on a device at UTC+2 is stored as 10:00.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sdf.parse(jData.getString("Time"));

			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(date);
			NotificationMessage.setTime(time);
			NotificationMessage.setBody(jData.getString("Body"));
			// Marks the message as pending display until showNotification clears it.
			NotificationMessage.setShow(true);
		}else{
			NotificationMessage.Init();
			result = 1;
		}
	} catch (JSONException e) {
		e.printStackTrace();
		// Resets so fields set before the failure don't linger as a half-filled message.
		NotificationMessage.Init();
		result = 2;
	} catch (ParseException e) {
		e.printStackTrace();
		NotificationMessage.Init();
		result = 2;
	}
	return result;
}

	/**
	 * Replaces the id list with the reply's ids in order. A reply without msgids throws after the
	 * list is cleared, which leaves no ids to read.
	 */
	private void parsePullResult(JSONObject pullResult) throws JSONException {
		NotificationPullInfo.setCode(pullResult.getInt("code"));
		NotificationPullInfo.setMsg(pullResult.getString("msg"));
		NotificationPullInfo.ClearMsgSids();	
		JSONArray jsonArray = pullResult.getJSONArray("msgids");   
		for (int i = 0; i < jsonArray.length(); i++){
			NotificationPullInfo.AddSid(jsonArray.optString(i));
		}
		
	}	
}
