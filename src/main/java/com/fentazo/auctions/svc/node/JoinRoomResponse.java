/*
 * Wraps the server's reply to joining a room: a nested payload holding the WebSocket URL, the user
 * record, the auction, video details and a bid-off-increment flag. Each getter reads through that
 * payload and returns null when no payload is present, or false in the case of the flag. The whole
 * payload travels through a parcel as one nested Parcelable, and its own write and read order must
 * stay in step.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinRoomResponse extends GenericServerResponse implements Parcelable
{
	private JoinRoomMetaData response;
	
	public String getWebSocketUrl()
	{
		return response != null ? response.ws_url : null;
	}
	
	public CustomerDetailRecord getUserDetails()
	{
		return response != null ? response.user : null;
	}
	
	public void setUserDetails(CustomerDetailRecord user)
	{
		response.user = user;
	}
	
	public AuctionSummaryEntry getAuction()
	{
		return response != null ? response.auction : null;
	}
	
	public String getUserId()
	{
		// Checks both the payload and its user before asking for the id, so if either one is
		// missing the result is null.
		return response != null && response.user != null ? response.user.getId() : null;
	}
	
	public boolean canUserBidOffIncrement()
	{
		return response != null ? response.user_can_bid_off_increment : false;
	}
	
	public String getAuctionId()
	{
		return response != null ? response.auction_id : null;
	}
	
	public VideoMetaData getVideoMetaData()
	{
		return response != null ? response.video : null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only the payload is written, and the parcel constructor reads back just that one object.
		out.writeParcelable(response, flags);
	}
	
	public static final Parcelable.Creator<JoinRoomResponse> CREATOR = new Parcelable.Creator<JoinRoomResponse>() {
        public JoinRoomResponse createFromParcel(Parcel in) {
            return new JoinRoomResponse(in);
        }

        public JoinRoomResponse[] newArray(int size) {
            return new JoinRoomResponse[size];
        }
    };
    
    protected JoinRoomResponse(Parcel in) {
        // Passing the payload's class loader lets the parcel find JoinRoomMetaData when the object
        // is rebuilt.
        response = in.readParcelable(JoinRoomMetaData.class.getClassLoader());
    }
	
	/*
	 * Payload of the join room response
	 */
	static class JoinRoomMetaData implements Parcelable {

		public String ws_url;
		
		public CustomerDetailRecord user;

		public String lot_row_id;
        public String auction_id;
        public VideoMetaData video;
        public boolean user_can_bid_off_increment;

        /**
         * Unlike the other payload fields this one is private, and the outer class reaches it only
         * through getAuction.
         */
        private AuctionSummaryEntry auction;
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(ws_url);
			out.writeParcelable(user, flags);
			out.writeString(lot_row_id);
			out.writeString(auction_id);
			out.writeParcelable(video, flags);
			// The flag is written as a single byte, 1 or 0, and the constructor reads it back by
			// comparing it to 1.
			out.writeByte(user_can_bid_off_increment ? (byte) 1 : (byte) 0);
			out.writeParcelable(auction, flags);
		}
		
		public static final Parcelable.Creator<JoinRoomMetaData> CREATOR = new Parcelable.Creator<JoinRoomMetaData>() {
	        public JoinRoomMetaData createFromParcel(Parcel in) {
	            return new JoinRoomMetaData(in);
	        }

	        public JoinRoomMetaData[] newArray(int size) {
	            return new JoinRoomMetaData[size];
	        }
	    };
	    
	    /**
	     * Reads each field in exactly the order writeToParcel writes it, using each nested type's
	     * class loader for the three Parcelable fields.
	     */
	    protected JoinRoomMetaData(Parcel in) {
	        ws_url = in.readString();
	        user = in.readParcelable(CustomerDetailRecord.class.getClassLoader());
	        lot_row_id = in.readString();
            auction_id = in.readString();
            video = in.readParcelable(VideoMetaData.class.getClassLoader());
            user_can_bid_off_increment = in.readByte() == 1;
            auction = in.readParcelable(AuctionSummaryEntry.class.getClassLoader());
	    }

	}
	
}
