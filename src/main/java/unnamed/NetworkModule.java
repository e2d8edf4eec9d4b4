/*
 * An empty class; ComponentImpl keeps an instance but reads nothing from it.
 */
package unnamed;

public class NetworkModule {
}
