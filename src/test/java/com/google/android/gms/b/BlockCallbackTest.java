/*
 * Tests RoundCallback and StateMixer by turning a CipherState into an int array and back through
 * reflection over all its declared fields. Each test seeds the state from a fixed random seed,
 * runs process once and checks relations between fields after the call. The lane test also checks
 * that each bit position of every field is updated only from that same bit position of the inputs.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import org.junit.Test;

public class BlockCallbackTest {

    /**
     * words and stateOf both index this one array, so position i names the same field in both
     * directions.
     */
    private static final Field[] FIELDS = CipherState.class.getDeclaredFields();

    private static int[] words(CipherState state) throws IllegalAccessException {
        int[] words = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            words[i] = FIELDS[i].getInt(state);
        }
        return words;
    }

    /**
     * words needs at least FIELDS.length entries, or the loop throws
     * ArrayIndexOutOfBoundsException; any extra entries are ignored.
     */
    private static CipherState stateOf(int[] words) throws IllegalAccessException {
        CipherState state = new CipherState();
        for (int i = 0; i < FIELDS.length; i++) {
            FIELDS[i].setInt(state, words[i]);
        }
        return state;
    }

    /**
     * A fixed seed makes each test's input repeatable, with one random int per field.
     */
    private static int[] randomWords(long seed) {
        return new Random(seed).ints(FIELDS.length).toArray();
    }

    @Test
    public void roundCallbackUpdatesStateAsItsStepsState() throws Exception {
        CipherState entry = stateOf(randomWords(1));
        // The copy lets entry keep the values from before the call while state is changed.
        CipherState state = stateOf(words(entry));
        byte[] in = {1, 2, 3};
        byte[] out = new byte[3];
        BlockCallback callback = new RoundCallback(state);

        callback.process(in, out);

        // Only s4 is checked against the values from before the call; the other asserts relate
        // fields of the updated state to each other.
        assertEquals(entry.s4 ^ entry.s1 ^ entry.s2 ^ entry.s3, state.s4);
        assertEquals(state.s145 & ~state.s158, state.s29);
        assertEquals(state.s158 & ~state.s145, state.s45);
        assertEquals(state.s135, state.s144);
        assertEquals(state.s140, state.s147);
        assertEquals(state.s39, state.s87);
        assertEquals(state.s54, state.s63);
        // The buffers stay as they were, so this callback changes only the state it is bound to.
        assertArrayEquals(new byte[] {1, 2, 3}, in);
        assertArrayEquals(new byte[3], out);

        int[] afterFirst = words(state);
        callback.process(in, out);
        // A second call changes the state again, so running the round on its own output is not a
        // no-op.
        assertFalse(Arrays.equals(afterFirst, words(state)));
    }

    @Test
    public void stateMixerStoresComplementsAndCopies() throws Exception {
        CipherState state = stateOf(randomWords(2));

        BlockCallback mixer = new StateMixer(state);
        mixer.process(new byte[0], new byte[0]);

        assertEquals(~state.reg16, state.reg127);
        assertEquals(~state.reg22, state.reg74);
        assertEquals(~state.reg17, state.reg24);
        assertEquals(state.reg155, state.reg130);
    }

    /**
     * Bit k of every result must be the result of the one-bit state held in bit k of the inputs.
     */
    @Test
    public void eachBitIsAnIndependentLane() throws Exception {
        List<Function<CipherState, BlockCallback>> makers =
                Arrays.asList(RoundCallback::new, StateMixer::new);
        int[] packed = randomWords(3);
        for (Function<CipherState, BlockCallback> make : makers) {
            CipherState packedState = stateOf(packed);
            // Null buffers are accepted here, so a NullPointerException in the last test can only
            // come from the null state.
            make.apply(packedState).process(null, null);
            int[] packedResult = words(packedState);

            for (int bit = 0; bit < Integer.SIZE; bit++) {
                int[] lane = new int[packed.length];
                for (int i = 0; i < packed.length; i++) {
                    // Each lane word is 0 or 1, taken from one bit of each packed field.
                    lane[i] = (packed[i] >>> bit) & 1;
                }
                CipherState laneState = stateOf(lane);
                make.apply(laneState).process(null, null);
                int[] laneResult = words(laneState);
                for (int i = 0; i < packed.length; i++) {
                    // Only the low bit of the lane result is compared; a complement turns 0 into
                    // -1, whose low bit 1 still matches.
                    assertEquals(FIELDS[i].getName() + " bit " + bit,
                            (packedResult[i] >>> bit) & 1, laneResult[i] & 1);
                }
            }
        }
    }

    @Test
    public void nullStateIsAcceptedButProcessThrows() {
        BlockCallback round = new RoundCallback(null);
        BlockCallback mixer = new StateMixer(null);

        // The constructors accept null, but the exception comes from the first process call.
        assertThrows(NullPointerException.class, () -> round.process(null, null));
        assertThrows(NullPointerException.class, () -> mixer.process(null, null));
    }
}
