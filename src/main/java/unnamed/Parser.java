/*
 * An empty generic interface over a message type; ParserImpl implements it.
 */
package unnamed;

public interface Parser<M> {
}
