/*
 * Static helpers shared across the app, in five groups: Parcel field encoding, precondition and
 * thread checks, cached device-feature queries, group-config persistence and purchase-signature
 * checks. Parcel writers emit a header with a 16-bit id and a size. Variable-length fields get a
 * placeholder size that finishWrite back-patches, and readers call readSize and then jump to the
 * block start plus that size. Group configs live in the "config" SharedPreferences as a JSON list
 * of string maps under "groups", with the selected id under "groups.current". loadGroups,
 * saveGroup, updateAuthFlag and findCurrentGroup all go through that same list. Network fetches
 * reuse one lazily created Volley queue held in a static field.
 */
package app.util.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import app.config2.AppConfig;
import app.config2.DeflatedData;
import app.config2.GroupConfig;
import app.config2.GroupConfigCallback;
import app.config2.GroupErrorListener;
import app.config2.GroupResponseListener;
import app.config2.UserAgentRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CommonUtils {

    public static Context appContext;

    /**
     * Created on first use by getRequestQueue and then reused by every fetchGroupPage call for the
     * rest of the process.
     */
    public static RequestQueue requestQueue;

    public static Boolean cachedFlag;

    public static Boolean cachedIsInstantApp;

    /**
     * Null until isWearDevice first runs on API N or higher; after that it holds the feature
     * result for the life of the process.
     */
    public static Boolean cachedIsCnWatch;
    /**
     * Null until isWatch first runs; the first answer is reused by every later call, whatever
     * context is passed.
     */
    public static Boolean cachedIsWatch;

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Opens an object block with a fixed id and returns the position just after the header; the
     * caller must pass this value to finishWrite once all the object's fields are written.
     */
    public static int beginObjectHeader(Parcel parcel) {
        return writePlaceholderHeader(parcel, 20293);
    }

    /**
     * Back-patches a placeholder header: its size slot is the int just before startPosition.
     * Example: header at 100..107, start 108, fields end at 140, so 32 is written at 104 and the
     * position returns to 140 so that later writes append.
     */
    public static void finishWrite(Parcel parcel, int startPosition) {
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(startPosition - 4);
        parcel.writeInt(endPosition - startPosition);
        parcel.setDataPosition(endPosition);
    }

    /**
     * Setting the upper 16 bits to all ones marks the long header form, which tells readSize to
     * read the size from the next int. Only the low 16 bits of the id come through intact. The 0
     * written next is the size slot that finishWrite overwrites.
     */
    public static int writePlaceholderHeader(Parcel out, int parcelableFlag) {
        out.writeInt(parcelableFlag | -65536);
        out.writeInt(0);
        return out.dataPosition();
    }

    /**
     * Lowercases the first character with no underscore, and puts '_' before each later uppercase
     * letter. Example: "userId" becomes "user_id" and "URL" becomes "u_r_l"; an empty string gives
     * "".
     */
    public static String toSnakeCase(String id) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < id.length(); i++) {
            char ch = id.charAt(i);
            if (i == 0) {
                buf.append(Character.toLowerCase(ch));
            } else if (Character.isUpperCase(ch)) {
                buf.append('_');
                buf.append(Character.toLowerCase(ch));
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Sizes below 0xffff are packed into the upper half of a single int. Example: id 5 with size 4
     * gives 0x00040005. A size of 0xffff or more uses the all-ones marker plus a second int,
     * because 0xffff in the upper half would look like the marker.
     */
    public static void writeHeader(Parcel out, int parcelableFlag, int contentSize) {
        int widthMask = 0xffff0000;
        if (contentSize >= 0xffff) {
            out.writeInt(parcelableFlag | widthMask);
            out.writeInt(contentSize);
        } else {
            out.writeInt(parcelableFlag | (contentSize << 16));
        }
    }

    /**
     * A boolean occupies a full 4-byte int (1 or 0), so its compact header declares size 4.
     */
    public static void writeBooleanField(Parcel out, int parcelableFlag, boolean val) {
        writeHeader(out, parcelableFlag, 4);
        out.writeInt(val ? 1 : 0);
    }

    /**
     * A null value with mayBeNull set writes a zero-size header, which readers turn back into
     * null. Without mayBeNull the field is left out entirely, so the reader never sees its id. The
     * parcelable, binder, bundle and array writers below use the same rule.
     */
    public static void writeStringField(Parcel out, int parcelableFlag, String val, boolean mayBeNull) {
        if (val == null) {
            if (mayBeNull) {
                writeHeader(out, parcelableFlag, 0);
            }
            return;
        }
        // The encoded string length isn't known in advance, so a placeholder header is written
        // first and patched by finishWrite.
        int start = writePlaceholderHeader(out, parcelableFlag);
        out.writeString(val);
        finishWrite(out, start);
    }

    public static void writeParcelableField(Parcel out, int parcelableFlag, Parcelable val, int parcelableFlags, boolean mayBeNull) {
        if (val == null) {
            if (mayBeNull) {
                writeHeader(out, parcelableFlag, 0);
            }
            return;
        }
        int start = writePlaceholderHeader(out, parcelableFlag);
        val.writeToParcel(out, parcelableFlags);
        finishWrite(out, start);
    }

    public static void writeBinderField(Parcel out, int parcelableFlag, IBinder val, boolean mayBeNull) {
        if (val == null) {
            if (mayBeNull) {
                writeHeader(out, parcelableFlag, 0);
            }
            return;
        }
        int start = writePlaceholderHeader(out, parcelableFlag);
        out.writeStrongBinder(val);
        finishWrite(out, start);
    }

    public static void writeBundleField(Parcel out, int parcelableFlag, Bundle val, boolean mayBeNull) {
        if (val == null) {
            if (mayBeNull) {
                writeHeader(out, parcelableFlag, 0);
            }
            return;
        }
        int start = writePlaceholderHeader(out, parcelableFlag);
        out.writeBundle(val);
        finishWrite(out, start);
    }

    /**
     * A long has a fixed 8 bytes, so the compact one-int header is enough.
     */
    public static void writeLongField(Parcel out, int parcelableFlag, long val) {
        writeHeader(out, parcelableFlag, 8);
        out.writeLong(val);
    }

    public static void writeIntField(Parcel out, int parcelableFlag, int val) {
        writeHeader(out, parcelableFlag, 4);
        out.writeInt(val);
    }

    /**
     * The block holds the element count, then for each element either 0 for null or the marker and
     * content from writeParcelableItem.
     */
    public static <T extends Parcelable> void writeParcelableArrayField(
            Parcel out, int parcelableFlag, T[] list, int flags, boolean mayBeNull) {
        if (list == null) {
            if (mayBeNull) {
                writeHeader(out, parcelableFlag, 0);
            }
            return;
        }
        int start = writePlaceholderHeader(out, parcelableFlag);
        final int arrayLength = list.length;
        out.writeInt(arrayLength);

        for (int i = 0; i < arrayLength; ++i) {
            T item = list[i];
            if (item == null) {
                out.writeInt(0);
            } else {
                writeParcelableItem(out, item, flags);
            }
        }
        finishWrite(out, start);
    }

    /**
     * The 1 written first is only a placeholder: after the item is written, it is overwritten with
     * the content's byte length (end minus contentStart). A reader therefore sees 0 for a null
     * element and the length otherwise.
     */
    public static <T extends Parcelable> void writeParcelableItem(
            Parcel out, T parcelable, int flags) {
        int start = out.dataPosition();
        out.writeInt(1);
        int contentStart = out.dataPosition();
        parcelable.writeToParcel(out, flags);
        int end = out.dataPosition();
        out.setDataPosition(start);
        out.writeInt(end - contentStart);
        out.setDataPosition(end);
    }

    /**
     * Must be called right after the header int is read. If the upper 16 bits are all ones, the
     * size is the next int, and reading it advances the parcel; otherwise the size is the upper
     * half. Example: 0x00040005 gives 4.
     */
    public static int readSize(Parcel parcel, int typeId) {
        return (typeId & 0xffff0000) != 0xffff0000 ? typeId >> 16 & 0xffff : parcel.readInt();
    }

    /**
     * A size of 0 matches the zero-size header written for a null value. Jumping to start plus
     * size puts the position on the next field header, however many bytes readString itself
     * consumed.
     */
    public static String readString(Parcel parcel, int typeId) {
        int size = readSize(parcel, typeId);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            String result = parcel.readString();
            parcel.setDataPosition(start + size);
            return result;
        }
    }

    /**
     * Uses the same null-on-zero and skip-to-end rule as readString; the element count and
     * elements are decoded by Parcel.createTypedArray.
     */
    public static <T> T[] readTypedArray(
            Parcel parcel, int typeId, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, typeId);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            T[] array = parcel.createTypedArray(creator);
            parcel.setDataPosition(start + size);
            return array;
        }
    }

    /**
     * The creator reads the object's fields; resetting the position afterwards keeps the stream
     * aligned even if the creator reads fewer bytes than were written.
     */
    public static <T extends Parcelable> T readParcelable(
            Parcel parcel, int typeId, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, typeId);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            T result = creator.createFromParcel(parcel);
            parcel.setDataPosition(start + size);
            return result;
        }
    }

    public static Bundle readBundle(Parcel parcel, int typeId) {
        int size = readSize(parcel, typeId);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            Bundle result = parcel.readBundle();
            parcel.setDataPosition(start + size);
            return result;
        }
    }

    public static IBinder readBinder(Parcel parcel, int typeId) {
        int size = readSize(parcel, typeId);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            IBinder result = parcel.readStrongBinder();
            parcel.setDataPosition(start + size);
            return result;
        }
    }

    /**
     * Used to pass over a field whose id the reader doesn't handle; readSize consumes the extra
     * size int in the long form, so both header forms are skipped correctly.
     */
    public static void skipBlock(Parcel parcel, int typeId) {
        int size = readSize(parcel, typeId);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Collects "name=value" entries and renders them as SimpleClassName{a=1, b=2}.
     */
    public static final class ToStringHelper {
        public final List<String> values;
        public final Object instance;

        public ToStringHelper(Object instance) {
            this.instance = CommonUtils.checkNotNull(instance);
            this.values = new ArrayList<String>();
        }

        public final ToStringHelper add(String name, Object value) {
            // A null value prints as "null" through String.valueOf, while a null name throws
            // NullPointerException.
            values.add((String) CommonUtils.checkNotNull(name) + "=" + String.valueOf(value));
            return this;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(100).append(instance.getClass().getSimpleName()).append('{');
            int size = values.size();
            for (int i = 0; i < size; i++) {
                builder.append(values.get(i));
                // The separator goes only between entries, so an empty helper renders as "Name{}".
                if (i < size - 1) {
                    builder.append(", ");
                }
            }

            return builder.append('}').toString();
        }
    }

    /**
     * Computes N choose M. It multiplies N downward to the larger of M and N-M, and divides by 1,
     * 2, 3 and so on along the way, which keeps intermediate values small. Each division is exact
     * because a product of k consecutive integers is divisible by k!. Example binomial(5,2): the
     * parts are swapped to 2 and 3, then 5/1 = 5, 5*4/2 = 10, and the loop stops at 3. When N
     * equals M, the loop never runs and the result is 1.
     */
    public static int binomial(int N, int M) {
        int minPart = N - M;
        if (minPart > M) {
            int swap = minPart;
            minPart = M;
            M = swap;
        }

        int fact1 = 1;
        int fact2 = 1;

        while (N > M) {
            fact1 *= N;

            if (fact2 <= minPart) {
                fact1 /= fact2;
                fact2++;
            }

            N--;
        }

        // Finishes any divisions the first loop didn't reach, when the smaller part exceeds the
        // number of multiplications.
        while (fact2 <= minPart) {
            fact1 /= fact2;
            fact2++;
        }

        return fact1;
    }

    /**
     * free holds the sum still to be split among positions i onward. For each position except the
     * last, and for each value pos below points[i], it adds the number of ways to split the
     * remainder into the later parts, with corrections for parts above limit. Example: points
     * {2,1} with limit 5 gives free 3; at i=0, pos 1 leaves 2 for one part, binomial(1,0) = 1, and
     * the result is 1.
     */
    public static int countValidSequences(int[] points, int limit, boolean flag) {
        int N = points.length;
        int free = 0;
        int count = 0;
        int stack = 0;
        for (int i = 0; i < points.length; i++) {
            free += points[i];
        }

        int i = 0;
        while (i < (N - 1)) {
            int bit = 1 << i;
            stack |= bit;
            int pos = 1;
            while (pos < points[i]) {
                int remaining = free - pos;
                int remSeq = N - i;
                int total = remSeq - 2;
                int combinations = binomial(remaining - 1, total);
                if (flag && stack == 0 && remaining - (remSeq - 1) >= (remSeq - 1)) {
                    combinations -= binomial(remaining - remSeq, total);
                }
                if ((remSeq - 1) > 1) {
                    int minCount = 0;
                    for (int j = (remaining - total); j > limit; j--) {
                        minCount += binomial(remaining - j - 1, remSeq - 3);
                    }
                    combinations -= minCount * (N - i - 1);
                } else if (remaining > limit) {
                    combinations -= 1;
                }
                count += combinations;
                pos++;
                stack &= ~bit;
            }
            // After the inner loop pos equals points[i] (for entries of at least 1), so this
            // removes the value actually used at this position before moving on.
            free -= pos;
            i++;
        }

        return count;
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, and -2.4 gives -2, since the cast
     * truncates toward zero.
     */
    public static int roundHalfAway(float f) {
        return (f >= 0) ? (int) (f + 0.5f) : (int) (f - 0.5f);
    }

    /**
     * Reads four bytes big-endian as an unsigned value. Example: {0x01,0x02,0x03,0x04} gives
     * 0x01020304. Masking each byte with 0xff stops sign extension, so the result lies in
     * 0..2^32-1.
     */
    public static long readUnsignedInt(byte[] bytes, int index) {
        long b = (long) bytes[index + 0] & 0xff,
                a = (long) bytes[index + 1] & 0xff,
                t = (long) bytes[index + 2] & 0xff,
                f = (long) bytes[index + 3] & 0xff;
        return (b << 24 | a << 16 | t << 8 | f) & 0xffffffffL;
    }

    // Reads a big-endian 4-byte cell at column base and row idx of a grid with iStride bytes per row.
    public static long readUnsignedLongAt(byte[] bytes, int base, int idx, int iStride) {
        // The byte offset is base*4 + iStride*idx. Example: base 2, idx 1 and stride 40 give
        // offset 48.
        long b = (long) bytes[base * 4 + iStride * idx + 0] & 0xff,
                a = (long) bytes[base * 4 + iStride * idx + 1] & 0xff,
                t = (long) bytes[base * 4 + iStride * idx + 2] & 0xff,
                f = (long) bytes[base * 4 + iStride * idx + 3] & 0xff;
        return b << 24 | a << 16 | t << 8 | f;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: density 1.5 and 3 give
     * 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, int spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * applyDimension's result is truncated without rounding. At density 1.5, an input of 3 gives
     * 4.5, which becomes 4, where dpToPx would give 5.
     */
    public static int dimenToPx(Context context, int dimen) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimen, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns its argument so the check can be used inline, as the ToStringHelper constructor
     * does.
     */
    public static <T> T checkNotNull(T t) {
        if (t == null) {
            throw new NullPointerException("null reference");
        } else {
            return t;
        }
    }

    /**
     * The message object is turned into text through String.valueOf only when the check fails.
     */
    public static <T> T checkNotNull(T t, Object obj) {
        if (t == null) {
            throw new NullPointerException(String.valueOf(obj));
        }
        return t;
    }

    public static <T> T checkNotNull(T t, String str) {
        if (t == null) {
            throw new NullPointerException(str);
        }
        return t;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so both are rejected.
     */
    public static String checkNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    public static void checkState(boolean flag) {
        if (!flag) {
            throw new IllegalStateException();
        }
    }

    /**
     * The message becomes text only when the state check fails.
     */
    public static void checkState(boolean flag, Object obj) {
        if (!flag) {
            throw new IllegalStateException(String.valueOf(obj));
        }
    }

    public static void checkState(boolean flag, String str) {
        if (!flag) {
            throw new IllegalStateException(str);
        }
    }

    public static void checkArgument(boolean flag) {
        if (!flag) {
            throw new IllegalArgumentException();
        }
    }

    public static void verifyArgument(boolean flag) {
        if (!flag) {
            throw new IllegalArgumentException();
        }
    }

    public static ToStringHelper toStringHelper(Object obj) {
        return new ToStringHelper(obj);
    }

    /**
     * A null array is treated as empty and gives false. Matching goes through equalObjects, so a
     * null item matches a null element.
     */
    public static <T> boolean containsItem(T[] items, T item) {
        int N = items != null ? items.length : 0;
        int itemPosition = -1;
        for (int i = 0; i < N; ++i) {
            if (equalObjects(items[i], item)) {
                itemPosition = i;
                break;
            }
        }
        return itemPosition >= 0;
    }

    /**
     * Always returns a new array, even when nothing is removed. The result's element type comes
     * from objs' runtime component type, not from array. Example: {"a","b","a","c"} without "a"
     * gives {"b","c"}.
     */
    public static <T> T[] withoutItems(T[] array, T... objs) {
        if (array == null) {
            return null;
        }
        if (objs == null || objs.length == 0) {
            return Arrays.copyOf(array, array.length);
        }
        T[] result = null;
        int index = 0;
        Class<?> clazz = objs.getClass().getComponentType();
        result = (T[]) Array.newInstance(clazz, array.length);
        // A single excluded value is compared directly; several values go through a containsItem
        // search for each element.
        if (objs.length == 1) {
            T exclude = objs[0];
            for (T obj : array) {
                if (!equalObjects(exclude, obj)) {
                    result[index++] = obj;
                }
            }
        } else {
            for (T obj : array) {
                boolean isExcluded = false;
                isExcluded = containsItem(objs, obj);
                if (!isExcluded) {
                    result[index++] = obj;
                }
            }
        }
        // The result was sized for the whole input, so it is trimmed to the count of kept
        // elements.
        if (result != null && index != result.length) {
            return Arrays.copyOf(result, index);
        }
        return result;
    }

    /**
     * Compares only the upper 16 bits of flags, so flag must itself be given in upper-half form.
     * Example: flags 0x00050003 with flag 0x00050000 gives true.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & -0x10000) == flag;
    }

    /**
     * Threads without a Looper have a null myLooper, so they count as not the main thread here.
     */
    public static void assertOnMainThread(String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static void assertNotOnMainThread(String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns false below KITKAT_WATCH without querying the package manager; the context is only
     * consulted on the first call.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isWatch(Context context) {
        if (cachedIsWatch == null) {
            boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_WATCH);
            cachedIsWatch = result;
        }
        return cachedIsWatch;
    }

    /**
     * On API N and higher, it requires the "cn.google" system feature, cached after the first
     * query, and then defers to isWatch. Below N, only isWatch decides.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isWearDevice(Context context) {
        boolean result = false;
        boolean isCN = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (cachedIsCnWatch == null) {
                isCN = isAtLeastLollipop() && context.getPackageManager()
                        .hasSystemFeature("cn.google");
                cachedIsCnWatch = isCN;
            }
            if (!cachedIsCnWatch) {
                return false;
            }
        }
        if (isWatch(context)) {
            result = true;
        }
        return result;
    }

    /**
     * The differences are squared in int arithmetic before the square root is taken.
     */
    public static float distanceInt(int x1, int y1, int x2, int y2) {
        int i = x1 - x2;
        int j = y1 - y2;
        return (float) Math.sqrt(i * i + j * j);
    }

    public static float distanceFloat(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Two nulls are equal and null against non-null is not equal; otherwise the first object's
     * equals decides.
     */
    public static boolean equalObjects(Object first, Object second) {
        return (first == second) || (first != null && first.equals(second));
    }

    /**
     * The weights sum to 1, so brightness ranges from 0 to 255 and alpha is ignored. Example:
     * white gives 255, which is light, while pure green gives 0.7152*255 ≈ 182.4, which is not.
     */
    public static boolean isLightColor(int color) {
        // weighted brightness of the red, green and blue channels
        double brightness =
                0.2126 * ((color >> 16) & 0xff) + 0.7152 * ((color >> 8) & 0xff) + 0.0722 * (color & 0xff);
        return brightness > 200.0;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Throws unless the caller runs on the thread that owns the handler's Looper.
     */
    public static void checkHandlerThread(Handler handler) {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }

    public static void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }

    /**
     * A missing "groups.current" key or a stored 0 means no group is selected, and the method
     * returns null. Only a positive id is matched. The returned GroupConfig is built fresh from
     * the stored map, so changing it does not change the saved data.
     */
    public static GroupConfig findCurrentGroup(Context context) {
        GroupConfig group = null;
        ArrayList<Map<String, String>> groups = loadGroups(context);
        Map<String, String> mapCurrent = null;
        if (groups != null) {
            Context appContext = context.getApplicationContext();
            boolean res = appContext.getSharedPreferences("config", Context.MODE_PRIVATE).contains("groups.current");
            if (res) {
                int current = appContext.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("groups.current", 0);
                if (current != 0) {
                    for (Map<String, String> map : groups) {
                        GroupConfig modGroup = new GroupConfig();
                        modGroup.readFromMap(map);

                        if (modGroup.groupId > 0 && modGroup.groupId == current) {
                            if (current > 0) {
                                mapCurrent = map;
                                break;
                            }
                        }
                    }
                }
            }

        }

        if (mapCurrent != null) {
            group = new GroupConfig();
            group.readFromMap(mapCurrent);
        }
        return group;

    }

    /**
     * Changes the matching map inside the loaded list, then rewrites the whole list as JSON. The
     * flag is stored as the string "1" or "0". Returns false for a non-positive id, for no stored
     * list, or for no match. apply writes asynchronously.
     */
    public static boolean updateAuthFlag(Context appContext, int modGroupId, boolean authFlag) {
        ArrayList<Map<String, String>> groups = loadGroups(appContext);
        GroupConfig modGroup;
        if ((modGroupId <= 0) || ((groups == null)))
            return false;

        for (Map<String, String> map : groups) {
            modGroup = new GroupConfig();
            modGroup.readFromMap(map);
            if ((modGroup.groupId > 0) && (modGroup.groupId == modGroupId)) {

                String sflag = authFlag ? "1" : "0";
                map.put("config.isauth", sflag);
                SharedPreferences prefs = appContext.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("groups", new Gson().toJson(groups));
                editor.apply();
                return true;
            }
        }

        return false;
    }

    /**
     * The raw ArrayList class gives Gson no element type, so each JSON object comes back as Gson's
     * default Map implementation. Returns null when no "groups" key has been saved.
     */
    public static ArrayList<Map<String, String>> loadGroups(Context context) {
        String sgroup;
        ArrayList<Map<String, String>> grps = null;
        if (context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE).contains("groups")) {
            sgroup = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("groups", "");
            ArrayList<Map<String, String>> grp = new ArrayList<>();
            Class mType = grp.getClass();
            grps = (ArrayList<Map<String, String>>) new Gson().fromJson(sgroup, mType);
            return grps;
        }
        return null;

    }

    /**
     * Missing input returns false. A malformed key instead throws IllegalArgumentException, and a
     * missing RSA provider throws RuntimeException. A signature that fails Base64 decoding returns
     * false. The check is SHA1withRSA over signedData's bytes in the platform default charset.
     */
    public static boolean verifyPurchaseSignature(String X509PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(X509PublicKey)
                || TextUtils.isEmpty(signature)) {
            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = null;
        try {
            byte[] decodedKey = Base64.decode(X509PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }

        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }

        Signature sig;
        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            // A well-formed signature that doesn't match is logged and reported as false, not
            // thrown.
            if (!sig.verify(signatureBytes)) {
                Log.e("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e("IABUtil/Security", "Signature exception.");
        }
        return false;
    }

    // Collects characters hidden in a grid of 4-byte cells until a '.' cell is reached.
    public static byte[] decodeChunks(DeflatedData zippedConfig) {
        String secretKey = "";
        byte[] bytes = zippedConfig.inflate();
        // The low nibble of each of the first four bytes forms a 16-bit count of cells per row,
        // which is multiplied by 4 to get the row length in bytes. These four bytes are then
        // dropped, so cell offsets start after them.
        int iStride = ((bytes[0] & 0xf) << 12) | ((bytes[1] & 0xf) << 8) | ((bytes[2] & 0xf) << 4) | (bytes[3] & 0xf);
        bytes = Arrays.copyOfRange(bytes, 4, bytes.length);
        // Cell 1 of row 0 holds the scan layout: the origin column in bits 24-28, the origin row
        // in bits 16-20, and a margin in bits 8-11. The scanned square's side is the row width
        // minus twice the margin.
        long plate = readUnsignedLongAt(bytes, 1, 0, iStride * 4);
        int origin_x = (int) ((plate >> 24) & 0x1F);
        int origin_y = (int) ((plate >> 16) & 0x1F);
        boolean stop = false;
        int width = iStride - (2 * (int) ((plate >> 8) & 0xf));
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                long chunk = readUnsignedLongAt(bytes, origin_x + x, origin_y + y, iStride * 4);
                byte first = (byte) ((chunk >> 24) & 0xffL);
                byte secondB = (byte) ((chunk >> 16) & 0xffL);
                // Each character is 43 plus the low 7 bits of the first two bytes XORed together.
                // Example: 0x20 and 0x26 give 6, so the character is '1'. A result of '.' ends
                // both loops; if none occurs, the whole square is read.
                byte thirdB = (byte) ((first ^ secondB) & 0x7fL);
                int ch = 43 + thirdB;
                char secret = (char) ch;
                String secrets = Character.toString(secret);
                if (secrets.equals("."))
                    stop = true;
                else
                    secretKey = secretKey + secrets;

                if (stop)
                    break;

            }
            if (stop)
                break;

        }
        // Converted with the platform default charset.
        byte[] confArr = secretKey.getBytes();
        return confArr;
    }

    /**
     * Ignores non-positive ids. An existing entry with the same id is replaced by the new map,
     * which keeps the stored auth flag, username and password. Either way the group becomes the
     * current one.
     */
    public static void saveGroup(Context appContext, GroupConfig group) {
        if (group.groupId <= 0) {
            return;
        }

        GroupConfig grp;
        Map<String, String> mapSaved;
        ArrayList<Map<String, String>> groups = loadGroups(appContext);
        if (groups == null) {
            groups = new ArrayList<Map<String, String>>();
        }
        mapSaved = null;
        for (Map<String, String> map : groups) {
            grp = new GroupConfig();
            grp.readFromMap(map);
            if ((grp.groupId > 0) && (grp.groupId == group.groupId)) {
                mapSaved = map;
                break;
            }
        }

        if (mapSaved != null) {
            Map<String, String> map = group.toMap();
            if (mapSaved.containsKey("config.isauth")) {
                map.put("config.isauth", mapSaved.get("config.isauth"));
            }
            if (mapSaved.containsKey("config.password")) {
                map.put("config.password", mapSaved.get("config.password"));
            }
            if (mapSaved.containsKey("config.username")) {
                map.put("config.username", mapSaved.get("config.username"));
            }
            // Remove-then-add moves a replaced group to the end of the stored list.
            groups.remove(mapSaved);
            groups.add(map);
        } else {
            groups.add(group.toMap());
        }
        SharedPreferences prefs = appContext.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("groups", new Gson().toJson(groups));
        editor.putInt("groups.current", group.groupId);
        editor.apply();

    }

    /**
     * Maps the active connected network to a short label. No network, a disconnected one, or any
     * unlisted type gives "none".
     */
    public static String getNetworkType(Context appContext) {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return "wifi";
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return "wwan";
            else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH)
                return "bluetooth";
            else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
                return "ethernet";
            else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN)
                return "vpn";
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN)
                return "wwandun";
        }
        return "none";

    }

    public static void clearCurrentGroup(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Writing 0 rather than removing the key works because findCurrentGroup treats 0 as no
        // selection.
        editor.putInt("groups.current", 0);
        editor.apply();
    }

    /**
     * Builds an https URL from the configured host and path plus "/" and the group id, and queues
     * it on the shared queue. The result arrives asynchronously through the listeners that wrap
     * callback.
     */
    public static void fetchGroupPage(final Context context, int groupIds, GroupConfigCallback callback) {

        String userAgent = AppConfig.getInstance(context).getUserAgent(context);
        RequestQueue queue = getRequestQueue(context);
        String url = "https://" + AppConfig.getInstance(context).groupsHost + AppConfig.getInstance(context).getGroupsPath() + "/" + groupIds;

        UserAgentRequest request = new UserAgentRequest(0, url, null,
                new GroupResponseListener(callback),
                new GroupErrorListener(callback), userAgent);
        queue.add(request);
    }

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is used so that the long-lived static queue does not keep
            // the caller's context.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Same as checkNotNull but throws without a message.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

}
