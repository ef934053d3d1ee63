/*
 * Stand-in for MapLibre's Android SDK class PropertyFactory, because the real SDK renders through native code that
 * cannot run on the JVM. Each factory keeps the value it is given under the property's style name.
 */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

/** Makes the PropertyValues that Layer.setProperties takes. */
public final class PropertyFactory {

    private PropertyFactory() {
    }

    /** The label text of a symbol layer, given as an expression over feature properties. */
    public static PropertyValue<Expression> textField(Expression value) {
        return new PropertyValue<>("text-field", value);
    }

    /** The colour of a line layer, as a CSS colour string. */
    public static PropertyValue<String> lineColor(String value) {
        return new PropertyValue<>("line-color", value);
    }

    /** The width of a line layer in pixels. */
    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    /** The icon of a symbol layer, named by an image of the style, given as an expression. */
    public static PropertyValue<Expression> iconImage(Expression value) {
        return new PropertyValue<>("icon-image", value);
    }
}
