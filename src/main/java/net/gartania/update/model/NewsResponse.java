/*
 * A serializable news payload made of a description and a list of pages.
 */
package net.gartania.update.model;

import java.io.Serializable;
import java.util.List;

public class NewsResponse implements Serializable {
    public String description;
    public List<NewsPageResponse> pages;
}
