// Stand-in: org.javia.arity.Symbols of the Arity expression library (no registry serves it); evaluates arithmetic.
package org.javia.arity;

/**
 * Evaluates numbers (with an optional exponent), + - * / with precedence, unary minus and the
 * infinity sign; U+2212, U+00D7 and U+00F7 stand for -, * and /.
 */
public class Symbols {
    private String mText;
    private int mPos;

    /**
     * Only numbers, + - * /, unary minus and the infinity sign are read here; the Arity library's
     * Symbols also evaluates parentheses, powers, functions such as sin and sqrt, and constants
     * such as pi, so input like "sin(pi/2)" throws SyntaxException in this stub where the library
     * returns a value.
     */
    public double eval(String expression) throws SyntaxException {
        mText = expression.replace('\u2212', '-').replace('\u00d7', '*').replace('\u00f7', '/');
        mPos = 0;
        double value = sum();
        skipSpaces();
        if (mPos != mText.length()) {
            throw new SyntaxException("unexpected '" + mText.charAt(mPos) + "' in " + expression);
        }
        return value;
    }

    private double sum() throws SyntaxException {
        double value = product();
        while (true) {
            if (take('+')) {
                value += product();
            } else if (take('-')) {
                value -= product();
            } else {
                return value;
            }
        }
    }

    private double product() throws SyntaxException {
        double value = unary();
        while (true) {
            if (take('*')) {
                value *= unary();
            } else if (take('/')) {
                value /= unary();
            } else {
                return value;
            }
        }
    }

    private double unary() throws SyntaxException {
        if (take('-')) {
            return -unary();
        }
        return number();
    }

    private double number() throws SyntaxException {
        skipSpaces();
        if (take('\u221e')) {
            return Double.POSITIVE_INFINITY;
        }
        int start = mPos;
        int digits = skipDigits();
        if (mPos < mText.length() && mText.charAt(mPos) == '.') {
            mPos++;
            digits += skipDigits();
        }
        if (mPos == start) {
            throw new SyntaxException("number expected at " + start + " in " + mText);
        }
        String mantissa = mText.substring(start, mPos);
        // A lone decimal point reads as 0.
        double value = digits == 0 ? 0 : Double.parseDouble(mantissa);
        if (mPos < mText.length() && (mText.charAt(mPos) == 'e' || mText.charAt(mPos) == 'E')) {
            mPos++;
            boolean negative = false;
            if (mPos < mText.length() && (mText.charAt(mPos) == '-' || mText.charAt(mPos) == '+')) {
                negative = mText.charAt(mPos) == '-';
                mPos++;
            }
            int expStart = mPos;
            if (skipDigits() == 0) {
                throw new SyntaxException("exponent expected at " + expStart + " in " + mText);
            }
            value = Double.parseDouble((digits == 0 ? "0" : mantissa) + "e" + (negative ? "-" : "")
                    + mText.substring(expStart, mPos));
        }
        return value;
    }

    private int skipDigits() {
        int count = 0;
        while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos))) {
            mPos++;
            count++;
        }
        return count;
    }

    private boolean take(char c) {
        skipSpaces();
        if (mPos < mText.length() && mText.charAt(mPos) == c) {
            mPos++;
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (mPos < mText.length() && mText.charAt(mPos) == ' ') {
            mPos++;
        }
    }
}
