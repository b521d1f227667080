/*
 * Converts between Date values and text in fixed patterns, derives dates relative to the system
 * clock, tests whether a date falls in the current day, week, month or year, measures offsets in
 * days, hours and minutes, and turns those offsets into a relative description. SimpleDateFormat
 * is not thread-safe, so every method here that uses a shared static formatter is static
 * synchronized and runs under the class lock. The other methods build a fresh formatter per call.
 */
package com.ue.asf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateHelper
{
	public final static String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Digits, spaces and colons are not pattern letters, so these two patterns print the time part
	 * literally: any date formats to its day followed by 00:00:00 or 23:59:59.
	 */
	public final static String MIN_DATE_TIME_FORMAT = "yyyy-MM-dd 00:00:00";
	public final static String MAX_DATE_TIME_FORMAT = "yyyy-MM-dd 23:59:59";
	public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public final static String DATE_TIME_S_FORMAT = "yyyyMMddHHmmss";
	public final static String LONG_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Same layout as Date.toString output; its formatter uses Locale.ENGLISH so EEE and MMM read
	 * English day and month names.
	 */
	public final static String DATE_TIME_GMT_FORMAT="EEE MMM dd HH:mm:ss z yyyy";
	public final static String HOUR_TIME_FORMAT = "HH:mm";
	public final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
	public final static SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
	public final static SimpleDateFormat longSimpleDateTimeFormat = new  SimpleDateFormat(LONG_DATE_TIME_FORMAT, Locale.CHINA);
	public final static SimpleDateFormat simpleDateTimeGMTFormat=new SimpleDateFormat(DATE_TIME_GMT_FORMAT, Locale.ENGLISH);
	
	//Thu May 19 12:00:00 GMT+800 2011
	//EEE MMM dd HH:mm:ss z yyyy
    public final static String MIN_TIME_FORMAT = " 0:0:0";
    /**
     * Suffixes for appending to yyyy-MM-dd text, each with a leading space; the minimum is written
     * without zero padding.
     */
    public final static String MAX_TIME_FORMAT = " 23:59:59";
	
    /**
     * Returns null when the date or pattern is null, and also when any exception is thrown, such
     * as for a rejected pattern. A fresh formatter per call means no lock is needed.
     */
    public static String format(Date vDate,String matStr){
    	String result = null;
		try
		{
			if (vDate != null && matStr != null)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(vDate);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(matStr, Locale.CHINA);
				result = simpleDateFormat.format(calendar.getTime());
			}
		} catch (Exception e)
		{

		}
		return result;
	}
    
    /**
     * Reads vDateStr only as yyyy-MM-dd HH:mm:ss with the shared formatter, hence synchronized,
     * then writes it in matStr: a time part of 13:00:00 with pattern HH:mm gives 13:00. Unparsable
     * text prints a stack trace and gives null.
     */
    public static synchronized String format(String vDateStr,String matStr){
    	String result = null;
		try
		{
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(simpleDateTimeFormat.parse(vDateStr));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(matStr, Locale.CHINA);
			result = simpleDateFormat.format(calendar.getTime());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
    }

    // -------- 获取日期转换格式 ------------------------------------------------------

    // 日期 2000-08-09
    public static String formatDate(Date vDate)
    {
        return format(vDate, DATE_FORMAT);
    }

    // 时间 2000-08-09 13:00:00
    public static String formatDateTime(Date vDate)
    {
        return format(vDate, DATE_TIME_FORMAT);
    }

    public static String formatLongDateTime(Date vDate)
    {
        // Adds milliseconds after a dot; a null date gives null, as with the two methods above.
        return format(vDate, LONG_DATE_TIME_FORMAT);
    }

    /**
     * Uses the shared yyyy-MM-dd formatter under the class lock. DateFormat.parse(String) need not
     * consume the whole text, so a trailing time part is ignored and the result is midnight. A
     * ParseException prints its trace and yields null.
     */
    public synchronized static Date parseDate(String vDateStr)
    {
    	try
		{
			return simpleDateFormat.parse(vDateStr);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
    	return null;
    }
    public static synchronized Date parseDateTime(String vDateTimeStr)
    {
    	if(vDateTimeStr==null)
    		return null;
    	try{
    		// The formatter is chosen by content: text with GMT+ is read as Date.toString output,
    		// text with a dot as having milliseconds, and anything else as yyyy-MM-dd HH:mm:ss. A
    		// ParseException falls through to null.
    		if(vDateTimeStr.indexOf("GMT+")>=0)
    			return simpleDateTimeGMTFormat.parse(vDateTimeStr);
    		else
    		    return (vDateTimeStr.indexOf(".")>=0?longSimpleDateTimeFormat:simpleDateTimeFormat).parse(vDateTimeStr);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
    	return null;	
    }

    
    
    /**
     * 将yyyy-mm-dd hh:mm:ss 或 yyyy-mm-dd 格式的字符串转换为 date 对象
     * 
     * @param dateStr
     *            yyyy-mm-dd hh:mm:ss 或 yyyy-mm-dd
     * @return date 对象
     */
    public static Date parse(String dateStr)
    {
        try
        {
            if(dateStr!=null){
            	// A dot past index 1 marks fractional seconds, which are cut: 13:00:00.5 becomes
            	// 13:00:00.
            	if(dateStr.indexOf(".")>1)
            		dateStr = dateStr.substring(0, dateStr.indexOf("."));
            	// Dashes become slashes so the legacy Date.parse reads year/month/day, in local
            	// time when no zone is given; text it cannot read throws, which ends in null
            	// below.
            	long r = Date.parse(dateStr.indexOf("-") >= 0 ? dateStr.replace("-", "/")
                        : dateStr);
                return new Date(r);
            }
            return null;    
            
        } catch (Exception e)
        {
        }
        return null;

    }

    // -------- 获取系统时间相关时间 ------------------------------------------------------

    // 这天
    public static Date getToDay()
    {
        return new Date();
    }

    // 明天
    public static Date getTomorrow()
    {
        Calendar calendar = Calendar.getInstance();
        // Adding a day rolls over month and year ends; the time of day stays that of now, as in
        // getYesterday.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    // 昨天
    public static Date getYesterday()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    /**
     * 本周第一天
     * 
     * @return
     */
    public static Date getFirstDayOfWeek()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday; setting it to the locale's first
        // weekday moves within the current week and keeps the time of day.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    // 本周最后一天
    public static Date getLastDayOfWeek()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The lenient Calendar lets the value pass 7 and counts on from the week's first day: with
        // Monday (2) first, 2+6=8 lands on the Sunday that closes the week; with Sunday (1) first,
        // 1+6=7 is Saturday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
        return calendar.getTime();
    }

    // 下周第一天
    public static Date getFirstDayOfNextWeek()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Seven days past this week's first weekday is the first weekday of next week: with a
        // Sunday start, 1+7=8 resolves to the next Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 7);
        return calendar.getTime();
    }

    // 本月第一天
    public static Date getFirstDayOfMonth()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    // 本月最后一天
    public static Date getLastDayOfMonth()
    {
        Calendar calendar = Calendar.getInstance();
        // The month is advanced before day 1 is set, so no month length is needed: from day 31 of
        // a 31-day month, adding a month clamps the day, day 1 is then set, and subtracting one
        // day lands on day 31 of the starting month.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    // 下月第一天
    public static Date getFirstDayOfNextMonth()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    // -------- 获取系统时间相关时间转换 ------------------------------------------------------
    // 这天
    public static synchronized String getToDayString()
    {
        // Uses the shared formatter, hence synchronized, as do the methods down to
        // getFirstDayOfNextMonthString.
        return simpleDateFormat.format(getToDay());
    }

    public static synchronized String getToDayLongString()
    {
        return simpleDateTimeFormat.format(getToDay());
    }

    // 明天
    public static synchronized String getTomorrowString()
    {
        return simpleDateFormat.format(getTomorrow());
    }

    // 本周第一天
    public static synchronized String getFirstDayOfWeekString()
    {
        return simpleDateFormat.format(getFirstDayOfWeek());
    }

    // 本周最后一天
    public static synchronized String getLastDayOfWeekString()
    {
        return simpleDateFormat.format(getLastDayOfWeek());
    }

    // 下周第一天
    public static synchronized String getFirstDayOfNextWeekString()
    {
        return simpleDateFormat.format(getFirstDayOfNextWeek());
    }

    // 本月第一天
    public static synchronized String getFirstDayOfMonthString()
    {
        return simpleDateFormat.format(getFirstDayOfMonth());
    }

    // 本月最后一天
    public static synchronized String getLastDayOfMonthString()
    {
        return simpleDateFormat.format(getLastDayOfMonth());
    }

    // 下月第一天
    public static synchronized String getFirstDayOfNextMonthString()
    {
        return simpleDateFormat.format(getFirstDayOfNextMonth());
    }

    // -------- 获取系统时间相关时间转换 ------------------------------------------------------
    // 这天
    public static String getToDayString(String vFormate)
    {
        // A formatter is built per call from the caller's pattern, so these overloads need no
        // lock; an invalid pattern throws IllegalArgumentException to the caller.
        return new SimpleDateFormat(vFormate, Locale.CHINA).format(getToDay());
    }

    // 明天
    public static String getTomorrowString(String vFormate)
    {
        return new SimpleDateFormat(vFormate, Locale.CHINA).format(getTomorrow());
    }

    // 本周第一天
    public static String getFirstDayOfWeekString(String vFormate)
    {
        return new SimpleDateFormat(vFormate, Locale.CHINA)
                .format(getFirstDayOfWeek());
    }

    // 本周最后一天
    public static String getLastDayOfWeekString(String vFormate)
    {
        return new SimpleDateFormat(vFormate, Locale.CHINA)
                .format(getLastDayOfWeek());
    }

    // 下周第一天
    public static String getFirsyDayOfNextWeekString(String vFormate)
    {
        return new SimpleDateFormat(vFormate, Locale.CHINA)
                .format(getFirstDayOfNextWeek());
    }

    // 本月第一天
    public static String getFirstDayOfMonthString(String vFormate)
    {
        return new SimpleDateFormat(vFormate, Locale.CHINA)
                .format(getFirstDayOfMonth());
    }

    // 本月最后一天
    public static String getLastDayOfMonthString(String vFormate)
    {
        return new SimpleDateFormat(vFormate, Locale.CHINA)
                .format(getLastDayOfMonth());
    }

    // 下月第一天
    public static String getFirstDayOfNextMonthString(String vFormate)
    {
        return new SimpleDateFormat(vFormate, Locale.CHINA)
                .format(getFirstDayOfNextMonth());
    }

    // -------- 获取特定时间 ------------------------------------------------------

    // 最小时间，在最后时间之前
    public static Date getMinDate()
    {
        Calendar calendar = Calendar.getInstance();
        // Only the year is replaced; month, day and time of day come from now.
        calendar.set(Calendar.YEAR, 2000);
        return calendar.getTime();
    }

    // 最大时间，在最小时间之后
    public static Date getMaxDate()
    {
        Calendar calendar = Calendar.getInstance();
        // On a leap day, 2100 is not a leap year, so the lenient calendar rolls the result to the
        // next day.
        calendar.set(Calendar.YEAR, 2100);
        return calendar.getTime();
    }

    // 获取星期几 ，如星期一，星期二
    public static String getToDayWeekString(Date date)
    {
        String week = "";
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        // DAY_OF_WEEK is always 1 to 7, so one case always matches and the empty default is not
        // returned.
        switch (ca.get(Calendar.DAY_OF_WEEK))
        {
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
            case 1:
                week = "星期日";
                break;
        }
        return week;
    }
    
    // 获取这天在这月中的具体日期数，如1日，10日
    public static String getToDayDateString()
    {
    	Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH) + "";
    }
    
    /**
     * 判断当前时间是否是今天
     * @param date
     * @return
     */
    public static boolean isToday(Date date){
    	boolean flag = false;
    	if(date==null)
    		return flag;
    	Date today = new Date();
    	// getYear is the year minus 1900 and getMonth is 0-based, but both sides use the same
    	// scale; the time of day is ignored.
    	flag = today.getYear()==date.getYear()&&today.getMonth()==date.getMonth()&&today.getDate()==date.getDate();
    	return flag;
    }
    
    /**
     * 判断当前时间是否在N天周内
     * @param date
     * @param n
     * @return
     */
    public static boolean isThisNDay(Date date,int n){
    	boolean flag = false;
    	if(date==null)
    		return flag;
    	Date today = new Date();
    	// Same year and month are required before the weekday buckets are compared.
    	if(today.getYear()!=date.getYear()||today.getMonth()!=date.getMonth())
    		return flag;
    	// getDay() is the weekday, 0 for Sunday up to 6, and it is bucketed by n. With n=3,
    	// weekday 4 and weekday 6 both give ceil=2 and match. n=0 yields Infinity or NaN instead
    	// of throwing. Both dates must also fall in the same week, the one starting on Sunday.
    	int dateDay =  date.getDay();
    	int todayDay = today.getDay();
    	
    	// For n above 0, Sunday (0) is always a bucket of its own; with n=2, Thursday (4) gives 2
    	// and Friday (5) gives 3, so they do not match.
    	double td = Math.ceil(todayDay/(n*1.0));
    	double xd = Math.ceil(dateDay/(n*1.0));
    	flag =  td==xd && today.getDate()-todayDay==date.getDate()-dateDay;

    	return flag;
    }
    
    /**
     * 判断当前时间是否是本周
     * @param date
     * @return
     */
    public static boolean isThisWeek(Date date){
    	boolean flag = false;
    	if(date==null)
    		return flag;
    	// Both bounds come from now and the locale's first weekday, so with a Monday start the
    	// range runs Monday to the following Sunday.
    	Date fdw = getFirstDayOfWeek();
    	Date ldw = getLastDayOfWeek();
        // Compared by calendar day ("yyyy-MM-dd" text), so the whole first and last days count.
        String day = formatDate(date);
        // Zero-padded yyyy-MM-dd text sorts in date order, so string compareTo serves as a date
        // compare.
        flag = day.compareTo(formatDate(fdw))>=0&&day.compareTo(formatDate(ldw))<=0;
    	return flag;
    }
    
    /**
     * 判断当前时间是否在N周内
     * @param date
     * @param n
     * @return
     */
    public static boolean isThisNWeek(Date date,int n){
    	boolean flag = false;
    	if(date==null)
    		return flag;
    	Date today = new Date();
    	if(today.getYear()!=date.getYear()||today.getMonth()!=date.getMonth())
    		return flag;
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(today);
    	// WEEK_OF_MONTH depends on the locale's first weekday and minimal days in the first week;
    	// days before the first full week can give 0.
    	int todayDayOfMonth =  calendar.get(Calendar.WEEK_OF_MONTH);
    	    	
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dateDayOfMonth =  calendar.get(Calendar.WEEK_OF_MONTH);
    	
    	// With n=2, weeks 1 and 2 give 1, weeks 3 and 4 give 2, and week 5 gives 3; equal buckets
    	// mean a match.
    	double td = Math.ceil(todayDayOfMonth/(n*1.0));
    	double xd = Math.ceil(dateDayOfMonth/(n*1.0));
    	flag =  td==xd;
    	return flag;
    }
    
    /**
     * 判断当前时间是否是本月
     * @param date
     * @return
     */
    public static boolean isThisMonth(Date date){
    	boolean flag = false;
    	if(date==null)
    		return flag;
    	Date today = new Date();
    	flag = today.getYear()==date.getYear()&&today.getMonth()==date.getMonth();
    	return flag;
    }
    
    /**
     * 判断当前时间是否在N月内
     * @param date
     * @param n
     * @return
     */
    public static boolean isThisNMonth(Date date,int n){
    	boolean flag = false;
    	if(date==null)
    		return flag;
    	Date today = new Date();
    	if(today.getYear()!=date.getYear())
    		return flag;
    	int dateMonth =  date.getMonth();
    	int todayMonth = today.getMonth();
    	// getMonth() is 0-based. With n=3, January to March map to 0 and April to June map to 1.
    	double dm = Math.floor(dateMonth/(n*1.0));
    	double tm = Math.floor(todayMonth/(n*1.0));
    	
    	// n=1 requires the same month; n=12 accepts any month of the current year.
    	flag = dm==tm;
    	return flag;
    }
    
    /**
     * 判断当前时间是否在本年内
     * @param date
     * @return
     */
    public static boolean isThisYear(Date date){
    	boolean flag = false;
    	if(date==null)
    		return flag;
    	Date today = new Date();
    	flag = today.getYear()==date.getYear();
    	return flag;
    }
    
    /**
     * 是否同一天
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameDay(Date date1,Date date2){
    	boolean flag = false;
    	if(date1==null||date2==null)
    		return flag;
    	flag = date1.getYear()==date2.getYear()&&date1.getMonth()==date2.getMonth()&&date1.getDate()==date2.getDate();
    	return flag;
    }
    
    /**
     * 根据毫秒数获取偏差时间
     * @param current
     * @param target
     * @return
     */
    public static int getOffsetDay(long current, long target)
    {
    	int offectDay =0;
    	Calendar c_current = Calendar.getInstance();
    	c_current.setTimeInMillis(current);
    	Calendar c_target = Calendar.getInstance();
    	c_target.setTimeInMillis(target);
    	
    	int yearCurrent = c_current.get(Calendar.YEAR);
    	int yearTarget = c_target.get(Calendar.YEAR);
    	
    	// DAY_OF_YEAR in the default time zone makes this a count of calendar days, not of 24-hour
    	// spans: 23:59 on one day against 00:01 on the next gives 1.
    	int dayCurrent =  c_current.get(Calendar.DAY_OF_YEAR);
    	int dayTarget = c_target.get(Calendar.DAY_OF_YEAR);
    	
    	// Positive means current is later. Across year boundaries, the length of each earlier year
    	// is added. Current 2012-01-02 (day 2) against target 2011-12-31 (day 365) gives 2-365+365=2.
    	if(yearCurrent-yearTarget>0)
    		for(offectDay = dayCurrent-dayTarget; c_target.get(Calendar.YEAR)<yearCurrent; c_target.add(Calendar.YEAR, 1))
    			offectDay += c_target.getActualMaximum(Calendar.DAY_OF_YEAR);
    	else if(yearCurrent-yearTarget<0)
    		for(offectDay = dayCurrent-dayTarget; c_current.get(Calendar.YEAR)<yearTarget; c_current.add(Calendar.YEAR, 1))
    			offectDay -= c_current.getActualMaximum(Calendar.DAY_OF_YEAR);
    	else
    	    offectDay =  dayCurrent-dayTarget;
    	
    	return offectDay;
    }
    
    @Deprecated
    public static int getOffectDay(long current, long target)
    {
    	return getOffsetDay(current,target);
    }
    
    public static int getOffsetHour(long current, long target)
    {
    	// 1000*60*60 is 3,600,000 and fits in int; the long division truncates toward zero, so 90
    	// minutes gives 1 and minus 90 minutes gives -1.
    	return (int)((current-target)/(1000*60*60));
    }
    
    @Deprecated
    public static int getOffectHour(long current, long target)
    {
    	return getOffsetHour(current, target);
    }
    
    public static int getOffsetMinutes(long current, long target)
    {
    	return (int)((current-target)/(1000*60));
    }
    
    @Deprecated
    public static int getOffectMinutes(long current, long target)
    {
    	return getOffsetMinutes(current, target);
    }
    
    /**
     * Parses with the shared yyyy-MM-dd HH:mm:ss formatter under the class lock; if parsing fails,
     * the input text is returned unchanged.
     */
    public static synchronized String toDescription(String date,String onDateFormat){
    	try
		{
    	return toDescription(simpleDateTimeFormat.parse(date),onDateFormat);
    	}catch(Exception e){}
    	return date;
    }
    public static String toDescription(String date){
		return toDescription(date,"yyyy-MM-dd HH");
    }
    public static String toDescription(Date date){
    	return toDescription(date,"yyyy-MM-dd HH");
    }
    
    /**
     * 解析并返回时间描述
     * @param date  发送时间
     * @param onDateFormate 当日时间所对的格式
     * @return
     */
    public static String toDescription(Date date,String onDateFormate){
    	// A label is picked in order: calendar-day offset first, then whole hours, then whole
    	// minutes, each taken as now minus date. A null date gives empty text and any exception
    	// gives null.
    	String description = null;
    	if(date==null)
    		return "";
    	Calendar calendarCurrent = Calendar.getInstance();
    	Calendar calendarTarget = Calendar.getInstance();
    	try{
        	calendarCurrent.setTime(new Date());
        	calendarTarget.setTime(date);
        	int offsetD = getOffsetDay(calendarCurrent.getTimeInMillis(), calendarTarget.getTimeInMillis());
        	// Exactly one calendar day back gives "昨天" plus HH:mm; every other nonzero day offset,
        	// including a later day, uses onDateFormate.
        	if(offsetD!=0){
        		if(offsetD>0&&offsetD==1)
        			description = "昨天"+format(date,HOUR_TIME_FORMAT);
        		else
        			description = format(date,onDateFormate);
        	}else{
        		int offsetH = getOffsetHour(calendarCurrent.getTimeInMillis(), calendarTarget.getTimeInMillis());
        		if(offsetH!=0){
        			// On the same day, 1 to 6 whole hours back gives the count with "小时前": now
        			// 15:30 against 12:10 is 200 minutes, so 3. A later time today gives a
        			// negative offset and uses onDateFormate.
        			if(offsetH>0&&offsetH<=6)
        				description = offsetH+"小时前";
        			else if(6<offsetH&&offsetH<=24){
        				// From 7 hours back, the date's own hour picks the prefix (0 to 6, 7 to
        				// 12, or later) before HH:mm: now 14:00 against 05:00 is offset 9 with
        				// hour 5.
        				int h = calendarTarget.get(Calendar.HOUR_OF_DAY);
        				
        				if(h<=6)
        					description = "凌晨"+format(date,HOUR_TIME_FORMAT);
        				else if(h>6&&h<=12)
        					description = "上午"+format(date,HOUR_TIME_FORMAT);
        				else
        					description = "下午"+format(date,HOUR_TIME_FORMAT);
        			}else
        				description = format(date,onDateFormate);
        		}else{
        			int offsetM = getOffsetMinutes(calendarCurrent.getTimeInMillis(), calendarTarget.getTimeInMillis());
        			// Under an hour, positive minutes give the count with "分钟前", zero gives "刚刚",
        			// and a later time uses onDateFormate.
        			if(offsetM>0)
        			   description = offsetM+"分钟前";
        			else if(offsetM>=0&&offsetM==0)
        			   description = "刚刚";
        			else
        			   description = format(date,onDateFormate);
        		}
        	}
    	}catch(Exception e){
    		return null;
    	}
    	
    	return description;
    }

}
