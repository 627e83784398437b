/*
 * A plain mutable record; BrushStore reads and writes its four fields as XML attributes.
 */
package store;

/**
 * The picker's stored settings of one brush style.
 */
public final class BrushSettings {
	public int style;
	public float size;
	public int pressure;
	public int flow;
}
