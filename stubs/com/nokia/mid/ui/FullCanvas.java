package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. XCanvas extends it and
 * calls nothing of it beyond Canvas, so it is a plain Canvas here.
 */
public abstract class FullCanvas extends Canvas {
}
