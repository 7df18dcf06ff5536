package se.zalredex.assist.position;

/**
 * One map projection as EPSGStringParser reads it from a definition.
 */
public class ProjectionData {
	/**
	 * A plain holder; datum stays null until it is set.
	 */
	public String name;
	public String type;
	public String zone;
	public String units;
	public double lat0;
	public double lon0;
	public double lat1;
	public double lat2;
	public double x0;
	public double y0;
	public double k0;
	public DatumData datum;
}
