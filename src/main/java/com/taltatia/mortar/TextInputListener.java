package com.taltatia.mortar;

/**
 * Callback for committed text; the meaning of the boolean result is left to the implementer.
 */
public interface TextInputListener
{
	/**
	 * Called when some text has been inputted.
	 * @param text the inputted text e.g. "Some Text"
	 * @param newCursorPosition the ideal position of the cursor, relative to
	 *        the text.
	 */
	public abstract boolean onCommitText(CharSequence text,
			int newCursorPosition);
}
