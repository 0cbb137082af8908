// Stand-in for Google Play services' GoogleApiClient (sign-in): connect() signs in the account
// given with setAccount, or fails with no resolution when none was given.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private static Person account;
	private static String accountName;

	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	public Person person;
	public String email;

	// the account that the next connect() signs in; null signs in none
	public static void setAccount(Person person, String email) {
		account = person;
		accountName = email;
	}

	/**
	 * Calls back at once inside connect(), unlike the real asynchronous client.
	 */
	public void connect() {
		if (account == null) {
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
		} else {
			person = account;
			email = accountName;
			callbacks.onConnected(null);
		}
	}

	/**
	 * Always false here, unlike the real client while it is connecting.
	 */
	public boolean isConnecting() {
		return false;
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

}
