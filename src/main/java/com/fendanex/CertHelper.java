/*
 * Runs an external program once per entry of a space-separated list, each on its own thread, with
 * a cap on how many run at once. main reads the program, the cap and the list, and calls start for
 * each entry; start calls begin to raise the shared running count, then launches the thread. Each
 * thread registers its Process in the shared list, waits for it, then unregisters it and calls
 * finish to lower the count. Between launches and while waiting, main polls SFIToolkit.pollnow: a
 * nonzero result is returned at once, and a result of 1 first destroys the listed processes.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CertHelper implements Runnable {
	private String cert=null;
	private String binary=null;

	/**
	 * Written only inside synchronized methods but read without a lock by main's wait loops, so
	 * volatile keeps those reads current.
	 */
	private static volatile int threadCount;
	static List<Process>	processList;

	static
	{
		threadCount = 0;
		processList=new ArrayList<Process>();
	}
	
	public CertHelper(final String binary, final String cert) {
		this.cert = cert;
		this.binary = binary;
	}

	synchronized static public void begin(final String cert) {
		threadCount++;
		SFIToolkit.displayln("Starting " + cert);
	}

	synchronized static public void finish(final String cert) {
		SFIToolkit.displayln(" ... " + cert + " finished");
		threadCount--;
	}
	
	synchronized static public void  accessList(Process p, boolean bAdd)
	{
		if(bAdd)
		{
			processList.add(p);
		}
		else
		{	
			processList.remove(p);
		}
	}

	synchronized static public void killAll() 
	{
		for(int i=0;i<processList.size();i++)
		{
			processList.get(i).destroy();
		}
	}
	
	@Override
	public void run() 
	{
		Process p=null;
		try {
				// Program and entry are joined and re-split on whitespace, so "tool -v" with
				// "a.pem" runs tool with the arguments -v and a.pem; all output is discarded.
				p = new ProcessBuilder((binary+" " + cert).split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				accessList(p, true);
				p.waitFor();
		} catch (IOException e) {
			SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
		} 
		catch(InterruptedException e) {
			SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
		}
		finally
		{
			accessList(p, false);
			finish(this.cert);
		}
	}

	public void start() {
		Thread t = new Thread(this);
		// Counting before the thread starts lets main's throttle loop see the new worker at once.
		begin(this.cert);
		t.start();
	}

	public static int main(String[] args) {
		int workers = 4;
		int returnCode=0;
		String binary=args[0];
		workers = Integer.parseInt(args[1]);
		String[] certs = args[2].split(" ");
		try {
			for (int i = 0; i < certs.length; ++i) {
				CertHelper cert = new CertHelper(binary,certs[i]);
				cert.start();
				while (threadCount >= workers) {
					if((returnCode=SFIToolkit.pollnow())!=0)
					{
						if(returnCode==1)
						{
							killAll();
						}
						return returnCode;
					}
					Thread.sleep(25);
				}
				if((returnCode=SFIToolkit.pollnow())!=0)
				{
					if(returnCode==1)
					{
						killAll();
					}
					return returnCode;
				}
				Thread.sleep(50);
			}
			while (threadCount > 0) {
				if((returnCode=SFIToolkit.pollnow())!=0)
				{
					if(returnCode==1)
					{
						killAll();
					}
					return returnCode;
				}
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
		}
		return 0;
	}
}
