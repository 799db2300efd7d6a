package com.obviro.web.component.maps.vector.domain;

import com.obviro.netview.app.eventmgmt.AlarmSeverity;

import java.util.Formatter;
import java.util.Locale;

/**
 * One marker on the vector map, emitted as a movie element with an HTML description.
 */
public class MapLocation implements IMapObject
{
	private static final long serialVersionUID = 860467468829512637L;

	public double longitude;
	public double latitude;
	public String name;
	public String address;
	public String image;
	public AlarmSeverity severity;

	/**
	 * Fields are copied as given; severity must be non-null before getXML is called.
	 */
	public static MapLocation create(String name, double long_c, double lat_c,
			String image, String address, AlarmSeverity severity)
	{
		MapLocation ml = new MapLocation();
		ml.name = name;
		ml.longitude = long_c;
		ml.latitude = lat_c;
		ml.address = address;
		ml.severity = severity;
		ml.image = image;
		return ml;
	}

	private static String escape(String s)
	{
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	@Override
	public String getXML()
	{
		// Name, address and image are XML-escaped, so quotes or angle brackets in them do not
		// change the markup.
		Formatter f = new Formatter(Locale.ROOT);
		f.format("<movie color=\"#%s\" color_hover=\"#000000\" file=\"rectangle\" title=\"%s\" ",
				new Object[] { this.severity.getColor().hex(), escape(this.name) });
		// %f uses the root locale and six decimals, so 71.455555 prints as "71.455555"
		// with a period as the decimal separator.
		f.format("lat=\"%f\" long=\"%f\" width=\"5\" height=\"5\" fixed_size=\"true\">",
				new Object[] { Double.valueOf(this.latitude),
						Double.valueOf(this.longitude) });
		// The description sits inside CDATA; escaping keeps a "]]>" in the address from ending the
		// section early.
		String desc = String
				.format("<p>%s<br/><img src=\"%s\" vspace=\"0\"><br/><br/><br/><br/><br/><br/></p><p><b><u>Location Status:</u></b><br/></p><p><img src=\"%s\" vspace=\"0\">%s<br/><br/></p><p><b><font color=\"#356AA0\">View Logical Topology</font></b></p>",
						escape(this.address), escape(this.image),
						this.severity.getImage(), this.severity.getName());
		f.format("<description><![CDATA[%s]]></description>",
				new Object[] { desc });
		f.format("</%s>", new Object[] { "movie" });
		// The formatter is closed only after its text is read, so the result is already captured.
		try
		{
			String str = f.toString();

			return str;
		} finally
		{
			f.close();
		}
	}
}
