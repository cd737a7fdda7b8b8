/*
 * Lists the layouts a news page can take: text, picture, or both.
 */
package net.gartania.update.model;

public enum NewsPageFormatEnum {

    TEXT,
    PICTURE,
    TEXT_AND_PICTURE;
}
