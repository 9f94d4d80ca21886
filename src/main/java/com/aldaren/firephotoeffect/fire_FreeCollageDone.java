package com.aldaren.firephotoeffect;

/**
 * The free collage's done screen: the same screen as the frame editor's.
 */
public class fire_FreeCollageDone extends fire_OneFrameDone {
}
