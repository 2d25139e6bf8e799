/*
 * Builds the component specifications for an NDK component and supplies the logic that constructs
 * it. getComponents pairs a spec whose single dependency class name is produced at runtime by
 * decode with a version component, and installs RegistrarFactory as the spec's factory. read,
 * through resolveType, decodes a class name, fetches a Context from the DependencyContainer under
 * that class and hands it to NdkComponents.read. decode is a 16-round Feistel block decoder over
 * pairs of ints, whose key conversion and round helpers are static methods looked up by reflection
 * and cached in ReflectionCache. The static counters are shared by every method and rewritten
 * modulo 128 on each pass.
 */
package com.google.firebase.crashlytics.ndk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.firebase.components.ComponentRegistrar;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import internal.CipherState;
import internal.ComponentDependency;
import internal.ComponentSpec;
import internal.ContextCheck;
import internal.DependencyContainer;
import internal.InstanceFactory;
import internal.NdkComponent;
import internal.NdkComponents;
import internal.ReflectionCache;
import internal.RegistrarFactory;
import internal.VersionComponents;

public class CrashlyticsNdkRegistrar implements ComponentRegistrar {
    /**
     * Table walked by decodeName, where each byte read is subtracted from the running value to
     * form the next output byte.
     */
    public static final byte[] NAME_BYTES = {};
    public static final int NAME_BASE;
    /**
     * stateB and stateA are advanced alternately inside decode, each time reduced modulo 128.
     */
    private static int stateB;
    private static int stateA;
    /**
     * cursor is written from seed by getComponents, resolveType and read, but seed itself is never
     * reassigned here.
     */
    private static int cursor;
    private static int seed;
    /**
     * Raw key for decode; each entry passes through a reflected int-to-int method before use, and
     * the round loop reads key[0] through key[17], so a non-empty input needs at least 18 entries.
     */
    private static int[] keyData;

    static {
        NAME_BASE = 84;
        stateB = 0;
        stateA = 1;
        cursor = 0;
        seed = 1;
        keyData = new int[]{};
    }

    @Override
    public List<ComponentSpec<?>> getComponents() {
        try {
            ComponentSpec[] specs = new ComponentSpec[2];
            ComponentSpec.Builder builder = new ComponentSpec.Builder<>(NdkComponent.class, new Class[0], (byte) 0);
            builder.name = "";
            // TextUtils.indexOf over the empty range 0..0 finds nothing and returns -1, so length
            // is 23 characters.
            int length = TextUtils.indexOf("", '0', 0, 0) + 24;
            int[] encoded = {};
            Object[] result = new Object[1];
            // decode hands its String back through result[0], keeping only the first length
            // characters of its output.
            decode(length, encoded, result);
            // A ClassNotFoundException here escapes through rethrow$ without being declared.
            Class dependencyClass = Class.forName(((String) result[0]).intern());
            ComponentSpec.Builder withDependency = builder.addDependency(new ComponentDependency(dependencyClass, 1, 0));
            // The factory is assigned as a field rather than through a builder call, and receives
            // this registrar.
            withDependency.factory = (InstanceFactory) new RegistrarFactory(this);
            specs[0] = withDependency.setMode(2).build();
            specs[1] = VersionComponents.create("", "18.4.1");
            List list = Arrays.asList(specs);
            // With seed at 1, next is 48, which is even, so the ternary yields 86, not 8, and the
            // list is returned at the next line.
            int next = seed + 47;
            cursor = next % 128;
            if ((next % 2 != 0 ? 8 : 86) != 8) {
                return list;
            }
            try {
                int unused = ((Object[]) null).length;
                return list;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared$) {
            // rethrow$ lets checked reflection and class-loading exceptions leave a method that
            // declares none.
            throw rethrow$(undeclared$);
        }
    }

    private static NdkComponent resolveType(DependencyContainer container) {
        try {
            // With seed at 1, next is 120, even, so the ternary yields 81 and the first branch
            // runs with length 22 - (-1) = 23.
            int next = seed + 119;
            cursor = next % 128;
            Object decoded;
            if ((next % 2 != 0 ? 98 : 81) != 98) {
                int length = 22 - TextUtils.indexOf("", '0', 0, 0);
                int[] encoded = {};
                Object[] result = new Object[1];
                decode(length, encoded, result);
                decoded = result[0];
            } else {
                int length = 21 % TextUtils.indexOf("", 'w', 1, 0);
                int[] encoded = {};
                Object[] result = new Object[1];
                decode(length, encoded, result);
                decoded = result[0];
            }
            // The decoded name is loaded as a class and used as the lookup key; the instance found
            // is cast to Context.
            Context context = (Context) container.get(Class.forName(((String) decoded).intern()));
            // The second argument is the negation of ContextCheck.test on the same context.
            return NdkComponents.read(context, !ContextCheck.test(context));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Decodes an encrypted string with a block cipher keyed by keyData; helper methods are resolved
    // reflectively and cached in ReflectionCache under numeric keys.
    private static void decode(int length, int[] encoded, Object[] result) {
        try {
            // CipherState carries the block position and the two 32-bit halves, and is passed
            // whole to the reflected helpers so they can read and update it.
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each encoded int yields two output chars, so length must not exceed encoded.length *
            // 2, or the String built at the end throws.
            char[] output = new char[encoded.length * 2];
            int[] source = keyData;
            Exception pending;
            Exception failure;
            if (source != null) {
                int next = stateB + 11;
                stateA = next % 128;
                int parity = next % 2;
                int count = source.length;
                int[] converted = new int[count];
                int index = 0;
                while ((index < count ? 81 : 40) == 81) {
                    int entry = source[index];
                    int intValue;
                    try {
                        Object[] args = {entry};
                        // The converter is resolved once and cached under this key, so later
                        // entries and later decode calls skip the reflective lookup.
                        Object method = ReflectionCache.methods.get(1179441364);
                        if (method == null) {
                            // With a zero argument the degrees are 0.0, and a positive thread time
                            // and a jump-tap timeout below 65536 give loadClass the arguments 0,
                            // 17 and 96.
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class owner = (Class) ReflectionCache.loadClass((char) (degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1),
                                    18 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 96);
                            // first is -1 and second is 0, so decodeName gets count 0 and builds a
                            // one-byte name without reading the table.
                            byte first = (byte) -1;
                            byte second = (byte) (first + 1);
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) second, name);
                            method = owner.getMethod((String) name[0], int.class);
                            ReflectionCache.methods.put(1179441364, method);
                        }
                        // Static method call with a boxed int; the Integer result is unboxed into
                        // the key entry.
                        intValue = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        try {
                            // Method.invoke wraps failures of the called method, so the cause is
                            // rethrown to surface the real exception.
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        } catch (Exception caught) {
                            failure = caught;
                            throw failure;
                        }
                    }
                    try {
                        converted[index] = intValue;
                        index++;
                    } catch (Exception caught) {
                        failure = caught;
                        throw failure;
                    }
                }
                int stateValue;
                try {
                    stateValue = stateA;
                } catch (Exception caught) {
                    pending = caught;
                    throw pending;
                }
                int following = stateValue + 51;
                stateB = following % 128;
                int followingParity = following % 2;
                // This first converted copy only supplies the length; the key contents come from
                // the second conversion below.
                source = converted;
            }
            int length1 = source.length;
            int[] key = new int[length1];
            int[] current;
            try {
                current = keyData;
            } catch (Exception caught) {
                failure = caught;
                throw failure;
            }
            // keyData is converted a second time and this copy becomes the source of the working
            // key.
            if (current != null) {
                int next = stateB + 99;
                stateA = next % 128;
                int parity = next % 2;
                int count = current.length;
                int[] convertedCopy = new int[count];
                int index = 0;
                while (true) {
                    if ((index < count ? 0 : 1) != 0) {
                        current = convertedCopy;
                        break;
                    }
                    int entry = current[index];
                    int intValue;
                    try {
                        Object[] args = {entry};
                        Object method = ReflectionCache.methods.get(1179441364);
                        if (method == null) {
                            // Color.red(0) is 0, resolveOpacity(0, 0) returns its equal arguments
                            // as 0, and the fading-edge shift is 0 for small lengths, so loadClass
                            // again gets 0, 17 and 96, matching the shared cache key.
                            Class owner = (Class) ReflectionCache.loadClass((char) Color.red(0),
                                    17 - Drawable.resolveOpacity(0, 0),
                                    96 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                            byte first = (byte) -1;
                            byte second = (byte) (first + 1);
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) second, name);
                            method = owner.getMethod((String) name[0], int.class);
                            ReflectionCache.methods.put(1179441364, method);
                        }
                        intValue = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    convertedCopy[index] = intValue;
                    index++;
                }
            }
            // The key is copied so permuteKey can rewrite it without touching converted data.
            System.arraycopy(current, 0, key, 0, length1);
            state.index = 0;
            while (true) {
                // The loop stops once state.index reaches encoded.length; nothing in this method
                // changes state.index, so progress depends on the reflected call at key 846551058.
                if ((state.index < encoded.length ? 1 : 0) != 1) {
                    String decoded = new String(output, 0, length);
                    int next = stateB + 95;
                    stateA = next % 128;
                    if ((next % 2 == 0 ? 1 : 0) != 0) {
                        try {
                            int unused = ((Object[]) null).length;
                            result[0] = decoded;
                            return;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    result[0] = decoded;
                    return;
                }
                int stateValue;
                try {
                    stateValue = stateB;
                } catch (Exception caught) {
                    failure = caught;
                    break;
                }
                int next = stateValue + 83;
                int nextState = next % 128;
                try {
                    stateA = nextState;
                    int parity = next % 2;
                } catch (Exception caught) {
                    pending = caught;
                    throw pending;
                }
                // Each step consumes two ints, so encoded must have even length or
                // encoded[state.index + 1] overruns.
                block[0] = (char) (encoded[state.index] >> 16);
                block[1] = (char) encoded[state.index];
                block[2] = (char) (encoded[state.index + 1] >> 16);
                block[3] = (char) encoded[state.index + 1];
                // Chars are unsigned, so shifting and adding restores each int exactly; for
                // example 0x00010002 splits into 1 and 2 and recombines as 65536 + 2.
                state.left = (block[0] << 16) + block[1];
                state.right = (block[2] << 16) + block[3];
                // The key is permuted before and again after each block.
                CipherState.permuteKey(key);
                // Each round XORs the left half with the round's key entry, mixes it, and combines
                // it with the state through a reflected helper; the halves then swap, with the
                // helper's result becoming the new right half.
                for (int round = 0; (round < 16 ? 35 : 67) != 67; round++) {
                    state.left ^= key[round];
                    int mixed = CipherState.round(state.left);
                    int intValue;
                    try {
                        Object[] args = new Object[4];
                        args[3] = state;
                        args[2] = state;
                        args[1] = mixed;
                        args[0] = state;
                        Object method = ReflectionCache.methods.get(-1117207166);
                        if (method == null) {
                            char gravity = (char) Gravity.getAbsoluteGravity(0, 0);
                            // indexOf of the empty string in itself is 0, and a packed child
                            // position has its sign bit set, so loadClass gets 0, 17 and 96 here
                            // as well.
                            int classLength = TextUtils.indexOf("", "") + 17;
                            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class owner = (Class) ReflectionCache.loadClass(gravity, classLength,
                                    95 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                            byte first = (byte) -1;
                            byte second = (byte) (first + 1);
                            Object[] name = new Object[1];
                            // A base of 1 makes the single name byte two above the one produced
                            // for the key converter.
                            decodeName(first, second, (byte) (second + 1), name);
                            method = owner.getMethod((String) name[0], Object.class, int.class, Object.class, Object.class);
                            ReflectionCache.methods.put(-1117207166, method);
                        }
                        intValue = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    state.left = state.right;
                    state.right = intValue;
                }
                // This swap undoes the final round's exchange, after which key[16] and key[17]
                // whiten the halves.
                int swap = state.left;
                state.left = state.right;
                state.right = swap;
                state.right ^= key[16];
                state.left ^= key[17];
                int leftValue = state.left;
                int rightValue = state.right;
                // Unsigned shifts split each half back into two chars without sign extension.
                block[0] = (char) (state.left >>> 16);
                block[1] = (char) state.left;
                block[2] = (char) (state.right >>> 16);
                block[3] = (char) state.right;
                CipherState.permuteKey(key);
                // The four decoded chars fill output at twice the block position, mirroring the
                // two-chars-per-int layout of encoded.
                output[state.index * 2] = block[0];
                output[state.index * 2 + 1] = block[1];
                output[state.index * 2 + 2] = block[2];
                output[state.index * 2 + 3] = block[3];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.methods.get(846551058);
                    if (method == null) {
                        // With a scroll bar size below 256, positive CPU time and
                        // getDefaultSize(0, 0) returning 0, loadClass gets 0, 32 and 227.
                        char scrollBar = (char) (ViewConfiguration.getScrollBarSize() >> 8);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        method = ((Class) ReflectionCache.loadClass(scrollBar,
                                (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 31,
                                227 - View.getDefaultSize(0, 0))).getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(846551058, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
            }
            // Reached only through the break taken when reading stateB fails.
            throw failure;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Builds a method name from the NAME_BYTES table.
    private static void decodeName(byte offset, byte count, int base, Object[] out) {
        // The first output byte comes from base, and the name holds 1 - count * 4 bytes, so count
        // 0 gives one byte and count -1 gives five.
        int value = base * 2 + 114;
        byte[] table = NAME_BYTES;
        int size = 1 - count * 4;
        // Reading starts just after offset + 4, since position is incremented before each table
        // access.
        int position = offset + 4;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        if (table == null) {
            value = last + -position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                // This String constructor treats each byte as the low half of a char with a zero
                // high byte, so bytes 0 to 255 map directly to chars.
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            byte delta = table[position];
            index++;
            value += -delta;
        }
    }

    public static NdkComponent read(DependencyContainer container) {
        int marker;
        try {
            // With seed at 1, next is 12, even, so marker is 64 and the component is returned
            // without the division below.
            int next = seed + 11;
            cursor = next % 128;
            marker = next % 2 != 0 ? 72 : 64;
        } catch (Exception e) {
            throw e;
        }
        NdkComponent component = resolveType(container);
        if (marker == 72) {
            try {
                int unused = 7 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return component;
    }

    /**
     * T is inferred as an unchecked type at each call site, so any Throwable passes the compiler;
     * the RuntimeException return type lets callers write throw rethrow$(...) to end a branch.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
