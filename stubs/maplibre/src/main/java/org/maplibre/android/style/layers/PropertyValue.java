/*
 * Stand-in for MapLibre's Android SDK class PropertyValue, because the real SDK renders through native code that
 * cannot run on the JVM. It keeps a layer property's name and the value or expression given for it.
 */
package org.maplibre.android.style.layers;

import java.util.Arrays;
import java.util.Objects;

import org.maplibre.android.style.expressions.Expression;

/** One layout or paint property of a layer: its style name (e.g. "text-field") and its value. */
public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isExpression() {
        return value instanceof Expression;
    }

    /** The expression, or null when the value is a plain one. */
    public Expression getExpression() {
        return isExpression() ? (Expression) value : null;
    }

    public boolean isValue() {
        return !isNull() && !isExpression();
    }

    /** The plain value, or null when the value is an expression. */
    public T getValue() {
        return isValue() ? value : null;
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value;
        return String.format("%s: %s", name, shown);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PropertyValue)) return false;
        PropertyValue<?> other = (PropertyValue<?>) o;
        return name.equals(other.name) && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Arrays.deepHashCode(new Object[] {value});
    }
}
