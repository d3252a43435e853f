/*
 * Runs an Android service that keeps one WebSocket open to the timed-auction server and relays its
 * messages onto the timed-auction event bus. Start commands and the Connect and Disconnect bus
 * events all send messages to a Handler on a private HandlerThread, which calls connect or
 * resetConnection. Frames are parsed and dispatched by type; the first heartbeat triggers
 * registration, and bid, outbid and end messages are posted and cached in TimedResponseCache. A
 * heartbeat watchdog on the same Handler warns when beats run late and reconnects when they stop.
 * A socket error resets the connection, posts ServiceErrorEvent and stops the service.
 */
package com.fentazo.auctions.svc.api.timed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTRegisterMessage;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TimedResponseCache;
import com.fentazo.auctions.util.TimedWebsocketJsonParser;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class TimedAuctionService extends Service implements Handler.Callback,
        CompletedCallback, AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback {

    /**
     * TAG also serves as the prefix of the intent extra key.
     */
    private static final String TAG = TimedAuctionService.class.getCanonicalName();

    public static final String EXTRA_URL = TAG + ".URL";

    private Handler handler;
    private Looper looper;
    private Messenger messenger;

    private String url;
    private WebSocket socket;

    /**
     * Set once the register message has gone out on a connection's first heartbeat; connect and
     * resetConnection clear it, so each new socket registers again.
     */
    private boolean registered;

    /**
     * Wall-clock millis of the most recent heartbeat; 0 until the first one arrives.
     */
    private long lastHeartbeat = 0;
    private boolean heartbeatActive = false;
    /**
     * Watchdog that runs on the handler thread once a second while heartbeatActive is set.
     */
    private Runnable heartbeatRunnable = new Runnable() {

        @Override
        public final void run() {
            LogUtil.LOGD(TAG, "HeartbeatRunnable.");
            long timeNow = System.currentTimeMillis();
            long timeSinceLastBeat = timeNow - lastHeartbeat;
            // Heartbeats are expected about every 20 s, and the excess over that decides the
            // action. Example: 21500 ms since the last beat gives 1500, which posts
            // HeartbeatDelayedEvent; 61500 ms gives 41500, which also reconnects.
            long uncalibratedDiff = timeSinceLastBeat - 20000L;
            if (uncalibratedDiff > 1000L) {
                postEvent(new TimedAuctionEvent.HeartbeatDelayedEvent());
            }
            if (uncalibratedDiff > 40000L) {
                // Stops the loop before reconnecting; the next heartbeat on the new socket starts
                // it again.
                heartbeatActive = false;
                try {
                    LogUtil.LOGI(TAG, "Closing WebSocket because of latency issues...");
                    // Close is wrapped because it may throw on a socket that has already failed;
                    // any failure is only logged.
                    socket.close();
                } catch (Exception e) {
                    LogUtil.LOGE(TAG, e, "Error closing WebSocket");
                }
                socket = null;
                LogUtil.LOGI(TAG, "Attempt to reconnect the websocket...");
                connect();
            } else {
                // Reschedules itself only while active, so resetConnection or a reconnect ends the
                // loop.
                if (heartbeatActive) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.LOGD(TAG, "Starting timed auction service");
        // The dedicated HandlerThread gives socket setup and the watchdog their own looper, off
        // the main thread.
        HandlerThread handlerThread = new HandlerThread("TimedAuctionSocketService");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper, this);
        messenger = new Messenger(handler);
        // Registration makes the bus deliver Connect and Disconnect to the onEventMainThread
        // methods below.
        BaseApplication.get(this).getTimedAuctionSocketEventBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The URL is stored before connect is queued, because connect reads this field.
        url = intent.getStringExtra(EXTRA_URL);
        Message msg = Message.obtain();
        // 1 = connect
        msg.what = 1;
        sendMessage(msg);
        // With START_NOT_STICKY, the system does not recreate a killed service unless new start
        // requests are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new bus events from queuing work; the connection is then
        // cleared before the looper that runs it quits.
        BaseApplication.get(this).getTimedAuctionSocketEventBus().unregister(this);
        resetConnection();
        looper.quit();
        stopSelf();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A what of 1 connects and 2 resets; other values do nothing but are still reported as
        // handled.
        switch (msg.what) {
        case 1:
            connect();
            break;
        case 2:
            resetConnection();
            break;
        }
        return true;
    }

    /**
     * The Messenger wraps the local handler; on a RemoteException the message is logged and
     * dropped.
     */
    private void sendMessage(Message msg) {
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            LogUtil.LOGE(TAG, e, "Dropping msg on the floor (%d)", msg.what);
        }
    }

    /**
     * Bus handlers only forward a message, so the socket work runs on the handler thread.
     */
    public void onEventMainThread(TimedAuctionEvent.Connect connect) {
        Message msg = Message.obtain();
        // 1 = connect
        msg.what = 1;
        sendMessage(msg);
    }

    public void onEventMainThread(TimedAuctionEvent.Disconnect disconnect) {
        Message msg = Message.obtain();
        // 2 = disconnect
        msg.what = 2;
        sendMessage(msg);
    }

    /**
     * Clears registration, closes any old socket and asks AsyncHttpClient for a new WebSocket with
     * this object as the callback; failures are logged, not retried.
     */
    public final void connect() {
        try {
            registered = false;
            if (socket != null) {
                socket.close();
            }
            AsyncHttpClient.getDefaultInstance().websocket(url, null, this);
        } catch (Exception error) {

            LogUtil.LOGE(TAG, "joinRoom: Error " + error.getMessage());
        }
    }

    @Override
    public final void onCompleted(Exception error, WebSocket socket) {
        // A null socket means the connection attempt failed, so connect is called again at once.
        if (socket == null) {
            connect();
        } else {
            this.socket = socket;
            this.socket.setStringCallback(this);
            // Close and end both route to onCompleted(Exception).
            this.socket.setClosedCallback(this);
            this.socket.setEndCallback(this);
        }
    }

    @Override
    public final void onStringAvailable(String text) {
        // The parsed RTMessage is dispatched by runtime type; a type that matches no branch is
        // dropped.
        RTMessage msg = TimedWebsocketJsonParser.getInstance().fromJson(text, RTMessage.class);
        try {
            if (msg instanceof RTHeartbeat) {
                long timeNow = System.currentTimeMillis();

                // Registration goes out on the first heartbeat after a connect, not when the
                // socket opens.
                if (!registered) {
                    RTRegisterMessage msgObj = new RTRegisterMessage();
                    String registerMsg = JsonParser.getInstance().toJson(msgObj);
                    socket.send(registerMsg);
                    LogUtil.LOGD(TAG, "Register for RT messages: %s", registerMsg);
                    registered = true;
                }

                if (lastHeartbeat > 0) {
                    long timeSinceLastBeat = timeNow - lastHeartbeat;
                    LogUtil.LOGD(TAG, "timeSinceLastBeat: %d", timeSinceLastBeat);
                }

                lastHeartbeat = timeNow;
                heartbeatActive = true;
                // Removing before reposting keeps a single pending watchdog run and restarts its 1
                // s cadence from this beat.
                handler.removeCallbacks(heartbeatRunnable);
                handler.postDelayed(heartbeatRunnable, 1000);
            } else if (msg instanceof RTTimedBid) {
                // RTOutbid is checked inside the RTTimedBid branch, so an outbid posts Outbid
                // rather than Bid.
                if (msg instanceof RTOutbid) {
                    RTOutbid rtOutbid = (RTOutbid) msg;
                    postEvent(new TimedAuctionEvent.Outbid(rtOutbid));
                    // Each branch posts its event first, then stores the latest message of that
                    // kind in TimedResponseCache.
                    TimedResponseCache.getInstance().setRTOutbid(rtOutbid);
                } else {
                    RTTimedBid rtTimedBid = (RTTimedBid) msg;
                    postEvent(new TimedAuctionEvent.Bid(rtTimedBid));

                    TimedResponseCache.getInstance().setRTTimedBid(rtTimedBid);
                }
            } else if (msg instanceof RTAuctionEnd) {
                RTAuctionEnd rtAuctionEnd = (RTAuctionEnd) msg;
                postEvent(new TimedAuctionEvent.AuctionEnd(rtAuctionEnd));

                TimedResponseCache.getInstance().setRTAuctionEnd(rtAuctionEnd);
            } else if (msg instanceof RTAuctionLotEnd) {
                RTAuctionLotEnd rtAuctionLotEnd = (RTAuctionLotEnd) msg;
                postEvent(new TimedAuctionEvent.AuctionLotEnd(rtAuctionLotEnd));

                TimedResponseCache.getInstance().setRTAuctionLotEnd(rtAuctionLotEnd);
            } else if(msg instanceof RTAuctionLotGroupExtendedEndTime) {
                RTAuctionLotGroupExtendedEndTime rtAuctionLotGroupExtendedEndTime =
                        (RTAuctionLotGroupExtendedEndTime)msg;
                postEvent(new TimedAuctionEvent.AuctionLotGroupExtendedEndTime(
                        rtAuctionLotGroupExtendedEndTime));

                TimedResponseCache.getInstance().setRTAuctionLotGroupExtendedEndTime(
                        rtAuctionLotGroupExtendedEndTime);
            }
        } catch (Exception e) {
            // Any failure during dispatch, such as a send on a closed socket, leads to a
            // reconnect.
            e.printStackTrace();
            connect();
        }
    }

    private void resetConnection() {
        // Passing null removes every pending message and the watchdog runnable from the handler.
        handler.removeCallbacksAndMessages(null);
        heartbeatActive = false;
        registered = false;
        if (socket != null) {
            socket.close();
        }
        // Marks the service as stopped in the shared cache; the socket field stays set, and
        // onCompleted clears it afterwards.
        TimedResponseCache.getInstance().setServiceStarted(false);
    }

    private void postEvent(Object event) {
        BaseApplication.get(this).getTimedAuctionSocketEventBus().post(event);
    }

    @Override
    public final void onCompleted(Exception error) {
        // A null error means a clean close or end and does nothing here; only an error resets the
        // connection, reports it and stops the service.
        if (error != null) {
            LogUtil.LOGE(TAG, error, "WebSocket Error");
            try {
                // The reset is wrapped because closing a socket that has already failed can throw.
                resetConnection();
            } catch (Exception e) {
                LogUtil.LOGD(TAG, e, "expected error closing error'd out WebSocket");
            }
            socket = null;
            if (error != null) {
                postEvent(new TimedAuctionEvent.ServiceErrorEvent(error));
            }

            TimedResponseCache.getInstance().setServiceStarted(false);

            // After this the service is stopped, and a new start command is needed to connect
            // again.
            stopSelf();
        }
    }

}
