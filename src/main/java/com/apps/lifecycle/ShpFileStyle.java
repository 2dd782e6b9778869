/*
 * Holds one display style for shapefile data, stored as the shpFileStyles entity: symbol settings,
 * two float location values, stroke and fill settings, a label and comments. Every initialize
 * variant ends in fillDefaults. That method runs the base-class defaults, then fills label and
 * comments if they are null. The other style fields keep their initializer values or stay null.
 * ShpFileStyleTable reads and writes these fields, through the accessors for most of them and
 * directly for label and comments.
 */
package com.apps.lifecycle;

@EntityTable(name="shpFileStyles")
public class ShpFileStyle extends DefaultedEntity {
	public String symbolFamily;
	public Integer symbolIcon;
	public String symbolIconPath;
	public Integer symbolSize;
	/**
	 * This 9-character default fits within the VARCHAR(10) symbol_color column of shp_file_style.
	 */
	public String symbolColor = "#000000FF";
	/**
	 * These initializer values survive a database read when a stored value is absent, because
	 * ShpFileStyleTable.readValue calls a setter only when the value is present.
	 */
	public Float locationW = 0.5f;
	public Float locationH = 1f;
	public Integer styleStrokeType = 1;
	public Integer styleStrokeWidth = 3;
	public String styleStrokeColor = "#000000FF";
	public String styleFillColor = "#E9DEDE25";
	public String label;
	public String comments;


	public ShpFileStyle() {
	}

	/**
	 * Initializes with default values.
	 *
	 * @return The initialized entity.
	 */
	@Override
	public EntityBase initialize(ApiImplContext context)
	{
		// Routes to fillDefaults, so initialize, initializeWithUuid and initializeWithDefaults all
		// give the same result.
		return fillDefaults(context);
	}

	/**
	 * Initializes with default values.
	 *
	 * @return The initialized entity.
	 */
	@Override
	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		return fillDefaults(context);
	}

	/**
	 * Initializes with default values.
	 *
	 * @return The initialized entity.
	 */
	@Override
	public DefaultedEntity initializeWithDefaults(ApiImplContext context)
	{
		return fillDefaults(context);
	}

	/**
	 * Calls super.initializeWithDefaults, not this.initializeWithDefaults: the override in this
	 * class calls back into fillDefaults, so the unqualified call would recurse without end.
	 */
	public ShpFileStyle fillDefaults(ApiImplContext context) {
		// Apply the defaults inherited from the base class
		super.initializeWithDefaults(context);

		if (this.label == null) {
			// A label is required because the label column is NOT NULL; the value comes from
			// StringUtils4.appendSuffix applied to a fixed text and "_", and a label already set
			// is kept.
			this.label = StringUtils4.appendSuffix("示例", "_");
		}
		if (this.comments == null) {
			// Null becomes the empty string, while existing comments are left unchanged.
			this.comments = "";
		}
		return this;
	}

	public Float getLocationH() {
		return locationH;
	}

	public void setLocationH(Float locationH) {
		this.locationH = locationH;
	}

	public void setStyleStrokeType(Integer type) {
		this.styleStrokeType = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Float getLocationW() {
		return locationW;
	}

	public void setLocationW(Float locationW) {
		this.locationW = locationW;
	}

	public void setStyleStrokeWidth(Integer width) {this.styleStrokeWidth = width;}

	public void setStyleFillColor(String color) {
		this.styleFillColor = color;
	}

	public String getStyleFillColor() {
		return styleFillColor;
	}

	public void setSymbolIcon(Integer icon) {
		this.symbolIcon = icon;
	}

	public void setStyleStrokeColor(String color) {
		this.styleStrokeColor = color;
	}

	public String getStyleStrokeColor() {
		return styleStrokeColor;
	}

	public void setSymbolSize(Integer size) {
		this.symbolSize = size;
	}

	public void setSymbolColor(String color) {
		this.symbolColor = color;
	}

	public Integer getStyleStrokeType() {
		return styleStrokeType;
	}

	public void setSymbolFamily(String family) {
		this.symbolFamily = family;
	}

	public Integer getStyleStrokeWidth() {
		return styleStrokeWidth;
	}

	public void setSymbolIconPath(String symbolIconPath) {
		this.symbolIconPath = symbolIconPath;
	}

	public String getSymbolColor() {
		return symbolColor;
	}

	public String getSymbolFamily() {
		return symbolFamily;
	}

	public Integer getSymbolIcon() {
		return symbolIcon;
	}

	public String getSymbolIconPath() {
		return symbolIconPath;
	}

	public Integer getSymbolSize() {
		return symbolSize;
	}

	/**
	 * A null string field prints as 'null' inside the quotes, since Java string concatenation
	 * turns null into "null".
	 */
	@Override
	public String toString() {
		return "ShpFileStyle{" +
				"symbolFamily='" + symbolFamily + '\'' +
				", symbolIcon=" + symbolIcon +
				", symbolIconPath='" + symbolIconPath + '\'' +
				", symbolSize=" + symbolSize +
				", symbolColor='" + symbolColor + '\'' +
				", locationW=" + locationW +
				", locationH=" + locationH +
				", styleStrokeType=" + styleStrokeType +
				", styleStrokeWidth=" + styleStrokeWidth +
				", styleStrokeColor='" + styleStrokeColor + '\'' +
				", styleFillColor='" + styleFillColor + '\'' +
				", label='" + label + '\'' +
				", comments='" + comments + '\'' +
				'}';
	}
}
