/*
 * Holds the settings stored with a stroke and copies the ones a Brush uses back onto it before
 * replay; toolType, texture, strokeId, scale and the flags are not applied here.
 */
package app.brush;

/**
 * The brush a stroke was drawn with, as the stroke file keeps it.
 */
public final class BrushSettings
{
    public int toolType;
    public float width;
    public int color;
    public int alpha = 255;
    public int texture;
    public long seed;
    public int spacing;
    public int strokeId;
    public boolean antiAlias = true;
    public boolean pressure;
    public boolean eraser;
    public int blendMode;
    public float scale = 1F;

    public final void applyTo(Brush b)
    {
        // The width is copied as stored, without clampWidth.
        b.width = width;
        b.color = color;
        b.alpha = alpha;
        b.seed = seed;
        // Reseeding the generator makes random-driven brushes repeat the same sequence on each
        // replay.
        b.rng.setSeed(seed);
        b.spacing = spacing;
        b.blendMode = blendMode;
        // a replay paints in the colour the stroke was drawn with, not a new one from the cache
        b.colorFromCache = false;
        // The paint is rebuilt last, so it sees all the copied values.
        b.updatePaint();
    }
}
