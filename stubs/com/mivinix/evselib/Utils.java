// Stand-in for the missing helper com.mivinix.evselib.Utils of the EVSE library: the same helpers
// as Util (the library's files call both names), inherited from it.
package com.mivinix.evselib;

public final class Utils extends Util {
    private Utils() {
    }
}
