/*
 * Converts Gregorian dates to the Persian Shamsi calendar and renders the Shamsi day, month name,
 * year and weekday name for display. Date strings are split on "/" into year, month and day. These
 * are passed to the arithmetic MiladiToShamsi, which counts the day of the Gregorian year and
 * measures it from the start of Farvardin or, earlier in the year, from Dey. Every getter
 * re-converts its argument, and the substring getters rely on the zero-padded yyyy/MM/dd output of
 * that conversion. All methods are static and keep no state.
 */
package com.app.weatherclock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersianDate {

    /**
     * Returns today's Gregorian date in the default time zone, with month and day padded to two
     * digits and joined by the given separator.
     */
    public static String getMiladi(String Seprator) {

        Calendar c = Calendar.getInstance();
        

        //Year
        String Y = Integer.toString(c.get(Calendar.YEAR));

        //Month
        String M = Integer.toString(c.get(Calendar.MONTH) + 1);
        if (M.length() == 1) 
            M = "0" + M;
        
        //Day
        String D = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        if (D.length() == 1) 
            D = "0" + D;
        

        return Y + Seprator + M + Seprator + D;
    }
    
    public static String getMiladi() {

        return getMiladi("/");
    }
    
    public static String getShamsi(String sourcedate) {
    	String shamsidate="";
    	String Seprator="/";
    	
        shamsidate=getShamsi(sourcedate,Seprator);
        
        return shamsidate;
    }
    
    public static String getShamsi(String MiladiDate, String Seprator) {

        String ret = MiladiToShamsi(MiladiDate, Seprator);

        return ret;
    }

    private static boolean MiladiIsLeap(int year) {

        // Gregorian leap rule: divisible by 4, except century years, which must be divisible by
        // 400, so 1900 is not leap but 2000 is.
        return ((year % 100 == 0 && year % 400 == 0) ||

        (year % 100 != 0 && year % 4 == 0));
    }

    /** Get the shamsi day from given date **/
    public static String getShamsiday(String sourcedate) {

        String sdate=getShamsi(sourcedate);
        // Characters 8 to 10 hold the day only while the Shamsi year has four digits; parseInt
        // drops the padding, turning "05" into "5".
        int pday=Integer.parseInt(sdate.substring(8, 10));
        String PersianDay = String.valueOf(pday);



        return PersianDay;
    }

    /** Get the shamsi year from given date **/
    public static String getShamsiyear(String sourcedate) {

        String sdate=getShamsi(sourcedate);
        int pyear=Integer.parseInt(sdate.substring(0, 4));
        String PersianYear = String.valueOf(pyear);


        return PersianYear;
    }

    /** Get the shamsi day of week in Persian from given date **/
    public static String getShamsiDayName(String sourcedate) {
        Calendar cal=null;

        DateFormat formatter ; 

        formatter = new SimpleDateFormat("yyyy/MM/dd");
        // A null or unparseable date leaves cal null, so the format call below throws a
        // NullPointerException.
        if (sourcedate!=null) {
        	try {
        		Date date = formatter.parse(sourcedate);  
        		cal = Calendar.getInstance();
        		cal.setTime(date);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        // The parse above and this "EE" format both use the default locale. The English
        // abbreviations are mapped to Persian names; in a locale with other abbreviations the name
        // is returned as formatted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EE");
        String weekname = String.valueOf(dateFormat.format(cal.getTime()));
        	if (weekname.equals("Tue")) {
        		weekname = "سه‌شنبه";
        	}else if (weekname.equals("Wed")) {
        		weekname = "چهارشنبه";
        	}else if (weekname.equals("Thu")) {
        		weekname = "پنج‌شنبه";
        	}else if (weekname.equals("Fri")) {
        		weekname = "جمعه";
        	}else if (weekname.equals("Sat")) {
        		weekname = "شنبه";
        	}else if (weekname.equals("Sun")) {
        		weekname = "یکشنبه";
        	}else if (weekname.equals("Mon")) {
        		weekname = "دوشنبه";
        	}

        return weekname;

    }

    /** Get the shamsi month from given date **/
    public static String getShamsiMonth(String sourcedate) {


        String sdate=getShamsi(sourcedate);
        // Characters 5 to 7 are the zero-padded month. A value outside 1 to 12 leaves PersianMonth
        // null, and String.valueOf then returns the text "null".
        int pmonth=Integer.parseInt(sdate.substring(5, 7));
        String PersianMonth = null;

        switch (pmonth) {
        case 1: PersianMonth = "فروردین";
        break;

        case 2: PersianMonth = "اردیبهشت";
        break;

        case 3: PersianMonth = "خرداد";
        break;

        case 4: PersianMonth = "تیر";
        break;

        case 5: PersianMonth = "مرداد";
        break;

        case 6: PersianMonth = "شهریور";
        break;

        case 7: PersianMonth = "مهر";
        break;

        case 8: PersianMonth = "آبان";
        break;

        case 9: PersianMonth = "آذر";
        break;

        case 10: PersianMonth = "دی";
        break;

        case 11: PersianMonth = "بهمن";
        break;

        case 12: PersianMonth = "اسفند";
        break;

        }		

        return String.valueOf(PersianMonth);
    }


    public static String MiladiToShamsi(String MiladiDate, String Seprator) {

        // Only the first two slashes are used, and parseInt reads "03" and "3" alike. Input
        // without a slash makes indexOf return -1, and substring then throws.
        int index = MiladiDate.indexOf("/");



        int Y = Integer.parseInt(MiladiDate.substring(0, index));

        String s = MiladiDate.substring(index + 1, MiladiDate.length());

        index = s.indexOf("/");

        int M = Integer.parseInt(s.substring(0, index));

        int D = Integer.parseInt(s.substring(index + 1, s.length()));

        return MiladiToShamsi(M, D, Y, Seprator);
    }

    public static String MiladiToShamsi(String MiladiDate) {

        return MiladiToShamsi(MiladiDate, "/");
    }

    /**
     * Shamsi months 1 to 6 have 31 days and months 7 to 12 have 30. That is why the first 186 days
     * after Farvardin begins are divided by 31 and later days by 30.
     */
    public static String MiladiToShamsi(int iMiladiMonth, int iMiladiDay, int iMiladiYear, String Seprator) {
        int iShamsiYear, iShamsiMonth, iShamsiDay;
        /** Days before each Gregorian month in a common year */
        int sumDayMiladiMonth[] = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
        /** Days before each Gregorian month in a leap year */
        int sumDayMiladiMonthLeap[] = { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };
        /** Day of the Gregorian year before the first of Farvardin */
        int farvardinDayDiff = 79;

        // Added to the Gregorian day of year, this gives the day count from the start of Dey,
        // which is month 10. It grows by one when the previous Gregorian year was leap.
        int deyDayDiff = 10;

        int dayCount;
        if (MiladiIsLeap(iMiladiYear))
            dayCount = sumDayMiladiMonthLeap[iMiladiMonth - 1] + iMiladiDay;
        else
            dayCount = sumDayMiladiMonth[iMiladiMonth - 1] + iMiladiDay;

        if (MiladiIsLeap(iMiladiYear - 1))
            deyDayDiff++;

        // Worked example for month 3, day 21 in a common year: dayCount = 59 + 21 = 80, which
        // exceeds 79 and leaves 1. That gives month 1, day 1, year Y - 621.
        if (dayCount > farvardinDayDiff) {

            dayCount = dayCount - farvardinDayDiff;

            if (dayCount <= 186) {
                switch (dayCount % 31) {
                // A remainder of 0 means the last day of a month: dayCount 31 gives month 1, day
                // 31 instead of month 2, day 0.
                case 0:
                    iShamsiMonth = dayCount / 31;
                    iShamsiDay = 31;
                    break;
                default:
                    iShamsiMonth = (dayCount / 31) + 1;
                    iShamsiDay = (dayCount % 31);
                }
                iShamsiYear = iMiladiYear - 621;

            }
            else {

                // These are the days past the six 31-day months; 187 leaves 1, giving month 0 + 7
                // = 7, day 1.
                dayCount = dayCount - 186;

                switch (dayCount % 30) {
                case 0:
                    iShamsiMonth = (dayCount / 30) + 6;
                    iShamsiDay = 30;
                    break;

                default:
                    iShamsiMonth = (dayCount / 30) + 7;
                    iShamsiDay = (dayCount % 30);
                }

                iShamsiYear = iMiladiYear - 621;
            }


        }
        else {
            // Gregorian days up to 79 belong to the previous Shamsi year. Day 1 after a common
            // year gives 1 + 10 = 11, so month 10, day 11, year Y - 622.
            dayCount = dayCount + deyDayDiff;

            switch (dayCount % 30) {

            case 0:
                iShamsiMonth = (dayCount / 30) + 9;
                iShamsiDay = 30;
                break;

            default:
                iShamsiMonth = (dayCount / 30) + 10;
                iShamsiDay = (dayCount % 30);
            }
            iShamsiYear = iMiladiYear - 622;
        }


        // The year is not padded while month and day are, so the yyyy/MM/dd positions the getters
        // read hold only for four-digit years.
        String Y = String.valueOf(iShamsiYear);

        String D = String.valueOf(iShamsiDay);
        if (D.length() == 1) 
            D = "0" + D;


        String M = String.valueOf(iShamsiMonth);
        if (M.length() == 1) 
            M = "0" + M;

        return Y + Seprator + M + Seprator + D;

    }
}
