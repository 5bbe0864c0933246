/*
 * Runs a calculator widget. Keys tagged with text append to an input string, which is regrouped
 * with thousands separators after every change and shown through the display view. The equals key
 * strips separators, evaluates the expression with the arity symbol evaluator, and formats the
 * double to fit the line length, using either String.format or BigDecimal rounding. Result and
 * error flags decide how the next key, back or clear press treats the current text. Flags, input
 * and result are saved as one semicolon-separated string on detach and restored on attach.
 */
package com.htc.android.home.calculator;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.htc.htcjavaflag.HtcBuildFlag;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.Locale;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

@RemoteViews.RemoteView
public class CalculatorView extends LinearLayout {

    private static final String TAG = CalculatorView.class.getSimpleName();

    /**
     * Static, so every instance shares it; each constructor derives it again from the default
     * locale.
     */
    private static boolean sIsCommaEnabled = true;
    /**
     * Replaced with text from resources in the constructor and on restore. The back key compares
     * the input against it to recognise an error display.
     */
    private static String sErrorString = "Error";
    /**
     * Maximum characters of a formatted result.
     */
    private static int sLineLength = 13;
    /**
     * Longest input accepted, counted with separators included; setInputFields refuses the last
     * character of anything longer.
     */
    private static int sMaxLength = 1000;

    private Symbols mSymbols = new Symbols();
    private CalculatorDisplay mDisplay;

    /**
     * Text being typed or shown, with separators when they are enabled. After equals it holds the
     * result, so further keys continue from it.
     */
    private String mInput = "";
    /**
     * Last evaluated text; while a result is shown, this is what gets saved on detach.
     */
    private String mResult = "";
    /**
     * True from equals until the next key, back or clear press.
     */
    private boolean mIsResult = false;
    /**
     * Set when evaluation throws or gives NaN; the next key press then starts from an empty input.
     */
    private boolean mIsError = false;
    private boolean mIsUpdated = false;

    private PreferenceManager mPreferenceManager = null;
    private ArrayList<OnClickListener> mListeners;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private OnClickListener mClearButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onClearButtonClick();
        }
    };

    private OnClickListener mBackButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackButtonClick();
        }
    };

    private OnClickListener mEqualButtonListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            onEqualButtonClick();
        }
    };

    /**
     * The separator setting, error text and preference store are all prepared here, before the
     * view can attach or take key presses.
     */
    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtils.d(TAG, "CalculatorWidgetView");
        mListeners = new ArrayList<OnClickListener>();
        commaEnabledCheck();
        setCurrentOrientation(context.getResources().getConfiguration().orientation);
        LogUtils.d(TAG, "Current Orientation: ", getOrientationStr());
        mIsUpdated = false;
        sErrorString = context.getString(33817198);
        mPreferenceManager = new PreferenceManager(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDisplay = findViewById(R.id.calculator_display);
        findViewById(R.id.calculator_clear).setOnClickListener(mClearButtonListener);
        findViewById(R.id.calculator_back).setOnClickListener(mBackButtonListener);
        findViewById(R.id.calculator_equal).setOnClickListener(mEqualButtonListener);
        // The three fixed buttons must not carry String tags, because attachKeys runs afterwards
        // and would replace their listeners.
        attachKeys(this);
    }

    /**
     * Walks the whole view tree depth first. Each view whose tag is a String becomes a key that
     * appends that tag to the input.
     */
    private void attachKeys(View view) {
        if (view.getTag() instanceof String) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An error display is discarded before appending. A normal result is kept, so
                    // pressing an operator continues the calculation from it.
                    if (isError()) {
                        mInput = "";
                    }
                    setIsResult(false);
                    setIsError(false);
                    setInputFields(mInput + v.getTag());
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                attachKeys(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Scans from the end, splitting the text into alternating runs of number characters and other
     * characters. Each number run is grouped by addCommaToSingleNumber, and the runs, collected in
     * reverse, are joined back in order. For example, "12345+6789" yields "6789", "+" and "12345",
     * which become "12,345+6,789". Text of three characters or fewer comes back unchanged.
     */
    private String addComma(String input) {
        if (!TextUtils.isEmpty(input)) {
            int textCount = input.length();
            if (textCount > 3) {
                String output = null;
                ArrayList<String> container = new ArrayList<String>();
                int index = textCount - 1;
                while (index >= 0) {
                    char indexChar = input.charAt(index);
                    if (isNumber(indexChar)) {
                        int numberIndex = getNumberStartIndex(input, index);
                        output = input.substring(numberIndex, index + 1);
                        output = addCommaToSingleNumber(output);
                        // Moving index to just before the run puts each character in exactly one
                        // run and guarantees the loop ends.
                        index = numberIndex - 1;
                    } else {
                        int textStartIndex = getTextStartIndex(input, index);
                        output = input.substring(textStartIndex, index + 1);
                        index = textStartIndex - 1;
                    }
                    container.add(output);
                }
                StringBuilder sb = new StringBuilder();
                for (int i = container.size() - 1; i >= 0; --i) {
                    sb.append(container.get(i));
                }
                output = sb.toString();
                return output;
            }
        }
        return input;
    }

    /**
     * Groups a plain digit string with US separators. Strings over 300 characters are split: the
     * lowest 300 digits are formatted alone, the higher part is formatted recursively, and the two
     * are joined with a comma. Because 300 is a multiple of 3, the groups line up as if the whole
     * number had been formatted at once.
     */
    private String addCommaForBigDecimal(String input) {
        StringBuilder builder = new StringBuilder();
        int total = input.length();
        if (total > 300) {
            String integerPart = input.substring(0, total - 300);
            String decimalPart = input.substring(total - 300);
            builder.append(addCommaForBigDecimal(integerPart)).append(",");
            // A leading zero would vanish when the lower part is parsed as a number. So the first
            // digit is replaced by 1 for formatting and the formatted leading 1 is swapped back:
            // "0123456" formats as "1,123,456" and is emitted as "0,123,456".
            if (decimalPart.startsWith("0")) {
                decimalPart = addCommaForBigDecimal("1" + decimalPart.substring(1));
                builder.append("0").append(decimalPart.substring(1));
            } else {
                builder.append(addCommaForBigDecimal(decimalPart));
            }
        } else {
            // Formatting a BigDecimal keeps every digit, even for values beyond the range of long.
            BigDecimal bigDecimal = new BigDecimal(input);
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setGroupingUsed(true);
            builder.append(formatter.format(bigDecimal));
        }
        return builder.toString();
    }

    /**
     * Groups only the part before the first '.', and keeps everything from the dot onward, so
     * "1234.5678" becomes "1,234.5678". Integer parts of 20 or more characters, and any that fail
     * long parsing, are grouped through addCommaForBigDecimal. An empty integer part, as in ".5",
     * is left alone.
     */
    private String addCommaToSingleNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            String integerPart = "";
            String decimalPart = "";
            int decimalPointIndex = number.indexOf(".");
            if (decimalPointIndex > -1) {
                integerPart = number.substring(0, decimalPointIndex);
                decimalPart = number.substring(decimalPointIndex);
            } else {
                integerPart = number;
            }
            if (!TextUtils.isEmpty(integerPart)) {
                try {
                    if (integerPart.length() >= 20) { //more than 19 digits can't be numerized to long
                        number = addCommaForBigDecimal(integerPart) + decimalPart;
                    } else {
                        try {
                            long longValue = Long.parseLong(integerPart);
                            // Zero keeps its typed form, so "00" stays "00". Positive values are
                            // reformatted, which also drops leading zeros: "007" becomes "7".
                            if (longValue > 0) {
                                number = String.format(Locale.US, "%1$,1d", longValue) + decimalPart;
                            }
                        } catch (NumberFormatException | NullPointerException | IllegalFormatException e) {
                            number = addCommaForBigDecimal(integerPart) + decimalPart;
                        }
                    }
                } catch (NumberFormatException e) {
                    // If the BigDecimal path cannot parse the digits either, the number comes back
                    // as it came in.
                    LogUtils.w(TAG, "addCommaToSingleNumber, Parse error - NumberFormatException");
                } catch (IllegalArgumentException e) {
                    LogUtils.w(TAG, "addCommaToSingleNumber, Parse error - IllegalArgumentException");
                }
            }
        }
        return number;
    }

    /**
     * Formats 1.2 in the default locale and compares the result with Double.toString, which gives
     * "1.2". Locales that write the decimal mark as '.' match and keep separators on; a locale
     * that writes "1,2" turns them off.
     */
    private void commaEnabledCheck() {
        double numericValue = 1.2;
        String numericString = String.format(Locale.getDefault(), "%1$,.2g", numericValue);
        String sample = Double.toString(numericValue);
        LogUtils.d(TAG, "commaEnabledCheck, format=", numericString, ", sample=", sample);

        if (numericString.equals(sample)) {
            setCommaEnabled(true);
        } else {
            setCommaEnabled(false);
        }
    }

    /**
     * Returns display text for an expression, or "" for blank input. The exponent in
     * Double.toString's output picks the formatter. Exponents 1 to 12 use %g formatting. No
     * exponent, a negative exponent or one of 13 or more goes through BigDecimal rounding. Both
     * paths try precisions 13 down to 7 and keep the first text of at most sLineLength characters;
     * if none fits, the precision 7 text is kept.
     */
    private String evaluate(String input) throws SyntaxException {
        LogUtils.v(TAG, "input: ", input);
        if (input.trim().equals("")) {
            return "";
        }
        // Strip trailing operators before evaluating
        int len = input.length();
        // Stripping lets "5+" evaluate as "5"; the len check stops once the string is empty.
        while (len > 0 && isOperator(input.charAt(len - 1))) {
            input = input.substring(0, len - 1);
            --len;
        }
        // Unparsable input throws SyntaxException, which onEqualButtonClick turns into the error
        // text.
        double outcomeDouble = mSymbols.eval(input);
        String outcome = Double.toString(outcomeDouble);
        if (!TextUtils.isEmpty(outcome)) {
            // Infinite results skip formatting and are shown as the infinity sign by the final
            // replace.
            if (outcome.equals("NaN")) {
                setIsError(true);
                outcome = sErrorString;
            } else if (!outcome.endsWith("Infinity")) {
                int exponent = getExponent(outcome);
                LogUtils.v(TAG, "outcome:", outcome, ", exponent: ", exponent);
                // Example: 12345678 prints as "1.2345678E7", exponent 7. %g at precision 13 gives
                // "12345678.00000", which is trimmed to "12345678" and grouped to "12,345,678".
                // That is 10 characters, so the first precision fits.
                if ((exponent > 0) && (exponent < sLineLength)) {
                    for (int precision = sLineLength; precision > 6; --precision) {
                        outcome = tryFormattingWithPrecision(outcomeDouble, precision);
                        if (outcome.length() <= sLineLength) {
                            break;
                        }
                    }
                } else {
                    // Example: 1e20 prints as "1.0E20", exponent 20. Rounded to 13 digits, its
                    // BigDecimal text is "1.0E+20", which is cleaned to "1e20".
                    BigDecimal bigDecimal = new BigDecimal(outcome);
                    for (int precision = sLineLength; precision > 6; --precision) {
                        outcome = tryFormattingWithPrecision(bigDecimal, precision);
                        if (outcome.length() <= sLineLength) {
                            break;
                        }
                    }
                }
            }
        } else {
            outcome = "";
        }
        // "-" -> "\u2212" (minus)
        // "Infinity" -> "\u221e"
        return outcome.replace('-', '\u2212').replace("Infinity", "\u221e");
    }

    /**
     * Returns the integer after 'E' in Double.toString output. It returns -1 when there is no 'E'
     * or the exponent cannot be parsed, and -1 sends the value down the BigDecimal path in
     * evaluate.
     */
    private int getExponent(String scientificNotationExpression) {
        int exponent = -1;
        String[] splitArray = getExponentArray(scientificNotationExpression, 'E');
        String exponentString = splitArray[1];
        if (!TextUtils.isEmpty(exponentString)) {
            try {
                exponent = Integer.parseInt(exponentString);
            } catch (NumberFormatException e) {
                LogUtils.w(TAG, "getExponent: NumberFormatException, ", e.toString());
            }
        }
        return exponent;
    }

    /**
     * Splits at the first searchChar into mantissa and exponent. Integer parsing normalises the
     * exponent by dropping a '+' and leading zeros, so "e+05" gives "5". Without searchChar the
     * exponent slot is null. An exponent that fails to parse is kept as raw text, still without
     * its '+'.
     */
    private String[] getExponentArray(String expression, char searchChar) {
        String baseString = expression;
        String exponentPart = null;
        int exponentIndex = expression.indexOf(searchChar);
        if (exponentIndex != -1) {
            baseString = expression.substring(0, exponentIndex);
            try {
                exponentPart = expression.substring(exponentIndex + 1);
                if (exponentPart.startsWith("+")) {
                    exponentPart = exponentPart.substring(1);
                }
                int exponent = Integer.parseInt(exponentPart);
                exponentPart = String.valueOf(exponent);
            } catch (IndexOutOfBoundsException e) {
                LogUtils.w(TAG, "getExponentArray: IndexOutOfBoundsException, ", e.toString());
            } catch (NumberFormatException e) {
                LogUtils.w(TAG, "getExponentArray: NumberFormatException, ", e.toString());
            }
        }
        return new String[]{baseString, exponentPart};
    }

    /**
     * Walks left from endIndex over number characters and returns where the run starts. If the
     * character at endIndex is not a number character, the result is endIndex + 1. An empty string
     * gives 0.
     */
    private int getNumberStartIndex(String content, int endIndex) {
        int begin = endIndex;
        while (begin >= 0) {
            char beginChar = content.charAt(begin);
            if (isNumber(beginChar)) {
                --begin;
            } else {
                break;
            }
        }
        if (begin == -1) {
            begin = 0;
        } else {
            ++begin;
        }
        return begin;
    }

    /**
     * Any orientation other than portrait is reported as "land"; the value appears only in log
     * output.
     */
    private String getOrientationStr() {
        String orientationStr = "port";
        if (Configuration.ORIENTATION_PORTRAIT != mOrientation) {
            orientationStr = "land";
        }
        return orientationStr;
    }

    /**
     * Mirror of getNumberStartIndex for runs of characters that are not number characters, such as
     * operators, the minus sign and exponent letters.
     */
    private int getTextStartIndex(String content, int endIndex) {
        int begin = endIndex;
        while (begin >= 0) {
            char beginChar = content.charAt(begin);
            if (!isNumber(beginChar)) {
                --begin;
            } else {
                break;
            }
        }
        if (begin == -1) {
            begin = 0;
        } else {
            ++begin;
        }
        return begin;
    }

    private boolean isError() {
        return mIsError;
    }

    // Only ASCII digits and the decimal point count as number characters
    private boolean isNumber(char c) {
        return "1234567890.".indexOf(c) != -1;
    }

    /**
     * Drops one leading Unicode minus, then treats the text as a number when the run of number
     * characters ending at its last character starts at index 0. "12.5" and "−7" pass, "3+4"
     * fails, and an empty string passes. A lone minus fails because nothing follows it.
     */
    private boolean isNumberString(String inputString) {
        boolean isNumber = true;
        String checkString = inputString;
        String minus = String.valueOf('\u2212');
        if (checkString.startsWith(minus) && checkString.length() > 1) {
            checkString = checkString.substring(1);
        }
        if (getNumberStartIndex(checkString, checkString.length() - 1) != 0) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * Both the display symbols and ASCII '/' and '*' count, so trailing operators of either kind
     * are stripped before evaluation.
     */
    private boolean isOperator(char c) {
        return "+\u2212\u00d7\u00f7/*".indexOf(c) != -1;
    }

    private boolean isResult() {
        return mIsResult;
    }

    /**
     * After an error, the whole display is cleared. After a normal result, back edits the result
     * text instead of bringing the expression back. Either way both flags are reset. With
     * separators on, the text is regrouped after the removal, so "1,234" becomes "123".
     */
    private void onBackButtonClick() {
        String preDisplay = null;
        LogUtils.v(TAG, "onBackButtonClick");
        preDisplay = mInput;
        if(TextUtils.isEmpty(preDisplay)){
        	return;
        }
        if (isResult()) {
            if (isError()
                || preDisplay.equals(sErrorString)) {
                setInputFields("");
            } else {
                setInputFields(preDisplay.substring(0, preDisplay.length() - 1));
            }
            setIsError(false);
            setIsResult(false);
        } else {
            setInputFields(preDisplay.substring(0, preDisplay.length() - 1));
        }
    }

    /**
     * Clearing drops the result flag, so the next key starts a new expression from empty input.
     */
    private void onClearButtonClick() {
        LogUtils.v(TAG, "onClearButtonClick");
        setIsResult(false);
        setInputFields("");
    }

    /**
     * Does nothing on empty input, while a result is already shown, or when the input is a lone
     * number. Otherwise the result, or the error text when parsing fails, replaces the input so
     * further keys build on it.
     */
    private void onEqualButtonClick() {
        String inputString = mInput;
        LogUtils.v(TAG, "onEqualButtonClick");
        if (!TextUtils.isEmpty(inputString)) {
            if (!isResult()) {
                // Remove comma before parsing to number
                String tempExpression = inputString.replace(",", "");
                if (!isNumberString(tempExpression)) {
                    String outcome = null;
                    try {
                        outcome = evaluate(tempExpression);
                    } catch (SyntaxException e) {
                        setIsError(true);
                        outcome = sErrorString;
                    }
                    setIsResult(true);
                    mResult = outcome;
                    // Unlike typed text, the result is switched in from the display's hidden
                    // child.
                    mDisplay.setResult(mResult);
                    mInput = mResult;
                }
            }
        }
    }

    /**
     * Writes the static flag shared by every instance; the two branches differ only in what they
     * log.
     */
    private void setCommaEnabled(final boolean enable) {
        if (sIsCommaEnabled != enable) {
            sIsCommaEnabled = enable;
            LogUtils.d(TAG, "setCommaEnabled, value change, new value=", sIsCommaEnabled);
        } else {
            //Keep the same
            LogUtils.d(TAG, "setCommaEnabled, value don't change, value=", sIsCommaEnabled);
        }
    }

    private void setCurrentOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
        }
    }

    /**
     * Every input change passes through here. Separators are stripped and regrouped from scratch,
     * so typing "4" after "123" shows "1,234". Text longer than sMaxLength loses the last
     * character of its separator-free form and is regrouped, which refuses the newest key press.
     */
    private void setInputFields(String set) {
        String filterInputString = set;
        if (sIsCommaEnabled && !TextUtils.isEmpty(filterInputString)) { //Filter comma
            set = set.replace(",", "");
            filterInputString = addComma(set);
        }
        //Limit the input string
        if (filterInputString.length() > sMaxLength) {
            //Remove the last input like normal case
            filterInputString = set.substring(0, set.length() - 1);
            if (sIsCommaEnabled) {
                filterInputString = addComma(filterInputString);
            }
        }
        mInput = filterInputString;
        mDisplay.setText(mInput);
    }

    private void setIsError(final boolean isError) {
        if (mIsError != isError) {
            mIsError = isError;
        }
    }

    private void setIsResult(final boolean isResult) {
        if (mIsResult != isResult) {
            mIsResult = isResult;
        }
    }

    /**
     * Locale.US makes %g use '.' as the decimal mark; the output is split at 'e' and cleaned by
     * the shared helper.
     */
    private String tryFormattingWithPrecision(double value, int precision) {
        // Java %g switches to "e+NN" notation for large or tiny values.
        String result = String.format(Locale.US, "%." + precision + "g", value);
        return tryFormattingWithPrecision(result, 'e');
    }

    /**
     * Trailing zeros are trimmed only when a decimal mark is present, so an integer mantissa such
     * as "100" stays whole. The exponent is reattached after a lowercase 'e', whichever letter it
     * was split at. Separators are added last, so they count toward the length that evaluate
     * checks.
     */
    private String tryFormattingWithPrecision(String scientificNotationString, char searchChar) {
        String[] splitArray = getExponentArray(scientificNotationString, searchChar);
        String baseString = splitArray[0];
        String exponentPart = splitArray[1];
        int dot = baseString.indexOf('.');
        if (dot == -1) {
            dot = baseString.indexOf(',');
        }
        if (dot != -1) {
            // The decimal mark itself stops the trimming loop, so "100.0" becomes "100." and then
            // "100".
            int numberOfDecimals = baseString.length();
            // Trim trailing zeros to show "1.2" instead of "1.200000"
            while (numberOfDecimals > 0 && baseString.endsWith("0")) {
                baseString = baseString.substring(0, baseString.length() - 1);
                --numberOfDecimals;
            }
            // Drop a trailing decimal point
            if (baseString.length() == dot + 1) {
                baseString = baseString.substring(0, baseString.length() - 1);
            }
        }
        if (exponentPart != null) {
            baseString += "e" + exponentPart;
        }
        if (sIsCommaEnabled) {
            baseString = addComma(baseString);
        }
        return baseString;
    }

    /**
     * Rounds HALF_UP to the given number of significant digits. BigDecimal.toString writes "E+NN"
     * form for large or very small magnitudes, and the text is split at 'E'.
     */
    private String tryFormattingWithPrecision(BigDecimal bigDecimal, int precision) {
        String scientificNotationString;
        MathContext context = new MathContext(precision, RoundingMode.HALF_UP);
        bigDecimal = bigDecimal.round(context);
        scientificNotationString = bigDecimal.toString();
        return tryFormattingWithPrecision(scientificNotationString, 'E');
    }

    /**
     * Restores the state saved by onDetachedFromWindow as "result;error;text". Error text is read
     * again from resources instead of being taken from the saved string. Other text is regrouped
     * with the current separator setting. A restored result is drawn in place, without the
     * switcher's transition.
     */
    @Override
    protected void onAttachedToWindow() {
        LogUtils.v(TAG, "onAttachedToWindow");
        if (null != mPreferenceManager) {
            String inputAndResultFlag = mPreferenceManager.getInputAndResultFlag();
            if (!TextUtils.isEmpty(inputAndResultFlag)) {
                String[] info = inputAndResultFlag.split(";");
                // String.split drops trailing empty strings, so a saved empty text gives two
                // parts, is logged as abnormal and is not restored.
                if (info.length == 3) {
                    LogUtils.v(TAG, "split, [0]:", info[0], ", [1]:", info[1], ", [2]:",
                        info[2]);
                    mIsResult = Boolean.parseBoolean(info[0]);
                    mIsError = Boolean.parseBoolean(info[1]);
                    String displayText = info[2];
                    if (mIsError) {
                        String tempString = getContext().getString(33817198);
                        if (sErrorString == null || !sErrorString.equals(tempString)) {
                            sErrorString = tempString;
                        }
                        displayText = sErrorString;
                    } else {
                        if (sIsCommaEnabled && !TextUtils.isEmpty(displayText)) {
                            //Filter comma
                            displayText = displayText.replace(",", "");
                            displayText = addComma(displayText);
                        }
                    }
                    mInput = displayText;
                    if (mIsResult) {
                        mResult = mInput;
                        mDisplay.setResultNoScroll(mResult);
                    } else {
                        mResult = "";
                        mDisplay.setText(mInput);
                    }
                } else {
                    LogUtils.d(TAG, "abnormal split, data: ", inputAndResultFlag);
                }
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentOrientation(newConfig.orientation);
        LogUtils.v(TAG, "onConfigurationChanged: ", getOrientationStr());
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtils.d(TAG, "onDetachedFromWindow");
        if (null != mPreferenceManager) {
            // The result is saved while one is shown, and the typed input otherwise. Separators
            // are removed so that restore can regroup the text with whatever setting is then in
            // force.
            String data = mIsResult ? mResult : mInput;
            StringBuilder builder = new StringBuilder();
            builder.append(Boolean.toString(mIsResult)).append(";").append(Boolean.toString(mIsError)).append(";").append(data.replace(",", ""));
            mPreferenceManager.setInputAndResultFlag(builder.toString());
        }
        super.onDetachedFromWindow();
    }

    /**
     * Writes nothing unless the debug build flag is set and at least one message part is given.
     * The parts are concatenated after "<tag> " and logged under one fixed tag.
     */
    private static class LogUtils {

        private static String getBracketTag(String tag) {
            //[CalculatorWidget] <Tag> message here.
            return "<" + tag + "> ";
        }

        private static void d(String tag, Object... msg) {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                if (msg.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getBracketTag(tag));
                    for (Object content : msg) {
                        sb.append(content);
                    }
                    Log.d("CalculatorWidget", sb.toString());
                }
            }
        }

        private static void v(String tag, Object... msg) {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                if (msg.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getBracketTag(tag));
                    for (Object content : msg) {
                        sb.append(content);
                    }
                    Log.v("CalculatorWidget", sb.toString());
                }
            }
        }

        private static void w(String tag, Object... msg) {
            if (HtcBuildFlag.Htc_DEBUG_flag) {
                if (msg.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getBracketTag(tag));
                    for (Object content : msg) {
                        sb.append(content);
                    }
                    Log.w("CalculatorWidget", sb.toString());
                }
            }
        }
    }
}
