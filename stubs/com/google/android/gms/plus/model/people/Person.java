// Stand-in for Google+'s Person: an id and a given and family name.
package com.google.android.gms.plus.model.people;

/**
 * A class here, whereas the real Person is an interface with many more fields.
 */
public class Person {

	private final String id;
	private final Name name;

	public Person(String id, String givenName, String familyName) {
		this.id = id;
		this.name = new Name(givenName, familyName);
	}

	public String getId() {
		return id;
	}

	public Name getName() {
		return name;
	}

	public static class Name {
		private final String givenName;
		private final String familyName;

		Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}

}
