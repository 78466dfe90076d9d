/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package app.fragments;

public class PlanningState {
    public static String getCurrentId() { return ""; }
}
