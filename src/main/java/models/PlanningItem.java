package models;

import java.io.Serializable;

/** A show of the planning. */
public class PlanningItem implements Serializable {

    public String title;
    public String hourText;
    public String time;
    public String imageUrl;
    public String fallbackImageUrl;
    public String imageUrl2;
    public String fallbackImageUrl2;
    public String imageUrl3;
    public String fallbackImageUrl3;
}
