/*
 * Declares nothing of its own; it only extends TextMeasurer.
 */
package unnamed;

public interface Renderable extends TextMeasurer 
{
}
