/*
 * Carries an error body returned by the server, with its message, error class, superclasses and
 * contact fields, and picks the text to show the user.
 */
package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.util.BaseApplication;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ErrorMessage implements Serializable {
	
	private static final long serialVersionUID = -1613969906175547625L;
	
	
	
	public String   message;
    /**
     * The JSON key is class, which cannot be a Java field name, so Gson maps it onto this field.
     */
    @SerializedName("class")
    public String   errorClass;
    public String[] superclasses;
    
    public String phone_number;
    public String email_address;
    public String given_name;
    public String family_name;
    public String facebook_uid;


    @Override
    public String toString() {
        return "ErrorMessage{" +
                "message='" + message + '\'' +
                ", errorClass='" + errorClass + '\'' +
                ", superclasses=" + Arrays.toString(superclasses) +
                ", phone_number='" + phone_number + '\'' +
                ", email_address='" + email_address + '\'' +
                ", name='" + given_name + " " + family_name + '\'' +
                ", facebook_uid='" + facebook_uid + '\'' +
                '}';
    }

    /**
     * Returns the server's message unchanged unless errorClass is BID_LOW, in which case the app's
     * localized bid-too-low string replaces it. Putting the constant first in the equals call
     * means a null errorClass does not throw.
     */
    public String getMessage()
    {
    	String msgToDisplay = message; 

    	// Specific errors can be overridden here
    	if ("BID_LOW".equals(errorClass))
    	{
    		msgToDisplay = BaseApplication.getAppInstance().getApplicationContext().getString(R.string.error_bid_low);
    	}
    	
    	return msgToDisplay;
	}
    
}
