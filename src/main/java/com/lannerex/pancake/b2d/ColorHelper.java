/*
 * Shared opaque colours with components from 0 to 1; Color objects are mutable, so changing a
 * component here changes it for every user.
 */
package com.lannerex.pancake.b2d;

import com.badlogic.gdx.graphics.Color;

public class ColorHelper {

    public final static Color LIGHT_GRAY = new Color(0.95f, 0.95f, 0.95f, 1);
    public final static Color GRAY = new Color(0.4f, 0.4f, 0.4f, 1);
    public final static Color DARK_GRAY = new Color(0.3f, 0.3f, 0.3f, 1);

    public final static Color YELLOW = new Color(1f, 0.86f, 0.33f, 1);
    public final static Color DARK_YELLOW = new Color(0.83f, 0.66f, 0f, 1);

    public final static Color BROWN = new Color(0.62f, 0.35f, 0.17f, 1);
}
