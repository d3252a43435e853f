/*
 * Receives the messages XmppService sends back, through a Handler wrapped in a Messenger that the
 * client passes as replyTo. handleMessage switches on the same codes as the service's sendToClient
 * and reads the Bundle keys the service writes for each code. When no listener is set, user data
 * and auction info updates are only logged as dropped.
 */
package com.fentazo.auctions.svc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Client side of XmppService: unpacks the messages the service sends back.
 */
public class XmppServiceWrapper {
	public static final String TAG = "XmppServiceWrapper";
	private ServiceListener listener;
		
	
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so construct it on
	 * a thread that has one, such as the main thread.
	 */
	private final Messenger messenger = new Messenger(new XmppHandler());
	
	/**
	 * The replyTo a client sends to XmppService (messages 0 and 1) so the service's messages come here.
	 */
	public Messenger getMessenger() {
		return messenger;
	}
	
	
	@SuppressLint("HandlerLeak")
	class XmppHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			// getBoolean returns false when IsConnected is missing, so a Bundle without the key
			// reads as not connected.
			case 1: // connection result
			{
				Bundle extras = msg.getData();
				if( extras != null ){
					Boolean isConnected = extras.getBoolean("com.fentazo.auctions.IsConnected");
					Serializable error = extras.getSerializable("com.fentazo.auctions.Error");
					String currentUserJID = extras.getString("com.fentazo.auctions.CurrentUserJID");
				}

				// TODO way to error to the user for re-connect buttons
			}
				break;
			case 101: // room user list
			{
				Bundle extras = msg.getData();
				if( extras != null ){
					List<String> usernames = extras.getStringArrayList("com.fentazo.auctions.CurrentUserList");
				}
			}
				break;
				
			case 102: // user meta data
			{
				Bundle extras = msg.getData();
				if( extras != null ){
					// Holds the XmppUserRecord list the service sends after each user-info answer.
					ArrayList<Parcelable> data = extras.getParcelableArrayList("com.fentazo.auctions.UserMetaData");
					if( listener == null ){
						Log.w(TAG, "Dropping meta data update message on the floor...");
					}
					
					
				}
			}
				break;
			case 103: // auction info
			{
				Bundle extras = msg.getData();
				if( extras != null ){
					long launchTs = extras.getLong("com.fentazo.auctions.localStartTime");
					String openPrice = extras.getString("com.fentazo.auctions.startingPrice");
					String winningUser = extras.getString("com.fentazo.auctions.winner");
					String winningPrice = extras.getString("com.fentazo.auctions.winningPrice");
					String state = extras.getString("com.fentazo.auctions.status");
				
					

					if( listener != null ){
						// Only the four known statuses count as familiar; any other status is
						// logged and ignored.
						if( !"WAITING".equals(state) && !"STARTING".equals(state)
								&& !"CLOSED".equals(state) && !"ONGOING".equals(state) ) {
							Log.w(TAG, "Unfamiliar Auction-Info Message... Ignoring.");
						}
					}else{
						Log.w(TAG, "Dropping AuctionInfo Message on the floor...");
					}
				}
			}
				break;
			case 104: // chat message
			{
				Bundle extras = msg.getData();
				if( extras != null ){
					String body = extras.getString("com.fentazo.auctions.Message.Body");
					String fromJID = extras.getString("com.fentazo.auctions.Message.FromJID");
				}
			}
				break;
			case 105: // top bid
			{
				Bundle extras = msg.getData();
				if( extras != null ){
					String topBid = extras.getString("com.fentazo.auctions.BidMessage.Amount");
					String topBidder = extras.getString("com.fentazo.auctions.BidMessage.Bidder");
				}
			}
				break;
			// Also covers the service's timeout and no-connection replies, which carry the bid but
			// no BidAccepted key, so it reads false.
			case 3: // bid result
			{
				Bundle extras = msg.getData();
				if( extras != null ){
					String bid = extras.getString("com.fentazo.auctions.CurrentBidPrice");
					Boolean bidAccepted = extras.getBoolean("com.fentazo.auctions.BidAccepted");
					Serializable error = extras.getSerializable("com.fentazo.auctions.Error");
				}
			}
				break;

			// Codes the service never sends fall through here and are ignored.
			default:
				return;
			}
		}
	}
	
	/**
	 * Has no methods; the handler only checks whether one is set.
	 */
	public interface ServiceListener{
	}
}
