/**
 * Holds three int values; it has only the default constructor.
 */
final class Triple {
    int first;
    int second;
    int third;
}
