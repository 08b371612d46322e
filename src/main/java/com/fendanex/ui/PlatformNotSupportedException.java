package com.fendanex.ui;

/**
 * Exception thrown when a feature of Java UI is unsupported
 * on the running platform.
 */
public class PlatformNotSupportedException extends Exception
{
	/**
	 * Default message for the Exception if not specified in constructor
	 */
	private static final String defaultMsg = 
			"The feature you requested is not supported on this platform\n";
	
	/**
	 * No msg constructor. Sets message to defaultMsg
	 */
	public PlatformNotSupportedException() 
	{
		// The default message ends in a newline.
		super(defaultMsg);
	}
	
	/**
	 * Constructor with passed in msg
	 * @param msg Constructs the PlatformNotSupportedException
	 * with this message for the Exception
	 */
	public PlatformNotSupportedException(String msg) 
	{
		// The message is passed through unchanged.
		super(msg);
	}
}
