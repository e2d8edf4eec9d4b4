/*
 * One method, getType, that gives an event's kind as an int.
 */
package unnamed;

public interface PlayerEvent {
    int getType();
}
