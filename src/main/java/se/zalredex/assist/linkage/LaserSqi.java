package se.zalredex.assist.linkage;

/**
 * Marks a class that reports the laser state.
 */
public interface LaserSqi {
}
