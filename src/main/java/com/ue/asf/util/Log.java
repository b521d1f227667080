package com.ue.asf.util;

/**
 * Thin wrapper around android.util.Log; messages that are null are not logged
 * and the call returns -1.
 */
public final class Log {
    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = 2;
    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = 3;
    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = 4;
    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = 5;
    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = 6;
    /**
     * Priority constant for the println method.
     */
    public static final int ASSERT = 7;

    /**
     * Private, so this static helper cannot be instantiated.
     */
    private Log() {
    }

    /**
     * Send an INFO log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int i(String tag, String msg) {
        return log(tag, INFO, msg);
    }
    
    public static int i(String msg)
    {
    	return log(null, INFO, msg);
    }
    
    public static int d(String tag, String msg) {
        return log(tag, DEBUG, msg);
    }
    public static int d(String msg)
    {
    	return log(null, DEBUG, msg);
    }
	
	public static int w(String tag, String msg)
	{
		return log(tag, WARN, msg);
	}

    public static int v(String tag, String msg) {
        return log(tag, VERBOSE, msg);
    }

	public static int e(String tag, String msg)
	{
		return log(tag, ERROR, msg);
	}

    public static int e(Throwable tr) {
        return log(null, ERROR, getStackTraceString(tr));
    }

    /*
     * Send a {@link #ERROR} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int e(String tag, Throwable tr) {
        return log(tag, ERROR, getStackTraceString(tr));
    }
   	public static int e(String tag, String msg, Throwable tr) {
		// A null throwable logs only the message.
		return log(tag, ERROR, tr == null ? msg :  msg + '\n' + getStackTraceString(tr));
	}
	public static int w(String tag, String msg, Throwable tr){
		return log(tag, WARN, tr == null ? msg :  msg + '\n' + getStackTraceString(tr));
	}
	
	public static int v(String tag, String msg, Throwable tr) {
        // Concatenation turns a null msg into the text "null", so these overloads always reach
        // println.
        return log(tag, VERBOSE, msg + '\n' + getStackTraceString(tr));
    }

    /**
     * Send a {@link #DEBUG} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        return log(tag, DEBUG, msg + '\n' + getStackTraceString(tr));
    }

    /**
     * Send an {@link #INFO} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int i(String tag, String msg, Throwable tr) {
        return log(tag, INFO, msg + '\n' + getStackTraceString(tr));
    }

	/**
	 * Send a {@link #WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param tr
	 *           An exception to log
	 */
	public static int w(String tag, Throwable tr)
	{
		return log(tag, WARN, getStackTraceString(tr));
	}

    public static String getStackTraceString(Throwable tr) {
        // Android returns an empty string for a null throwable, so e(null) logs an empty message.
        return android.util.Log.getStackTraceString(tr);
    }

	private static int log(String tag,int priority,String msgString)
	{

		if(msgString!=null){
		   // A null tag from the one-argument overloads is passed straight through. The return
		   // value is whatever println reports.
		   return android.util.Log.println(priority, tag, msgString);
		}
			    

		return -1;
	}
}
