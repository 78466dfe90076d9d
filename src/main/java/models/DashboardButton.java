/*
 * An immutable value that can only be made through its nested Builder. create fixes the type,
 * chained calls set value and label, and build copies all three into final fields. A field not set
 * before build stays null.
 */
package models;

import java.io.Serializable;

/**
 * A dashboard button: its type picks the action and the icon, value must be non-empty for the
 * button to show, and label is its text.
 */
public class DashboardButton implements Serializable {

    public final String type;
    public final String value;
    public final String label;

    /**
     * Private, so build is the only way to make one; changes to the Builder after build don't
     * reach the button already built.
     */
    private DashboardButton(Builder builder) {
        type = builder.type;
        value = builder.value;
        label = builder.label;
    }

    public static class Builder {

        private final String type;
        private String value;
        private String label;

        private Builder(String type) {
            this.type = type;
        }

        public static Builder create(String type) {
            return new Builder(type);
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public DashboardButton build() {
            return new DashboardButton(this);
        }
    }
}
