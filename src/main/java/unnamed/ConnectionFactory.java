package unnamed;

/**
 * Type handed to the upload choosers; they take no member from it.
 */
public interface ConnectionFactory {
}
