package com.allarix.wp.lib.gl;

public class JokoEnum {
	/**
	 * A preference the randomizer can offer. Types: 0 int, 1 int stored as a string, 2 colour
	 * string, 3 boolean.
	 */
	public interface IJokoPref {
		String getDisplayName();
		boolean getRandomizable();
		boolean isCheckedByDefault();
		int getType();
		String getName();
		int getMin();
		int getMax();
		boolean getDisableable();
	}
}
