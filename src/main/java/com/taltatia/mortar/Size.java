/*
 * Plain mutable holder for an integer width and height pair.
 */
package com.taltatia.mortar;

class Size {
    public int m_height;
    public int m_width;
}
