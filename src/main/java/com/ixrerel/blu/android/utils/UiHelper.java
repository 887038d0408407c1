/*
 * Static Android UI helpers: cropping bitmaps to circles, snapshotting views, checking passwords,
 * names and emails, filtering letter-only text input, formatting phone numbers, sizing a ListView
 * to its rows, labelling status codes, and moving URL path prefixes onto a new host. The methods
 * do not depend on each other, except that the validators read the two public pattern strings each
 * time they are called. Those strings are not final, so a change to them affects later checks.
 */
package com.ixrerel.blu.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiHelper {

    /**
     * Requires at least one digit, at least one ASCII letter and no whitespace anywhere, so
     * "abc123" matches and "abc 123" does not; the minimum length is checked in isValidPassword.
     */
    public static String passwordPattern = "^(?=.*\\d)(?=.*[a-zA-Z])(?!.*\\s).*$";
    /**
     * Each group is either a run of letters optionally followed by a dot and one or more spaces,
     * or a single letter, so "Ali B. Veli" matches but a leading space does not.
     */
    public static String namePattern = "^([A-Za-zöÖğĞçÇıİşŞüÜ]+[.]?[ ]+?|[A-Za-zöÖğĞçÇıİşŞüÜ])+$";

    /**
     * Both filters accept or reject the whole inserted chunk: an empty return drops it, and
     * returning source keeps it as typed.
     */
    public static final InputFilter lettersOnlyFilter =
            (source, start, end, dest, dstart, dend) -> filterLettersOnly(source, start, end, dest, dstart, dend);

    public static final InputFilter lettersAndDotsFilter =
            (source, start, end, dest, dstart, dend) -> filterLettersAndDots(source, start, end, dest, dstart, dend);

    /**
     * The output is 4 px larger than the input on each side. For example, a 100x80 input gives a
     * 108x88 output with a circle of radius 40 centred at (54,44). The 8 px white stroke straddles
     * the circle edge, 4 px inside and 4 px outside.
     */
    public static Bitmap makeCircularBitmapWithBorder(Bitmap bitmap, Context context) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int borderWidthHalf = 4;

        int bitmapRadius = Math.min(bitmapWidth / 2, bitmapHeight / 2);

        int bitmapSquareWidth = bitmapWidth + borderWidthHalf + borderWidthHalf;
        int bitmapSquareHeight = bitmapHeight + borderWidthHalf + borderWidthHalf;

        Bitmap smallest = Bitmap.createBitmap(bitmapSquareWidth, bitmapSquareHeight, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(smallest);

        // Make the borders transparent
        canvas.drawARGB(0, 0, 0, 0);

        // Draw orig bitmap to bitmap canvas
        paint.setStyle(Paint.Style.FILL);
        // This filled circle is only a mask: SRC_IN then keeps the bitmap's pixels only where the
        // circle was drawn.
        canvas.drawCircle(bitmapWidth / 2 + borderWidthHalf, bitmapHeight / 2 + borderWidthHalf, bitmapRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap , borderWidthHalf, borderWidthHalf, paint);
        // Clearing the transfer mode lets the border stroke draw over the cropped image instead of
        // being masked.
        paint.setXfermode(null);

        // Draw border
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(context, R.color.whiteColor));// border color
        paint.setStrokeWidth(borderWidthHalf * 2);

        canvas.drawCircle(bitmapWidth / 2 + borderWidthHalf, bitmapHeight / 2 + borderWidthHalf, bitmapRadius, paint);

        return smallest;
    }

    /**
     * The radius is half the width, so a 100x60 bitmap gets a circle of radius 50 centred at
     * (50,30), clipped at the top and bottom. The grey colour only serves as an opaque mask for
     * SRC_IN.
     */
    public static Bitmap makeCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() >> 1, bitmap.getHeight() >> 1,
                bitmap.getWidth() >> 1, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Re-measures and lays out the view at its current size with EXACTLY specs so that it draws at
     * the origin. A view that has not been laid out reports a size of 0, and Bitmap.createBitmap
     * rejects zero dimensions.
     */
    public static Bitmap viewToBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(w,
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(h,
                View.MeasureSpec.EXACTLY);

        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    public static boolean matchesPasswordPattern(String password) {
        // The pattern is compiled on every call, so it always reflects the current passwordPattern
        // value.
        Pattern p = Pattern.compile(passwordPattern);
        Matcher m = p.matcher(password);

        return m.matches();
    }

    public static boolean isValidPassword(String password) {
        // Null or empty input and anything shorter than 6 characters give false before the regex
        // runs.
        if (!TextUtils.isEmpty(password) && password.length() >= 6) {
            return matchesPasswordPattern(password);
        }
        return false;
    }

    public static boolean isFullName(String name) {
        Pattern p = Pattern.compile(namePattern);
        Matcher m = p.matcher(name);
        // The trimmed text must contain a space, so a single word such as "Ali " passes the
        // pattern but is rejected, because its trimmed form "Ali" has no space.
        String trimmed = name.trim();

        return m.matches() && trimmed.contains(" ");
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input gives false; otherwise the platform EMAIL_ADDRESS pattern decides.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Phone number for display: the country code, then the digits grouped as "xxx xxx xxxx", e.g.
     * "+90" and "5321234567" give "+90 532 123 4567". Digits beyond the mask are dropped; a null
     * number gives the country code alone.
     */
    public static String formatPhoneNumber(String countryCode, String phoneNumber) {
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D+", "");
        String masked = "xxx xxx xxxx";
        for (char c : digits.toCharArray()) {
            // Each digit fills the first remaining 'x' from left to right; once the mask is full,
            // the extra digits are ignored.
            if (masked.indexOf('x') < 0) {
                break;
            }
            masked = masked.replaceFirst("x", String.valueOf(c));
        }
        // Unfilled slots are removed and the trailing space is trimmed, so "53212" becomes "532
        // 12" rather than "532 12 ".
        masked = masked.replaceAll("x", "").trim();
        return (countryCode == null ? "" : countryCode + " ") + masked;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Each row is measured with an AT_MOST width of the list's current width and an
        // unspecified height. The total is the sum of the row heights plus one divider between
        // each pair of rows, and it becomes a fixed layout height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter create each row afresh for measuring.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Codes 0 to 4 map to labels; any other value gives an empty string.
     */
    public static String downloadStatusName(int status) {
        switch (status) {
            case 4:
                return "FAILED";

            case 3:
                return "COMPLETED";

            case 0:
                return "QUEUED";

            case 1:
                return "CANCELED";

            case 2:
                return "STARTED";

            default:
                return "";
        }
    }

    /**
     * String.split treats hostPrefix as a regex, and only the text between its first and second
     * matches is used. Trailing empty segments are dropped by split. For "a/b" two segments are
     * kept ("a/b/"), for "a/b/c" two are kept ("a/b/"), and for four or more only the first is
     * kept ("a/"). With one segment, or no match, the original URL is returned unchanged.
     */
    public static String rebuildPathPrefix(String originalURL, String hostPrefix, String newHost) {
        String rebuiltHostPrefix = originalURL;

        String [] firstTwoPartsArray = originalURL.split(hostPrefix);

        if (firstTwoPartsArray.length > 1 && firstTwoPartsArray[1].split("/").length >= 2) {
            String[] prefixPathArray = firstTwoPartsArray[1].split("/");

            int lastIndex = 0;
            if (firstTwoPartsArray[1].split("/").length == 2) {
                lastIndex = prefixPathArray.length - 1;
            }
            else if (firstTwoPartsArray[1].split("/").length == 3) {
                lastIndex = prefixPathArray.length - 2;
            }

            List<String> prefixPathList = new ArrayList<>(Arrays.asList(prefixPathArray));

            // Removing from the highest index down keeps the lower indices valid; remove(int)
            // removes by position.
            for (int i = prefixPathArray.length - 1; i > lastIndex; i--) {
                prefixPathList.remove(i);
            }

            StringBuilder sb = new StringBuilder();
            sb.append(newHost);
            for (String s : prefixPathList) {
                sb.append(s).append("/");
            }
            rebuiltHostPrefix = sb.toString();
        }

        return rebuiltHostPrefix;
    }

    /**
     * Needs at least three segments. Three or four segments keep the first two (for example
     * "a/b/c/d" becomes newHost + "a/b/"), and five or more keep only the first. Fewer than three
     * segments return the original URL.
     */
    public static String rebuildDeepPathPrefix(String originalURL, String hostPrefix, String newHost) {
        String rebuiltHostPrefix = originalURL;

        String [] firstTwoPartsArray = originalURL.split(hostPrefix);

        if (firstTwoPartsArray.length > 1 && firstTwoPartsArray[1].split("/").length >= 3) {
            String[] prefixPathArray = firstTwoPartsArray[1].split("/");

            int lastIndex = 0;
            if (firstTwoPartsArray[1].split("/").length == 3) {
                lastIndex = prefixPathArray.length - 2;
            }
            else if (firstTwoPartsArray[1].split("/").length == 4) {
                lastIndex = prefixPathArray.length - 3;
            }

            List<String> prefixPathList = new ArrayList<>(Arrays.asList(prefixPathArray));

            for (int i = prefixPathArray.length - 1; i > lastIndex; i--) {
                prefixPathList.remove(i);
            }

            StringBuilder sb = new StringBuilder();
            sb.append(newHost);
            for (String s : prefixPathList) {
                sb.append(s).append("/");
            }
            rebuiltHostPrefix = sb.toString();
        }

        return rebuiltHostPrefix;
    }

    private static CharSequence filterLettersOnly(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source, as produced by deletions, always passes. Otherwise every character of
        // the source must be a letter from the set or a space.
        if (!source.equals("") && !source.toString().matches("[a-zA-ZöÖğĞçÇıİşŞüÜ ]+")) {
            return "";
        }

        return source;
    }

    private static CharSequence filterLettersAndDots(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Same as filterLettersOnly, except that dots are also allowed.
        if (!source.equals("") && !source.toString().matches("[A-Za-zöÖğĞçÇıİşŞüÜ. ]+")) {
            return "";
        }

        return source;
    }

}
