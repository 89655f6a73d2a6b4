package com.google.android.gms.b;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Runs one callback once on a state set from the command line and prints the fields it changed,
 * one name=value a line, in declaration order. Usage: Example round|mix [name=value ...]
 */
final class Example {

    public static void main(String[] args) throws Exception {
        Map<String, Function<CipherState, BlockCallback>> callbacks = new HashMap<>();
        callbacks.put("round", RoundCallback::new);
        callbacks.put("mix", StateMixer::new);

        CipherState state = new CipherState();
        for (int i = 1; i < args.length; i++) {
            String[] word = args[i].split("=", 2);
            CipherState.class.getDeclaredField(word[0]).setInt(state, Integer.decode(word[1]));
        }
        Field[] fields = CipherState.class.getDeclaredFields();
        int[] before = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            before[i] = fields[i].getInt(state);
        }

        BlockCallback callback = callbacks.get(args[0]).apply(state);
        callback.process(new byte[0], new byte[0]);

        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getInt(state) != before[i]) {
                System.out.println(fields[i].getName() + "=" + fields[i].getInt(state));
            }
        }
    }
}
