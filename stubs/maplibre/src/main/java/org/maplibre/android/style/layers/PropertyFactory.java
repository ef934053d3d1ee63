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
}
