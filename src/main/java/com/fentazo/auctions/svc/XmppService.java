/*
 * Runs an Android bound service that keeps one XMPP connection for the auction client and talks to
 * that client through Messengers. onBind stores the credentials from the bind intent and connects
 * on a background thread, and connect logs in and reports the outcome as message 1. Client
 * requests (register, chat, bid) arrive on a HandlerThread through handleMessage, while incoming
 * auction packets reach processPacket and are turned into Bundles. Every reply goes out through
 * sendToClient, which sends to the registered client Messenger or queues in pendingMessages until
 * message 1 registers a client and flushes the queue.
 */
package com.fentazo.auctions.svc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fentazo.auctions.svc.xmpp.AuctionInfoProvider;
import com.fentazo.auctions.svc.xmpp.AuctionPacketFilter;
import com.fentazo.auctions.svc.xmpp.BidProvider;
import com.fentazo.auctions.svc.xmpp.BidResultProvider;
import com.fentazo.auctions.svc.xmpp.ErrorPacketFilter;
import com.fentazo.auctions.svc.xmpp.QuickErrorProvider;
import com.fentazo.auctions.svc.xmpp.RoomInfoProvider;
import com.fentazo.auctions.svc.xmpp.TimestampProvider;
import com.fentazo.auctions.svc.xmpp.UserQueryProvider;
import com.fentazo.auctions.svc.xmpp.XmppUserRecord;
import com.fentazo.auctions.svc.xmpp.auction.AuctionInfo;
import com.fentazo.auctions.svc.xmpp.auction.AuctionRequest;
import com.fentazo.auctions.svc.xmpp.auction.Bid;
import com.fentazo.auctions.svc.xmpp.auction.BidRequest;
import com.fentazo.auctions.svc.xmpp.auction.RoomInfo;
import com.fentazo.auctions.svc.xmpp.auction.Timestamp;
import com.fentazo.auctions.svc.xmpp.auction.UserInfoRequest;
import com.fentazo.auctions.svc.xmpp.err.QuickXmppException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.IQ;

/**
 * Handler.Callback receives client requests on the service thread, ConnectionListener only logs
 * connection state, and PacketListener receives the packets that pass AuctionPacketFilter in
 * connect.
 */
public class XmppService extends Service implements Handler.Callback, ConnectionListener, PacketListener{
	public static final String TAG = "XmppService";

	/**
	 * Both come from the HandlerThread started in onCreate, so handleMessage never runs on the
	 * main thread; onDestroy quits the looper.
	 */
	private Handler handler;
	private Looper looper;

	/**
	 * Defaults, replaced in onCreate when the debug file holds a valid "host" or "host:port" line.
	 */
	String serverUrl = "xmpp-demo.example";
	int serverPort = 5222;
	/**
	 * Created lazily on a worker thread in the first onBind and reused by later binds.
	 */
	XMPPConnection connection;
	

	private Messenger serviceMessenger;
	/**
	 * Stays null until message 0 or 1 arrives; while it is null, sendToClient queues instead of
	 * sending.
	 */
	private Messenger clientMessenger;
	private SmackAndroid smackAndroid;
	
	private boolean destroyed;
	
	// TODO strategy for this structure so it's access is thread safe.
	private ArrayList<String> currentUsers;
	/**
	 * Keyed by JID; filled from UserInfoRequest answers in processPacket and cleared when RoomInfo
	 * reports a part.
	 */
	private HashMap<String, XmppUserRecord> userRecords;
	/**
	 * Guarded by its own monitor, both in sendToClient and in the flush of message 1.
	 */
	private Queue<Message> pendingMessages = new LinkedList<Message>();
	/**
	 * Taken from the bind intent extras "u" and "p" and passed to login in connect.
	 */
	private String username=null, password=null;
	/**
	 * Created on the first bid and shared by all later bid threads; onDestroy cancels it.
	 */
	PacketCollector resultCollector;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		
		// The looper must exist before the Handler and Messenger are built; onBind hands the
		// Messenger's binder to clients.
		HandlerThread thread = new HandlerThread("XmppServiceThread");
		thread.start();
		this.looper = thread.getLooper();
        this.handler = new Handler(looper, this);
        this.serviceMessenger = new Messenger(handler);
        
        currentUsers = new ArrayList<String>();
        userRecords = new HashMap<String, XmppUserRecord>();
        
        
        
        // MAGIC that will allow me to connect to a server of my choice...
        // .quickDebugXMPP in the app's own files folder, which no other app can write
		
		
		{ // START MAGIC-SDCARD
			File filesDir = getFilesDir();
			if( filesDir != null ){
				final File dir = filesDir;
				// The filter accepts only an entry with exactly that name directly inside
				// filesDir, so at most one file can match.
				File[] files = filesDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File file, String filename) {
						return dir.equals(file) && ".quickDebugXMPP".equals(filename);
					}
				});
				
				// Only the first line is read; an empty file makes readLine return null, the
				// matcher call then throws, and the catch keeps the defaults.
				if( files != null && files.length == 1 && files[0].canRead() ){
					try (BufferedReader br = new BufferedReader( new InputStreamReader(new FileInputStream( files[0] )) )) {
						String nextHost = br.readLine();
						
						// prevent newlines from being set as hostnames.
						Pattern urlPattern = Pattern.compile("^[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
						// matches() requires the whole line to fit, and the last character must
						// come from the second class, so a trailing newline or space fails the
						// check and the defaults stay.
						Matcher matcher = urlPattern.matcher(nextHost);
						
						if( matcher.matches() ){
							// Example: "host.example:5223" has its colon at index 12, so port 5223
							// and host "host.example"; the port is parsed before the host is
							// assigned, so a bad port such as "a:b:1" throws and leaves both
							// defaults.
							int colon = nextHost.indexOf(':'); // host or host:port
							if( colon > 0 )
								serverPort = Integer.parseInt(nextHost.substring(colon + 1));
							serverUrl = colon > 0 ? nextHost.substring(0, colon) : nextHost;
						}
					} catch (Exception e) {
						Log.w(TAG, "Unable to read debug file", e);
					}
				}
			}
			Log.i(TAG, "mServerURL = "+serverUrl);
		} // END MAGIC-SDCARD

		
		// PROVIDER Configuration setup
		smackAndroid = SmackAndroid.init(getApplicationContext());
		// Registering these parsers makes incoming elements arrive as Timestamp, AuctionInfo,
		// RoomInfo, Bid and request objects, which processPacket and the bid thread pick out with
		// instanceof.
		final ProviderManager pm = ProviderManager.getInstance();
		
		pm.addExtensionProvider("timestamp", "http://xmpp.quickable.com/auctionv1/datetime",	new TimestampProvider());
		pm.addExtensionProvider("auction", "http://xmpp.quickable.com/auctionv1/auction-info", new AuctionInfoProvider());
		pm.addExtensionProvider("events", "http://xmpp.quickable.com/auctionv1/room-info", new RoomInfoProvider());
		
		
		// IQ	
			// TODO FIXME
			// this guy is both an RPC (::query) and a bidirectional (*::bind-request) endpoint
			// what trips build the internal structures to handle this?
			pm.addIQProvider("query", "http://xmpp.quickable.com/auctionv1/user-info", new UserQueryProvider());
			pm.addIQProvider("bid", "http://xmpp.quickable.com/auctionv1/bid", new BidResultProvider());
			// Shares the bid namespace with the result provider above; only the element name tells
			// the two IQ parsers apart.
			pm.addIQProvider("quick-error", "http://xmpp.quickable.com/auctionv1/bid", new QuickErrorProvider());
			// The same element also parses as a message extension, used for the top-bid broadcasts
			// handled in processPacket.
			pm.addExtensionProvider("bid", "http://xmpp.quickable.com/auctionv1/bid", new BidProvider());
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 0 to 3 are handled here; returning false for any other code lets Handler fall back
		// to its own handleMessage.
		switch(msg.what) {
		// Queued messages stay queued until a later message 1.
		case 0: // set the client without flushing the queue
			clientMessenger = msg.replyTo;
			break;
		case 1: // register the client and flush queued messages
			Log.i(TAG, "registering... " + msg.replyTo);
			// TODO feedback to the user for connection state
			// TODO re-connection logic via alarm client
			clientMessenger = msg.replyTo;
			
			// clientMessenger is already set, so messages from other threads now go straight to
			// the client while the older queue drains under the lock.
			synchronized (pendingMessages) {  
			
				if( pendingMessages.size() > 0 )
					Log.i(TAG, "There are messages in the queue...");
				
				while( pendingMessages.size() > 0 ){
					Message pending = pendingMessages.poll();
					try {
						Log.i(TAG, " sending..."+pending);
						clientMessenger.send(pending);
					} catch (RemoteException e) {
						// A failed send drops that one message; the loop goes on with the rest.
						Log.e(TAG, "Failed to register client.. client disappeared when trying to send confirmation", e);
					}
				}
			}
			break;
		case 2: // send a chat message
			{
				String text = (String) msg.obj;
				Log.i(TAG, "Sending a message...");
				
				// Chat text is dropped without notice when there is no live connection.
				if( connection != null && connection.isConnected() ){
					org.jivesoftware.smack.packet.Message chat = new org.jivesoftware.smack.packet.Message();
					chat.setFrom(connection.getUser());
					chat.setTo("bank");
					chat.setBody(text);
					connection.sendPacket(chat);
				}
			}
			break;
		case 3: // send a bid and wait for the server's answer
			{
				final String bid = (String) msg.obj;

				// nextResult blocks for up to 10 s, so the bid runs on its own thread to keep the
				// handler thread free.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "[sendBid] starting...");
						boolean answered = false;
						
						// One bid at a time, so each takes its own answer from the shared collector.
						synchronized (XmppService.this) {
							if( connection != null && connection.isConnected() ){
								final BidRequest bidPacket = new BidRequest(bid);
							
								// Built once with ErrorPacketFilter and kept; creating it before
								// sending ensures the reply is collected.
								if( resultCollector == null )
									// predicate setup for the response...
									resultCollector = connection.createPacketCollector(new ErrorPacketFilter());

								connection.sendPacket(bidPacket); // after the collector exists, so a quick answer is not missed
								Log.i(TAG, "[sendBid] wait for response...");
							
								// Returns null when nothing arrives within 10 s; a non-IQ packet
								// is also left unanswered and falls through to the reply below.
								Packet pkt = resultCollector.nextResult(10000 /* 10s */);
								if( pkt != null ){
									Log.i(TAG, "[sendBid] bid response received");
								
								
									if( pkt instanceof IQ ) {
										IQ iqResult = (IQ) pkt;
										Bundle extras = new Bundle();
										// Every reply echoes the bid string so the client can tell
										// which bid it answers.
										extras.putString("com.fentazo.auctions.CurrentBidPrice", bid);
									
										// Only a RESULT BidRequest sets BidAccepted; in every
										// other reply the key is absent, and the client's
										// getBoolean then reads false.
										if( IQ.Type.RESULT.equals(iqResult.getType()) && iqResult instanceof BidRequest)
										{
											Log.i(TAG, "[sendBid] Bid was accepted!");
											BidRequest res = (BidRequest)iqResult;
										
											// double-check.
											if( IQ.Type.RESULT.equals(res.getType()) && res.getError() == null )
											{
												extras.putBoolean("com.fentazo.auctions.BidAccepted", true);
											}
										}else {
											Log.i(TAG, "[sendBid] Bid was rejected and/or error");
										
											// An AuctionRequest carries the server's error key and
											// value, turned into a QuickXmppException for the
											// client.
											if( iqResult instanceof AuctionRequest ){
												AuctionRequest err = (AuctionRequest)iqResult;
												extras.putSerializable("com.fentazo.auctions.Error", QuickXmppException.createInstance(err.key, err.value));
											}
										}
									
										sendToClient(3, extras);
										answered = true;
									}
								}
							}
						}
						// No answer within 10s, or no connection: the client is told the bid was not accepted.
						if( !answered ){
							Bundle extras = new Bundle();
							extras.putString("com.fentazo.auctions.CurrentBidPrice", bid);
							sendToClient(3, extras);
						}
						
						Log.i(TAG, "[sendBid] finishing...");
					}}
				).start();				
			}
			break;
			default:
				return false;
		}
		
		return true;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		
		// Stopping the collector ends a bid thread's wait early, so its null result leads to the
		// not-accepted reply.
		destroyed = true;
		if( resultCollector != null )
			resultCollector.cancel();
		
		if( smackAndroid != null )
			smackAndroid.onDestroy();
		
		if( connection != null ) {
			// Removing the listener first stops processPacket from being called while the
			// disconnect runs.
			connection.removePacketListener(this);
			// disconnect does network work, so it runs on its own thread rather than on the main
			// thread that calls onDestroy.
			new Thread( new Runnable() {
				@Override
				public void run() {
					connection.disconnect();
					Log.i(TAG, "Disconnected XMPPConnection.");
				}
			}).start();
		}
		
		// TODO null referenced XMPP objects
		// TODO graceful shutdown outside of main thread
		looper.quit();
		
		Log.i(TAG, "Stopping Service...");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "LowMemoryAlert");
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 * 
	 * TODO abstract out of XMPP
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		Bundle extras = intent.getExtras();
		if( extras != null ){
			// Each bind with extras replaces the stored credentials; a bind without extras keeps
			// the previous ones, which start as null.
			username = extras.getString("u");
			password = extras.getString("p");
		}
		
		if( connection == null ){ // first time setup.
			new Thread( new Runnable() {
				@Override
				public void run() {
					// Checked again inside the thread because the outer check and the assignment
					// run on different threads.
					if( connection == null ){
						// TODO perhaps connector broken out to its own class?
						// (weird "handoff" style requires a slot I control.)
						
						ConnectionConfiguration config = new ConnectionConfiguration(serverUrl, serverPort, serverUrl /* <service_name> */);
						config.setDebuggerEnabled(true); // TODO FeatureSet
						config.setSASLAuthenticationEnabled(true);
						// TLS is required, and PLAIN is given priority 0 among the SASL
						// mechanisms.
						config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
						
						SASLAuthentication.supportSASLMechanism("PLAIN", 0);
						connection = new XMPPConnection(config);
					}
					
					if( connection != null)
						connect();
				}}).start();
				
				
		}else{
			// Later binds only reconnect; connect returns at once while the connection is still
			// up.
			new Thread( new Runnable() {
				@Override
				public void run() {
					connect();
				}}).start();
		}
		
		// Returns right away; the login result reaches the client later as message 1.
		return serviceMessenger.getBinder();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.jivesoftware.smack.ConnectionListener#reconnectionSuccessful()
	 */
	@Override
	public void reconnectionSuccessful() {
		Log.i(TAG, "Reconnected successfully...");
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.jivesoftware.smack.ConnectionListener#reconnectionFailed(java.lang.Exception)
	 */
	@Override
	public void reconnectionFailed(Exception e) {
		Log.e(TAG, "Reconnection Failed:"+e.getMessage());
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.jivesoftware.smack.ConnectionListener#reconnectingIn(int)
	 */
	@Override
	public void reconnectingIn(int seconds) {
		Log.d(TAG, "reconning in..."+seconds+"s");
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.jivesoftware.smack.ConnectionListener#connectionClosedOnError(java.lang.Exception)
	 */
	@Override
	public void connectionClosedOnError(Exception e) {
		// Connection events are only logged; nothing here reconnects or informs the client.
		Log.e(TAG, "connection closed:"+e.getMessage() );
	}
	
	@Override
	public void connectionClosed() {
		Log.e(TAG, "connection has been closed.");
	}
	
	/**
	 * Turns auction packets into bundles and forwards them to the client.
	 */
	@Override
	public void processPacket(Packet packet) {
		Log.i(TAG, "[processPacket] processing:"+packet);

		// Among IQs only UserInfoRequest is handled; any other IQ that passes the filter is
		// ignored.
		if( packet instanceof IQ ){
			if( packet instanceof UserInfoRequest ){
				UserInfoRequest uinfo = (UserInfoRequest)packet;

				Log.i(TAG, "[processPacket] UserQueryIQ for "+uinfo.jid);

				// need to build a representation from the bidirectional request
				String jid = uinfo.jid;
				// An existing record is updated in place; otherwise a new one is built, and either
				// way it is stored under the JID.
				XmppUserRecord record = userRecords.get(jid);
				if( record != null ){
					record.updateFields(uinfo);
				}else {
					record = new XmppUserRecord(uinfo);
				}

				userRecords.put(jid, record);
				// The client always gets every known record, not just the changed one.
				ArrayList<XmppUserRecord> users = new ArrayList<XmppUserRecord>();
				users.addAll(userRecords.values());

				Bundle extras = new Bundle();
				// Set so the parcelable records in this Bundle can be read back with the app's
				// class loader.
				extras.setClassLoader(getClassLoader());
				extras.putParcelableArrayList("com.fentazo.auctions.UserMetaData", users);
				sendToClient(102, extras);
			}

		} else if (packet instanceof org.jivesoftware.smack.packet.Message) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
			Bundle extras = null;

			// regular old message;
			if (message.getBody(null) != null
					&& message.getExtensions().size() == 0) {
				Log.i(TAG, "[processPacket] identified: Message");
				extras = new Bundle();

				extras.putString("com.fentazo.auctions.Message.FromJID", message.getFrom());
				extras.putString("com.fentazo.auctions.Message.Body", message.getBody(null));
				sendToClient(104, extras);

			}

			// Stays 0 when the packet has no timestamp, and the start-time math below then uses
			// startTime alone.
			long tsMillis = 0;
			org.jivesoftware.smack.packet.PacketExtension pe = packet
					.getExtension("timestamp",
							"http://xmpp.quickable.com/auctionv1/datetime");
			if (pe instanceof Timestamp) {
				Log.i(TAG, "[processPacket] identified: TimestampMessage");
				Timestamp tmsg = (Timestamp) pe;
				tsMillis = tmsg.millis;

				// One Bundle collects every extension found in this packet, so a timestamp is only
				// delivered when another branch later sends it, and a 103 can also carry bid keys
				// from the same packet.
				if( extras == null )
					extras = new Bundle();
				extras.putLong("com.fentazo.auctions.Timestamp.Timestamp", tmsg.millis);
			}

			// BidMessage Extension
			pe = packet.getExtension("bid",
					"http://xmpp.quickable.com/auctionv1/bid");
			if (pe instanceof Bid) {
				Log.i(TAG, "[processPacket] identified: BidMessage");
				Bid bid = (Bid) pe;

				if( extras == null )
					extras = new Bundle();
				extras.putString("com.fentazo.auctions.BidMessage.Amount", bid.amount);
				extras.putString("com.fentazo.auctions.BidMessage.Bidder", bid.user);

				sendToClient(105, extras);
			}

			// important stateful packet
			pe = packet.getExtension("auction",
					"http://xmpp.quickable.com/auctionv1/auction-info");
			if (pe instanceof AuctionInfo) {
				Log.i(TAG, "[processPacket] indentified: AuctionInfoMessage");
				AuctionInfo ai = (AuctionInfo) pe;
				long serverStart = ai.startTime;
				// server start time is in seconds relative to the server timestamp
				ai.localStartTime = System.currentTimeMillis()
						+ (1000L * (serverStart - tsMillis));

				if( extras == null )
					extras = new Bundle();
				extras.putLong("com.fentazo.auctions.localStartTime", ai.localStartTime);
				extras.putString("com.fentazo.auctions.startingPrice", ai.startingPrice);
				extras.putString("com.fentazo.auctions.winner",
						ai.winner);
				extras.putString("com.fentazo.auctions.winningPrice",
						ai.winningPrice);
				extras.putString("com.fentazo.auctions.status", ai.status);
				sendToClient(103, extras);
			}

			// non-essential events
			pe = packet.getExtension("events",
					"http://xmpp.quickable.com/auctionv1/room-info");
			if (pe instanceof RoomInfo) {
				Log.i(TAG, "[processPacket] identified: AuctionEventsMessage");
				RoomInfo ev = (RoomInfo) pe;

				List<String> parts = ev.parts;
				// Parts are handled before joins, so a JID listed in both ends up present in
				// currentUsers.
				for (String exPart : parts) {
					currentUsers.remove(exPart);
					userRecords.remove(exPart);
				}

				List<String> joins = ev.joins;
				for (String newJid : joins) {
					// Only JIDs not already listed are added and get a user-info request, so
					// duplicates in joins are skipped.
					if (!currentUsers.contains(newJid)) {
						currentUsers.add(newJid);

						requestUserInfo(newJid);
					}
				}

				

				// Message 101 goes out only when the room membership changed.
				if( parts.size() > 0 || joins.size() > 0 ){
					// currentUsers is mutated inline...
					if( extras == null )
						extras = new Bundle();

					extras.putStringArrayList("com.fentazo.auctions.CurrentUserList", currentUsers);
					sendToClient(101, extras);
				}
			}
		}
	}
	
	private void requestUserInfo(String newJid) {
		// The request is built every time but sent only on a live connection; otherwise it is
		// dropped.
		UserInfoRequest info = new UserInfoRequest(newJid);

		if( connection != null && connection.isConnected() ){
			Log.i(TAG, "[sendUserQueryRequest] requesting info on "+newJid);
			connection.sendPacket(info);
		}
	}
	
	/*
	 * Sends to the client, or queues the message until a client registers.
	 */
	final void sendToClient(int messageType, Bundle extras){
		// Every reply shares this path; code 1 is login, 3 bid result, and 101 to 105 room list,
		// user data, auction info, chat and top bid.
		Message msg = Message.obtain(null, messageType);
        msg.setData(extras);

    	Log.i(TAG, "[sendDataToActivity] sending="+msg);
    	
    	// This check is made outside the pendingMessages lock, which guards only the queue itself.
    	if( clientMessenger != null ){
    		try {
				clientMessenger.send(msg);
			} catch (RemoteException e) {
				// A failed send is logged and dropped, not queued for the next client.
				Log.e(TAG, "Failed to send message to Client : "+messageType+" msg="+msg, e);
			}
    	}
    	else {
    		Log.i(TAG, "[sendDataToActivity] Missing Client. Queuing up message for next client.");
    		synchronized (pendingMessages) {
    			pendingMessages.add(msg);
			}
    	}
	}
	
	/*
	 * Connects, logs in and reports the result to the client.
	 */
	final void connect(){
		// Makes repeat binds harmless while the connection is up.
		if( connection.isConnected() )
			return;
		
		Exception conException = null;
		try {
			connection.connect();
			// The listeners are added on every call that gets past the connected check.
			connection.addConnectionListener(this); // TODO proxy the stream
			
			// logs every received packet
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Log.i(TAG, " packet recv'd = "+packet);
					


				}
			}, null);
			
			// Messages that occur during a "game"
			connection.addPacketListener(this, new AuctionPacketFilter());
			
			Log.i(TAG, "Logging in as " + username);
			connection.login(username, password, "auction:1");
			// The user's own JID starts the room list and gets its own info request.
			currentUsers.add(connection.getUser());
			requestUserInfo(connection.getUser()); // we should get a result...
		} catch (XMPPException e) {
			conException = e;
			Log.e(TAG, "Error connecting:"+e.getMessage());
		}
		
		
		Bundle extras = new Bundle();
		// Success is read from isAuthenticated, not from whether an exception was thrown.
		if( connection.isAuthenticated() ) { // SUCCESSFUL LOGIN
			extras.putString("com.fentazo.auctions.CurrentUserJID", connection.getUser());
			extras.putBoolean("com.fentazo.auctions.IsConnected", true);
		} else { // FAILURE
			extras.putBoolean("com.fentazo.auctions.IsConnected", false);
			// Holds the XMPPException from connect or login; it is null if the login was not
			// authenticated but nothing threw.
			extras.putSerializable("com.fentazo.auctions.Error", conException);
		}
		
		
		// Sent as message 1 and queued when no client has registered yet.
		sendToClient(1, extras);
	}
}
