// Stand-in for Google+ sign-in (Plus): the signed-in person and account name of a client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.person;
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.email;
		}
	}

}
