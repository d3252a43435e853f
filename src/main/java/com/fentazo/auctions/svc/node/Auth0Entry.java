/*
 * Carries the Auth0 client id, domain and connection name as a Parcelable. The three strings are
 * written in a fixed order that the Parcel constructor reads back in the same order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class Auth0Entry implements Parcelable {
  private String client_id;
  private String domain;
  private String connection;

  public String getAuth0ClientId() {
    return client_id;
  }
  public void setAuth0ClientId(String clientId) {
    this.client_id = clientId;
  }

  public String getAuth0Domain() {
    return domain;
  }
  public void setAuth0Domain(String domain) {
    this.domain = domain;
  }

  public String getAuth0Connection() {
    return connection;
  }

  public void setAuth0Connection(String connection) {
    this.connection = connection;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(client_id);
    dest.writeString(domain);
    dest.writeString(connection);
  }

  /**
   * Android uses this to rebuild an entry from a parcel, or to size an array of entries.
   */
  public static final Parcelable.Creator<Auth0Entry> CREATOR
          = new Parcelable.Creator<Auth0Entry>() {
    public Auth0Entry createFromParcel(Parcel in) {
      return new Auth0Entry(in);
    }

    public Auth0Entry[] newArray(int size) {
      return new Auth0Entry[size];
    }
  };

  /**
   * Must read client_id, domain and connection in the order writeToParcel writes them.
   */
  protected Auth0Entry(Parcel in) {
    client_id = in.readString();
    domain = in.readString();
    connection = in.readString();
  }
}
