package app.fragments;

import java.time.LocalDate;
import java.util.Locale;

/**
 * The day on air now, named as the planning feed names its days: "monday" to "sunday".
 */
public class PlanningState {

    public static String getCurrentId() {
        return LocalDate.now().getDayOfWeek().name().toLowerCase(Locale.ROOT);
    }
}
