/*
 * Plain mutable holder for the four integer edges of a rectangle.
 */
package com.taltatia.mortar;

class RectBounds {
    public int m_bottom;
    public int m_left;
    public int m_right;
    public int m_top;
}
