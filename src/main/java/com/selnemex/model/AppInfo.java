package com.selnemex.model;

public final class AppInfo {
	public String packageName;
	public String name;

	public AppInfo() {
	}
}
