/*
 * Describes a time zone rule that recurs once a year from startYear through endYear, and computes
 * the instant it takes effect in a given year from a DateTimeRule. getDateInYear does the calendar
 * arithmetic; the first, final, next and previous start methods pick a year and delegate to it. An
 * endYear of Integer.MAX_VALUE means the rule has no last year.
 */
package unnamed;

import com.ibm.icu.impl.Grego;
import com.ibm.icu.util.DateTimeRule;
import com.ibm.icu.util.TimeZoneRule;

import java.util.Date;

public class YearRuleDate extends TimeZoneRule {
    private final DateTimeRule rule;
    private final int startYear;
    private final int endYear;

    public YearRuleDate(
            String id, int raw, int dstSavings, DateTimeRule rule, int startYear, int endYear) {
        super(id, raw, dstSavings);

        this.rule = rule;
        this.startYear = startYear;
        this.endYear = endYear <= Integer.MAX_VALUE ? endYear : Integer.MAX_VALUE;
    }

    public Date getFinalStart(int dstOffset, int previousDstOffset) {
        // An open-ended rule has no final start, so null is returned.
        if (endYear == Integer.MAX_VALUE) {
            return null;
        }
        return getDateInYear(endYear, dstOffset, previousDstOffset);
    }

    /**
     * Returns the point in time at which the rule applies in the given year, or null if the year
     * lies outside {@code startYear} and {@code endYear}.
     */
    public Date getDateInYear(int year, int dstOffsetMillis, int prevDstOffsetMillis) {
        if (year < startYear || year > endYear) {
            return null;
        }
        final int mode = rule.getDateRuleType();
        long millis;
        // Mode 0 is a fixed day of the month; the other modes find a weekday relative to an anchor
        // day in the month.
        if (mode == 0) {
            millis = Grego.fieldsToDay(year, rule.getRuleMonth(), rule.getRuleDayOfMonth());
        } else {
            boolean afterDate = false;
            long dateInMonth;
            if (mode == 1) {
                final int wk = rule.getRuleWeekInMonth();
                // A positive week count anchors at day (wk-1)*7+1 and looks forward, so 2 finds
                // the second such weekday from day 8. A negative count anchors at the last day
                // plus (wk+1)*7 and looks backward, so -1 finds the last one.
                if (wk > 0) {
                    dateInMonth = Grego.fieldsToDay(year, rule.getRuleMonth(), 1) + (wk - 1) * 7;
                    afterDate = true;
                } else {
                    final int lastDay = Grego.monthLength(year, rule.getRuleMonth());
                    dateInMonth = Grego.fieldsToDay(year, rule.getRuleMonth(), lastDay) + (wk + 1) * 7;
                }
            } else {
                final int month = rule.getRuleMonth();
                int dayOfMonth = rule.getRuleDayOfMonth();
                if (mode == 3) {
                    // Month 1 is February here; an anchor of the 29th falls back to the 28th in
                    // non-leap years.
                    if (month == 1 && dayOfMonth == 29 && !Grego.isLeapYear(year)) {
                        dayOfMonth--;
                    }
                } else {
                    afterDate = true;
                }
                dateInMonth = Grego.fieldsToDay(year, month, dayOfMonth);
            }

            final int weekdayInMonth = Grego.dayOfWeek(dateInMonth);
            // diff moves to the requested weekday, forward from the anchor or backward from it.
            // For a target of 1 and an anchor weekday of 4, diff is -3, which becomes 4 when
            // looking forward.
            int diff = rule.getRuleDayOfWeek() - weekdayInMonth;
            if (afterDate) {
                if (diff < 0) {
                    diff += 7;
                }
            } else {
                if (diff > 0) {
                    diff -= 7;
                }
            }
            millis = diff + dateInMonth;
        }
        // Days since the epoch become milliseconds plus the rule's time of day, then offsets are
        // removed. Time type 2 removes none, type 1 removes dstOffsetMillis, and type 0 removes
        // both offsets.
        millis = millis * 86400000L + rule.getRuleMillisInDay();
        if (rule.getTimeRuleType() != 2)
            millis -= dstOffsetMillis;
        if (rule.getTimeRuleType() == 0)
            millis -= prevDstOffsetMillis;
        return new Date(millis);
    }

    public Date getNextStart(
            long time, int dstOffsetMillis, int previousDstOffsetMillis, boolean inclusive) {
        int year = Grego.timeToFields(time, null)[0];
        if (year < startYear) {
            return getFirstStart(dstOffsetMillis, previousDstOffsetMillis);
        }
        Date date = getDateInYear(year, dstOffsetMillis, previousDstOffsetMillis);
        // If this year's instant is already past, or equal while not inclusive, the next year is
        // tried; past endYear that gives null.
        if (date != null && (date.getTime() < time || (!inclusive && date.getTime() == time))) {
            year += 1;
            date = getDateInYear(year, dstOffsetMillis, previousDstOffsetMillis);
        }
        return date;
    }

    public Date getFirstStart(int dstOffset, int previousDstOffset) {
        return getDateInYear(startYear, dstOffset, previousDstOffset);
    }

    public Date getPreviousStart(
            long time, int dstOffsetMillis, int previousDstOffsetMillis, boolean inclusive) {
        // Mirrors getNextStart: past endYear the end date is used, and otherwise it steps back
        // one year when this year's date is too late. The result is null before startYear.
        int year = Grego.timeToFields(time, null)[0];
        if (year > endYear) {
            return getFinalStart(dstOffsetMillis, previousDstOffsetMillis);
        }
        Date date = getDateInYear(year, dstOffsetMillis, previousDstOffsetMillis);
        if (date != null && (date.getTime() > time || (!inclusive && date.getTime() == time))) {
            year -= 1;
            date = getDateInYear(year, dstOffsetMillis, previousDstOffsetMillis);
        }
        return date;
    }

    // A rule that repeats every year is a transition rule.
    @Override
    public boolean isTransitionRule() {
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", rule={" + rule + "}");
        sb.append(", startYear=" + startYear);
        sb.append(", endYear=");
        if (endYear == Integer.MAX_VALUE) {
            sb.append("max");
        } else {
            sb.append(endYear);
        }
        return sb.toString();
    }
}
