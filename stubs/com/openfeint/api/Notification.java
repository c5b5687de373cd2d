// Stand-in for OpenFeint's Notification: categories and the delegate that may veto a notification.
// The local stand-in service raises no notifications, so the delegate is not kept.
package com.openfeint.api;

public abstract class Notification {
	public enum Category {
		Achievement
	}

	public static class Delegate {
		public boolean canShowNotification(Notification notification) {
			return true;
		}
	}

	public abstract Category getCategory();

	public static void setDelegate(Delegate delegate) {
	}
}
