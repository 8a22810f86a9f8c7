/*
 * ICU Calendar that follows the Julian rules before a change point and the Gregorian rules from it
 * on. setGregorianChange fixes that point as fixedTime, cutoverDay and cutoverYear.
 * handleComputeFields splits on cutoverDay when turning a day number into fields. In the other
 * direction, handleComputeJulianDay and handleComputeMonthStart share useGregorian and
 * shiftedCutover so they can retry with the other rule.
 */
package unnamed;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.Date;

public class GregorianJulianCalendar extends Calendar {
    /**
     * The change point in epoch milliseconds, also used by hashCode and isEquivalentTo;
     * setGregorianChange keeps the two fields below in step with it.
     */
    private long fixedTime = -12219292800000L;
    private transient int cutoverDay = 2299161;
    private transient int cutoverYear = 1582;
    protected transient boolean useGregorian;
    protected transient boolean shiftedCutover;

    /**
     * Each month's row holds its length in a common year, its length in a leap year, the days
     * before it in a common year and the days before it in a leap year; the March row gives 59 and
     * 60.
     */
    private static final int[][] MONTH_OFFSETS = new int[][]{
            {31, 31, 0, 0},
            {28, 29, 31, 31},
            {31, 31, 59, 60},
            {30, 30, 90, 91},
            {31, 31, 120, 121},
            {30, 30, 151, 152},
            {31, 31, 181, 182},
            {31, 31, 212, 213},
            {30, 30, 243, 244},
            {31, 31, 273, 274},
            {30, 30, 304, 305},
            {31, 31, 334, 335}
    };
    private static final int[][] FIELD_BOUNDS;

    static {
        int[] tmp = {0, 0, 1, 1};
        int[] tmp2 = {0, 0, 11, 11};
        int[] tmp3 = {1, 1, 52, 53};
        int[] tmp4 = {1, 1, 28, 31};
        int[] tmp5 = {1, 1, 365, 366};
        int[] tmp6 = {-1, -1, 4, 5};
        int[] tmp7 = new int[0];
        int[] tmp8 = {-5838270, -5838270, 5828964, 5838271};
        int[] tmp9 = {-5838269, -5838269, 5828963, 5838270};
        FIELD_BOUNDS = new int[][]{
                tmp,
                {1, 1, 5828963, 5838270},
                tmp2, tmp3,
                tmp7, tmp4,
                tmp5, tmp7,
                tmp6, tmp7,
                tmp7, tmp7,
                tmp7, tmp7,
                tmp7, tmp7,
                tmp7,
                tmp8,
                tmp7,
                tmp9,
                tmp7, tmp7,
                tmp7
        };
    }

    public GregorianJulianCalendar() {
        this(TimeZone.getDefault(), ULocale.getDefault(ULocale.Category.FORMAT));
    }

    /**
     * Sets fields 0, 1, 2 and 5 (era 1, year, month, day of month) instead of the current time.
     */
    public GregorianJulianCalendar(int year, int month, int day) {
        super(TimeZone.getDefault(), ULocale.getDefault(ULocale.Category.FORMAT));
        set(0, 1);
        set(1, year);
        set(2, month);
        set(5, day);
    }

    public GregorianJulianCalendar(TimeZone zoneProvider) {
        this(zoneProvider, ULocale.getDefault(ULocale.Category.FORMAT));
    }

    public GregorianJulianCalendar(TimeZone zoneProvider, ULocale localeSettings) {
        super(zoneProvider, localeSettings);
        setTimeInMillis(System.currentTimeMillis());
    }

    @Override
    protected int handleComputeMonthStart(int year, int month, boolean monthFlag) {
        if (month < 0 || month > 11) {
            int[] mod = new int[1];
            year = Calendar.floorDivide(month, 12, mod) + year;
            month = mod[0];
        }
        boolean isLeap = (year % 4) == 0;
        int priorYear = year - 1;
        int yearFixedDate = priorYear * 365 + Calendar.floorDivide(priorYear, 4) + 1721423;
        useGregorian = year >= cutoverYear;
        if (shiftedCutover) {
            useGregorian ^= true;
        }
        if (useGregorian) {
            isLeap = (!isLeap || (year % 100 == 0 && year % 400 != 0)) ? false : true;
            yearFixedDate += (Calendar.floorDivide(priorYear, 400) - Calendar.floorDivide(priorYear, 100)) + 2;
        }
        return month == 0 ? yearFixedDate : yearFixedDate + MONTH_OFFSETS[month][isLeap ? 3 : 2];
    }

    /**
     * Extreme dates pin both cutover values to MIN_VALUE, making every year Gregorian, or to
     * MAX_VALUE, making every year Julian. Otherwise cutoverDay is the instant's day count plus
     * EPOCH_JULIAN_DAY. cutoverYear comes from field 19 of a fresh calendar, which still uses the
     * default change point.
     */
    public void setGregorianChange(Date date) {
        fixedTime = date.getTime();
        if (fixedTime <= -184303902528000000L) {
            cutoverDay = Integer.MIN_VALUE;
            cutoverYear = Integer.MIN_VALUE;
        } else if (fixedTime >= 183882168921600000L) {
            cutoverDay = Integer.MAX_VALUE;
            cutoverYear = Integer.MAX_VALUE;
        } else {
            cutoverDay = (int) (Calendar.floorDivide(fixedTime, 86400000L) + EPOCH_JULIAN_DAY);
            Calendar calendar = new GregorianJulianCalendar(getTimeZone());
            calendar.setTime(date);
            cutoverYear = calendar.get(19);
        }
    }

    @Override
    public boolean isEquivalentTo(Calendar calendarBase) {
        return super.isEquivalentTo(calendarBase) && fixedTime == ((GregorianJulianCalendar) calendarBase).fixedTime;
    }

    @Override
    protected int handleGetLimit(int field, int limitType) {
        return FIELD_BOUNDS[field][limitType];
    }

    @Override
    protected int handleGetMonthLength(int year, int month) {
        if (month < 0 || month > 11) {
            int[] mod = new int[1];
            year += Calendar.floorDivide(month, 12, mod);
            month = mod[0];
        }
        int[] monthlyDays = MONTH_OFFSETS[month];
        return monthlyDays[isLeapYear(year) ? 1 : 0];
    }

    @Override
    protected void handleComputeFields(int julianDay) {
        int dayOfYear;
        int dayOfMonth;
        int month;
        int year;
        if (julianDay >= cutoverDay) {
            month = getGregorianMonth();
            dayOfMonth = getGregorianDayOfMonth();
            dayOfYear = getGregorianDayOfYear();
            year = getGregorianYear();
        } else {
            long diff = julianDay - 1721424L;
            year = (int) Calendar.floorDivide((4 * diff) + 1464, 1461L);
            int priorYear = year - 1;
            dayOfYear = (int) (diff - ((priorYear * 365) + Calendar.floorDivide(priorYear, 4)));
            boolean isLeap = (year & 3) == 0;
            month = ((dayOfYear >= (isLeap ? 60 : 59) ? (isLeap ? 1 : 2) : 0) + dayOfYear) * 12;
            month = (month + 6) / 367;
            dayOfMonth = dayOfYear - MONTH_OFFSETS[month][isLeap ? 3 : 2] + 1;
            dayOfYear++;
        }
        internalSet(2, month);
        internalSet(5, dayOfMonth);
        internalSet(6, dayOfYear);
        internalSet(19, year);
        // Field 19 keeps the unadjusted year, while year 0 becomes era 0 year 1 and year -1
        // becomes era 0 year 2.
        int era = 1;
        if (year < 1) {
            year = 1 - year;
            era = 0;
        }
        internalSet(0, era);
        internalSet(1, year);
    }

    @Override
    protected int handleComputeJulianDay(int bestField) {
        shiftedCutover = false;
        int julianDay = super.handleComputeJulianDay(bestField);
        if (useGregorian != (julianDay >= cutoverDay)) {
            shiftedCutover = true;
            julianDay = super.handleComputeJulianDay(bestField);
        }
        return julianDay;
    }

    @Override
    protected int handleGetYearLength(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ (int) fixedTime;
    }

    /**
     * From cutoverYear on, century years leap only when divisible by 400, so 1900 is common; with
     * the default cutoverYear, 1500 counts as a leap year.
     */
    public boolean isLeapYear(int year) {
        if (year >= cutoverYear) {
            return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        } else {
            return year % 4 == 0;
        }
    }

    @Override
    protected int handleGetExtendedYear() {
        return newerField(19, 1) == 19 ? internalGet(19, 1970) : internalGet(0, 1) == 0 ? 1 - internalGet(1, 1) : internalGet(1, 1970);
    }
}
