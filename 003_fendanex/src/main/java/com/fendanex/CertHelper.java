/*
 * Runs an external program once for each certificate name and limits how many of these runs are
 * alive at once. main splits the space-separated list and starts one CertHelper thread per entry.
 * Before starting the next one, it polls in 100 ms steps while the shared threadCount is at or
 * above the worker limit. begin raises that count before a thread starts, and finish lowers it in
 * run's finally. Every launched Process sits in the shared processList so that killAll can destroy
 * the running children when a poll returns 1.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CertHelper implements Runnable{
	
	private String cert;
	private String binary;	
	private static volatile int threadCount = 0;
	
	static List<Process> processList = new ArrayList<Process>();
	
	public CertHelper(String binary, String cert){
		this.cert = cert;
		this.binary = binary;
	}
	
	public static synchronized void begin(String cert){
		threadCount++;
		SFIToolkit.displayln("Starting " + cert);
	}
	
	public static synchronized void finish(String cert){
		SFIToolkit.displayln(" ... " + cert + " finished");
		threadCount--;
		
	}
	
	public static synchronized void accessList(Process p, boolean bAdd){
		if(bAdd){
			processList.add(p);
		} else {
			processList.remove(p);
		}
	}
	
	public static synchronized void killAll(){
		for(int i=0; i<processList.size(); i++){
			processList.get(i).destroy();
		}
	}
	
	public void run(){
		
		Process p=null;
		
		try {
			// The binary string is joined with the certificate and split on whitespace, so binary
			// may carry its own arguments; combined output is discarded.
			p = new ProcessBuilder((binary + " " + cert).split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			accessList(p, true);
			p.waitFor();
		} catch (IOException e) {
			SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
		} catch (InterruptedException e) {
			SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
		} finally {
			// p stays null if start failed; removing null from the list then changes nothing, and
			// finish still balances the earlier begin.
			accessList(p, false);
			finish(cert);
		}
		
	}
	
	public void start(){
		Thread t = new Thread(this);
		// begin runs before t.start so main's threadCount check already counts this thread.
		begin(cert);
		t.start();
	}
	
	public static int main(String[] args){
	
		int workers = 4;
		String binary = args[0];
		workers = Integer.parseInt(args[1]);
		
		String certs[] = args[2].split(" ");
		
		try {
		
			for(int i=0; i<certs.length; i++){
			
				CertHelper cert = new CertHelper(binary, certs[i]);
				cert.start();
				
				int rc = 0;
				// Once the limit is reached, the loop waits until a running thread finishes or the
				// user breaks.
				while(threadCount >= workers){
					if( (rc = SFIToolkit.pollnow()) != 0){ // check for break
						if(rc == 1){
							killAll();
						}
						return rc;
					}				
					Thread.sleep(100);
				}
				
				if( (rc = SFIToolkit.pollnow()) != 0){ // check for break
					if(rc == 1){
						killAll();
					}
					return rc;
				}
				
				Thread.sleep(1000);
				
			}
			
			int rc;
			// After the last launch, the method waits for every thread to call finish, still
			// answering breaks.
			while(threadCount > 0){
				
				if( (rc = SFIToolkit.pollnow()) != 0){ // check for break
					if(rc == 1){
						killAll();
					}
					return rc;
				}		
				Thread.sleep(100);
			}
			
		} catch (InterruptedException e) {
			SFIToolkit.errorln(SFIToolkit.stackTraceToString(e));
		}
		
		return 0;
	}
	
}
