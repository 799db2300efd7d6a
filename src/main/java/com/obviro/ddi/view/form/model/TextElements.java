package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.validation.VNumeric;
import com.obviro.ddi.view.form.validation.VText;

/**
 * The text elements of a form: plain, multi-line and numeric text.
 */
public final class TextElements {

    private TextElements() {
    }

    public static Text text(String attribute) {
        return new Text(attribute, ElementType.TEXT);
    }

    /**
     * Same Text class as text(); only the element type differs.
     */
    public static Text multi(String attribute) {
        return new Text(attribute, ElementType.TEXT_MULTI);
    }

    public static <N extends Number> Numeric<N> numeric(String attribute, Class<N> type) {
        return new Numeric<N>(attribute, type);
    }

    /**
     * A text value, checked by an optional {@link VText}.
     */
    public static class Text extends AbstractFormElement<Text, String> {

        private static final long serialVersionUID = 1L;

        private VText validation;

        protected Text(String attribute, ElementType type) {
            super(attribute, type, String.class);
        }

        public boolean isValidationSet() {
            return validation != null;
        }

        public VText getValidation() {
            return validation;
        }

        public void setValidation(VText validation) {
            this.validation = validation;
        }
    }

    /**
     * A number of the given class, checked by optional bounds.
     */
    public static class Numeric<N extends Number> extends AbstractFormElement<Numeric<N>, N> {

        private static final long serialVersionUID = 1L;

        private VNumeric<N> validation;

        protected Numeric(String attribute, Class<N> type) {
            super(attribute, ElementType.TEXT_NUMERIC, type);
        }

        /**
         * @return the bounds, or null when none are set
         */
        public VNumeric<N> getValidation() {
            return validation;
        }

        public void setValidation(VNumeric<N> validation) {
            this.validation = validation;
        }

        /**
         * Starts setting the bounds; {@link Bounds#end()} comes back to the element.
         */
        public Bounds validate() {
            // Creates bounds only when none are set, so calling validate again keeps a min set
            // earlier or bounds given through setValidation.
            if (validation == null) {
                validation = new VNumeric<N>();
            }
            return new Bounds();
        }

        /**
         * Inner, not static: each Bounds writes through to the validation of the Numeric that
         * created it.
         */
        public class Bounds {

            public Bounds min(N min) {
                validation.setMin(min);
                return this;
            }

            /**
             * Returns the owning element so chaining continues, e.g. numeric(a,
             * Integer.class).validate().min(0).end().
             */
            public Numeric<N> end() {
                return Numeric.this;
            }
        }
    }
}
