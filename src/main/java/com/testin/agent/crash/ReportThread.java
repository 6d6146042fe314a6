/*
 * Background thread that builds a crash record from its type, title and content. Depending on the
 * device send mode, it either sends the record through CrashHandler.reportRecord (mode 0) or only
 * saves it locally (mode 1). In mode 1 it sets the handler's reported flag itself, so that a
 * waiting reportSync can return.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashUtils;
import com.testin.agent.util.DeviceUtils;

class ReportThread extends Thread {
	
	final CrashHandler crashHandler;
    private final int type;
    private final String title;
    private final String content;
    
	ReportThread(CrashHandler crashHandler, int type, String title, String content){
        this.crashHandler = crashHandler;
        this.type = type;
        this.title = title;
        this.content = content;
	}
	
	@Override
	public void run(){
		
		CrashRecord record = CrashUtils.create(crashHandler.context, this.type, 
				10, 
				"" , this.title, this.content);
		
		// send crash report by different of send mode 
		switch(DeviceUtils.getSendMode(crashHandler.context)) {
		   case 0:
			   crashHandler.reportRecord(record);
			   break;
		   case 1:
			   try{
				   CrashUtils.saveRecord(crashHandler.context, record);
			   }catch(Exception e){
				   CrashHandler.reportException(e);
			   }finally{
				   // In finally so the waiting caller is released even if saving throws.
				   crashHandler.reported = true;
			   }
			   break;
		}
		// The thread was built without a Runnable, so this call does nothing.
		super.run();
	}
}
