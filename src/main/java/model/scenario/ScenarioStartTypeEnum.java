/*
 * Start modes stored in a scenario's start_type field.
 */
package model.scenario;

public enum ScenarioStartTypeEnum {
    NORMAL, RESET
}
