/* Stand-in for the colour-picker library that MainActivity calls under these names (not served by the registries here). */
package b.a.a;

/** Told of each colour the user selects in the picker. */
public interface e {
    void a(int color);
}
