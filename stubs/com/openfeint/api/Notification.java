// Stand-in for OpenFeint's Notification: categories and the delegate that may veto a notification.
// The local stand-in service raises no notifications; it only keeps the delegate.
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

	private static Delegate mDelegate = new Delegate();

	public abstract Category getCategory();

	public static synchronized void setDelegate(Delegate delegate) {
		mDelegate = delegate != null ? delegate : new Delegate();
	}
}
