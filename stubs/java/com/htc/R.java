// Stand-in: the vendor framework's resource ids (com.htc.R), as pinned in stubs/framework-res/htc.
package com.htc;

public final class R {
    public static final class styleable {
        /** Skin colours of a vendor theme; index 3 is the category colour. */
        public static final int[] SkinColor = {
                0x02010200, 0x02010201, 0x02010202, 0x02010203
        };
    }
}
