/*
 * Runs one live-auction room session in the background: a start intent supplies the auction and
 * the join result, and all room work is queued as messages to a private HandlerThread. Joining
 * fetches the server clock offset, publishes the user and video data, and opens a WebSocket whose
 * text frames are parsed into typed messages and republished as live-sales bus events. Bids, joins
 * and leave requests arrive as bus events and become handler messages. A heartbeat watchdog on the
 * same handler flags a silent socket and then replaces it. After CLOSE_ROOM sets isClosing,
 * connect refuses and a late socket completion stops the service.
 */
package com.fentazo.auctions.svc.api.live;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTOffIncrementBidding;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTPendingBids;
import com.fentazo.auctions.svc.node.RTRejectedBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.RTUser;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;

public class LiveAuctionService extends Service implements Handler.Callback, CompletedCallback,
		AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback {

	private static final String DEFAULT_SERVER_URL = "http://203.0.113.10:3011";
	private static final String DEFAULT_AUCTION_ID = "1-23BZ";

	public static final String TAG = LiveAuctionService.class.getSimpleName();
	public static final String EXTRA_AUCTION = LiveAuctionService.class.getClass().getPackage() + ".auction";
	public static final String EXTRA_JOIN_ROOM = LiveAuctionService.class.getClass().getPackage() + ".joinRoom";

	private static final String BID_AMOUNT_KEY = TAG + ".auctionBidAmount";
	private static final String LOT_ID_KEY = TAG + ".lotId";

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	// handler message codes
	private static final int CLOSE_ROOM = 0;
	private static final int JOIN_ROOM = 1;
	private static final int SEND_BID = 2;

	/**
	 * Realtime server base URL and auction id, taken from the start intent's auction, with fixed
	 * fallbacks when either is absent.
	 */
	private String serverUrl;
	private String auctionId;
	private Handler handler;
	private Messenger messenger;
	private Looper looper;
	private LiveAuctionApi liveClient;
    private WebSocket webSocket;

	private AuctionSummaryEntry auctionEntry;
	private JoinRoomResponse joinRoomResponse;
	private String webSocketUrl;
	private CustomerDetailRecord userDetails;
	private VideoMetaData videoMetaData;
	/**
	 * The last known active flag of the current lot; each RTState is compared with it to detect
	 * resume and stop transitions, and lot-type messages reset it.
	 */
	private boolean lotActive;
	/**
	 * Local wall-clock millis of the latest heartbeat frame; 0 means none has arrived yet.
	 */
	private long lastHeartbeatTime;

	/**
	 * Milliseconds added to the local clock to estimate server time; it stays 0 until the lookup
	 * first succeeds.
	 */
	private long serverTimeOffset;

	private String auctionLotsUrl;
	private LinkedHashMap<String, AuctionLotSummaryEntry> lotSummaries;

	/**
	 * Set by CLOSE_ROOM and reset only in onCreate; it blocks new connections and tells onDestroy
	 * that cleanup already ran.
	 */
	private boolean isClosing;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; commands arrive through the start intent and the live-sales
		// bus.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isClosing = false;

		HandlerThread thread = new HandlerThread(LiveAuctionService.class.getSimpleName() + "Thread");
		thread.start();

		// The handler runs on its own thread, so the network calls in handleMessage, such as the
		// offset fetch and bid placement, stay off the main thread.
		looper = thread.getLooper();
		handler = new Handler(looper, this);
		messenger = new Messenger(handler);

		lotSummaries = new LinkedHashMap<>();

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered by whichever of CLOSE_ROOM or onDestroy runs cleanup; isClosing keeps
		// onDestroy from repeating it.
		registerReceiver(networkReceiver, filter);

		// This registration is what delivers the onEvent methods below.
		BaseApplication.get(this).getLiveSalesEventBus().register(this);
	}

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.i(TAG, "NetworkStateReceiver : " + intent.getExtras());
        }
    };

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		//Intent bundle
		auctionEntry = intent.getParcelableExtra(EXTRA_AUCTION);
		joinRoomResponse = intent.getParcelableExtra(EXTRA_JOIN_ROOM);
		// Each start replaces the target server and API client and queues a fresh join, so a
		// repeat start with a different auction rebinds the service to it.
		if (auctionEntry != null) {
			serverUrl = auctionEntry.getRealtimeServerUrl();
			if(serverUrl==null){serverUrl=DEFAULT_SERVER_URL;}
			auctionId = auctionEntry.getId();
			if (auctionId == null) { auctionId = DEFAULT_AUCTION_ID; }
		} else {
			serverUrl = DEFAULT_SERVER_URL;
			auctionId = DEFAULT_AUCTION_ID;
		}


		BaseUrl baseUrl = new BaseUrl(serverUrl);
		liveClient = new LiveAuctionApi(BaseApplication.get(this).getClient(), baseUrl);

		// start the socket.
		Message msg = Message.obtain();
		msg.what = JOIN_ROOM;
		sendMessage(msg);

		return START_NOT_STICKY;
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case JOIN_ROOM: {
				// Uses the response from the last start intent; if it is null, the calls below
				// throw and a JoinRoomErrorEvent is posted instead.
				JoinRoomResponse joinRoomResponse = this.joinRoomResponse;
				LogUtil.LOGD(TAG, "joinRoom");

				try {
					serverTimeOffset = liveClient.getServerTimeOffset();
					LogUtil.LOGI(TAG, "serverTimeOffset=%d", serverTimeOffset);
				} catch (Exception e) {
					LogUtil.LOGE(TAG, "unable to get server time offset... timestamps will be inaccurate" + e.getMessage());
				}
				try {
					//GET User information and video meta data
					userDetails = joinRoomResponse.getUserDetails();
					videoMetaData = joinRoomResponse.getVideoMetaData();
					postEvent(new LiveSales.JoinRoomResponseEvent(joinRoomResponse));

					//GET WebSocket URL
					webSocketUrl = joinRoomResponse.getWebSocketUrl();

					auctionLotsUrl = AuctionsApiURLs.getAuctionLotsUrl(joinRoomResponse.getAuctionId());

				} catch (Exception e) {
					LogUtil.LOGE(TAG, "joinRoom: Error " + e.getMessage());
					postEvent(new LiveSales.JoinRoomErrorEvent(e));
				}

				// connect to the socket.
				if (webSocketUrl != null && !isClosing) {
					// webSocketUrl keeps its value from an earlier successful join, so a failed
					// rejoin still reconnects to the previous socket URL.
					connect();
				}

				// pass our summary.
				postEvent(new LiveSales.LotSummaryHolder(lotSummaries));

				break;
			}

			case SEND_BID: {
				Bundle data = msg.getData();

				// The amount crossed the Bundle as a double; valueOf rebuilds it from the double's
				// shortest decimal string, so 10.1 comes back as 10.1 and not as the long binary
				// expansion that new BigDecimal(double) would give.
				BigDecimal amount = BigDecimal.valueOf(data.getDouble(BID_AMOUNT_KEY));
				String lotId = data.getString(LOT_ID_KEY);

				LogUtil.LOGD(TAG, "sendBid : %s", amount);
				try {
					// Percentage bidding is treated as off when no auction entry was supplied; the
					// offset fetched at join time is passed along with the bid.
					LiveBidResponse response = liveClient.placeBid(lotId, auctionId, amount, serverTimeOffset, auctionEntry != null && auctionEntry.isPercentageBidding());
					postEvent(new LiveSales.BidSentEvent(response));
				} catch (Exception e) {
					LogUtil.LOGE(TAG, "sendBid: Error " + e.getMessage());
					postEvent(new LiveSales.BidEventError(e));
				}

				break;
			}

			// just get the service to close.
			case CLOSE_ROOM: {
				// Set before cleanup so that a connection still in flight is closed by onCompleted
				// and connect refuses to open another.
				isClosing = true;
				
				// cleanup.
				try {
					unregisterReceiver(networkReceiver);
					BaseApplication.get(this).getLiveSalesEventBus().unregister(this);

					// disconnect also clears the handler's queue, so bids or joins still pending
					// behind this close are dropped.
					disconnect();
				} catch (Exception e) {
					LogUtil.LOGD(TAG, e, "expected error closing error'd out WebSocket");
				}
				// onDestroy then skips unregistering because isClosing is already true.
				stopSelf();
				break;
			}
			default: return false;
		}

		return true;
	}

	@Override
	public void onDestroy() {
		// The room's close message unregisters both; a service stopped any other way does it here.
		if (!isClosing) {
			unregisterReceiver(networkReceiver);
			BaseApplication.get(this).getLiveSalesEventBus().unregister(this);
		}
		// Stops the handler thread; messages sent after this are not processed.
		looper.quit();
		super.onDestroy();
	}

	///////////////////////  EventBus  /////////////////////// 

	// def deregister
	@SuppressWarnings("unused")
	public void onEventMainThread(LiveSales.LeaveRoomEvent event) {
		// Leave requests arrive on the main thread and are only queued; the close itself runs on
		// the handler thread.
		Message msg = Message.obtain();
		msg.what = CLOSE_ROOM;
		sendMessage(msg);
	}

	// def register
	public void onEventBackgroundThread(LiveSales.JoinRoomEvent event) {
		Message msg = Message.obtain();
		msg.what = JOIN_ROOM;
		sendMessage(msg);
	}

	// def bid sent.
	public void onEventBackgroundThread(LiveSales.BidEvent event) {
		Message msg = Message.obtain();
		msg.what = SEND_BID;

		Bundle bundle = new Bundle();
		bundle.putDouble(BID_AMOUNT_KEY, event.amount.doubleValue()); // no bigdecimal.
		bundle.putString(LOT_ID_KEY, event.lotId);

		msg.setData(bundle);
		sendMessage(msg);
	}

	// def request reconnect.
    public void onEventBackgroundThread(LiveSales.RequestWebSocketConnectionEvent event) {

        // dont allow a reconnect if the websocket is already live...
        if (webSocket != null && !webSocket.isPaused()) {
            LogUtil.LOGI(TAG, "Ignoring reconnect request.. connection already exists.");
            return;
        }

        // A paused or missing socket triggers a full rejoin, which also fetches the server time
        // offset again before connecting.
        Message msg = Message.obtain();
        msg.what = JOIN_ROOM;
        sendMessage(msg);
    }

    ///////////////////////  WebSocket Overrides  /////////////////////// 

    @Override
    public final void onCompleted(Exception ex, WebSocket mWebSocket) {

        // A connection that completes after CLOSE_ROOM is not kept: it is closed and the service
        // is stopped instead.
        if (isClosing) {
            if (mWebSocket != null) {
                mWebSocket.close();
            }
            stopSelf();
            return;
        }

        if (ex != null) {


            // A failed connect goes through the same teardown and ConnectionError report as a
            // socket error.
            handleError(ex);
            return;
        }

        LogUtil.LOGD(TAG, "Connection Completed Successfully");
        // Adopts the new socket, routing its frames to onStringAvailable and both its close and
        // end notifications to onCompleted(Exception).
        webSocket = mWebSocket;
        webSocket.setStringCallback(this);
        webSocket.setClosedCallback(this);
		webSocket.setEndCallback(this);
        postEvent(new LiveSales.ConnectionSuccess());
    }

    @Override
    public final void onCompleted(Exception ex) {
        // A close or end without an exception is ignored; only failures tear the socket down and
        // report a ConnectionError.
        if (ex != null) {
            handleError(ex);
        }
    }

	////////////////////////////////////////////////////////////////////////////////// 
	//								Private Methods									//
	////////////////////////////////////////////////////////////////////////////////// 

	private void sendMessage(Message msg) {
		try {
			// On failure the message is logged with its code and dropped, not retried.
			messenger.send(msg);
		} catch (RemoteException e) {
			LogUtil.LOGE(TAG, e, "Dropping msg on the floor (%d)", msg.what);
		}
	}

	private void postEvent(Object event) {
		// Every outgoing event uses the application's live-sales bus, the same one this service
		// registers on.
		BaseApplication.get(this).getLiveSalesEventBus().post(event);
	}

    private void handleError(Exception ex) {
        LogUtil.LOGE(TAG, ex, "WebSocket Error");
        try {
			disconnect();
        } catch (Exception e) {
            LogUtil.LOGD(TAG, e, "expected error closing error'd out WebSocket");
        }

        // we nuked this already.  set it to null.
        webSocket = null;

        if (ex != null) {
            postEvent(new LiveSales.ConnectionError(ex));
        }
    }

	@Override
	public final void onStringAvailable(String payload) {

		// Called by the socket library, not through the handler; each frame is parsed into an
		// RTMessage subtype, and types not matched below are ignored.
		RTMessage rawMessage = (RTMessage) JsonParser.getInstance().fromJson(payload, RTMessage.class);
		if (rawMessage instanceof RTBid) {

			RTBid rtBid = (RTBid) rawMessage;
			if ( rtBid.isActive() ) {
				postEvent(new LiveSales.NewBidEvent(rtBid));
			} else if ( rtBid.isActive() == false ) {
				postEvent(new LiveSales.CancelledBidEvent(rtBid));
			}


		} else if (rawMessage instanceof RTState) {

			boolean isHighestBidder = false;
			RTState rtState = (RTState) rawMessage;

            // Only an active high bid whose user id matches the joined user counts; the flag is
            // reused below to decide whether a closed lot was won.
            RTBid highBid = rtState.getHighBid();
            if (highBid != null && highBid.isActive()) {
                String highBidderId = highBid.getUserId();
                if (highBidderId != null && userDetails != null && highBidderId.equals(userDetails.getId())) {
                    isHighestBidder = true;
                    postEvent(new LiveSales.HighestBidderEvent(rtState));
                }
            }

			// Resume and stop are detected as changes from lotActive, so repeated states with
			// unchanged activity fall through to the message checks.
			if (!lotActive && rtState.isActive()) {
				lotActive = true;
				postEvent(new LiveSales.LotResumedEvent(rtState));
			} else if (lotActive && !rtState.isActive()) {
				lotActive = false;
				// The reason for stopping is checked in the order paused, passed, closed; a win is
				// announced only on close.
				if (rtState.isPaused()) {
					postEvent(new LiveSales.LotPausedEvent());
				} else if (rtState.isPassed()) {
					postEvent(new LiveSales.LotPassedEvent(rtState));
				} else if (rtState.isClosed()) {
					postEvent(new LiveSales.LotClosedEvent(rtState));

					if (isHighestBidder) {
						postEvent(new LiveSales.WonLotEvent(rtState));
					}
				} else {
					LogUtil.LOGW(TAG, "oops. Unknown state with active==false");
				}
			} else {

				Date now = new Date();
				// Shifts local time to server time before the fair-warning check: for example,
				// local 1,000,000 ms with an offset of 2,500 gives 1,002,500.
				now.setTime(now.getTime() + serverTimeOffset);

				// Checks run in priority order, and a state that matches none is still posted as a
				// plain message.
				if (rtState.isFairWarningOccurring(now)) {
					postEvent(new LiveSales.FairWarningEvent(rtState));

				} else if (rtState.isLastCall()) {
					postEvent(new LiveSales.LastCallEvent(rtState));

				} else if (rtState.isStandardMessage()) {
					postEvent(new LiveSales.PlainMessageEvent(rtState));

				} else if (rtState.isAskingPriceChangedByAuctioneer()) {
					postEvent(new LiveSales.AskingPriceChangedEvent(rtState));

				} else {
					postEvent(new LiveSales.PlainMessageEvent(rtState));
				}
			}

		} else if (rawMessage instanceof RTLotMessage) {
			RTLotMessage msg = (RTLotMessage) rawMessage;
			postEvent(new LiveSales.LotMessageEvent(msg));
			// Only lot-type messages resync lotActive, so the next RTState is compared against the
			// server's current lot state.
			if ( msg.getMessageType().equals("lot")) {
				lotActive = msg.getState().isActive();
			}
		} else if (rawMessage instanceof RTHeartbeat) {
			final long now = System.currentTimeMillis();
			// The gap is only logged once a previous beat exists.
			if (lastHeartbeatTime > 0) {
				long timeSinceLastBeat = now - lastHeartbeatTime;
				LogUtil.LOGD(TAG, "timeSinceLastBeat: %d", timeSinceLastBeat);
			}
			lastHeartbeatTime = now;
			heartbeatActive = true;
			// Removing before reposting leaves a single pending watchdog check one second out
			// after each beat.
			handler.removeCallbacks(heartbeatRunnable);
			handler.postDelayed(heartbeatRunnable, 1000L);
		} else if (rawMessage instanceof RTPendingBids) {
			RTPendingBids pendingBids = (RTPendingBids) rawMessage;
			handlePendingBids(pendingBids);

		} else if (rawMessage instanceof RTPendingBid) {
			RTPendingBid pendingBid = (RTPendingBid) rawMessage;
			RTUser user = pendingBid.getUser();
			String userId;
			// the server sends either a user document or only a userId on the pending bid.  Look for user first.  If missing, check pendingBid.userId
			if ((user != null) && (user.getId() != null))
			{ userId = user.getId(); }
			else
			{ userId = pendingBid.getUserId(); }
			// Only the joined user's own pending bid is forwarded; anyone else's produces an event
			// carrying null.
			if ((userId != null) && (userDetails != null) && userId.equals(userDetails.getId())) {
				postEvent(new LiveSales.PendingBidsEvent(pendingBid));
			} else {
				postEvent(new LiveSales.PendingBidsEvent(null));
			}
		} else if (rawMessage instanceof RTRejectedBid) {
			RTRejectedBid rtRejectedBid = (RTRejectedBid) rawMessage;
			postEvent(new LiveSales.RejectedBidEvent(rtRejectedBid.getBid()));
		} else if (rawMessage instanceof RTCurrentAbsenteeBid) {
			RTCurrentAbsenteeBid currentAbsenteeBid = (RTCurrentAbsenteeBid) rawMessage;
			postEvent(new LiveSales.CurrentAbsenteeBidEvent(currentAbsenteeBid));
		} else if (rawMessage instanceof RTOffIncrementBidding) {
			RTOffIncrementBidding offIncrementBidding = (RTOffIncrementBidding) rawMessage;
			postEvent(new LiveSales.OffIncrementBiddingEvent(offIncrementBidding));
		}

	}

	private void handlePendingBids(RTPendingBids pendingBids) {
		// Scans for the first pending bid that belongs to the joined user and posts only that one;
		// if none matches, including when the array is empty, one null event is posted.
		RTPendingBid[] bids = pendingBids.getMessage();
		for (RTPendingBid pendingBid : bids) {
			RTUser user = pendingBid.getUser();
			String userId;
			// the server sends either a user document or only a userId on the pending bid.  Look for user first.  If missing, check pendingBid.userId
			if ((user != null) && (user.getId() != null))
			{ userId = user.getId(); }
			else
			{ userId = pendingBid.getUserId(); }
			if ((userId != null) && (userDetails != null) && userId.equals(userDetails.getId())) {
				postEvent(new LiveSales.PendingBidsEvent(pendingBid));
				return;
			}
		}
		postEvent(new LiveSales.PendingBidsEvent(null));
	}

	///////////////////////  Websocket  /////////////////////// 

	private void connect() {
		// Refuses once closing, so neither the watchdog nor a rejoin can reopen a socket during
		// shutdown.
		if (isClosing) { return; }
		try {
			// The previous socket is closed first, so the old and new sockets are not both kept.
			if (webSocket != null) {
				webSocket.close();
          }
          // The connect is asynchronous; its result arrives in onCompleted(Exception, WebSocket),
          // where webSocket is replaced.
          AsyncHttpClient.getDefaultInstance().websocket(webSocketUrl, null, this);
		} catch (Exception e) {
			LogUtil.LOGE(TAG, "joinRoom: Error " + e.getMessage());
			postEvent(new LiveSales.ConnectionError(e));
		}
	}

	/**
	 * Cleared by disconnect and by the watchdog when it gives up; while it is true the watchdog
	 * keeps rescheduling itself.
	 */
	private boolean heartbeatActive = false;

	private Runnable heartbeatRunnable = new Runnable() {
		@Override
		public final void run() {

			LogUtil.LOGD(TAG, "HeartbeatRunnable.");

			// Beats are expected every 5 s, so lateness is measured past that: 7 s of silence is
			// 2,000 ms late and posts a room marker, while 16 s is 11,000 ms late and replaces the
			// socket.
			long timeSinceLastBeat = System.currentTimeMillis() - lastHeartbeatTime;
			long timeSinceLastExpectedBeat = timeSinceLastBeat - 5000;
			if (timeSinceLastExpectedBeat > 1000) {
                postEvent(new LiveSales.RoomMarkerEvent());
			}
			// The watchdog chain ends here and restarts only when the new socket delivers a
			// heartbeat.
			if (timeSinceLastExpectedBeat > 10000) {
                heartbeatActive = false;
                try {
                    LogUtil.LOGI(TAG, "Closing WebSocket because of latency issues...");
                    webSocket.close();
                } catch(Exception e) {
                    LogUtil.LOGE(TAG, e, "Error closing WebSocket");
                }
                // Cleared before connect so that connect does not close the dropped socket a
                // second time.
                webSocket = null;
                LogUtil.LOGI(TAG, "Attempt to reconnect the websocket...");
                connect();
                return;
			} else if (heartbeatActive) {
                handler.postDelayed(this, 1000L);
			}
		}
	};

	private void disconnect() {
		// Passing null removes every pending message and callback on the handler, including the
		// watchdog and any queued joins or bids.
		handler.removeCallbacksAndMessages(null);
		heartbeatActive = false;
        if (webSocket != null) {
            webSocket.close();
        }
	}
}
