package models;

import java.io.Serializable;

/** A news item. */
public class NewsItem implements Serializable {

    public String title;
}
