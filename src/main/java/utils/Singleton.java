/*
 * Holds one item price string for the whole process in a lazily created instance. The price is
 * null until it is set.
 */
package utils;

public class Singleton {
	private static Singleton instance = null;
	private String item_price;

	private Singleton() {
	}

	public static Singleton getInstance() {
		if (instance == null) {
			instance = new Singleton();
		}
		return instance;
	}

	public void setItem_price(String item_price) {
		this.item_price = item_price;
	}

	public String getItem_price() {
		return item_price;
	}

}
