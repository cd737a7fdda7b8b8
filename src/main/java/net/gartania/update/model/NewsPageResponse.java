/*
 * One news page, with its title, text, layout format, and portrait and landscape picture URLs.
 */
package net.gartania.update.model;

import java.io.Serializable;

public class NewsPageResponse implements Serializable {

    public String title;
    public String textContent;
    public NewsPageFormatEnum format;
    public String picturePortrait;
    public String pictureLandscape;

    /**
     * Tablets get the landscape picture first. Otherwise portrait is used, with landscape as the
     * fallback, so the result is null only when both are null.
     */
    public String getPictureUrl(boolean isTablet) {
        if (isTablet && pictureLandscape != null) {
            return pictureLandscape;
        }
        if (picturePortrait != null) {
            return picturePortrait;
        }
        return pictureLandscape;
    }
}
