/*
 * Holds one satellite's id, elevation, azimuth and SNR, fixed at construction, and renders them as
 * a labelled multi-line dump or as a comma-separated field group; SNR_NOT_VALID marks a missing
 * SNR in both.
 */
package org.pi4.nmea0183;

public class SatelliteInfo {

    static final int SNR_NOT_VALID = -1;

    private int satelliteId;

    private int elevation;

    private int azimuth;

    /**
     * The only constructor overwrites this default, so callers must pass SNR_NOT_VALID themselves
     * when no SNR is known.
     */
    private int snr = SNR_NOT_VALID;

    public SatelliteInfo(int satelliteId, int elevation, int azimuth, int snr) {
        this.satelliteId = satelliteId;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.snr = snr;
    }

    public int getSatelliteId() {
        return satelliteId;
    }

    public int getElevation() {
        return elevation;
    }

    public int getAzimuth() {
        return azimuth;
    }

    public int getSnr() {
        return snr;
    }

    public String dump() {
        StringBuffer sb = new StringBuffer();
        sb.append("ID: ");
        sb.append(satelliteId);
        sb.append("\n");
        sb.append("Elevation: ");
        sb.append(elevation);
        sb.append("\n");
        sb.append("Azimuth: ");
        sb.append(azimuth);
        sb.append("\n");
        sb.append("SNR: ");
        if (snr != SNR_NOT_VALID)
            sb.append(snr);
        else
            sb.append("n/a");
        sb.append("\n");

        return sb.toString();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(Integer.toString(satelliteId));
        buffer.append(',');
        buffer.append(elevation);
        buffer.append(',');
        buffer.append(azimuth);
        buffer.append(',');
        // A missing SNR still leaves its trailing comma, giving an empty last field, e.g.
        // "12,45,270,".
        if (snr != SNR_NOT_VALID)
            buffer.append(snr);

        return buffer.toString();
    }

}
