/*
 * Shares one PackItem across the process: getInstance creates the holder lazily, and getpackItem
 * returns null until setpackItem has been called.
 */
package utils;

public class PackItemSingleton {

    private static PackItemSingleton instance = null;
    private PackItem packItem;

    public static PackItemSingleton getInstance() {
        if (instance == null) {
            instance = new PackItemSingleton();
        }
        return instance;
    }

    public PackItem getpackItem() {
        return packItem;
    }

    public void setpackItem(PackItem item) {
        this.packItem = item;
    }
}
