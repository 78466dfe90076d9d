/*
 * Names the current weekday from a clock shared with PlanningSelection.
 */
package app.fragments;

import java.time.Clock;
import java.time.LocalDate;
import java.util.Locale;

/**
 * The day on air now, named as the planning feed names its days: "monday" to "sunday". The clock
 * tells the day and the time of day to the planning screens.
 */
public class PlanningState {

    static Clock clock = Clock.systemDefaultZone();

    public static String getCurrentId() {
        // DayOfWeek names are upper case, such as MONDAY; Locale.ROOT lowercases them the same
        // under any locale.
        return LocalDate.now(clock).getDayOfWeek().name().toLowerCase(Locale.ROOT);
    }
}
