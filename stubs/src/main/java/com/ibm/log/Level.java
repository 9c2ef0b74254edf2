package com.ibm.log;

/**
 * Stand-in for the outside logging toolkit's levels, which can't be had here. It holds only the
 * level the client passes (ERROR); CommonLog writes it to log4j under the same name.
 */
public class Level {
	public static final Level ERROR = new Level("ERROR");

	private String name;

	private Level(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
