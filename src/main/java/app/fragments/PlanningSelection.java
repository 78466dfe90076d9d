/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

import models.PlanningItem;

public class PlanningSelection {
    public static PlanningItem getSelectedItem() { return null; }
}
