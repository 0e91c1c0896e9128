/* Stand-in for the colour-picker library that MainActivity calls under these names (not served by the registries here). */
package b.a.a.c;

/** The wheel's look. */
public enum c_2 {
    FLOWER
}
