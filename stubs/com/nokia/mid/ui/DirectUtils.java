// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils, which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
