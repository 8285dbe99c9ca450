/*
 * Holds the serial data listener that GnssDevice takes its port from.
 */
package app.firmware;

public class SerialSession {
    public SerialDataListener listener;
}
