/*
 * Holds the fixed description of one plugin app plus a changeable enabled flag, and is compared
 * and hashed by package name only.
 */
package com.talnonex.plugin;

/**
 * A plugin app as it described itself in its answer to AppManager's query. Two are equal when
 * they come from the same package.
 */
public class AppInfo {
	private final String packageName;
	private final String name;
	private final String author;
	private final String version;
	private final String info;
	private final String action;
	/**
	 * Starts false, so a newly found plugin gets no messages until enabled; volatile so a change
	 * made on one thread is seen on others.
	 */
	private volatile boolean enabled;

	public AppInfo(String packageName, String name, String author, String version, String info, String action) {
		this.packageName = packageName;
		this.name = name;
		this.author = author;
		this.version = version;
		this.info = info;
		this.action = action;
	}

	public String getPackage() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getVersion() {
		return version;
	}

	public String getInfo() {
		return info;
	}

	public String getAction() {
		return action;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf keeps a null packageName from throwing; hashCode uses the same mapping,
		// so equal entries hash alike.
		return o instanceof AppInfo && String.valueOf(packageName).equals(((AppInfo) o).packageName);
	}

	@Override
	public int hashCode() {
		return String.valueOf(packageName).hashCode();
	}
}
