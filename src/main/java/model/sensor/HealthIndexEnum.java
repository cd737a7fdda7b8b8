/*
 * Five health levels, each pairing the text its toString returns, equal to the constant name, with
 * a packed int color returned by getColor.
 */
package model.sensor;

public enum HealthIndexEnum {

    HEALTHY("HEALTHY", 0xFF7092CA),
    FINE("FINE", 0xFF45BB8C),
    FAIR("FAIR", 0xFFF6E518),
    POOR("POOR", 0xFFF3B85D),
    UNHEALTHY("UNHEALTHY", 0xFFE94C5A);

    private final String value;
    private final int color;

    HealthIndexEnum(String value, int color) {
        this.value = value;
        this.color = color;
    }

    @Override
    public String toString() {
        return value;
    }

    public int getColor() {
        return color;
    }

}
