package model.action;

/**
 * toString() returns the stored value, which always equals name() here.
 */
public enum ActionTypeEnum {
    CURRENT("CURRENT"),
    ADVANCED("ADVANCED"),
    EXPERT("EXPERT");

    private final String value;

    // Constructor to set the value
    ActionTypeEnum(String value) {
        this.value = value;
    }

    // Override the toString() method to return the value
    @Override
    public String toString() {
        return value;
    }

}
