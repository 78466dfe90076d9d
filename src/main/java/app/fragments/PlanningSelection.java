/*
 * Picks the show on air: setItems replaces one shared static list, and getSelectedItem scans that
 * whole list on every call against the time of day from PlanningState.clock, so both classes use
 * the same clock.
 */
package app.fragments;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;

import models.PlanningItem;

/**
 * The show on air now among the shows PlanningFragment loaded last: the one with the latest start
 * time at or before the current time (the later in feed order on a tie). Shows whose time does not
 * read as "H:mm" or "H:mm:ss" are never on air.
 */
public class PlanningSelection {

    /**
     * The optional seconds section accepts both "9:05" and "21:30:15"; hours may have one digit,
     * but minutes must have two.
     */
    private static final DateTimeFormatter START_TIME = DateTimeFormatter.ofPattern("H:mm[:ss]");

    /**
     * Starts empty, so getSelectedItem returns null before the first setItems; setItems keeps the
     * caller's list itself, not a copy.
     */
    private static ArrayList<PlanningItem> items = new ArrayList<>();

    public static void setItems(ArrayList<PlanningItem> loadedItems) {
        items = loadedItems;
    }

    public static PlanningItem getSelectedItem() {
        LocalTime now = LocalTime.now(PlanningState.clock);
        PlanningItem selected = null;
        LocalTime selectedStart = null;
        for (PlanningItem item : items) {
            LocalTime start;
            try {
                start = LocalTime.parse(item.time, START_TIME);
            } catch (DateTimeParseException e) {
                continue;
            }
            // Works in any feed order. With starts 08:00, 10:00, 10:00 and now 11:15, the second
            // 10:00 wins, because !isBefore lets an equal start replace the earlier pick. A show
            // starting exactly now counts, one at 11:16 does not. When every show starts later,
            // null is returned.
            if (!start.isAfter(now) && (selectedStart == null || !start.isBefore(selectedStart))) {
                selected = item;
                selectedStart = start;
            }
        }
        return selected;
    }
}
