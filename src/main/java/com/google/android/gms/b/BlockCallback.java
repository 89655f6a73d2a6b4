package com.google.android.gms.b;

/**
 * A step that a cipher runs on one block. The buffers are the block's input and output; an
 * implementation may instead work on a state that it was bound to.
 */
interface BlockCallback {
    void process(byte[] in, byte[] out);
}
