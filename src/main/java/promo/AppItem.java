package promo;

/**
 * One promoted app: its icon, its name and the package that is opened or installed.
 */
public class AppItem {

	/**
	 * The fields are package-private and final, and AppAdapter reads them directly.
	 */
	final int icon;
	final String name;
	final String packageName;

	public AppItem(int icon, String name, String packageName) {
		this.icon = icon;
		this.name = name;
		this.packageName = packageName;
	}
}
