package com.cyvedor.util.crypto;

import com.cyvedor.util.codec.Encoder;

/**
 * The user-id encoding of the request signature: the same codec as {@link Encoder}.
 */
public class EncodeUtil extends Encoder {
}
