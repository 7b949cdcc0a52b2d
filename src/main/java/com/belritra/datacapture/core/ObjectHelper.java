package com.belritra.datacapture.core;

import java.util.Arrays;

final class ObjectHelper {

    /**
     * Returns the first argument when it is non-null, otherwise the second; throws
     * NullPointerException only when both are null.
     */
    public static <T> T firstNonNull(T a, T b) {
        if (a != null) {
            return a;
        }
        if (b == null) {
            throw new NullPointerException("Both parameters are null");
        }
        return b;
    }


    /**
     * Builds "ClassName{a=1, b=[x, y]}" strings from fields added in order; the head node is an
     * empty sentinel so appends never special-case an empty list.
     */
    public static final class ToStringHelper {

        private final String className;
        private final ValueHolder head = new ValueHolder();
        private ValueHolder tail = head;

        private ToStringHelper(String className) {
            this.className = Checks.passThrough(className);
        }

        /**
         * Adds a named value to the formatted output.
         */
        public final ToStringHelper addField(String name, Object value) {
            ValueHolder valueHolder = new ValueHolder();
            // Links the new node after the current tail and advances tail, keeping fields in
            // insertion order.
            tail = tail.next = valueHolder;
            valueHolder.value = value;
            valueHolder.key = name;
            return this;
        }

        /**
         * Returns a string in the format specified by {@linkplain Object#toString}().
         *
         * <p>After calling this method, you can keep adding values to this instance
         * and call {@code toString()} again to get a string that includes the new
         * values. This returns a new string each time it is called.
         */
        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(32).append(className).append('{');
            String separator = "";
            for (ValueHolder valueHolder = head.next; valueHolder != null; valueHolder = valueHolder.next) {
                Object value = valueHolder.value;
                builder.append(separator);
                String name = valueHolder.key;
                // A null name prints the value alone, with no "=" prefix.
                if (name != null) {
                    builder.append(name).append('=');
                }
                if (value == null || !value.getClass().isArray()) {
                    builder.append(value);
                } else {
                    // Wrapping the array in a one-element Object array lets deepToString handle
                    // primitive and nested arrays alike; the outer brackets are then cut off.
                    final String arrayString = Arrays.deepToString(new Object[]{value});
                    builder.append(arrayString, 1, arrayString.length() - 1);
                }
                separator = ", ";
            }
            return builder.append('}').toString();
        }

        /**
         * Mutable holder for variables to display.
         */
        public static final class ValueHolder {
            String key;
            Object value;
            ValueHolder next;

            private ValueHolder() {
            }
        }
    }

}
