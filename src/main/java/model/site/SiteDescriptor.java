/*
 * Holds a site's settings and presents it as a SITE action target: getKey returns site_key,
 * getLabel returns label, and getPictureKey and getSubLabel return null. Sites compare by
 * order_view, so sorting a list of them puts lower order_view first. dateFormat and timeFormat can
 * be set only through their setters, never through a constructor.
 */
package model.site;

import java.io.Serializable;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class SiteDescriptor extends TargetDescriptor implements Serializable, Comparable<SiteDescriptor> {

    /**
     * Fixed serialization id: serialized sites can be read back only while this value stays the
     * same.
     */
    private static final long serialVersionUID = 4905895337216319956L;

    private String currency;
    private boolean deft;
    private String label;

    private int order_view;
    private String picture_key;
    private String site_key;

    private String dateFormat;
    private String timeFormat;

    /**
     * Leaves every field at its default: null strings, false and 0.
     */
    public SiteDescriptor() {
    }

    /**
     * Sets six fields; dateFormat and timeFormat stay null until their setters are called.
     */
    public SiteDescriptor(String currency, boolean deft, String label, int order_view, String picture_key, String site_key) {
        this.currency = currency;
        this.deft = deft;
        this.label = label;
        this.order_view = order_view;
        this.picture_key = picture_key;
        this.site_key = site_key;
    }

    public String getSite_key() {
        return site_key;
    }

    public void setSite_key(String site_key) {
        this.site_key = site_key;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isDeft() {
        return deft;
    }

    public void setDeft(boolean deft) {
        this.deft = deft;
    }

    @Override
    public ActionTargetTypeEnum getTargetType() {
        return ActionTargetTypeEnum.SITE;
    }

    /**
     * Returns null even when picture_key is set.
     */
    @Override
    public String getPictureKey() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getSubLabel() {
        return null;
    }

    @Override
    public boolean haveContent() {
        return true;
    }

    @Override
    public String getKey() {
        return getSite_key();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder_view() {
        return order_view;
    }

    public void setOrder_view(int order_view) {
        this.order_view = order_view;
    }

    public String getPicture_key() {
        return picture_key;
    }

    public void setPicture_key(String picture_key) {
        this.picture_key = picture_key;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    /**
     * Returns the difference of the two order_view values: negative, zero or positive as this site
     * comes before, ties with, or follows the other. For example, 2 against 5 gives -3. Sites with
     * equal order_view compare as 0 even when their keys differ, so a TreeSet would keep only one
     * of them.
     */
    @Override
    public int compareTo(SiteDescriptor siteDescriptor) {
        return order_view - siteDescriptor.order_view;
    }
}
