/*
 * Contract of three no-argument callbacks: awake, pause and widgetBaseChanged.
 */
package com.belritix.designstudiolib.business;

public interface IWidget {

    void awake();

    void pause();

    void widgetBaseChanged();

}
