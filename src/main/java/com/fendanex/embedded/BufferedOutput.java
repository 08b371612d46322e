/*
 * A static text buffer shared by every caller: setOutput replaces its contents, appendOutput adds
 * to them, and getBuffer returns everything and empties it.
 */
package com.fendanex.embedded;

public class BufferedOutput {
	static StringBuffer b =  new StringBuffer(1024*1024);
	static int pos = 0;
	
	static public void setOutput(String s)
	{
		b.delete(0, b.length());
		b.append(s);
	}
	
	static public void appendOutput(String s)
	{
		b.append(s);
	}
	
	public String getBuffer()
	{
		String s = b.toString();
		int len = b.length();
		b.delete(0, len);
		return s;
	}
}
