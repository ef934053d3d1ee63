/*
 * Stand-in for MapLibre's Android SDK class Expression, because the real SDK renders through native code that
 * cannot run on the JVM. An expression keeps its operator and arguments, so the app's style code can be checked;
 * nothing evaluates it.
 */
package org.maplibre.android.style.expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A style expression: an operator with its arguments, written out as MapLibre's JSON array form. */
public class Expression {

    private final String operator;
    private final Expression[] arguments;

    Expression() {
        this.operator = null;
        this.arguments = new Expression[0];
    }

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    /** The feature property of the given name. */
    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    /** The first of the given expressions whose value is not null. */
    public static Expression coalesce(Expression... input) {
        return new Expression("coalesce", input);
    }

    public static Expression literal(String value) {
        return new ExpressionLiteral(value);
    }

    /** An expression read from its JSON text, such as a style document's layout or paint value. */
    public static Expression raw(String expression) {
        try {
            return fromJson(new JSONArray(expression));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON expression: " + expression, e);
        }
    }

    private static Expression fromJson(JSONArray array) throws JSONException {
        if (array.length() == 0 || !(array.get(0) instanceof String)) {
            return new ExpressionLiteral(toPlain(array));
        }
        Expression[] args = new Expression[array.length() - 1];
        for (int i = 1; i < array.length(); i++) {
            Object item = array.get(i);
            args[i - 1] = item instanceof JSONArray ? fromJson((JSONArray) item) : new ExpressionLiteral(toPlain(item));
        }
        return new Expression(array.getString(0), args);
    }

    private static Object toPlain(Object json) throws JSONException {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Object[] out = new Object[array.length()];
            for (int i = 0; i < out.length; i++) out[i] = toPlain(array.get(i));
            return out;
        }
        if (json instanceof JSONObject) return json.toString();
        return json == JSONObject.NULL ? null : json;
    }

    /** The nested array form: the operator, then each argument (a literal as its value). */
    public Object[] toArray() {
        List<Object> out = new ArrayList<>();
        out.add(operator);
        for (Expression argument : arguments) {
            boolean literal = argument instanceof ExpressionLiteral;
            out.add(literal ? ((ExpressionLiteral) argument).toValue() : argument.toArray());
        }
        return out.toArray();
    }

    /** The JSON text of the expression, e.g. ["coalesce", ["get", "name:nb"], ["get", "name"]]. */
    @Override
    public String toString() {
        return toJson(toArray());
    }

    static String toJson(Object value) {
        if (value instanceof Object[]) {
            StringBuilder sb = new StringBuilder("[");
            Object[] items = (Object[]) value;
            for (int i = 0; i < items.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(toJson(items[i]));
            }
            return sb.append(']').toString();
        }
        if (value instanceof String) return JSONObject.quote((String) value);
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expression && Arrays.deepEquals(toArray(), ((Expression) o).toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(toArray());
    }

    /** A plain value inside an expression. */
    public static class ExpressionLiteral extends Expression {

        private final Object literal;

        public ExpressionLiteral(Object object) {
            this.literal = object;
        }

        public Object toValue() {
            return literal;
        }

        @Override
        public Object[] toArray() {
            return new Object[] {"literal", literal};
        }

        @Override
        public String toString() {
            return toJson(literal);
        }
    }
}
