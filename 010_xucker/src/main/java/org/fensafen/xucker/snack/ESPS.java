/*
 * Holds one row of four values (pitch, a voicing flag, measurements and correlation) with plain
 * getters and setters.
 */
package org.fensafen.xucker.snack;

public class ESPS {
	private double pitch;

	private boolean voicing;

	private double measurements;

	private double correlation;

	/**
	 * Joins the fields with commas in that order and no spaces, e.g. 120.5,true,0.0,0.8.
	 */
	public String toString() {
		return new StringBuffer().append(pitch).append(",").append(voicing)
			.append(",").append(measurements).append(",").append(correlation)
			.toString();
	}

	public double getCorrelation() {
		return correlation;
	}

	public void setCorrelation(double correlation) {
		this.correlation = correlation;
	}

	public double getMeasurements() {
		return measurements;
	}

	public void setMeasurements(double measurements) {
		this.measurements = measurements;
	}

	public double getPitch() {
		return pitch;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	public boolean isVoicing() {
		return voicing;
	}

	public void setVoicing(boolean voicing) {
		this.voicing = voicing;
	}
}
