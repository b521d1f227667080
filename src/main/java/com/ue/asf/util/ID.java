/*
 * Generates identifiers: random digit numbers, values built from a millisecond counter or clock
 * reading followed by a four-digit rolling serial, a prefixed CID sequence, and hyphen-free random
 * UUIDs. Counters are static and set up at class load, and the generators that touch them are
 * synchronized on the class.
 */
package com.ue.asf.util;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

public class ID
{
    public final static String NAME = "ID";

    /**
     * Read once by the static block into cidBase, so later changes affect only get24bID and
     * get32bID.
     */
    public static int CID_4 = 1000;

    private static long sequence12 = new GregorianCalendar()
            .getTimeInMillis();

    private static int serial;

    private static long cidSequence = 0;
    private static long cidBase = 0;        
    private static long epochMillis = 0;    
    
    private static synchronized String nextSerial()
    {
        // Serial runs 0001 to 9999, then wraps to 0000, so clock-based IDs are distinct while
        // fewer than 10000 share one millisecond.
        serial++;
        if (serial > 9999)
        {
            serial = 0;
        }
        return StringHelper.padLeft("" + serial, 4, '0');
    }

    /**
     * 获取前shift位的随机数字数
     * @param shift
     * @return
     */
    public synchronized static Long getRandom(int shift){
    	String randomstr = "";
        for(int i =0;i<shift;i++){
        	// nextInt(9) yields digits 0 to 8; leading zeros vanish in the Long, and shift 0
        	// parses an empty string, which throws NumberFormatException.
        	randomstr += random.nextInt(9);
        }
        return new Long(randomstr);
    }
    
    private static Random random;
    /**
     * 获取6位随机编号
     * @return
     */
    public synchronized static Long get6bID()
    {
    	
    	return getRandom(6);

    }

    public synchronized static Long get12bID()
    {
        return Long.valueOf((sequence12++ + "").substring(1));
    }

    public synchronized static Long getCID16bID()
    {
        return cidBase + (++cidSequence);

    }

    public synchronized static Long get16bID()
    {
        // long minus long stays numeric, then + with the serial string concatenates: elapsed
        // milliseconds followed by four serial digits.
        return Long.valueOf(System.currentTimeMillis() - epochMillis
                + nextSerial());

    }

    public synchronized static BigDecimal get18bID()
    {
        return new BigDecimal("99" + (System.currentTimeMillis() - epochMillis)
                + nextSerial());
    }

    public synchronized static BigDecimal get24bID()
    {
        return new BigDecimal("9999" + CID_4 + System.currentTimeMillis()
                + nextSerial());
    }

    public synchronized static String get32bID()
    {
        return "99999999999" + CID_4 + System.currentTimeMillis()
                + nextSerial();
    }

    public synchronized static String getGuid()
    {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        return uuidStr.replace("-", "");
    }

    @Deprecated
    public static String getGUID()
    {
        return getGuid();
    }

    public static String getID()
    {
        return getGuid();
    }

    static
    {
        Calendar base = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is the second month; the time of day keeps that of
        // loading.
        base.set(2008, 1, 1);
        epochMillis = base.getTimeInMillis();
        cidSequence = System.currentTimeMillis() - epochMillis;
        // With CID_4 at 1000, cidBase is 10^15 and cidSequence starts at the elapsed milliseconds,
        // so getCID16bID yields 16-digit values.
        cidBase = CID_4 * 1000000000000L;
        System.out.println(Long.MAX_VALUE);
        random = new Random();
        	
    }

    public static void main(String[] args)
    {
        HashSet set = new HashSet();
        for (long i = 0; i < 1000000; i++)
        {
            long id = ID.get16bID();
            set.add(id);
        }
        System.out.println(set.size());
    }
}
