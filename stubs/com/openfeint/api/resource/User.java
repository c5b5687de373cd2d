// Stand-in for OpenFeint's User: a player as a leaderboard entry names it.
package com.openfeint.api.resource;

public class User {
	public String name;

	public User(String name) {
		this.name = name;
	}
}
