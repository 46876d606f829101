package unnamed;

/**
 * Thrown by PropertyReader for a line that is not of the form key=value.
 */
public class PropertyFormatException extends Exception {

    /**
     * The message is the one PropertyReader builds: line number and the trimmed line.
     */
    public PropertyFormatException(final String message) {
        super(message);
    }
}
