/*
 * An empty interface with no methods; ComponentImpl implements it.
 */
package unnamed;

public interface AppComponent {
}
