/*
 * Takes x/y measurement input with a reset, and exposes perimeter, area and length.
 */
package com.apps.lifecycle;

public interface Measurer {

    double measure(double x, double y);

    void reset();

    double getPerimeter();

    double getArea();

    double getLength();

}
