// Stand-in for OpenFeint's OpenFeintSettings: the name, key, secret, id and options only matter
// to the real service, so the local stand-in keeps none of them.
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {

	public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> settings) {
	}
}
