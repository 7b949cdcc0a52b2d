/*
 * Adapts two static JsonDataEncoderBuilder routines to the ValueEncoder interface, picking one by
 * the kind given at construction.
 */
package app.encoding;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

/** Encodes a String (kind 0) or a Boolean (any other kind) through JsonDataEncoderBuilder. */
public final class ValueEncoderAdapter implements ValueEncoder {

    public final int kind;

    public ValueEncoderAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object obj, Object ctx) {
        // Kind 0 casts obj to String and calls b. Every other kind, for example 1 or -1, casts obj
        // to Boolean and calls c, so a value of the other type fails the cast.
        switch (kind) {
            case 0:
                JsonDataEncoderBuilder.b((String) obj, (ValueEncoderContext) ctx);
                break;
            default:
                JsonDataEncoderBuilder.c((Boolean) obj, (ValueEncoderContext) ctx);
                break;
        }
    }
}
