package se.zalredex.assist.sensor;

/**
 * Marks sensor data that carries sqi values.
 */
public interface SensorSqi {
}
