/*
 * Exception carrying only a message, which the constructor passes unchanged to ChainedException;
 * the date utilities throw it for missing or invalid date input.
 */
package ca.gc.cra.db.util.validation;

import ca.gc.cra.db.util.exception.ChainedException;

public class DateException extends ChainedException{

	private static final long serialVersionUID = -8175841170175926096L;
	
	public DateException(String aString)
	{
		super(aString);
	}
	 
}
