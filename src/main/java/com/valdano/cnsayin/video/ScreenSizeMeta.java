/*
 * Holds one camera preview size with its pixel count and width-to-height ratio, ordered by pixel
 * count from smallest.
 */
package com.valdano.cnsayin.video;

class ScreenSizeMeta implements Comparable<ScreenSizeMeta> {
    int width = 0, height = 0, size = 0;
    float aspect = 0;

    ScreenSizeMeta(int _width, int _height, int _size, float _aspect) {
        width = _width;
        height = _height;
        size = _size;
        aspect = _aspect;
    }

    @Override
    public int compareTo(ScreenSizeMeta another) {
        return size - another.size;
    }
}
