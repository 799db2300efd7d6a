package com.obviro.common.collections;

import java.io.Serializable;

/**
 * Small tuples: {@code Tuples.t(a, b)} gives a {@link T2} whose parts are read as {@code e0},
 * {@code e1}; {@code Tuples.t(a, b, c)} a {@link T3} with {@code e2} as well. Parts can also be read
 * and replaced by position with {@code get(i)} and {@code set(i, value)}.
 */
public final class Tuples {

    private Tuples() {
    }

    public static <A, B> T2<A, B> t(A e0, B e1) {
        return new T2<A, B>(e0, e1);
    }

    public static <A, B, C> T3<A, B, C> t(A e0, B e1, C e2) {
        return new T3<A, B, C>(e0, e1, e2);
    }

    /**
     * A pair; equal to another pair with equal parts.
     */
    public static class T2<A, B> implements Serializable {

        /**
         * Serializing a tuple also requires its parts to be Serializable.
         */
        private static final long serialVersionUID = -2209587417384409311L;

        public A e0;
        public B e1;

        public T2(A e0, B e1) {
            this.e0 = e0;
            this.e1 = e1;
        }

        /**
         * @return the part at the position (0 for e0, 1 for e1, ...)
         */
        public Object get(int index) {
            switch (index) {
            case 0:
                return e0;
            case 1:
                return e1;
            default:
                throw new IndexOutOfBoundsException("Tuple index " + index);
            }
        }

        /**
         * Replaces the part at the position (0 for e0, 1 for e1, ...); the value must be of the part's
         * type.
         */
        @SuppressWarnings("unchecked")
        public void set(int index, Object value) {
            switch (index) {
            case 0:
                // The cast is unchecked. A value of the wrong type is stored without error and
                // fails only where e0 is read as A.
                e0 = (A) value;
                break;
            case 1:
                e1 = (B) value;
                break;
            default:
                throw new IndexOutOfBoundsException("Tuple index " + index);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Compares exact classes, so a T2 never equals a T3, even when their first two parts
            // match.
            if (obj == null || obj.getClass() != getClass()) {
                return false;
            }
            T2<?, ?> other = (T2<?, ?>) obj;
            return eq(e0, other.e0) && eq(e1, other.e1);
        }

        @Override
        public int hashCode() {
            // Depends on the mutable public parts, so a tuple changed while it is a hash map key
            // is no longer found. For example, t(1, 2) hashes to 31 * 1 + 2 = 33.
            return 31 * hash(e0) + hash(e1);
        }

        @Override
        public String toString() {
            return "(" + e0 + ", " + e1 + ")";
        }
    }

    /**
     * A triple; equal to another triple with equal parts.
     */
    public static class T3<A, B, C> extends T2<A, B> {

        private static final long serialVersionUID = 6057291766447307785L;

        public C e2;

        public T3(A e0, B e1, C e2) {
            super(e0, e1);
            this.e2 = e2;
        }

        @Override
        public Object get(int index) {
            // Index 2 is handled here. Any other index goes to T2, which throws for 3 and above.
            return index == 2 ? e2 : super.get(index);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void set(int index, Object value) {
            if (index == 2) {
                e2 = (C) value;
            } else {
                super.set(index, value);
            }
        }

        @Override
        public boolean equals(Object obj) {
            // The cast cannot fail: super.equals has already checked that obj is of this exact
            // class.
            return super.equals(obj) && eq(e2, ((T3<?, ?, ?>) obj).e2);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + hash(e2);
        }

        @Override
        public String toString() {
            return "(" + e0 + ", " + e1 + ", " + e2 + ")";
        }
    }

    static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
