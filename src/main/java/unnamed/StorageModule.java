/*
 * Declares a public class in package unnamed with no members at all.
 */
package unnamed;

public class StorageModule {
}
