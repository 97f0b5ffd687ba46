/*
 * Supplies a latitude and a longitude as doubles through two getters.
 */
package tools;

public interface LatLonListener {
    double getLat();
    double getLon();
}
