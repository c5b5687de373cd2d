// Stand-in for OpenFeint's OpenFeintDelegate: the game only makes empty subclasses of it.
package com.openfeint.api;

public abstract class OpenFeintDelegate {
}
