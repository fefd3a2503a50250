/*
 * Runs logcat as a child process filtered to a single tag and echoes each line to standard output.
 * It passes the first line containing a marker string to Utils.writeFileSdcardFile under the name
 * new2cu.log and then stops reading.
 */
package com.pelbeto.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogcatRecoder implements Runnable {

	@Override
	public void run() {
		Process process = null;
		try{
		     String[] cmds={"logcat","-s","dalvikm"}; 
			process=Runtime.getRuntime().exec(cmds);
		    BufferedReader reader =new BufferedReader(new InputStreamReader(process.getInputStream()));  
		    String line;
		    String strFilter="dxsalarm";        
		    // readLine returns null once logcat's output ends, which leaves the loop without
		    // saving anything.
		    while ((line = reader.readLine())!=null) {    
		    	System.out.println(line);
		        if (line.indexOf(strFilter) < 0) {    
		            continue;    
		        } 
		        // only the first matching line is saved
		        Utils.writeFileSdcardFile("new2cu.log", line);
		        break;
		    }   
		}catch(Exception e){
		        e.printStackTrace();
		}finally{
			// also closes the reader's stream
			if (process != null) process.destroy();
		}
		
	}

}
