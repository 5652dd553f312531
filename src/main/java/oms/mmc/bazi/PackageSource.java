/*
 * Abstract base whose subclasses implement launch(), next to a private table of three package
 * names.
 */
package oms.mmc.bazi;

public abstract class PackageSource {
    private static final String[] packageNames = new String[] { //包名
            "oms.mmc.fortunetelling",
            "oms.mmc.fortunetelling_mm",
            "oms.mmc.fortunetelling_gm2"
    };

    public abstract void launch();
}
