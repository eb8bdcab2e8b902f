/*
 * Holds one mutable boolean in a public field.
 */
package app.flags;

public final class FlagHolder {
	/**
	 * Starts false, the Java default for boolean fields.
	 */
	public boolean flag;
}
