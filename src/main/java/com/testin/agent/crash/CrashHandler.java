/*
 * Acts as a singleton uncaught-exception handler that sends crash records to the "/cpi/crash"
 * endpoint. On a crash, uncaughtException calls reportSync, which starts a ReportThread and polls
 * the shared reported flag until that thread's work sets it. It then forwards the crash to the
 * handler that was the default when the singleton was built. reportRecord sends a new payload
 * together with any cached one. It saves the record locally when there is no network, the response
 * is empty, the "en" code is non-zero, or sending throws.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.ReportCache;
import com.testin.agent.base.Logger;
import com.testin.agent.report.ReportPayload;
import com.testin.agent.util.CrashUtils;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ExceptionUtils;
import com.testin.agent.util.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler  implements Thread.UncaughtExceptionHandler{
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Set by reportRecord or ReportThread; reportSync waits on it and uncaughtException uses it to
	 * avoid a second report.
	 */
	boolean reported = false;
	/**
	 * When true, reportAsync logs and returns without starting a thread.
	 */
	boolean exceptionReported = false;
	Context context;

	private CrashHandler(Context context) {
	       this.context = context;
	       // Captured at construction so the crash can later be passed on to the previous default
	       // handler.
	       this.saveDefaultHandler();
	}
	
	/**
	 * Lazily creates the instance; the context given on the first call is kept and later contexts
	 * are ignored.
	 */
	public static CrashHandler getInstance(Context context) {
        if(instance == null) {
                instance = new CrashHandler(context);
        }
        return instance;
	}
	
	private void saveDefaultHandler() {
	       this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	void reportRecord(CrashRecord record) {
		ReportPayload payload = new ReportPayload();
		ReportCache payloadCache = new ReportCache(context);
		ReportPayload crashPayload = payloadCache.load();
		// no network: keep the record for later
		if(!NetUtils.isNetworkAvailable(context)) {
	   		CrashUtils.saveRecord(context, record);
	   		Logger.info("TesetinCrashHandler", "Current network is disconnected or disabled");
	   		reported = true;
	   		return;
		} else {
			// The record's type string is parsed as an int; 10 gives a "submit" payload, 11 an
			// "exception" payload, and any other value leaves the payload without type or content.
			switch(Integer.valueOf(record.getType())) {
				case 10:
			       payload.setType("submit");
				   payload.setContent(CrashUtils.getSubmitData(record));	
				   break;
				case 11:
				   payload.setType("exception");
				   payload.setContent(CrashUtils.getExceptionData(record));
				   break;
			}
			
			// build params
			JSONArray params = new JSONArray();
			params.put(payload.toJson());
	        // The new payload goes first in the array and the cached payload, if one was loaded,
	        // goes second.
	        if(crashPayload != null){
				params.put(crashPayload.toJson());
			}
	        
			// send crash report now
	        try {
	        	ExceptionUtils.recordTime(null);
	        	int netType = DeviceUtils.getNetworkType(context);
				String response = HttpSender.send( NetUtils.buildUrl("/cpi/crash"), params.toString(), "submore", netType);
				// A null or empty response saves the record; the finally block still sets reported
				// before returning.
				if(TextUtils.isEmpty(response)) {
      		   	   CrashUtils.saveRecord(context, record);
				   return;
			     }
				 // parse error code
		  		 JSONObject respJson = new JSONObject(response);
		  		 // Code 0 marks the cached payload as sent; any other code saves the record and
		  		 // marks the cached payload as failed.
		  		 switch(respJson.getInt("en")) {
		  		 	case 0:
		  		 	 	if(crashPayload != null){
							payloadCache.markSent(-1);
						}
		  		 		break;
		  		 	default:
		  		 		CrashUtils.saveRecord(context, record);
		  		 	 	if(crashPayload != null){
							payloadCache.markFailed(-1);
						}
		  		 	    break;
		  		 }
				}catch (Exception e) {
      		   // Any failure, including an unparsable response or a missing "en" field, saves the
      		   // record and sends the exception itself.
      		   CrashUtils.saveRecord(context, record);
      		   reportException(e);
				}finally{
	  		   reported = true;
			}
		}
	}

	/**
	 * Sends the stack trace under "et" with the "sdkcatch" tag; exceptions raised while sending
	 * are only logged, so callers in catch blocks are not interrupted.
	 */
	public static void reportException(Exception e) {
		try {
			// build json data
			JSONObject jsonData = new JSONObject();
			jsonData.put("et", ExceptionUtils.getStackTrace(e));
			// send http
			HttpSender.send( NetUtils.buildUrl("/cpi/crash"), jsonData.toString(), "sdkcatch", 30000);
		}catch (Exception error) {
			Logger.warn("TesetinCrashHandler", "Exception: " + error.toString());
		} 
	}
	
	/**
	 * Blocks the calling thread, checking reported every millisecond with no timeout, until the
	 * background report finishes.
	 */
	public void reportSync(int exceptionType, String title, String crashInfo) {
		
		if(this.context == null){
			// Returns without setting reported, so nothing here waits on the flag.
			reportException(new Exception("mContext is null"));
			return;
		}
		// record start time
		ExceptionUtils.recordTime(null);
		new ReportThread(this, exceptionType, title, crashInfo).start();
		// waiting for background thread
        while(true){
                if(reported){
                        return;
                }
                try{
                        Thread.sleep(1);
                }catch(Exception e){
                        reportException(e);
                }
        }
	}
	
	/**
	 * Starts the report and returns at once without waiting for the result.
	 */
	public void reportAsync(int exceptionType, String title, String crashInfo) {
		// context lost
		if(this.context == null) {
			return;
		}
		// Exception has reported, new Exception Info maybe is the former
		if(exceptionReported){
			Logger.warn("TesetinCrashHandler", "Exception info is reported");
			return;
		} 
		ExceptionUtils.recordTime(null);
		new AsyncReportThread(this, exceptionType, title, crashInfo).start();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable crashInfo) {
		// crash has reported
		if(this.reported) {
			 Logger.warn("TesetinCrashHandler", "Crash info is reported");
			 android.os.Process.killProcess(android.os.Process.myPid());
			 return;
		}
		reportSync(0, ExceptionUtils.getStackTrace(crashInfo),"");
	    // Forwarding after the report lets the previous handler's normal crash behaviour still
	    // run.
	    this.defaultHandler.uncaughtException(thread, crashInfo);
	}
  
}
