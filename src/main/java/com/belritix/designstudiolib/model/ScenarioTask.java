/*
 * Empty type with no state, used as Scenario's task element.
 */
package com.belritix.designstudiolib.model;

public class ScenarioTask
{
}
