package se.zalredex.assist.linkage;

/**
 * Thrown when linkage data may not or cannot be read.
 */
public class LinkageException extends Exception {

    public LinkageException(String message) {
        super(message);
    }

    /**
     * Gives, for example, "Unknown link 7"; tests compare this exact text.
     */
    public LinkageException(int link) {
        super("Unknown link " + link);
    }
}
